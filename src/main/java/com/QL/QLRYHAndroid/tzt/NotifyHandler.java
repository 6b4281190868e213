/*
 * Entry point for a host application. handleNotify stores the callback and activity in
 * ActivityLauncher and parses the parameter string with NotifyConfig. It then acts on the function
 * number: it sets state and returns early for 3401, 3413 and for 3201 with a non-"2" account kind,
 * and otherwise posts a message through MessageDispatcher with a payload chosen by the key. It
 * returns 1 when a key is handled and -1 on error, and errors go to the callback as
 * "errorno=-1\r\nerrormsg=..." text followed by the raw parameters.
 */
package com.QL.QLRYHAndroid.tzt;

import android.app.Activity;
import android.util.Log;

import com.QL.QLRYHAndroid.tzt.android.app.ActivityLauncher;
import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.common.DataFile;
import com.QL.QLRYHAndroid.tzt.android.common.Logger;
import com.QL.QLRYHAndroid.tzt.android.common.MessageDispatcher;
import com.QL.QLRYHAndroid.tzt.android.jybase.AppState;
import com.QL.QLRYHAndroid.tzt.android.jybase.HqHelper;

import java.io.IOException;

public class NotifyHandler implements NotifyCallback {
	/**
	 * @note: 解析传入的参数并进入对应的登录及交易功能
	 * @param s
	 *            传入的参数
	 * @param callback
	 *            回调接口对象
	 * @param activity
	 *            需要显示的Activity
	 * @return 处理成功返回1，否则返回-1
	 */
	public static int handleNotify(String s, NotifyCallback callback, Activity activity) {
		int result = -1;
		// 参数中可能含有账号密码，不写入日志
		Log.e("htappdebug", "gethtscNotifyData");
		// Stored before the null check so that sendError can report through it; when the callback
		// is null, sendError skips the report.
		ActivityLauncher.callback = callback;

		if (activity == null || callback == null) {
			sendError("errorno=-1\r\nerrormsg=Activity或CommHtscNotify不允许为空!\r\n" + s);
			return result;
		}

		if (!NotifyConfig.parseParams(s)) {
			sendError("errorno=-1\r\nerrormsg=解析参数错误!\r\n" + s);
			return result;
		}

		ActivityLauncher.activity = activity;
		// Runs before any branch below reads AppConfig.session.
		AppConfig.getInstance(activity);
		// The host's mobile stands for the system login: hand it on to the client info that the trade and margin logins read.
		if (MessageDispatcher.isNumeric(NotifyConfig.mobile))
			AppState.clientInfo.mobile = HqHelper.clientInfo.mobile = NotifyConfig.mobile;
		// With kind "2", flag value 0 is set and 3201 falls through to the switch, which posts it.
		// Any other kind sets 1 and returns without posting. jyAccountKind is not cleared by
		// reset, so it can come from an earlier call.
		if (NotifyConfig.key == 3201) {
			if (NotifyConfig.jyAccountKind.compareTo("2") == 0) {
				AppState.setFlag(0, 262144L);
			}
			else {
				AppState.setFlag(1, 262144L);
				Logger.log("htappdebug", "gethtscNotifyData:" + NotifyConfig.key + ","
						+ NotifyConfig.jyAccountKind);
				return 1;
			}
		}

		if (NotifyConfig.key == 3413) {
			AppConfig.session.dispatcher.alertEnabled = false;
			return 1;
		}
		if (NotifyConfig.key == 3401) {
			// Requests a quote for the stock header that parseParams built from stockcode and
			// stockmark.
			AppConfig.session.dispatcher.sendQuoteRequest(NotifyConfig.stockInfo.header, 0);
			return 1;
		}

		// 处理对应的交易功能
		switch (NotifyConfig.key) {
		case 4011:
		case 4013:
		case 4014:
		case 4015:
		case 4017:
		case 4018:
		case 4019:
		case 3400:
		case 3701:
		case 3702:
		case 3408:
		case 3429:
		case 3430:
		case 3829:
		case 3817:
		case 3404:
		case 3411:
		case 4065:
		case 3431:
		case 3201:
		case 3410:
		case 3453:
		case 3834:
		case 3831:
			// 不需要预置信息直接进入
			result = 1;
			// Every key in this group is posted with payload 0; all cases pass 4096 as the third
			// argument.
			MessageDispatcher.postMessage(NotifyConfig.key, 0, 4096);
			break;

		case 3801:
		case 3802:
			// 预置交易账号信息
			result = 1;
			MessageDispatcher.postMessage(NotifyConfig.key, NotifyConfig.jyAccount,
					4096);
			break;

		case 3814:
		case 3815:
			// 需要预置stockinfo
			result = 1;
			MessageDispatcher.postMessage(NotifyConfig.key, NotifyConfig.stockInfo,
					4096);
			break;

		case 4051:
		case 4052:
		case 4053:
			// 预置产品代码信息
			result = 1;
			MessageDispatcher.postMessage(NotifyConfig.key, NotifyConfig.fundCode,
					4096);
			break;

		case 4002:
		case 4005:
			// 预置页面参数默认股票代码
			result = 1;
			MessageDispatcher.postMessage(NotifyConfig.key, NotifyConfig.stockCode,
					4096);
			break;

		case 3594:
			result = 1;
			MessageDispatcher.postMessage(NotifyConfig.key, NotifyConfig.userStockNum,
					4096);
			break;

		default:
			// An unrecognised key is reported, nothing is posted, and -1 is returned.
			sendError("errorno=-1\r\nerrormsg=" + NotifyConfig.key + "功能号错误!\r\n" + s);
			return result;
		}

		return result;
	}

	static void sendError(String text) {
		if (ActivityLauncher.callback != null) {
			// The error goes to the launcher's top activity, which need not be the activity passed
			// to handleNotify.
			ActivityLauncher.callback.onNotify(text, text.length(), ActivityLauncher.getInstance().getTopActivity());
		}
	}

	@Override
	public void onNotify(String result, int resultLen, Activity imActivity) {
	}

	public static void sendTestPacket() {
		// Opens data file 19 with flag true, writes the bytes and closes it; an IOException is
		// only printed, not rethrown.
		DataFile df;
		try {
			df = new DataFile(19, true);
			df.write("".getBytes());
			df.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
