/*
 * Serializes a 12-byte header of kind, count, value, flag and sequence, followed by one
 * fixed-width item string.
 */
package com.QL.QLRYHAndroid.tzt.android.protocol;

import com.QL.QLRYHAndroid.tzt.android.common.ByteCodec;

public class SingleRecord {
	public short		kind	= 0;
	public short		count	= 0;	// items个数。
	public int			value	= 0;
	public short		flag	= 0;
	public short		sequence = 0;
	public FixedString2	item	= new FixedString2();

	public byte[] toBytes() throws NullPointerException {
		// alloc
		byte[] ret = new byte[getTotalSize()];

		// kind
		System.arraycopy(ByteCodec.shortToBytes(kind), 0, ret, 0, 2);
		// count
		System.arraycopy(ByteCodec.shortToBytes(count), 0, ret, 2, 2);
		// value
		System.arraycopy(ByteCodec.intToBytes(value), 0, ret, 4, 4);
		// flag
		System.arraycopy(ByteCodec.shortToBytes(flag), 0, ret, 8, 2);
		//sequence
		System.arraycopy(ByteCodec.shortToBytes(sequence), 0, ret, 10, 2);
		// item
		System.arraycopy(item.toFixedBytes(), 0, ret, 12, FixedString2.size());

		return ret;
	}

	public static int getHeaderSize() {
		return 12 + FixedString2.size(); // 4 short + 1 int + item
	}

	/**
	 * Reserves one extra item width per count beyond the first, but toBytes writes only the single
	 * item at offset 12, so with count 3 the last two item widths stay zero. A zero or negative
	 * count reserves just the header and one item.
	 */
	public int getTotalSize() {
		if (count > 0) {
			return getHeaderSize() + FixedString2.size() * (count - 1);
		} else {
			return getHeaderSize();
		}
	}
}
