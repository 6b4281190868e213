package com.stock.ui.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The constructor shows the message at once in a dialog that the OK button closes.
 */
public class MessageDialog {
	public MessageDialog(Context context, String message) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
