/*
 * Shows a message in an alert dialog whose single OK button only dismisses it; a null context
 * shows nothing.
 */
package com.syvania.engine.render.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 提示对话框
 */
public class DialogHelper {

	public static void show(Context context, String message) {
		if (context == null) {
			return;
		}
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
