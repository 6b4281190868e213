package com.stock.utils;

import java.io.File;

import android.content.Context;

/**
 * The size of the app's cache directory and its clearing.
 */
public class CacheUtils {

	/** The bytes held under dir, sub-directories included. */
	public static long getCacheSize(File dir) {
		long size = 0;
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files)
				size += f.isDirectory() ? getCacheSize(f) : f.length();
		}
		return size;
	}

	/** Deletes everything in the app's cache directory; the directory stays. */
	public static void clearCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	public static void deleteContents(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory())
					deleteContents(f);
				f.delete();
			}
		}
	}
}
