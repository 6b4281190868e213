/*
 * Keeps, in static fields, the parameters a host application passes in. parseParams clears most
 * fields through reset, splits the string into a key/value map with Session.parseResponse, copies
 * the keys it recognises, builds stockInfo from stockcode and stockmark, and derives key and
 * keyIs3400. NotifyHandler reads these fields right after a parse, so the state is global and each
 * call replaces the previous one.
 */
package com.QL.QLRYHAndroid.tzt;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;
import com.QL.QLRYHAndroid.tzt.android.jybase.Session;
import com.QL.QLRYHAndroid.tzt.android.protocol.QueryResponse;

import java.util.HashMap;
import java.util.Map;

public class NotifyConfig {
	public static String rawParams = ""; // 原始调用参数
	public static String testTag = ""; // 测试包标记
	public static int testLevel = 5; // 测试包验证码
	public static String fundCode = ""; // 产品代码
	public static String stockCode = ""; // 股票代码
	public static String stockMark = ""; // 股票市场
	public static String jyAccount = ""; // 交易账号
	public static String mobile = ""; // 手机号
	public static String jyAccountKind = "2"; // 交易账号类型
	public static String zjAccount = "";
	public static String zjAccountPw = "";
	public static String blackTitle = "0";
	public static String fundAccountState = "1"; // 基金账号状态
	public static int userStockNum = 10; // 用户自定义最大导入自选股数目
	public static int key = 0; // 用不同的功能号来做不同的功能
	public static boolean keyIs3400 = true; // 是否从3400进入
	public static QueryResponse stockInfo = null;

	/**
	 * 初始化清空传入的参数
	 */
	public static void reset() {
		// Only these fields are cleared; blackTitle, fundAccountState and
		// testLevel keep earlier values when new params leave them out.
		rawParams = "";
		jyAccount = "";
		mobile = "";
		zjAccount = "";
		zjAccountPw = "";
		fundCode = "";
		stockCode = "";
		stockMark = "";
		userStockNum = 10;
		keyIs3400 = true;
		key = 0;
		stockInfo = null;
	}

	/**
	 * 解析传入的参数
	 * 
	 * @param s
	 *            传入的参数
	 */
	public static boolean parseParams(String s) {
		reset();

		rawParams = s;

		// 将传入的参数对应关系放入一个Map
		Map<String, String> params = new HashMap<String, String>();
		Session.parseResponse(rawParams, null, params);

		// A parse without any entries, or without "key", fails; the fields cleared by reset stay
		// cleared, while rawParams keeps s.
		if (params == null || params.size() <= 0)
			return false;
		// 没有功能号就返回失败
		if (!params.containsKey("key"))
			return false;
		if (params.containsKey("jyaccount"))
			jyAccount = params.get("jyaccount");
		if (params.containsKey("jyaccountkind"))
			jyAccountKind = params.get("jyaccountkind");
		if (params.containsKey("mobile"))
			mobile = params.get("mobile");
		// "mobilecode" is checked after "mobile", so when both are present, mobilecode wins.
		if (params.containsKey("mobilecode"))
			mobile = params.get("mobilecode");
		if (params.containsKey("zjaccount"))
			zjAccount = params.get("zjaccount");
		if (params.containsKey("zjaccountpw"))
			zjAccountPw = params.get("zjaccountpw");
		if (params.containsKey("blacktitle"))
			blackTitle = params.get("blacktitle");
		if (params.containsKey("fundaccountstate"))
			fundAccountState = params.get("fundaccountstate");

		// Runs on every successful parse, using blackTitle even when its value is kept from an
		// earlier call.
		AppConfig.defaultMarket = AppConfig.parseIntOrDefault(blackTitle, 1);

		// 测试用
		if (params.containsKey("test")) {
			// testTag is not cleared by reset, so it stays "test" on later calls that omit "test".
			testLevel = AppConfig.parseIntOrDefault(params.get("test"), testLevel);
			testTag = "test";
		}

		if (params.containsKey("fundcode"))
			fundCode = params.get("fundcode");

		if (params.containsKey("stockcode"))
			stockCode = params.get("stockcode");

		if (params.containsKey("stockmark"))
			stockMark = params.get("stockmark");

		// 用于预置股票代码
		stockInfo = new QueryResponse();
		stockInfo.header.name = stockCode;
		stockInfo.header.code = (short) AppConfig.parseIntOrDefault(stockMark, 0x1101);

		if (params.containsKey("userstocknum"))
			userStockNum = AppConfig.parseIntOrDefault(params.get("userstocknum"), userStockNum);

		key = AppConfig.parseIntOrDefault(params.get("key"), 0);

		// keyIs3400 is true only when key is exactly 3400.
		if (key == 3400)
			keyIs3400 = true;
		else
			keyIs3400 = false;

		return true;
	}
}
