// Stand-in for the WeChat SDK's log (com.tencent.mm.sdk.platformtools.Log): hands on to android.util.Log.
package com.tencent.mm.sdk.platformtools;

public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
