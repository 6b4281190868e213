/*
 * Holds one user's identity, login token, profile fields and account data as mutable state that is
 * set field by field through setters. getSexText turns the stored sex code into a label, and
 * clearAllUserInfo resets only part of the identity.
 */
package com.stock.data;

import java.util.List;

public class UserInfo {

	/**
	 * Public yet also behind a getter and setter, so both paths reach the same reference.
	 */
	public AccountDetail accountDetail;
	public List<AccountStockListItem> vaccountStockList;

	private long userId;
	private String username;

	private String TokenName;
	private String TokenValue;
	private String ActiveMode;//激活模式
	private String Domain;
	private String Mobile;//手机号码

	private int sex; // 0=女生，1=男生。用户性别
	private String touristId;
	private String usertype;

	/**
	 * Starts false; clearAllUserInfo does not reset it.
	 */
	private boolean inWhiteList = false;


	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTokenValue() {
		return TokenValue;
	}

	public void setTokenValue(String tokenValue) {
		TokenValue = tokenValue;
	}

	public int getSex() {
		return sex;
	}

	/**
	 * 0 gives "女", 1 gives "男", and any other code, such as 2 or -1, gives an empty string.
	 */
	public String getSexText() {
		return this.sex == 0 ? "女" : this.sex == 1 ? "男" : "";
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getTouristId() {
		return touristId;
	}

	public void setTouristId(String touristId) {
		this.touristId = touristId;
	}

	public AccountDetail getAccountDetail() {
		return accountDetail;
	}

	public void setAccountDetail(AccountDetail accountDetail) {
		this.accountDetail = accountDetail;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getTokenName() {
		return TokenName;
	}

	public void setTokenName(String tokenName) {
		TokenName = tokenName;
	}

	public String getDomain() {
		return Domain;
	}

	public void setDomain(String domain) {
		Domain = domain;
	}

	public String getActiveMode() {
		return ActiveMode;
	}

	public void setActiveMode(String activeMode) {
		ActiveMode = activeMode;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	/**
	 * Sets the id to 0 and the token value, name and type to empty strings; token name, domain,
	 * mobile, sex and the account data keep their values.
	 */
	public void clearAllUserInfo() {
		setUserId(0);
		setTokenValue("");
		setUsername("");
		setUsertype("");
	}

	public boolean isInWhiteList() {
		return inWhiteList;
	}

	public void setInWhiteList(boolean inWhiteList) {
		this.inWhiteList = inWhiteList;
	}

}
