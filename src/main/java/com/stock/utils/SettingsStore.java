package com.stock.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small string settings the app keeps between starts (the CA certificate's cn/sn, the
 * inviter's name), in the preferences file "settings".
 */
public class SettingsStore {

	private SharedPreferences prefs;

	public SettingsStore(Context context) {
		prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}
}
