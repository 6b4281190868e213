/*
 * Carries one security's live quote: open, high, low, previous close and current price, money and
 * volume totals, outer and inner volume, bid-ask ratio and five bid and five ask levels, plus
 * display fields for change, turnover, name and holdings. All fields are public and assigned
 * directly; toString lists only code through sellAmount5, one per line.
 */
package com.stock.data;

public class CurStatusValue {
	// CMD CUSTOMTYPE USERID BRANCHID STOCKCODE OPENLEVEL PROGRESSCODE
	// Block 1:股票代码,小数位数,类型.../Block 2/...作报价时切割
	public int code; // 股票代码
	public int time; // 时间
	public float openPrice; // 开盘价
	public float highPrice; // 最高价
	public float lowPrice; // 最低价
	public float closePrice; // 收盘价(上一天的收盘价)
	public float curPrice; // 当前价
	public float totalMoney; // 总金额
	public float totalAmount; // 总量
	public float curAmount; // 当前量
	public float outAmount; // 外盘
	public float inAmount; // 内盘
	public float amountRate; // 委比
	/**
	 * The five order-book levels are Strings, unlike the float prices above, so they hold whatever
	 * text is assigned rather than parsed numbers.
	 */
	public String buyPrice1; // 买方申请1
	public String buyAmount1; // 买方量1
	public String buyPrice2; // 买方申请2
	public String buyAmount2; // 买方量2
	public String buyPrice3; // 买方申请3
	public String buyAmount3; // 买方量3
	public String buyPrice4; // 买方申请4
	public String buyAmount4; // 买方量4
	public String buyPrice5; // 买方申请5
	public String buyAmount5; // 买方量5
	public String sellPrice1; // 卖方申请1
	public String sellAmount1; // 卖方量1
	public String sellPrice2; // 卖方申请2
	public String sellAmount2; // 卖方量2
	public String sellPrice3; // 卖方申请3
	public String sellAmount3; // 卖方量3
	public String sellPrice4; // 卖方申请4
	public String sellAmount4; // 卖方量4
	public String sellPrice5; // 卖方申请5
	public String sellAmount5; // 卖方量5
	
	/**
	 * Fields from here down are left out of toString.
	 */
	public String Updown;
	public String UpdownRate;
    public String liTotalValueTrade;	//成交额
	public String liTotalVolumeTrade;	//成交量
	public String stockcode;			//股票代码
	public String stockname;			//股票名称
	public String earningsrate;			//盈亏率
	public float cantransaction;		//可用
	public String totalstock;			//总额
	public float change;				//换手率


	@Override
	public String toString() {
		// Each field starts on a new CRLF line, so the output itself begins with a line break;
		// totalAmount is printed before totalMoney, unlike the declaration order, and unset
		// Strings print as null, so a fresh object yields CRLF then code:0, CRLF, time:0 and so
		// on.
		return "\r\n" + "code:" + code + "\r\n" + "time:" + time + "\r\n" + "openPrice:" + openPrice + "\r\n" + "highPrice:" + highPrice + "\r\n"
				+ "lowPrice:" + lowPrice + "\r\n" + "closePrice:" + closePrice + "\r\n" + "curPrice:" + curPrice + "\r\n" + "totalAmount:" + totalAmount
				+ "\r\n" + "totalMoney:" + totalMoney + "\r\n" + "curAmount:" + curAmount + "\r\n" + "outAmount:" + outAmount + "\r\n" + "inAmount:" + inAmount
				+ "\r\n" + "amountRate:" + amountRate + "\r\n" + "buyPrice1:" + buyPrice1 + "\r\n" + "buyAmount1:" + buyAmount1 + "\r\n"
				+ "buyPrice2:" + buyPrice2 + "\r\n" + "buyAmount2:" + buyAmount2 + "\r\n" + "buyPrice3:" + buyPrice3 + "\r\n" + "buyAmount3:" + buyAmount3
				+ "\r\n" + "buyPrice4:" + buyPrice4 + "\r\n" + "buyAmount4:" + buyAmount4 + "\r\n" + "buyPrice5:" + buyPrice5 + "\r\n" + "buyAmount5:"
				+ buyAmount5 + "\r\n" + "sellPrice1:" + sellPrice1 + "\r\n" + "sellAmount1:" + sellAmount1 + "\r\n" + "sellPrice2:" + sellPrice2 + "\r\n"
				+ "sellAmount2:" + sellAmount2 + "\r\n" + "sellPrice3:" + sellPrice3 + "\r\n" + "sellAmount3:" + sellAmount3 + "\r\n" + "sellPrice4:"
				+ sellPrice4 + "\r\n" + "sellAmount4:" + sellAmount4 + "\r\n" + "sellPrice5:" + sellPrice5 + "\r\n" + "sellAmount5:" + sellAmount5;
	}

}
