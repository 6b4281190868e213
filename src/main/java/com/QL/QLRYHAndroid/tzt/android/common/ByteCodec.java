/*
 * Converts between primitive values and little-endian byte arrays, decodes byte ranges into
 * strings, and applies an RC4-style keystream XOR. The readers return 0, 0.0 or an empty string
 * when the array is null or the range runs past its end, instead of throwing.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

/**
 * ByteCodec 用于byte数组转换成各种数据
 */

public class ByteCodec {

	/** 把short转化为字节数组(2个字节) 低字节在前,高字节在后 */
	public static byte[] shortToBytes(short s) throws NullPointerException {
		byte[] buf = new byte[2];
		buf[0] = (byte) (s);
		// The cast keeps only the low 8 bits, so s = 0x1234 gives {0x34, 0x12}.
		buf[1] = (byte) ((s >> 8) & 0x00FF);
		return buf;
	}

	/** 把int转化为字节数组(4个字节) 低字节在前,高字节在后 */
	public static byte[] intToBytes(int i) throws NullPointerException {
		byte[] buf = new byte[4];
		// Example: i = 0x01020304 gives {0x04, 0x03, 0x02, 0x01}.
		buf[0] = (byte) (i);
		buf[1] = (byte) ((i >> 8) & 0x00FF);
		buf[2] = (byte) ((i >> 16) & 0x00FF);
		buf[3] = (byte) ((i >> 24) & 0x00FF);
		return buf;
	}

	/** 把字节数组转换成字符串 */
	public static String bytesToGbkString(byte[] bytes, int offset, int size) {
		String decode = "";
		try {
			// A failed bounds check or a GBK decoding exception both leave the empty string as the
			// result.
			if (bytes != null && offset + size <= bytes.length) {
				decode = new String(bytes, offset, size, "GBK");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decode;

	}

	public static String bytesToString(byte[] bytes, int offset, int size,
			String charDecode) {
		String decode = "";
		try {
			if (bytes != null && offset + size <= bytes.length) {
				// An unknown charset name throws UnsupportedEncodingException, which is caught, so
				// the result is "".
				decode = new String(bytes, offset, size, charDecode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return decode;

	}

	/** 把字节数组转化为short 低字节在前,高字节在后 */
	public static short bytesToShort(byte[] buf, int offset) {
		if (buf != null && offset + 2 <= buf.length) {
			// The & 0xff stops sign extension of each byte, so {0x34, 0x12} reads back as 0x1234.
			return (short) (((buf[offset + 1] & 0xff) << 8) | (buf[offset] & 0xff));
		}
		return 0;
	}

	/** 把字节数组转化为int 低字节在前,高字节在后 */
	public static int bytesToInt(byte[] buf, int offset)
			throws NullPointerException {
		if (buf != null && offset + 4 <= buf.length) {
			int iValue =
					((buf[offset + 3] & 0xff) << 24)
							| ((buf[offset + 2] & 0xff) << 16)
							| ((buf[offset + 1] & 0xff) << 8)
							| ((buf[offset] & 0xff));
			// The bytes {FF, FF, FF, 7F} read as 0, so a returned 0 may also mean
			// Integer.MAX_VALUE.
			if (iValue == 0x7FFFFFFF) {
				return 0;
			} else {
				return iValue;
			}
		}
		return 0;

	}

	/** 把整型分割为两个short,int值的高位为后 */
	public static short[] intToShorts(int i) throws NullPointerException {
		short[] v = new short[2];

		byte[] tarray = intToBytes(i);
		// Example: 0x00010002 gives {2, 1}, low half first.
		v[0] = bytesToShort(tarray, 0);
		v[1] = bytesToShort(tarray, 2);

		return v;
	}

	/** 把double转化为字节数组 */
	public static byte[] doubleToBytes(double d) {
		byte[] b = new byte[8];
		long l = Double.doubleToLongBits(d);
		for (int j = 0; j < b.length; j++) {
			b[j] = (byte) l;
			l = l >> 8;
		}
		return b;
	}

	/** 把字节数组转换成double */
	public static double bytesToDouble(byte[] bytes, int offset) {
		double decode = 0.0;
		if (bytes != null && offset + 8 <= bytes.length) {
			// The upper bytes are cast to long before shifting so that shifts of 32 and more are
			// not taken modulo 32.
			long temp =
					((long) (bytes[offset + 7] & 0xff) << 56)
							| ((long) (bytes[offset + 6] & 0xff) << 48)
							| ((long) (bytes[offset + 5] & 0xff) << 40)
							| ((long) (bytes[offset + 4] & 0xff) << 32)
							| ((long) (bytes[offset + 3] & 0xff) << 24)
							| ((bytes[offset + 2] & 0xff) << 16)
							| ((bytes[offset + 1] & 0xff) << 8)
							| ((bytes[offset] & 0xff));
			decode = Double.longBitsToDouble(temp);
		}
		return decode;
	}
	
	/** RC4转化 (strKey 不参与运算,始终使用固定密钥) */
	public static byte[] rc4Transform(byte[] data, int iLen, String strKey) {
		// The keystream depends only on the fixed literal key and the position, so applying this
		// twice with the same iLen restores the data.
		int[] iS = new int[256];
		int[] iK = new int[256];
		int keyIndex = 0;
		byte[] outData = new byte[iLen];
		for (int i = 0; i < 256; i++) {
			// 初始化S盒
			iS[i] = i + 1;
			if (keyIndex > "YOUR_RC4_KEY".length() - 1) {
				keyIndex = 0;
			}
			iK[i] = "YOUR_RC4_KEY".charAt(keyIndex);
			keyIndex++;
		}
		int j = 0;
		for (int m = 0; m < 256; m++) {
			j = (j + iS[m] + iK[m]) % 256;
			int temp = iS[m];
			iS[m] = iS[j];
			iS[j] = temp;
		}

		int i = 0;
		j = 0;
		// The output is iLen bytes long, and data must hold at least iLen bytes.
		for (int charIndex = 0; charIndex < iLen; charIndex++) {
			i++;
			i = i % 256;
			j = (j + iS[i]) % 256;
			// 交换S[i]与S[j]
			int a = iS[i];
			iS[i] = iS[j];
			iS[j] = a;
			int k = iS[(iS[i] + iS[j]) % 256];
			outData[charIndex] = (byte) (data[charIndex] ^ k);

		}
		return outData;
	}
}
