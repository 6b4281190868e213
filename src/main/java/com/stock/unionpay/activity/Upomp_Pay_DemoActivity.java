/*
 * On a button click, generates a three-place order id into the static PayConfig.orderId, logs it,
 * and hands a fixed lanchpay request message to PayLauncher.startPay with this activity as
 * context. When the launched screen returns, onActivityResult reads the reply bytes from the "xml"
 * extra, feeds them to UpompParser and logs them decoded as UTF-8. Exceptions in both paths are
 * caught and logged under PayConfig.TAG instead of being thrown.
 */
package com.stock.unionpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.QL.QLRYHAndroid.R;
import com.stock.unionpay.order.OrderIdGenerator;
import com.stock.unionpay.pay.PayConfig;
import com.stock.unionpay.pay.PayXmlBuilder;
import com.stock.unionpay.xml.UpompParser;

import java.io.ByteArrayInputStream;

public class Upomp_Pay_DemoActivity extends Activity{
	Button payButton;
	PayLauncher payLauncher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		setupPayButton();
	}

	/**
	 * 获取订单号
	 */
	public void setupPayButton() {
		payButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				//以下部分为手机获取订单号
				try {
					// The id goes into shared static state, so each click overwrites the value
					// left by the previous one.
					PayConfig.orderId = OrderIdGenerator.generate(3);
					Log.d(PayConfig.TAG, "这是订单验证的3位原串===\n" + PayConfig.orderId);

					// the built request is not used; the fixed message below is sent instead
					PayXmlBuilder.buildRequest(PayConfig.signData, 3);
					String sysReqContent = "<?xml version='1.0' encoding='UTF-8' ?>"
					+ "<upomp  application='lanchpay.Req' version='1.0.0' >"
					+ "<merchantId>"
					+ "YOUR_MERCHANT_ID"
					+ "</merchantId>"
					+ "<merchantOrderId>"
					+ "9098704000001"
					+ "</merchantOrderId>"
					+ "<merchantOrderTime>"
					+ "20130624105444"
					+ "</merchantOrderTime>"
					+ "<sign>"
					+ "UFPAHkAuX/CcCZsiC22YMbgBtylOiAaC4pys4qtqdGReGpqSj2nXg33vCSyk5YZG7ibBzjS1GAx+rbVQLaJfV4NyVitWObLYGnx5JYGDoD60U9JyBt8TaXA1m/dy5+aPTacfTpHZHnC7wDbZyMFldiAf05XdmNWFxn8/b3RCejQ="
					+ "</sign>"
					+ "</upomp>";

					Log.d(PayConfig.TAG, "这是订单验证报文===\n" + sysReqContent);

					// A new launcher is created on each click and kept in the field, replacing any
					// earlier one.
					payLauncher = new PayLauncher();
					payLauncher.startPay(Upomp_Pay_DemoActivity.this, sysReqContent);
					
				} catch (Exception e) {
					Log.d(PayConfig.TAG, "Exception is " + e);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// With no result intent, only a log line is written.
		if (data != null) {
			Bundle bundle = data.getExtras();
			byte[] xml = bundle.getByteArray("xml");
			try {
				// Parsing runs before the UTF-8 conversion, so a parse exception skips logging the
				// reply text.
				new UpompParser().parse(new ByteArrayInputStream(xml));
				String s = new String(xml, "utf-8");
				Log.d(PayConfig.TAG, "这是支付成功后，回调返回的报文，需自行解析" + s);
			} catch (Exception e) {
				Log.d(PayConfig.TAG, "Exception is " + e);
			}
		} else {
			Log.d(PayConfig.TAG, "data is null");
		}
	}
}
