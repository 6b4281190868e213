/*
 * Shows a titleless two-button dialog and reports the choice to the handler given at construction:
 * message what 1001 for the yes button, 1002 for the no button. The buttons are looked up and
 * wired in onCreate, so the layout must contain the yes and no ids.
 */
package com.stock.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.QL.QLRYHAndroid.R;

public class PayResultDialog extends Dialog {
	Button yesButton = null;
	Button noButton = null;

	Handler handler;

	public PayResultDialog(Context context, int theme, Handler callbackHandler) {
		super(context, theme);
		this.handler = callbackHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pay_result_dialog);

		bindButtons();
	}

	private void bindButtons() {
		yesButton = (Button) findViewById(R.id.yes);
		noButton = (Button) findViewById(R.id.no);

		yesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View arg0) {
				// The dialog is dismissed before the message is posted; the handler must be
				// non-null or this click throws.
				dismiss();
				Message message = new Message();
				message.what = 1001;
				handler.sendMessage(message);
				return;
			};
		});

		noButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View arg0) {
				dismiss();
				Message message = new Message();
				message.what = 1002;
				handler.sendMessage(message);
				return;
			};
		});
	}
}
