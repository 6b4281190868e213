/*
 * Builds CRLF-separated key=value request packets for trade queries and sends each through
 * NotifyHandler.handleNotify with the stored callback and context. init or initWithMode must run
 * first to store the app, context and callback, plus either stockCode or mode and orderCode. Each
 * public request method maps to one private sender. For a "frontuser" user with a fund account,
 * three of the senders first send a test packet and a 3802 packet carrying that account before
 * their own query. The context is cast to Activity, so it must be one.
 */
package com.stock.utils;

import android.app.Activity;
import android.content.Context;

import com.QL.QLRYHAndroid.QLRYHAndroidApp;
import com.QL.QLRYHAndroid.tzt.NotifyCallback;
import com.QL.QLRYHAndroid.tzt.NotifyHandler;

public class TradeQueryHelper {
	/**
	 * All callers share this one instance, and each init call overwrites the values left by the
	 * previous caller.
	 */
	private static TradeQueryHelper instance = null;

	QLRYHAndroidApp app;
	NotifyCallback callback;
	Context context;
	/**
	 * These default to empty strings, so a packet built before the matching init carries an empty
	 * StockCode.
	 */
	String stockCode = "";
	String mode = "";
	String orderCode = "";

	private TradeQueryHelper() {
		instance = this;
	}

	public static TradeQueryHelper getInstance() {
		if (instance == null) {
			new TradeQueryHelper();
		}
		return instance;
	}

	public void init(QLRYHAndroidApp app, String stockCode, Context context,
			NotifyCallback callback) {
		this.app = app;
		this.context = context;
		this.callback = callback;
		this.stockCode = stockCode;
	}

	public void initWithMode(QLRYHAndroidApp app, String mode, String orderCode,
			Context context, NotifyCallback callback) {
		this.app = app;
		this.mode = mode;
		this.orderCode = orderCode;
		this.context = context;
		this.callback = callback;
	}

	public void requestStockOrderInfo() {
		sendStockOrderCheck();
	}

	public void requestStockOrderAlt() {
		sendStockOrderQuery();
	}

	public void requestStockCode() {
		sendStockQuote();
	}

	public void requestFundState() {
		sendFundStateQuery();
	}

	private void sendStockQuote() {
		String packetStr = "";
		// Mode "0" selects key 4005 and any other mode selects 4002; both put orderCode, not
		// stockCode, in the StockCode field.
		if (mode.equals("0")) {
			packetStr = "key=4005\r\nStockCode=" + orderCode + "\r\n"
					+ "MobileCode=" + app.userInfo.getMobile() + "\r\n";
		} else {
			packetStr = "key=4002\r\nStockCode=" + orderCode + "\r\n"
					+ "MobileCode=" + app.userInfo.getMobile() + "\r\n";
		}

		NotifyHandler.handleNotify(packetStr, callback, (Activity) context);
	}

	private void sendFundStateQuery() {
		// 前台用户且已有资金账号时，先发送3802，然后再发送3817
		if (app.userInfo.getUsertype().equals("frontuser")) {

			if (app.trade != null && app.trade.FundAccount != null) {
				// The test packet and the 3802 packet go out before the query packet on every call
				// while the condition holds.
				NotifyHandler.sendTestPacket();
				String packetStr = "key=" + 3802 + "\r\n" + "JYAccount="
						+ app.trade.FundAccount + "\r\n" + "MobileCode="
						+ app.userInfo.getMobile() + "\r\n";
				NotifyHandler.handleNotify(packetStr, callback,
						(Activity) context);
			}
		}

		String packetStr = "";
		// The 3817 packet is sent for every user type, whether or not the 3802 step ran.
		packetStr = "key=" + 3817 + "\r\n" + "FundAccountState="
				+ userTypeCode() + "\r\n" + "MobileCode="
				+ app.userInfo.getMobile() + "\r\n";
		NotifyHandler.handleNotify(packetStr, callback, (Activity) context);
	}

	private void sendStockOrderQuery() {
		// 前台用户且已有资金账号时，先发送3802，然后再发送3814
		if (app.userInfo.getUsertype().equals("frontuser")) {

			if (app.trade != null && app.trade.FundAccount != null) {
				NotifyHandler.sendTestPacket();
				String packetStr = "key=" + 3802 + "\r\n" + "JYAccount="
						+ app.trade.FundAccount + "\r\n" + "MobileCode="
						+ app.userInfo.getMobile() + "\r\n";
				NotifyHandler.handleNotify(packetStr, callback,
						(Activity) context);
			}
		}
		// 发送3814
		String packetStr = "";
		packetStr = "key=" + 3814 + "\r\n" + "FundAccountState="
				+ userTypeCode() + "\r\n" + "StockCode=" + stockCode + "\r\n"
				+ "MobileCode=" + app.userInfo.getMobile() + "\r\n";
		NotifyHandler.handleNotify(packetStr, callback, (Activity) context);
	}

	private void sendStockOrderCheck() {
		// 前台用户且已有资金账号时，先发送3802，然后再发送3815
		if (app.userInfo.getUsertype().equals("frontuser")) {

			if (app.trade != null && app.trade.FundAccount != null) {
				NotifyHandler.sendTestPacket();
				String packetStr = "key=" + 3802 + "\r\n" + "JYAccount="
						+ app.trade.FundAccount + "\r\n" + "MobileCode="
						+ app.userInfo.getMobile() + "\r\n";
				NotifyHandler.handleNotify(packetStr, callback,
						(Activity) context);
			}
		}
		// 发送3815
		String packetStr = "";
		packetStr = "key=" + 3815 + "\r\n" + "FundAccountState="
				+ userTypeCode() + "\r\n" + "StockCode=" + stockCode + "\r\n"
				+ "MobileCode=" + app.userInfo.getMobile() + "\r\n";
		NotifyHandler.handleNotify(packetStr, callback, (Activity) context);
	}

	private String userTypeCode() {
		String typestr = app.userInfo.getUsertype();
		// "tradeuser" maps to "0" and every other type to "1"; this value fills the
		// FundAccountState field.
		return typestr.equals("tradeuser") ? "0" : "1";
	}

}
