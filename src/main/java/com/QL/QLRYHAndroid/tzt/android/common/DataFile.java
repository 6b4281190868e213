/*
 * Maps a numeric file type to a folder and a name under the app's TztData directory, and opens
 * that file for reading and appending at the same time. A constructor resolves the folder with
 * dirOf, which also creates it. Then open creates or truncates the file and opens both streams,
 * which stay open until close is called. The static log helpers each open, use and close their own
 * instance.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataFile {
	/**
	 * open sets all three on one file: input reads from the first byte, and output appends after
	 * the last one.
	 */
	File file = null;
	FileInputStream input = null;
	FileOutputStream output = null;
	public static final int TEMP_FILE = 1;
	public static final int SETTING_FILE = 2;
	public static final int BLOCK_FILE = 3;
	public static final int LOG_FILE = 4;
	
	public static final int MARKET_FILE = 5;
	public static final int USER_STOCK_FILE = 6;
	public static final int RECENT_FILE = 7;
	public static final int SYSTERM_FILE = 8;
	public static final int SYSPARAM_FILE = 9;
	public static final int KEYBOARD_FILE = 10;
	public static final int MARKETINFO_FILE = 11;
	public static final int INITINFO_FILE = 12;
	public static final int NETINITINFO_FILE = 13;
	public static final int LOGS_FILE = 14;
	public static final int SYSTERMSETTING_FILE = 15;
	public static final int SYSTERMCELL_FILE = 16;
	public static final int MOBLIE_FILE =18;
	public static final int USER_ACCOUNT_FILE= 19;
	public static final int USER_RZRQ_ACCOUNT_FILE= 20;
	
	/**
	 * A file opened by name always goes to the Setting folder, and IniFile depends on this.
	 */
	public DataFile(String fileName, boolean create)
	{
		String fileDir = dirOf(SETTING_FILE);
		open( fileDir,fileName,create );
	}
	public DataFile(int type,boolean create)
	{
		String fileDir = dirOf(type);
		String fileName = fileNameOf(type);
		open( fileDir,fileName,create );		
	}
	/**
	 * With create set, an existing file is deleted and recreated empty; otherwise only a missing
	 * file is made. Failures are only printed, and any field not yet assigned stays null.
	 */
	void open(String fileDir, String fileName, boolean create)
	{
		try
		{
			file = new File(fileDir, fileName);
			if ( create && file.exists() )
			{
				file.delete();
				file.createNewFile();
			}
			if ( !file.exists() )
			{
				file.createNewFile();
			}
			input = new FileInputStream(file);
			output = new FileOutputStream(file,true);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	public void write(byte[] bData) throws IOException
	{
		output.write(bData);
	}
	public void writeText(String text) throws IOException
	{
		output.write( text.getBytes());
	}
	
	/**
	 * An empty file gives null, not an empty array.
	 */
	public byte[] readAll() throws IOException
	{
		return length() > 0 ? read(0, length() ) : null;
	}
	/**
	 * nPos is an offset into the returned buffer, not a position in the file, and reading goes on
	 * from the stream's current position. One read may fill fewer than nSize bytes and leave the
	 * rest zero; an IOException gives null.
	 */
	public byte[] read(int nPos, int nSize) 
	{
		byte[] bData = new byte[nSize];
		try {
			input.read( bData, nPos, nSize) ;
		} catch (IOException e) {
			e.printStackTrace();
			bData = null;
		}
		return bData;
	}
	public int length()
	{
		return (int)file.length();
	}
	public void close() throws IOException
	{
		input.close();
		output.close();
	}
	/**
	 * Types without their own case, such as SETTING_FILE, LOG_FILE or an unknown number, keep
	 * tempdata.dat. For example, LOGS_FILE gives TZTlog.dat.
	 */
	public static String fileNameOf( int type )
	{
		String filename = "tempdata.dat";
		switch ( type )
		{
		case SETTING_FILE:
			break;			
		case SYSTERMSETTING_FILE:
			filename = "TZTSystermSetting.ini";
			break;
		case MARKET_FILE:
			break;
		case USER_STOCK_FILE:
			filename = "UserStock.dat";
			break;
		case RECENT_FILE:
			filename = "Recent.dat";
			break;
		case KEYBOARD_FILE:
			filename = "Keyboard.dat";
			break;
		case SYSTERM_FILE:
			filename = "Systerm.cfg";
			break;
		case SYSPARAM_FILE:
			filename = "SysParam.cfg";
			break;
		case MARKETINFO_FILE:
			filename = "MarketInfo.dat";
			break;
		case INITINFO_FILE:
			filename = "INITInfo.dat";
			break;
		case NETINITINFO_FILE:
			filename = "NetINITInfo.dat";
			break;
		case LOG_FILE:
			break;
		case LOGS_FILE:
			filename = "TZTlog.dat";
			break;
		case SYSTERMCELL_FILE:
			filename = "TZTNineCell.ini";
			break;
		case MOBLIE_FILE:
			filename = "MobileCode.dat";
			break;
		case USER_ACCOUNT_FILE:
			filename = "UserAccount.dat";
			break;
		case USER_RZRQ_ACCOUNT_FILE:
			filename = "RzrqUserAccount.dat";
		default:
			break;
		}
		return filename;
	}
	/**
	 * Creates the base folder and then the type's subfolder; an unknown type returns the base
	 * folder at once. For example, SYSPARAM_FILE gives .../TztData/Config, where SysParam.cfg is
	 * kept.
	 */
	public static String dirOf(int type )
	{
		String dir = "data/data/"+ActivityLauncher.getAppPackageName()+"/TztData";
		File dirFile = new File(dir);
		if ( !dirFile.exists() )
			dirFile.mkdirs();
		switch ( type )
		{
		case SETTING_FILE:
		case SYSTERMSETTING_FILE:
		case SYSTERMCELL_FILE:
			dir += "/Setting";
			break;
		case TEMP_FILE:
		case SYSTERM_FILE:
		case SYSPARAM_FILE:
		case KEYBOARD_FILE:
			dir += "/Config";
			break;
		case BLOCK_FILE:
		case USER_STOCK_FILE:
		case RECENT_FILE:
			dir += "/Block";
			break;
		case LOG_FILE:
		case LOGS_FILE:
			dir += "/Log";
			break;
		case MARKET_FILE:
		case MARKETINFO_FILE:
		case INITINFO_FILE:	
		case NETINITINFO_FILE:	
		case MOBLIE_FILE:	
		case USER_ACCOUNT_FILE:
		case USER_RZRQ_ACCOUNT_FILE:
			dir +="/Data";
			break;
		default:
			return dir;
		}
		File dirFile2 = new File(dir);
		if ( !dirFile2.exists() )
			dirFile2.mkdirs();		
		return dir;
	}
	/**
	 * Once the log is past 2*1024*1024 = 2,097,152 bytes it is reopened with create set, so the
	 * new entry starts an empty file. Each entry is a header line of type, epoch milliseconds and
	 * title, followed by the text on its own line.
	 */
	public static void appendLog(String type,String title,String log)
	{
		DataFile f = new DataFile(LOGS_FILE,false);
		if ( f != null )
		{
			try {
				if ( f.length() > 2*1024*1024 )
				{
					f.close();
					f = new DataFile(LOGS_FILE,true);
				}
				String t = type+" "+System.currentTimeMillis()+"  "+title+"\n";
				f.writeText(t);
				f.writeText(log+"\n");
				f.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}		
	}
	public static void clearLog()
	{
		DataFile f = new DataFile(LOGS_FILE,true);
		if ( f != null )
		{
			try {
				f.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}  
	}
	/**
	 * Gives an empty string for an empty log or a failed read; otherwise returns the whole file
	 * decoded as UTF-8.
	 */
	public static String readLog()
	{
		DataFile f = new DataFile(LOGS_FILE,false);
		String strr = "";
		if ( f != null )
		{
			try {
				int nSize = f.length();
				if ( nSize > 0 )
				{
					byte[] str = f.readAll();
					strr = ByteCodec.bytesToString(str, 0, nSize, "UTF-8");
				}
				f.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}  
		return strr;
	}
}
