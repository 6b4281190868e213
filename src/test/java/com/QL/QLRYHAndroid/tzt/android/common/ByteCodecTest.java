/*
 * Checks that ByteCodec converts ints and shorts little-endian in both directions, and which reads
 * yield zero or an empty string.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The quote link's integers are little-endian; 0x7FFFFFFF stands for "no value". */
public class ByteCodecTest {

	@Test
	public void intsAndShortsAreLittleEndianAndRoundTrip() {
		assertArrayEquals(new byte[] { 0x04, 0x03, 0x02, 0x01 }, ByteCodec.intToBytes(0x01020304));
		assertArrayEquals(new byte[] { (byte) 0xFE, (byte) 0x8F }, ByteCodec.shortToBytes((short) 0x8FFE));
		// Reading from offset 1 skips the leading 9, so the bytes D3 07 00 00 give 0x07D3, which
		// is 2003.
		byte[] frame = { 9, (byte) 0xD3, 0x07, 0, 0 };
		assertEquals(2003, ByteCodec.bytesToInt(frame, 1));
		assertEquals((short) 0x8FFE, ByteCodec.bytesToShort(ByteCodec.shortToBytes((short) 0x8FFE), 0));
	}

	@Test
	public void missingValueAndShortBufferReadAsZero() {
		assertEquals(0, ByteCodec.bytesToInt(ByteCodec.intToBytes(0x7FFFFFFF), 0));
		// Three bytes are fewer than an int needs, so the read gives 0.
		assertEquals(0, ByteCodec.bytesToInt(new byte[] { 1, 2, 3 }, 0));
		assertEquals("", ByteCodec.bytesToGbkString(new byte[] { 0x41 }, 0, 2));
	}
}
