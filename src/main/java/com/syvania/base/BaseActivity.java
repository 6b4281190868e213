/*
 * Gives activities a request path: addParam collects parameters in a DataSender, sendRequest hands
 * it the URL with one shared listener, and that listener turns the sender's callbacks into
 * overridable hooks. QLRYHAndroidApp.currentActivity names this activity while it is resumed.
 */
package com.syvania.base;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.google.gson.Gson;
import com.syvania.DataSender;

/**
 * 带请求功能的Activity基类：addParam 添加参数，sendRequest 发送，
 * 结果回调 onRequestStart / onRequestSuccess / onRequestFailure / onRequestFinish；
 * 前台时记为 QLRYHAndroidApp.currentActivity（通知据此判断用户是否已在消息页面）
 */
public class BaseActivity extends Activity {

	protected Gson gson = new Gson();
	private DataSender dataSender = new DataSender();

	@Override
	protected void onResume() {
		super.onResume();
		QLRYHAndroidApp.currentActivity = this;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only clears its own entry, so a field that already names another activity is left as it
		// is.
		if (QLRYHAndroidApp.currentActivity == this) {
			QLRYHAndroidApp.currentActivity = null;
		}
	}

	public void addParam(String key, String value) {
		dataSender.addParam(key, value);
	}

	public void sendRequest(String url) {
		dataSender.send(this, url, requestListener, null);
	}

	/**
	 * The same listener serves every sendRequest of this activity; onRequestFinish follows both
	 * the success and the failure hook, so work common to both outcomes goes there once.
	 */
	private final MessageListener requestListener = new MessageListener() {
		@Override
		public void onStart() {
			onRequestStart();
		}

		@Override
		public void onSuccess(String result) {
			onRequestSuccess(result);
			onRequestFinish();
		}

		@Override
		public void onError(Throwable t) {
			onRequestFailure(t);
			onRequestFinish();
		}
	};

	/**
	 * Each hook is empty here; subclasses override only the ones they need.
	 */
	public void onRequestStart() {
	}

	public void onRequestSuccess(String result) {
	}

	public void onRequestFailure(Throwable t) {
	}

	public void onRequestFinish() {
	}

	public void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is closed explicitly, for example by
		// closeSoftKeyboard.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	public void closeSoftKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
