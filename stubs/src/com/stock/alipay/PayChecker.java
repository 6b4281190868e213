// Stand-in for the Alipay secure-payment plugin check: reports the plugin as present.
package com.stock.alipay;

import android.app.Activity;

public class PayChecker {
	public PayChecker(Activity activity) {
	}

	public boolean check() {
		return true;
	}
}
