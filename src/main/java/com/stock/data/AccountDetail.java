/*
 * Holds one trading account's summary: market value, total assets, available funds and total
 * profit/loss as doubles, with position ratio, profit rate and last refresh time as text. Every
 * field except openstatus is read and written only through its plain accessor.
 */
package com.stock.data;

public class AccountDetail {
	double  totalMktVal; //参考市值
	double totalCap;     //总资产
	double unusedCost;   //可用资金
	double  totalEarning; //总盈亏
	String cangwei;       //仓位
	String earningRate;//盈亏比例
	String lastUpdateTime;//上次刷新时间
    
	/**
	 * Public and without accessors, unlike the package-private fields above, so callers read and
	 * write it directly.
	 */
	public int openstatus;

	public double getTotalEarning() {
		return totalEarning;
	}

	public void setTotalEarning(double totalEarning) {
		this.totalEarning = totalEarning;
	}

	public String getCangwei() {
		return cangwei;
	}

	public void setCangwei(String cangwei) {
		this.cangwei = cangwei;
	}

	public double getTotalMktVal() {
		return totalMktVal;
	}

	public void setTotalMktVal(double totalMktVal) {
		this.totalMktVal = totalMktVal;
	}

	public double getTotalCap() {
		return totalCap;
	}

	public void setTotalCap(double totalCap) {
		this.totalCap = totalCap;
	}

	public double getUnusedCost() {
		return unusedCost;
	}

	public void setUnusedCost(double unusedCost) {
		this.unusedCost = unusedCost;
	}

	public String getEarningRate() {
		return earningRate;
	}

	public void setEarningRate(String earningRate) {
		this.earningRate = earningRate;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	
}
