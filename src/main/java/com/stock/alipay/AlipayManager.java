package com.stock.alipay;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.stock.api.ResultListener;
import com.stock.api.ServerApi;
import com.stock.data.AlipayBean;
import com.stock.data.ProductBean;
import com.stock.utils.DeviceIdHelper;
import com.stock.utils.OnResultListener;

/**
 * Alipay side of a purchase: loads the merchant keys (getkey.aspx) and creates the order on the
 * server (GetAliPayData.aspx), handing the result to a Handler (pay) or an OnResultListener
 * (requestOrder).
 */
public class AlipayManager {
	private static AlipayManager instance = null;

	private String partner = "";
	private String privateKey = "";
	private String alipayPublicKey = "";

	private AlipayManager() {
	}

	public static synchronized AlipayManager getInstance() {
		if (instance == null) {
			instance = new AlipayManager();
		}
		return instance;
	}

	/** The merchant public key, set once the keys are loaded; empty before. */
	public String getPartner() {
		return partner;
	}

	public String getPrivateKey() {
		return privateKey;
	}

	public String getAlipayPublicKey() {
		return alipayPublicKey;
	}

	/** Loads the merchant's key set from the server. */
	public void loadPartner(Activity activity) {
		QLRYHAndroidApp app = (QLRYHAndroidApp) activity.getApplicationContext();
		ServerApi.getInstance().fetchAlipayKey(app.userInfo.getTokenValue(), new ResultListener() {
			@Override
			public void resultListener(byte resultType, Object privKey, Object aliPubKey, Object pubKey) {
				if (resultType == 0) {
					privateKey = (String) privKey;
					alipayPublicKey = (String) aliPubKey;
					partner = (String) pubKey;
				}
			}
		});
	}

	/** Creates the order; the handler gets 0 with [AlipayBean, message], or 1, 111, 112. */
	public void pay(Activity activity, ProductBean product, final Handler handler) {
		createOrder(activity, product, new ResultListener() {
			@Override
			public void resultListener(byte resultType, Object result) {
				handler.sendEmptyMessage(resultType);
			}

			@Override
			public void resultsListener(byte resultType, Object... result) {
				Message msg = handler.obtainMessage(resultType);
				if (resultType == 0) {
					List<Object> list = new ArrayList<Object>();
					list.add(result[0]);
					list.add(result[1]);
					msg.obj = list;
				}
				handler.sendMessage(msg);
			}
		});
	}

	/** Creates the order; the listener gets 0 with the AlipayBean or -1 with the message. */
	public void requestOrder(final Activity activity, ProductBean product, final OnResultListener l) {
		createOrder(activity, product, new ResultListener() {
			@Override
			public void resultListener(byte resultType, Object result) {
				deliver(activity, l, -1, resultType == 112 ? "请求超时，请重试" : "提交订单失败");
			}

			@Override
			public void resultsListener(byte resultType, Object... result) {
				if (resultType == 0 && result[0] != null) {
					deliver(activity, l, 0, (AlipayBean) result[0]);
				} else {
					deliver(activity, l, -1, resultType == 0 ? result[1] : "提交订单失败");
				}
			}
		});
	}

	private static void deliver(Activity activity, final OnResultListener l, final int action, final Object result) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				l.onResult(action, result);
			}
		});
	}

	private void createOrder(Activity activity, ProductBean product, ResultListener listener) {
		QLRYHAndroidApp app = (QLRYHAndroidApp) activity.getApplicationContext();
		String deviceId = new DeviceIdHelper(activity).getDeviceId();
		ServerApi.getInstance().createAlipayOrder(app.userInfo.getTokenValue(), deviceId, product, listener);
	}
}
