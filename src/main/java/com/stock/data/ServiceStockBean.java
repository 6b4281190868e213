/*
 * Carries one stock row as fourteen public String fields with no accessors or checks;
 * numeric-looking values stay as text, so readers parse them.
 */
package com.stock.data;

public class ServiceStockBean {
	public String InnerCode;
	public String StockCode;
	public String PinYin;
	public String StockName;
	public String lowp;
	public String highp;
	public String preclose;
	public String nowv;
	public String Updown;
	public String UpdownRate;
	public String TurnoverRate;
	public String liTotalVolumeTrade;
	public String liTotalValueTrade;
	public String block;
}
