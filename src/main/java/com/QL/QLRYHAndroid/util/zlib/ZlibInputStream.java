package com.QL.QLRYHAndroid.util.zlib;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/** A zlib (RFC 1950) stream reader. */
public class ZlibInputStream extends InflaterInputStream {
	public ZlibInputStream(InputStream in) {
		super(in);
	}

	/** Reads up to len inflated bytes; -1 at the end. */
	public int readBytes(byte[] b, int off, int len) throws IOException {
		return read(b, off, len);
	}
}
