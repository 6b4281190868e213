// Stand-in for the Alipay secure-payment service: never pays; answers "unpaid" (resultStatus 6001), or
// the answer a test sets.
package com.stock.alipay;

import android.app.Activity;
import android.os.Handler;

public class PwdModifyRequest {
	public static final String UNPAID = "resultStatus={6001};memo={unpaid};result={}";
	public static String answer = UNPAID;

	public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
		handler.sendMessage(handler.obtainMessage(what, answer));
		return true;
	}
}
