/*
 * Holds one security's code, current price, status byte and change value, and reads arrays of them
 * from two stream forms. toArray(DataInputStream) reads an int count and then fixed big-endian
 * records of int, float, byte and float, 13 bytes each. toArray(InputStream) reads the count and
 * the same fields as tagged strings through RequestUtil.recvString, except status, which is taken
 * as one raw byte.
 */
package com.stock.data;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MarketStatusValue
{
	public int      code;
	public float    cur;            // 当前价格
	public byte     status;         // 涨跌标志
	public float    value;          // 涨跌值
	
	public static MarketStatusValue[] toArray(DataInputStream dis) throws IOException
	{
		int count = dis.readInt();
		// A negative count is rejected; 0 yields an empty array.
		if (count < 0)
			throw new IOException("invalid count: " + count);
		List<MarketStatusValue> list = new ArrayList<MarketStatusValue>();
		for (int i = 0; i < count; i ++)
		{
			MarketStatusValue v = new MarketStatusValue();
			v.code   = dis.readInt();
			v.cur    = dis.readFloat();
			v.status = dis.readByte();
			v.value  = dis.readFloat();
			list.add(v);
		}
		return list.toArray(new MarketStatusValue[list.size()]);
	}
	

	public String toString()
	{
		return "\r\ncode:"+code+"\r\ncur:"+cur+"\r\nstatus:"+status+"\r\nvalue:"+value;
	}

	public static MarketStatusValue[] toArray(InputStream is) throws Exception 
	{
		int count = Integer.parseInt(RequestUtil.recvString(is));
		if (count < 0)
			throw new IOException("invalid count: " + count);
		List<MarketStatusValue> list = new ArrayList<MarketStatusValue>();
		for(int i=0; i<count; i++)
		{
			MarketStatusValue v = new MarketStatusValue();
			v.code    = Integer.parseInt(RequestUtil.recvString(is));
			v.cur     = new Float(RequestUtil.recvString(is));
			// Status is a bare byte, not a tagged string; at end of stream read() gives -1, stored
			// as (byte)-1.
			v.status  = (byte)is.read();
			v.value    = new Float(RequestUtil.recvString(is));
			list.add(v);
		}
		return list.toArray(new MarketStatusValue[list.size()]);
	}
}
