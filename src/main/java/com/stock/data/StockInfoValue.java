/*
 * Represents one stock as an int code, a name and pyName strings, and moves arrays of them as
 * gzip-compressed binary data. toArray reads a length-prefixed compressed block from a stream, and
 * compress writes a date-stamped list to a file.
 */
package com.stock.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StockInfoValue{
	
	public int code;
	
	public String name;
	
	public String[] pyName=new String[0];

	@Override
	public String toString(){
		String s="code:"+code+"\r\n"
				  +"name:"+name+"\r\n"
				  +"pyName.length:"+pyName.length;
		for(int i=0;i<pyName.length;i++){
			s+="\r\n"+"pyName:"+(i+1)+":"+pyName[i];
		}
		s+="\r\n";
		return s;
	}
	
	/**
	 * Reads a 4-byte length n and then exactly n bytes (EOFException if fewer), and unzips them in
	 * memory. The content is a count, then for each record an int code, a UTF name, a pyName count
	 * and that many UTF strings.
	 */
	public static StockInfoValue[] toArray(DataInputStream in) throws IOException{
		byte[] buf =new byte[in.readInt()];
		in.readFully(buf);
		ByteArrayInputStream bais =new ByteArrayInputStream(buf);
		GZIPInputStream gzin =new GZIPInputStream(bais);
		DataInputStream din =new DataInputStream(gzin);
		
		StockInfoValue[] ret =new StockInfoValue[din.readInt()];
		for(int i=0;i<ret.length;i++){
			ret[i] =new StockInfoValue();
			ret[i].code =din.readInt();
			ret[i].name =din.readUTF();
			ret[i].pyName =new String[din.readInt()];
			for(int j=0;j<ret[i].pyName.length;j++){
				ret[i].pyName[j] =din.readUTF();
			}
		}
		return ret;
	}

	/**
	 * Builds the whole gzip image in memory, then overwrites filename with it. A null array, null
	 * entries, null names and null pyName arrays are replaced in place, so the caller's array
	 * changes.
	 */
	public static void compress(StockInfoValue[] stockInfoList,Date date,String filename) throws IOException{
		ByteArrayOutputStream baos =new ByteArrayOutputStream();
		GZIPOutputStream gzout =new GZIPOutputStream(baos);
		DataOutputStream dout =new DataOutputStream(gzout);
		
		if(stockInfoList==null) stockInfoList =new StockInfoValue[0];
		
		Calendar cal =Calendar.getInstance();
		cal.setTime(date);
		// Calendar months start at zero, hence the +1: month index 11 and day 31 add 1231 to
		// year*10000.
		dout.writeInt(cal.get(Calendar.YEAR)*10000+(cal.get(Calendar.MONTH)+1)*100+cal.get(Calendar.DATE));
		dout.writeInt(cal.get(Calendar.HOUR_OF_DAY)*100+cal.get(Calendar.MINUTE));
		dout.writeInt(stockInfoList.length);
		
		for(int i=0;i<stockInfoList.length;i++){
			if(stockInfoList[i]==null) stockInfoList[i]=new StockInfoValue();
			
			dout.writeInt(stockInfoList[i].code);
			
			if(stockInfoList[i].name==null) stockInfoList[i].name="";
			dout.writeUTF(stockInfoList[i].name);
			
			if(stockInfoList[i].pyName==null) stockInfoList[i].pyName=new String[0];
			dout.writeInt(stockInfoList[i].pyName.length);
			for(int k=0;k<stockInfoList[i].pyName.length;k++){
				dout.writeUTF(stockInfoList[i].pyName[k]);
			}
		}
		dout.flush();
		// Closing writes the gzip trailer; taking baos bytes before this point would save an
		// incomplete gzip file.
		dout.close();
		gzout.flush();
		gzout.close();
		baos.flush();
		baos.close();

		FileOutputStream fos =new FileOutputStream(filename);
		fos.write(baos.toByteArray());
		fos.flush();
		fos.close();
	}
	
	public static void main(String[] args){
		
	}
}
