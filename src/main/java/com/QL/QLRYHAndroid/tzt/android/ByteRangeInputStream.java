package com.QL.QLRYHAndroid.tzt.android;

import java.io.ByteArrayInputStream;
import java.util.zip.InflaterInputStream;

/** Inflates the zlib stream held in a range of a byte array (the body after a reply's "ZLIB!" marker). */
public class ByteRangeInputStream extends InflaterInputStream {
	public ByteRangeInputStream(byte[] data, int offset, int length) {
		super(new ByteArrayInputStream(data, offset, length));
	}
}
