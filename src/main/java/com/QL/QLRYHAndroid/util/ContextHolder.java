/*
 * Static store of the most recently set Context and Activity, written by the activities' onCreate
 * and read by the adapter and the view lookup helpers. getTextList reads resource text through the
 * stored context. getViewList looks up views in the given activity and replaces the stored context
 * with that activity.
 */
package com.QL.QLRYHAndroid.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * activity 临时变量
 */
public class ContextHolder {
	private static Context context;
	private static Activity activity;

	public static Activity getActivity() {
		return activity;
	}

	public static ArrayList getTextList(int[] textIds) {
		ArrayList result = null;
		// Null or empty input returns null, not an empty list.
		if (textIds != null && textIds.length != 0) {
			result = new ArrayList();
			for (int i = 0, len = textIds.length; i < len; i++) {
				try {
					result.add(context.getResources().getText(textIds[i]));
				} catch (Exception ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
		return result;
	}

	public static ArrayList getViewList(int[] viewIds, Activity activity)
			throws AppException {
		ArrayList result = null;
		if (viewIds != null && viewIds.length != 0) {
			result = new ArrayList();
			setContext(activity);
			for (int i = 0, len = viewIds.length; i < len; i++) {
				try {
					// A missing id yields a null entry, because findViewById returns null rather
					// than throwing.
					View v = activity.findViewById(viewIds[i]);
					result.add(v);
				} catch (Exception ex) {
					result = null;
				}
			}
		}

		return result;
	}

	public static void setActivity(Activity activity2) {
		activity = activity2;
	}

	public static void setContext(Context applicationContext) {
		context = applicationContext;
	}
}
