/*
 * Holds one row of the held-stock list: code, name, inner code, current price, profit/loss,
 * sellable shares, profit rate, cost price and market value, plus the name's pinyin initials and
 * sector. Every value is a String stored exactly as given, so callers parse any numbers
 * themselves.
 */
package com.stock.data;

//列表项
public class AccountStockListItem
{
	String stkcode;
	String StockName;
	String innercode;
	String nowpx;   //现价
	String earning; //盈亏
	String stkbal;   //可卖股数
	String rate;     //盈亏比例
	String buycost; //成本价
	String mktval;
	
	
	
	String PinYin; //首字母拼音
	String block;  //板块
	
	
	
	public String getStkcode() {
		return stkcode;
	}
	public void setStkcode(String stkcode) {
		this.stkcode = stkcode;
	}
	public String getStockName() {
		return StockName;
	}
	/**
	 * The capitalised field StockName differs from the parameter by case alone, so the assignment
	 * needs no this. qualifier.
	 */
	public void setStockName(String stockName) {
		StockName = stockName;
	}
	public String getInnercode() {
		return innercode;
	}
	public void setInnercode(String innercode) {
		this.innercode = innercode;
	}
	public String getNowpx() {
		return nowpx;
	}
	public void setNowpx(String nowpx) {
		this.nowpx = nowpx;
	}
	public String getEarning() {
		return earning;
	}
	public void setEarning(String earning) {
		this.earning = earning;
	}
	public String getStkbal() {
		return stkbal;
	}
	public void setStkbal(String stkbal) {
		this.stkbal = stkbal;
	}
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public String getBuycost() {
		return buycost;
	}
	public void setBuycost(String buycost) {
		this.buycost = buycost;
	}
	public String getMktval() {
		return mktval;
	}
	public void setMktval(String mktval) {
		this.mktval = mktval;
	}
	public String getPinYin() {
		return PinYin;
	}
	/**
	 * Same case-only difference as setStockName, here between PinYin and pinYin.
	 */
	public void setPinYin(String pinYin) {
		PinYin = pinYin;
	}
	public String getBlock() {
		return block;
	}
	public void setBlock(String block) {
		this.block = block;
	}
}
