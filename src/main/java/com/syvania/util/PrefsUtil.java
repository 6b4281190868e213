/*
 * Static helpers that read, write, remove or test a single key in a named SharedPreferences file,
 * opened in private mode on every call. Writers use commit, which writes synchronously; its
 * success result is ignored. Readers return the given default when the key is absent, and a key
 * stored under a different type makes SharedPreferences throw ClassCastException.
 */
package com.syvania.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

	public static void putString(Context context, String fileName, String key,
			String value) {
		SharedPreferences serverPrefs = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = serverPrefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public static String getString2(Context context, String fileName,
			String key, String defValue) {
		SharedPreferences serverPrefs = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		return serverPrefs.getString(key, defValue);
	}

	public static void putInt(Context context, String fileName, String key,
			int value) {
		SharedPreferences serverPrefs = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = serverPrefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getInt2(Context context, String fileName, String key,
			int defValue) {
		SharedPreferences serverPrefs = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		return serverPrefs.getInt(key, defValue);
	}
	
	public static void putBoolean(Context context, String fileName, String key, Boolean value) {
		SharedPreferences serverPrefs = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = serverPrefs.edit();
		// The Boolean is unboxed at this call, so it must not be null. The same holds for defValue
		// in getBoolean2.
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static Boolean getBoolean2(Context context, String fileName, String key, Boolean defValue) {
		SharedPreferences serverPrefs = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		return serverPrefs.getBoolean(key, defValue);
	}
	
	public static void remove(Context context, String fileName, String key) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}
	
	public static boolean contains2(Context context, String fileName, String key) {
		SharedPreferences serverPrefs = context.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		return serverPrefs.contains(key);
	}
}
