/*
 * Parses INI-style text into maps of sections, keeping the order in which sections first appear,
 * and can write them back to a file in the Setting folder. Constructors load bytes into content
 * and call parse, which decodes them, splits them into lines and fills sectionOrder and sections,
 * with section names and keys upper-cased. Only the file-type constructor sets path, so save,
 * which putSection also reaches, writes nothing for instances built from bytes.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class IniFile {
	byte[] content = new byte[0];
	String path = "";
	String charset = "UTF-8";
	/**
	 * Maps each upper-cased section name to its upper-cased keys and raw values. It stays null
	 * when the range constructor is given no bytes.
	 */
	public HashMap<String, HashMap<String,String>> sections = null;
	public ArrayList<String> lines = null;
	public ArrayList<String> sectionOrder = null;
	public IniFile(int fileType)
	{
		// The name from fileNameOf is opened by name, so it is read from the Setting folder even
		// for types that dirOf puts elsewhere.
		this.path = DataFile.fileNameOf(fileType);
		DataFile reader = new DataFile(this.path,false);
		this.sectionOrder = new ArrayList<String>();
		this.sections = new HashMap<String, HashMap<String,String>>();
		try {
			try {
				this.content = reader.readAll();
				parse(this.lines,this.sectionOrder,this.sections);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	public IniFile(byte[] c)
	{
		content = new byte[c.length];
		System.arraycopy(c, 0, content, 0, c.length);
		sectionOrder = new ArrayList<String>();
		this.sections = new HashMap<String, HashMap<String,String>>();
		parse(this.lines,this.sectionOrder,this.sections);
	}
	/**
	 * len works as an end index: it is clamped to c.length and then offset is subtracted. For
	 * example, with 100 bytes, offset 10 and len 50, bytes 10 to 49 are copied. An empty cs keeps
	 * UTF-8, and a result of zero or less leaves both collections null.
	 */
	public IniFile(byte[] c,int offset,int len,String cs)
	{
		if ( cs.length() > 0 )
			charset = cs;
		len = len > c.length ? c.length : len;
		len -= offset;
		if ( len > 0)
		{		
			content = new byte[len];
			System.arraycopy(c, offset, content, 0, len);	
			sectionOrder = new ArrayList<String>();
			this.sections = new HashMap<String, HashMap<String,String>>();
			parse(this.lines,this.sectionOrder,this.sections);
		}
	}
	/**
	 * Lines starting with ';' are comments. Key lines before the first header are dropped because
	 * tmP is still null. A repeated header reuses its stored map, so the keys merge and a later
	 * duplicate key replaces the earlier value.
	 */
	private void parse(ArrayList<String> lines,ArrayList<String> sectionOrder,
			HashMap<String, HashMap<String,String>> sections)
	{
		//解析
		String sectionValue = "";
		if ( sectionOrder == null ) sectionOrder = new ArrayList<String>();
		sectionOrder.clear();
		if ( sections == null ) sections = new HashMap<String, HashMap<String,String>>();
		sections.clear();
		HashMap<String,String> tmP = null;
		int i;
		int validcountLen = 0;
		if ( this.content != null && this.content.length > 0 )
		{
			String str = "";
			if ( charset.length() > 0 )
			{				
				str = ByteCodec.bytesToString(this.content, 0, this.content.length, charset) ;				
			}
			else
			{				
				str = ByteCodec.bytesToGbkString(this.content, 0, this.content.length) ;
			}
			str = str.replaceAll("\r\n", "\n");
			str = str.replaceAll("\r", "\n");
			if ( lines == null ) lines = new ArrayList<String>();
			
			AppConfig.splitInto(str, "\n", lines);
			String linestr = "";
			for( i = 0;i < lines.size();i++ )
			{
				linestr = lines.get(i);			
				String line = linestr.trim();
				int nLineLen = line.length();
				if (nLineLen>0)
				{
					char nFirstChar = line.charAt(0);
					if ( nFirstChar != ';' )//;为注释符
					{
						if (nFirstChar == '[' )
						{
							int nLastChar = line.indexOf(']');
							if ( nLastChar > 0 )
							{
								if ( sectionOrder.size() > 0 && tmP != null )
									sections.put(sectionValue,	tmP);
								// Only the text before the first ']' is used, so a header such as
								// [a]x names section A.
								sectionValue = line.substring(1,nLastChar).toUpperCase();
								if ( sectionOrder.indexOf(sectionValue) < 0 )
									sectionOrder.add(sectionValue);//放入KEY
								tmP = sections.containsKey(sectionValue) ? sections.get(sectionValue) : new HashMap<String, String>();//new一个字典
								validcountLen = 0;
								continue;	
							}
						}
						String key="";
						String value="";
						int equellpos = line.indexOf("=");
						// equellpos > 0 needs a key of at least one character, so a line starting
						// with '=' is stored whole. Key and value are not trimmed: "A = 1" stores
						// key "A " and value " 1".
						if ( equellpos > 0 )
						{
							key = line.substring(0,equellpos);
							if ( equellpos < line.length()-1 )
								value = line.substring(equellpos+1);

						}
						else
						{
							// a line without a key keeps the whole line as its value
							key = line;
							value = line;
						}
						if ( tmP != null )
							tmP.put(key.toUpperCase(), value);
						validcountLen++;
					}
				}  
			}
			if ( sectionOrder.size() > 0 && tmP != null )
				sections.put( sectionValue, tmP);
		}		
		
	}
	/**
	 * A missing section gives a new empty map that is not stored, so changes to it are lost unless
	 * it is passed to putSection.
	 */
	public HashMap<String,String> getSection(String name)
	{
		return ( sections != null && sections.containsKey(name.toUpperCase()) ) ? sections.get(name.toUpperCase()) : new HashMap<String, String>() ;
	}
	public void putSection(String name,HashMap<String,String> values)
	{
		final int section_pos = sectionOrder.indexOf(name.toUpperCase());
		if ( section_pos < 0 ) 
		{
			sectionOrder.add(name.toUpperCase());
		}
		if ( sections != null ) sections.put(name.toUpperCase(),values);
		this.save();
	}
	/**
	 * Sections are written in sectionOrder and keys in HashMap order, as UTF-8 with CRLF line
	 * ends. Opening with create set empties the file first.
	 */
	public void save()
	{
		if ( path.length() > 0 )
		{
			String str = "";
			for( int i=0;i<this.sectionOrder.size();i++ )
			{ 		
				String key = this.sectionOrder.get(i);
				HashMap<String,String> section = sections == null ? null : sections.get(key);
				str += "["+key+"]"+"\r\n";
				if ( section != null )
				{
					Iterator iterator = section.entrySet().iterator();
					while (iterator.hasNext())
					{				
						Map.Entry<String, String> entry = (Map.Entry)iterator.next();
						key = entry.getKey();
						String value = entry.getValue();
						str += key+"="+value+"\r\n";
					}
				}				
			}
			DataFile file = new DataFile(this.path,true);
			if ( file != null )
			{
				try {
					try {
						file.write(str.getBytes("UTF-8"));
						file.output.flush();
					} finally
					{
						file.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
	}
}
