// Stand-in for the Alipay result signature check: verifies the sign of the result's content (the part
// before its sign fields, SHA1withRSA, Base64) with the Alipay public key the app holds
// (AlipayManager.getAlipayPublicKey). 2: signed by that key; 1 (the check fails): a sign that doesn't
// verify, or nothing signed in an answer that holds 9000 anywhere (a paid status, also a malformed one);
// 0: nothing signed and no 9000, so PayActivity cannot read it as paid (as the service's unpaid answer).
package com.stock.alipay;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import android.util.Base64;

public class MarketCodes {
	private final String result;

	public MarketCodes(String result) {
		this.result = result;
	}

	public int checkSign() {
		try {
			int start = result.indexOf("result={");
			String content = start < 0 ? "" : result.substring(start + "result={".length(), result.lastIndexOf('}'));
			int type = content.indexOf("&sign_type=");
			int sign = content.indexOf("&sign=\"");
			if (type < 0 || sign < 0) {
				return result.contains("9000") ? 1 : 0;
			}
			Signature verifier = Signature.getInstance("SHA1WithRSA");
			verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
					Base64.decode(AlipayManager.getInstance().getAlipayPublicKey(), Base64.DEFAULT))));
			verifier.update(content.substring(0, Math.min(type, sign)).getBytes("UTF-8"));
			String value = content.substring(sign + "&sign=\"".length(), content.indexOf('"', sign + "&sign=\"".length()));
			return verifier.verify(Base64.decode(value, Base64.DEFAULT)) ? 2 : 1;
		} catch (Exception e) {
			return 1;
		}
	}
}
