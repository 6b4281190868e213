package com.syvania.engine.data;

import android.content.Context;

import com.stock.utils.CacheUtils;

/**
 * The data the app keeps on the side of its screens: the files it saves in its external cache
 * directory.
 */
public class DataEngine {

	private Context context;

	public DataEngine(Context context) {
		this.context = context;
	}

	/** Deletes the app's files in the external cache directory. */
	public static void clearData(Context context) {
		CacheUtils.deleteContents(context.getExternalCacheDir());
	}
}
