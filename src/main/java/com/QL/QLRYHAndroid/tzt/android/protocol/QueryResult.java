/*
 * Parses a FixedString header, two shorts, two time ints and then count TradingSession entries, in
 * sequence. Returns the offset past the last entry, or -1 if any step fails.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class QueryResult extends BaseRecord {
	public FixedString header = new FixedString();
	public short code;
	public short count;
	public int timeStart = 0;
	public int timeEnd = 0;
	public TradingSession[] entries;

	public QueryResult(){}
	
	public static int parse(QueryResult res, byte[] b, int offset){
		if(res == null)
			return -1;
		
		int index = FixedString.parse(res.header, b, offset);
		if(index < 0)
			return -1;
		
		res.code = ByteCodec.bytesToShort(b, index);
		index += 2;
		
		res.count = ByteCodec.bytesToShort(b, index);
		index += 2;
		
		res.timeStart = ByteCodec.bytesToInt(b, index);
		index += 4;
		
		res.timeEnd = ByteCodec.bytesToInt(b, index);
		index += 4;
		
		// When count is zero or negative, no entries are read and entries keeps whatever it held
		// before. The result is then 12 bytes past the header.
		if(res.count > 0){
			res.entries = new TradingSession[res.count];
			for(int i = 0; i < res.count; i++){
				res.entries[i] = new TradingSession();
				index = TradingSession.parse(res.entries[i], b, index);
				if(index < 0)
					return -1;
			}
		}
		
		return index;
	}
}
