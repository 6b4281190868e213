// Stand-in for umeng analytics (com.umeng.analytics.MobclickAgent): hands on to the app's own copy, com.umeng.a.a_2.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.a.a_2;

public class MobclickAgent {
	public static void onResume(Context context) {
		a_2.b(context);
	}

	public static void onPause(Context context) {
		a_2.a(context);
	}
}
