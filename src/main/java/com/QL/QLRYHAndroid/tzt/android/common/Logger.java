/*
 * Logging helpers: d, debug, info and trace all pass straight to log, so they behave alike;
 * stackTrace renders an exception's trace as text.
 */
package com.QL.QLRYHAndroid.tzt.android.common;

import java.io.PrintWriter;
import java.io.StringWriter;

/** The client's log: to logcat, and into TztData/Log/TZTlog.dat while the debug-info setting is on. */
public class Logger {
	public static boolean enabled = false;

	public static void log(String tag, String msg) {
		// String.valueOf turns a null message into the text null for logcat, while the file call
		// gets msg unchanged.
		android.util.Log.d(tag, String.valueOf(msg));
		if (enabled)
			DataFile.appendLog("log", tag, msg);
	}

	public static void d(String tag, String msg) { log(tag, msg); }

	public static void debug(String tag, String msg) { log(tag, msg); }

	public static void info(String tag, String msg) { log(tag, msg); }

	public static void trace(String tag, String msg) { log(tag, msg); }

	public static String stackTrace(Throwable e) {
		StringWriter w = new StringWriter();
		e.printStackTrace(new PrintWriter(w));
		return w.toString();
	}
}
