/*
 * Holds one index quote (code, previous close, current value and money) and converts arrays of
 * them to and from two stream forms. toBytes and toArray(DataInputStream) share a fixed big-endian
 * record of one int and three floats, 16 bytes each, in the order code, cur, close, money. toBytes
 * also writes a 0x02 byte and the count in front of the records. toArray(InputStream) reads the
 * count and the same four fields as tagged strings through RequestUtil.recvString and parses them
 * as decimal text.
 */
package com.stock.data;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HSZSValue
{
	public int       code;                                 //指数代码
	public float     close;                                //上一交易日收盘指数
	public float       cur;                                  // 当日综合指数
	public float     money;
	public String toString()
	{
		return "\r\ncode:"+code+"\r\nclose:"+close+"\r\ncur:"+cur+"\r\nmoney:"+money+"\r\n";
	}
	
	public static byte[] toBytes(HSZSValue[] data) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// A null array is written as a count of 0.
		if(data == null)
			data = new HSZSValue[0];
		
		dos.writeByte(0x02);
		dos.writeInt(data.length);
		
		for(int i=0; i<data.length; i++)
		{
			// Null entries are replaced in the caller's array itself, then written as zeros.
			if(data[i] == null)
				data[i] = new HSZSValue();
			dos.writeInt(data[i].code);
			dos.writeFloat(data[i].cur);
			dos.writeFloat(data[i].close);
			dos.writeFloat(data[i].money);
		}
		dos.flush();
		dos.close();
		
		byte[] ret = baos.toByteArray();
		baos.close();
		return ret;
	}
	
	public static HSZSValue[] toArray(DataInputStream dis) throws IOException
	{
		// Reading starts at the count; the leading 0x02 that toBytes writes is not consumed here.
		int count = dis.readInt();
		if(count < 0)
			throw new IOException("invalid count: " + count);
		List<HSZSValue> list = new ArrayList<HSZSValue>();
		for(int i=0; i<count; i++)
		{
			HSZSValue v = new HSZSValue();
			v.code  = dis.readInt();
			v.cur   = dis.readFloat();
			v.close = dis.readFloat();
			v.money = dis.readFloat();
			list.add(v);
		}
		return list.toArray(new HSZSValue[list.size()]);
	}
	
	public static HSZSValue[] toArray(InputStream is) throws Exception 
	{
		// A null string (header byte 0) makes parseInt throw NumberFormatException.
		int count = Integer.parseInt(RequestUtil.recvString(is));
		if(count < 0)
			throw new IOException("invalid count: " + count);
		List<HSZSValue> list = new ArrayList<HSZSValue>();
		for(int i=0; i<count; i++)
		{
			HSZSValue v = new HSZSValue();
			v.code  = Integer.parseInt(RequestUtil.recvString(is));
			v.cur   = new Float(RequestUtil.recvString(is));
			v.close = new Float(RequestUtil.recvString(is));
			v.money = new Float(RequestUtil.recvString(is));
			list.add(v);
		}
		return list.toArray(new HSZSValue[list.size()]);
	}
}
