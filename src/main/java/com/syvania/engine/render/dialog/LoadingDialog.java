/*
 * A progress dialog with the given title and message that a touch outside it does not cancel.
 */
package com.syvania.engine.render.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context, String title, String message) {
		super(context);
		setTitle(title);
		setMessage(message);
		setCanceledOnTouchOutside(false);
	}
}
