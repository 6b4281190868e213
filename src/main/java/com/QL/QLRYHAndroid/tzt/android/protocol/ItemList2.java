/*
 * Parses a 4-byte count followed by that many AccountInfo records, each read by
 * AccountInfo.readFrom. Returns the end offset, or -1 on failure.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class ItemList2 {
	public int count = 0;
	public AccountInfo[] items = null;
	
	public ItemList2(){
		count = 0;
		items = null;
	}
	
	public static int parse(ItemList2 res, byte[] b, int offset){
		if(res == null)
			return -1;
		
		int index = offset;
		res.count = ByteCodec.bytesToInt(b, index); index += 4;
		// Rejects a negative count, and any count larger than the number of bytes left after the
		// count field.
		if(res.count < 0 || res.count > b.length - index)
			return -1;
		res.items = new AccountInfo[res.count];
		for(int i = 0; i < res.count; i++){
			res.items[i] = new AccountInfo();
			index = AccountInfo.readFrom(res.items[i], b, index);
			if(index < 0)
				return -1;
		}
		
		return index;
	}
}
