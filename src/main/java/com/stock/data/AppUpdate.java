/*
 * Plain holder for the update server's description of the newest release. Each field is set on its
 * own through a setter, with no checking or conversion, so a field that is never set stays null,
 * or 0 for the two int version codes. appID and appName have setters but no getters here.
 */
package com.stock.data;

/**
 * The newest version the update server names: where to get it, what changed, and the lowest
 * version that may still run.
 */
public class AppUpdate {

	private String appID;
	private String appName;
	private String appURL;
	private String hotLine;
	private String netAdddress;
	private String newFun;
	private String oldFun;
	private int versionCode;
	private String versionName;
	/**
	 * Stays 0 unless setMinVersionCode is called, so a reply that leaves this out gives the lowest
	 * allowed version as 0.
	 */
	private int minVersionCode;

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppURL() {
		return appURL;
	}

	public void setAppURL(String appURL) {
		this.appURL = appURL;
	}

	public String getHotLine() {
		return hotLine;
	}

	public void setHotLine(String hotLine) {
		this.hotLine = hotLine;
	}

	public String getNetAdddress() {
		return netAdddress;
	}

	public void setNetAdddress(String netAdddress) {
		this.netAdddress = netAdddress;
	}

	public String getNewFun() {
		return newFun;
	}

	public void setNewFun(String newFun) {
		this.newFun = newFun;
	}

	public String getOldFun() {
		return oldFun;
	}

	public void setOldFun(String oldFun) {
		this.oldFun = oldFun;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getMinVersionCode() {
		return minVersionCode;
	}

	public void setMinVersionCode(int minVersionCode) {
		this.minVersionCode = minVersionCode;
	}
}
