// Stand-in for umeng analytics internals (com.umeng.common.b): the app's key, here its package name.
package com.umeng.common;

import android.content.Context;

public class b {
	public static String a(Context context) {
		return context.getPackageName();
	}
}
