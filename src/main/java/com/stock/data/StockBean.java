/*
 * Mutable bean for one stock row: codes, market, name, a current value held as a Double, and many
 * figures kept as Strings that callers format or parse. Equality and hashing use only stockcode.
 * Sets and map keys therefore treat two beans with the same code as one stock, even when their
 * other fields differ.
 */
package com.stock.data;

public class StockBean {
	private String innercode;
	private String stockcode;
	private String market;
	private String stockname;
	/**
	 * Boxed Double, so it is null until set; unboxing it into a double before setNowv has run
	 * throws NullPointerException.
	 */
	private Double nowv;
	private String Updown;
	/**
	 * Primitive counter that starts at 0 and changes only through setCount.
	 */
	private int count;
	private String UpdownRate;
	private String TurnoverRate;
	private String liTotalVolumeTrade;
	private String liTotalValueTrade;
	private String amplitude;
	private String preclose;
	private String raiseRate;
	/**
	 * Six more String fields declared on one line, each with its own getter and setter below and
	 * each null until set.
	 */
	private String lingzhanggu,shiyinglv,shijinglv,leijingzhi, endDate, lastPrice;
	private String qRatio;
	private String openstatus;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getOpenstatus() {
		return openstatus;
	}

	public void setOpenstatus(String openstatus) {
		this.openstatus = openstatus;
	}

	public String getInnercode() {
		return innercode;
	}

	public void setInnercode(String innercode) {
		this.innercode = innercode;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}

	public String getStockcode() {
		return stockcode;
	}

	public void setStockcode(String stockcode) {
		this.stockcode = stockcode;
	}

	public String getStockname() {
		return stockname;
	}

	public void setStockname(String stockname) {
		this.stockname = stockname;
	}

	public Double getNowv() {
		return nowv;
	}

	public void setNowv(Double nowv) {
		this.nowv = nowv;
	}

	public String getUpdown() {
		return Updown;
	}

	public void setUpdown(String updown) {
		Updown = updown;
	}

	public String getUpdownRate() {
		return UpdownRate;
	}

	public void setUpdownRate(String updownRate) {
		UpdownRate = updownRate;
	}

	public String getTurnoverRate() {
		return TurnoverRate;
	}

	public void setTurnoverRate(String turnoverRate) {
		TurnoverRate = turnoverRate;
	}

	public String getLiTotalVolumeTrade() {
		return liTotalVolumeTrade;
	}

	public void setLiTotalVolumeTrade(String liTotalVolumeTrade) {
		this.liTotalVolumeTrade = liTotalVolumeTrade;
	}

	public String getLiTotalValueTrade() {
		return liTotalValueTrade;
	}

	public void setLiTotalValueTrade(String liTotalValueTrade) {
		this.liTotalValueTrade = liTotalValueTrade;
	}

	public String getqRatio() {
		return qRatio;
	}

	public void setqRatio(String qRatio) {
		this.qRatio = qRatio;
	}

	public String getRaiseRate() {
		return raiseRate;
	}

	public void setRaiseRate(String raiseRate) {
		this.raiseRate = raiseRate;
	}

	public String getAmplitude() {
		return amplitude;
	}

	public void setAmplitude(String amplitude) {
		this.amplitude = amplitude;
	}

	public String getPreclose() {
		return preclose;
	}

	public void setPreclose(String preclose) {
		this.preclose = preclose;
	}

	public String getLingzhanggu() {
		return lingzhanggu;
	}

	public void setLingzhanggu(String lingzhanggu) {
		this.lingzhanggu = lingzhanggu;
	}

	public String getShiyinglv() {
		return shiyinglv;
	}

	public void setShiyinglv(String shiyinglv) {
		this.shiyinglv = shiyinglv;
	}

	public String getShijinglv() {
		return shijinglv;
	}

	public void setShijinglv(String shijinglv) {
		this.shijinglv = shijinglv;
	}

	public String getLeijingzhi() {
		return leijingzhi;
	}

	public void setLeijingzhi(String leijingzhi) {
		this.leijingzhi = leijingzhi;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getLastPrice() {
		return lastPrice;
	}

	public void setLastPrice(String lastPrice) {
		this.lastPrice = lastPrice;
	}

	/**
	 * Two beans are equal only when both stockcodes are non-null and equal, so a bean with a null
	 * code matches no bean. Example: two beans with code "600000" and different names compare
	 * equal, and a HashSet given both keeps only the first.
	 */
	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if (o == null) {
			return ret;
		}
		if (!(o instanceof StockBean)) {
			return ret;
		}
		StockBean s = (StockBean) o;
		// The null checks on both sides come first, so a missing code returns false instead of
		// throwing.
		if (this.stockcode != null && s.getStockcode() != null
				&& this.stockcode.equals(s.getStockcode())) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Agrees with equals: equal codes give equal hashes, and a null code gives 0, a hash that
	 * equals never relies on.
	 */
	@Override
	public int hashCode() {
		return stockcode == null ? 0 : stockcode.hashCode();
	}

}
