// Stand-in for the UnionPay UPOMP payment plugin: never pays; answers "unpaid" to the caller's onActivityResult.
package com.stock.unionpay.activity;

import java.lang.reflect.Method;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class PayLauncher {
	public static final String UNPAID_XML = "<?xml version='1.0' encoding='UTF-8' ?>"
			+ "<upomp application='LanchPay.Rsp' version='1.0.0'><respCode>9999</respCode>"
			+ "<respDesc>unpaid</respDesc></upomp>";

	/**
	 * The order XML is never read, so every order gets the same unpaid answer.
	 */
	public void startPay(final Activity activity, String lanchPayXml) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("xml", UNPAID_XML.getBytes());
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, 10, Activity.RESULT_CANCELED, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
