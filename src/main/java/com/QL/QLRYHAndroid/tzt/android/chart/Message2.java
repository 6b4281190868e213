/*
 * Packs a message into a byte array and parses it back. The layout is a 4-byte msgId, then a
 * 4-byte msgType, then the payload. getSize gives the buffer length that toBytes fills. toBytes
 * picks a type code from the payload's runtime class and ORs it into msgType. readFrom maps that
 * code back to a payload type, ignoring the 0x1000 bit, and treats everything from the cursor to
 * the end of buf as the payload.
 */
package com.QL.QLRYHAndroid.tzt.android.chart;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;
import com.QL.QLRYHAndroid.tzt.android.protocol.ExtendedInfo;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

public class Message2 {

	public int msgId = 0; // 消息ID
	public int msgType = 0;
	public Object payload = 0;

	/**
	 * Returns the payload length plus the 8 header bytes; an Integer or any unlisted type counts
	 * as 4, so a 10-byte array gives 18.
	 */
	public int getSize() {
		int size = 0;
		if (payload instanceof QueryResponse)
			size = QueryResponse.size();
		else if (payload instanceof String)
			size = ((String) payload).getBytes().length;
		else if (payload instanceof byte[])
			size = ((byte[]) payload).length;
		else if (payload instanceof ExtendedInfo)
			size = ExtendedInfo.fixedSize();
		else
			size = 4;
		return size + 8;
	}

	public byte[] toBytes() {
		byte[] buf = new byte[getSize()];
		System.arraycopy(ByteCodec.intToBytes(msgId), 0, buf, 0, 4);

		// Each branch ORs its code into the msgType field itself, so the field keeps it after the
		// call; the codes are 1 query response, 3 Integer, 5 String, 6 byte array and 7 extended
		// info, matching what readFrom expects.
		if (payload instanceof QueryResponse) {
			msgType |= 1;
			System.arraycopy(ByteCodec.intToBytes(msgType), 0, buf, 4, 4);

			System.arraycopy(((QueryResponse) payload).toBytes(), 0, buf, 8,
					QueryResponse.size());

			int cursor = 8 + QueryResponse.size();
		} else if (payload instanceof String) {
			msgType |= 5;
			System.arraycopy(ByteCodec.intToBytes(msgType), 0, buf, 4, 4);

			String ss = (java.lang.String) payload;
			// getBytes uses the platform default charset, the same one the String constructor in
			// readFrom decodes with.
			System.arraycopy(ss.getBytes(), 0, buf, 8, ss.getBytes().length);

			int cursor = 8 + ss.length();
		} else if (payload instanceof byte[]) {
			msgType |= 6;
			System.arraycopy(ByteCodec.intToBytes(msgType), 0, buf, 4, 4);

			byte[] sq = (byte[]) payload;
			System.arraycopy(sq, 0, buf, 8, sq.length);

			int cursor = 8 + sq.length;
		} else if (payload instanceof ExtendedInfo) {
			msgType |= 7;
			System.arraycopy(ByteCodec.intToBytes(msgType), 0, buf, 4, 4);

			ExtendedInfo exinfo = (ExtendedInfo) payload;
			System.arraycopy(exinfo.toBytes(), 0, buf, 8, exinfo.getSize());

			int cursor = 8 + exinfo.getSize();
		} else if (payload instanceof Integer) {
			msgType |= 3;
			System.arraycopy(ByteCodec.intToBytes(msgType), 0, buf, 4, 4);

			System.arraycopy(
					ByteCodec.intToBytes(((Integer) payload).intValue()), 0,
					buf, 8, 4);
		} else {
			// An unlisted payload type writes only the header, and the 4 payload bytes counted by
			// getSize stay zero.
			msgType |= 0;
			System.arraycopy(ByteCodec.intToBytes(msgType), 0, buf, 4, 4);
		}
		return buf;
	}

	/**
	 * Fills thisObj from buf starting at cursor and returns the cursor after the payload, or -1
	 * when thisObj is null. A failed QueryResponse or ExtendedInfo parse returns that parser's
	 * negative result and leaves payload unchanged.
	 */
	public static int readFrom(Message2 thisObj, byte[] buf, int cursor) {
		if (thisObj == null)
			return -1;
		thisObj.msgId = ByteCodec.bytesToInt(buf, cursor);
		cursor += 4;

		thisObj.msgType = ByteCodec.bytesToInt(buf, cursor);
		cursor += 4;

		// Codes 3, 1 and 7 also require exactly their fixed size to remain before the end of buf.
		// Otherwise the bytes fall through to the raw-array branch: type 3 with 6 bytes left
		// becomes a 6-byte array.
		if ((thisObj.msgType & (~(0x1000))) == 3
				&& buf.length - cursor == 4) {
			thisObj.payload = ByteCodec.bytesToInt(buf, cursor);
			cursor += 4;
		} else if (((thisObj.msgType & (~(0x1000))) == 1)
				&& buf.length - cursor == QueryResponse
						.size()) {
			QueryResponse mrd = new QueryResponse();
			cursor = QueryResponse.parse(mrd, buf, cursor);
			if (cursor >= 0) {
				thisObj.payload = mrd;
			}
		} else if ((thisObj.msgType & (~(0x1000))) == 7
				&& buf.length - cursor == ExtendedInfo
						.fixedSize()) {
			ExtendedInfo exinfo = new ExtendedInfo();
			cursor = ExtendedInfo.parse(exinfo, buf, cursor);
			if (cursor >= 0)
				thisObj.payload = exinfo;
		} else if ((thisObj.msgType & (~(0x1000))) == 5) {
			String ss = new String(buf, cursor, buf.length - cursor);
			thisObj.payload = ss;
			cursor = buf.length;
		} else if ((thisObj.msgType & (~(0x1000))) == 6) {
			byte[] bytes = new byte[buf.length - cursor];
			System.arraycopy(buf, cursor, bytes, 0, bytes.length);
			thisObj.payload = bytes;
			cursor += bytes.length;
		} else {
			// An unknown code keeps the remaining bytes unparsed, as a byte array.
			byte[] bytes = new byte[buf.length - cursor];
			System.arraycopy(buf, cursor, bytes, 0, bytes.length);
			thisObj.payload = bytes;
			cursor += bytes.length;
		}
		return cursor;
	}
}
