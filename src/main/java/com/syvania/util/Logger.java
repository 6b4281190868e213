package com.syvania.util;

import android.util.Log;

import java.util.Hashtable;

/**
 * <ol>
 * <li>log records are filtered by the level registered for their tag</li>
 * <li>log level is filtered out by the variable {@link #level}</li>
 * </ol>
 * 
 */
public final class Logger {

	private static Hashtable<String, Integer> tagLevels = new Hashtable<String, Integer>();

	// there is a little confusion here, level means the lowest possible log
	// level to record, smaller mean more log records
	public static int level = 0;
	// these field variables default to true:
	public static boolean errorEnabled = level <= 4;
	public static boolean warnEnabled = level <= 3;
	public static boolean infoEnabled = level <= 2;
	public static boolean debugEnabled = level <= 1;
	// when enabled, only tags registered in tagLevels are logged
	private static boolean tagFilterEnabled = false;

	private static boolean isTagEnabled(String tag, int level) {
		if (tag == null || tag.length() == 0) {
			return false;
		}
		Integer level_i = tagLevels.get(tag.toLowerCase());
		if (level_i == null) {
			return false;
		} else {
			return level_i.intValue() <= level;
		}
	}

	public static void info(String tag, String msg) {
		if (infoEnabled) {
			if (tagFilterEnabled) {
				if (isTagEnabled(tag, 2)) {
					Log.i(tag, msg);
				}
			} else {
				Log.i(tag, msg);
			}
		}
	}

	public static void error(String tag, String msg) {
		if (errorEnabled) {
			if (tagFilterEnabled) {
				if (isTagEnabled(tag, 4)) {
					Log.e(tag, msg);
				}
			} else {
				Log.e(tag, msg);
			}
		}
	}

	public static void error(String tag, String msg, Throwable throwable) {
		if (errorEnabled) {
			if (tagFilterEnabled) {
				if (isTagEnabled(tag, 4)) {
					Log.e(tag, msg, throwable);
				}
			} else {
				Log.e(tag, msg, throwable);
			}
		}
	}

	public static void debug(String tag, String msg) {
		if (debugEnabled) {
			if (tagFilterEnabled) {
				if (isTagEnabled(tag, 1)) {
					Log.d(tag, msg);
				}
			} else {
				Log.d(tag, msg);
			}
		}
	}

	public static void warn(String tag, String msg) {
		if (warnEnabled) {
			if (tagFilterEnabled) {
				if (isTagEnabled(tag, 3)) {
					Log.w(tag, msg);
				}
			} else {
				Log.w(tag, msg);
			}
		}
	}
}
