/*
 * Base screen for trade pages that sends named requests over one of two shared sessions taken from
 * AppConfig in onCreate. StockQueryRequest.isDebugOnly(activityKind) picks the session, and the
 * same test in onStop removes the listener from the session it was set on. Replies reach onData,
 * which copies them into packetBuffer. Subclasses react to text edits, clicks and keys by
 * overriding empty hooks that the bind helpers and keyListener call.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.app.tztActivityBaseDialog;

import com.QL.QLRYHAndroid.tzt.android.common.ActionType;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;

public class tztActivityjyBase extends tztActivityBaseDialog implements
		DataCallback {



	@Override
	protected Dialog onCreateDialog(int id) {
		
		return super.onCreateDialog(id);
	}

	/**
	 * Assigned in onCreate; onStop and requestData call it without a null check, so onCreate must
	 * run before either.
	 */
	public Session primaryHandler;
	public Session secondaryHandler = null;
	/**
	 * Last non-empty request name, kept so that a later requestData(null) or requestData("") sends
	 * it again.
	 */
	String requestName;

	/**
	 * Reused for every reply: each onData call refills this one object.
	 */
	ResponseData packetBuffer = new ResponseData();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppConfig.onResume();
		primaryHandler = AppConfig.tradeConnection;
		secondaryHandler = AppConfig.hqConnection;
	}

	

	/**
	 * Does nothing for a null view; otherwise hides the keyboard for the window holding that view.
	 */
	protected void hideSoftInput(View focusedView) {
		if (focusedView != null) {
			InputMethodManager imm = (InputMethodManager) focusedView
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStop() {
	
		// Detach from whichever connection this activity kind uses
		if (com.QL.QLRYHAndroid.tzt.android.common.StockQueryRequest.isDebugOnly(activityKind)) {
			if (secondaryHandler != null) {
				secondaryHandler.removeListener(this);
			}
		}

		else
			primaryHandler.removeListener(this);
		
		Logger.log("Stop", "----Activity is onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onData(byte[] buffer, ResponseData data, int process) {
	
		// Refills packetBuffer from data via copyFrom instead of keeping the caller's object, and
		// always reports the packet as handled.
		packetBuffer.copyFrom(data);
		return true;
	}

	public boolean requestData(String request) {
		boolean rv = false;
		refreshType = ActionType.TRefreshNone;
		// For example, requestData("A") followed by requestData(null) sends "A" twice; if no name
		// was ever given, nothing is sent and false is returned.
		if (request != null && request.length() > 0) {
			requestName = request;
		}

		if (requestName != null && requestName.length() > 0) {
			showWaitMessage(actionText);

			if (com.QL.QLRYHAndroid.tzt.android.common.StockQueryRequest.isDebugOnly(activityKind)) {
				if (secondaryHandler != null) {
					secondaryHandler.setListener(this);
					rv = secondaryHandler.sendRequest(requestName);
				}
			} else {
				primaryHandler.setListener(this);
				rv = primaryHandler.sendRequest(requestName);
			}
			// A failed send stops the progress shown just above, so the wait message does not stay
			// up.
			if (!rv)
				stopProgress();
		}
		return rv;
	}

	/**
	 * Shows a list page's answer: the list's own screen (or a detail of it) redraws; a form that
	 * asked for the list (撤单 from buy/sell, the third-board query) opens the list's screen.
	 */
	public void refreshList() {
		JyRequestHandler page = MessageDispatcher.displayState.getCurrentPage();
		android.content.Intent intent = page == null ? null
				: com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher.createIntent(page.funcNo, "");
		// The page redraws when there is no current page or intent, when the current page is this
		// screen, or for kinds 3399 and 4402. For example, page 1200 shown from screen 1100 opens
		// 1200 and passes navBarStyle as "mbWhite".
		if (intent == null || page.funcNo == activityKind || activityKind == 3399 || activityKind == 4402)
			postRefresh();
		else
			startActivity(intent.putExtra("mbWhite", navBarStyle));
	}

	/**
	 * type is not used: the method always posts 3802 and then 3801, each with value 0.
	 */
	protected void resetState(int type) {
		MessageDispatcher.postMessage(
				3802,
				Integer.valueOf(0), 0);
		MessageDispatcher.postMessage(
				3801,
				Integer.valueOf(0), 0);
	}

	protected void bindTextWatcher(EditText editText) {
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Fires after every edit, including ones made from code, and hands the field to
				// the hook that subclasses override.
				onEditTextChanged(editText);
			}
		});
	}

	protected void onEditTextChanged(EditText editText) {

	}

	protected void bindClickListener(final TextView textView) {
		textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onTextViewClicked((TextView) textView);
			}
		});
	}

	protected void onTextViewClicked(TextView view) {

	}

	protected boolean handleKey(View view, int keycode, KeyEvent e) {
		return false;
	}

	/**
	 * Returns false by default through handleKey, so key events are not consumed unless a subclass
	 * overrides it.
	 */
	protected View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View view, int keycode, KeyEvent event) {
			return handleKey(view, keycode, event);
		}
	};

	@Override
	protected boolean isFinishBlocked() {
		return super.isFinishBlocked();
	}

	@Override
	public void onResult(boolean success) {
		// Only acts while a reconnect is pending. Success clears autoRefresh and asks the user to
		// request again; failure leaves autoRefresh set for the next result.
		if (autoRefresh) {
			stopProgress();
			if (success) {
				autoRefresh = false;
				showMessage("重连服务器成功，请重新请求数据。");
			}
			return;
		}

	}
}
