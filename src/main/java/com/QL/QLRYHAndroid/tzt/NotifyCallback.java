package com.QL.QLRYHAndroid.tzt;

import android.app.Activity;

/**
 * Besides normal results, NotifyHandler sends its error texts through this callback.
 */
public interface NotifyCallback {
	/**
	 * @note：接口的实现类要实现此函数，来接收并显示回调的数据
	 * @param result 回调数据
	 * @param resultLen result的长度
	 * @param activity 要显示数据的Activity
	 */
	public void onNotify(String result, int resultLen, Activity activity);
}
