/*
 * Reports the user's login state to a server endpoint and shows the server's reply.
 * updateLoginStatus queues the token, app version, an optional device token and the status on a
 * shared DataSender and sends them as text. loginCallback turns start, success and error into
 * messages posted to a main-looper Handler. parseResponse reads the JSON reply and shows its info
 * text in a dialog when status is not "success". The single instance is created lazily by init or
 * getInstance and dropped by release, which also clears its DataSender.
 */
package com.syvania;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.ui.view.AccountErrorHandler;
import com.stock.utils.CommonUtils;
import com.syvania.engine.http.RequestCallback;
import com.syvania.engine.render.dialog.DialogHelper;
import com.syvania.util.PrefsUtil;
import com.syvania.util.TextUtil;

import org.json.JSONObject;

public class LoginManager {

	private static LoginManager instance;

	private DataSender dataSender;

	public static interface Callback {
		void onComplete();
	}

	private Callback callback;

	private LoginManager() {
	}

	/**
	 * Returns false only if building the instance throws; when an instance already exists it is
	 * kept and true is returned.
	 */
	public static boolean init() {
		boolean success = true;
		if (instance == null) {
			try {
				instance = new LoginManager();
				instance.dataSender = new DataSender();
			} catch (Exception e) {
				success = false;
			}
		}
		return success;
	}

	/**
	 * Synchronized on the class, so concurrent callers of this method get one shared instance.
	 */
	public static final synchronized LoginManager getInstance() {
		if (instance == null) {
			init();
		}
		return instance;
	}

	/**
	 * 销毁对象
	 */
	public static void release() {
		// The sender is cleared first so its request state is dropped along with the instance; a
		// later getInstance builds a fresh one.
		if (instance != null) {
			if (instance.dataSender != null) {
				instance.dataSender.clear();
				instance.dataSender = null;
			}
		}
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * 更新登陆状态
	 * 
	 * @param context
	 * @param isLoggedIn
	 */
	public void updateLoginStatus(Context context, boolean isLoggedIn) {
		// Without a sender or a token nothing is sent and no callback fires.
		if (dataSender == null || QLRYHAndroidApp.instance.userInfo == null
				|| QLRYHAndroidApp.instance.userInfo.getTokenValue() == null)
			return;
		dataSender.addParam("ryhclienttoken",
				QLRYHAndroidApp.instance.userInfo.getTokenValue());
		dataSender.addParam("version", CommonUtils
				.getAppVersionName(QLRYHAndroidApp.instance.getApplicationContext()));
		// The device token is read from preferences; an empty value leaves the devicetoken param
		// out.
		String inputDeviceToken = PrefsUtil.getString2(context,
				"client_preferences", "xmpp_username", "");
		if (!TextUtil.isEmpty(inputDeviceToken)) {
			dataSender.addParam("devicetoken", inputDeviceToken);
		}
		// Status is "1" when logged in and "0" otherwise.
		dataSender.addParam("status", isLoggedIn ? "1" : "0");
		// No MessageListener is passed because loginCallback replaces DataSender's default
		// callback.
		dataSender.sendWithCallback(context,
				"http://hd.securities.example/ybs/androidclient/UpdateLoginStatus.ashx",
				loginCallback, null, null);
	}

	/**
	 * Callback messages arrive here on the main thread; what 10 marks a started request and 11 a
	 * finished one, with a text in obj.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	private final RequestCallback loginCallback = new RequestCallback() {

		@Override
		public void onSuccess(String result) {
			Message message = new Message();
			message.what = 11;
			if (parseResponse(result)) {
				message.obj = "登陆状态设置完毕";
			} else {
				message.obj = "登陆状态设置失败";
			}
			handler.sendMessage(message);
		}

		@Override
		public void onStart() {
			Message message = new Message();
			message.what = 10;
			message.obj = "正在设置登陆...";
			handler.sendMessage(message);
		}

		@Override
		public void onError(Throwable t) {
			Message message = new Message();
			message.what = 11;
			message.obj = "未获取到数据,请稍候再试";
			handler.sendMessage(message);
		}
	};

	/**
	 * Handles push-setting replies. A not-logged-in reply creates an AccountErrorHandler and
	 * returns without posting a message. Otherwise callback.onComplete runs before the result
	 * message is posted.
	 */
	private final RequestCallback pushCallback = new RequestCallback() {

		@Override
		public void onSuccess(String result) {
			Message message = new Message();
			message.what = 11;
			boolean isNotLoggedIn = CommonUtils.isNotLoggedIn(result);
			if (isNotLoggedIn) {
				new AccountErrorHandler(
						QLRYHAndroidApp.instance.getApplicationContext());
				return;
			} else {
				if (parseResponse(result)) {
					message.obj = "推送状态设置完毕";
				} else {
					message.obj = "推送状态设置失败";
				}
				callback.onComplete();
				handler.sendMessage(message);
			}
		}

		@Override
		public void onStart() {
			Message message = new Message();
			message.what = 10;
			message.obj = "正在设置推送...";
			handler.sendMessage(message);
		}

		@Override
		public void onError(Throwable t) {
			Message message = new Message();
			message.what = 11;
			message.obj = "未获取到数据,请稍候再试";
			handler.sendMessage(message);
		}
	};

	/**
	 * Returns true only for a parsable object whose status is "success". For example
	 * {"status":"fail","info":"x"} shows "x" in a dialog over the current activity and returns
	 * false. Malformed JSON or a missing key is logged and also gives false.
	 */
	private boolean parseResponse(String jsonStr) {
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			String status = jsonObject.getString("status");
			if (!"success".equals(status)) {
				String info = jsonObject.getString("info");
				DialogHelper.show(QLRYHAndroidApp.getCurrentActivity(),
						info);
			} else {
				success = true;
			}
		} catch (Exception e) {
			Log.w("LoginManager", "parseResponse failed", e);
		}
		return success;
	}
}
