/*
 * Holds a short code plus a name read as a 6-byte GBK text field, 8 bytes in all. parse reads the
 * code and the name, and cuts the name at its first NUL after position 0. toFixedBytes pads or
 * truncates the toBytes output to exactly 8 bytes. matches compares the code and the trimmed name.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class FixedString2 extends BaseRecord {
	public short code = 0;
	public String name = "";
	
	public FixedString2(){}
	
	public String getName(){
		if(name == null)
			return "";
		int index = name.indexOf(0);
		return index > 0 ? name.substring(0, index) : name;
	}
	
	public byte[] toBytes(){
		byte[] codeBytes, nameBytes;
		
		codeBytes = ByteCodec.shortToBytes(code);
		// toBytes encodes the name with the platform default charset and does not limit its
		// length.
		nameBytes = name != null ? name.getBytes() : null;
		byte[] data = new byte[(codeBytes != null ? codeBytes.length : 0) + (nameBytes != null ? nameBytes.length : 0)];
		if(codeBytes != null)
			System.arraycopy(codeBytes, 0, data, 0, codeBytes.length);
		int offset = codeBytes != null ? codeBytes.length : 0;
		if(nameBytes !=  null)
			System.arraycopy(nameBytes, 0, data, offset, nameBytes.length);
		
		return data;
	}
	
	public static int size(){
		return 2 + 6;
	}
	
	public int getSize(){
		return size();
	}
	
	public byte[] toFixedBytes() throws NullPointerException{
		byte[]data = new byte[getSize()];
		int size = data.length, len;
		
		byte[] raw = toBytes();
		// For example, a 2-byte code and a 10-byte name give a raw length of 12, so len is 8 and
		// only the first 8 bytes are kept.
		len = raw != null ? Math.min(raw.length, size) : 0;
		if(raw != null)
			System.arraycopy(raw, 0, data, 0, len);
		
		for(int i = 0; i < size - len; i++)
			data[len + i] = 0;
		
		return data;
	}
	
	public static int parse(FixedString2 res, byte[] b, int offset){
		if(res == null)
			return -1;
		
		int index = offset;
		
		res.code = ByteCodec.bytesToShort(b, index); index += 2;
		res.name = ByteCodec.bytesToGbkString(b, index, 6);
		if(res.name != null){
			int pos = res.name.indexOf(0);
			if(pos > 0)
				res.name = res.name.substring(0, pos);
		}else
			return -1;
		
		index += 6;
		return index;
	}
	
	public boolean   matches(FixedString2 t){
		return (t != null && t.code == code && t.getName().compareTo(this.getName()) == 0);
	}
}
