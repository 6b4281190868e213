// Stand-in for umeng analytics internals (com.umeng.a.j): the on-device store of unsent records; keeps nothing.
package com.umeng.a;

import android.content.Context;

import org.json.JSONObject;

public class j {
	public static JSONObject a(Context context, String appId) {
		return null;
	}

	public static void a(Context context, com.umeng.a.a.i records, String appId) {
	}
}
