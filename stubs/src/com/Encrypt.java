// Stand-in for the trading server's reply decryption library (protocol version 3 only): it adds no cipher and hands the body on as it came.
package com;

public class Encrypt {
	public static byte[] a(byte[] data) {
		return data;
	}
}
