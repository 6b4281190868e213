/*
 * Mutable bean for one security entry with five fields (security, securityId, securityName,
 * securityPY, securityPhone), each read and written by a plain getter and setter with no checks.
 * SecurityZone gathers these objects in its list.
 */
package com.stock.data;

public class SecurityInfo {
	private String security;
	/**
	 * Primitive int, so it reads 0 until setSecurityId is called.
	 */
	private int securityId;
	private String securityName;
	private String securityPY;

	private String securityPhone;

	public String getSecurity() {
		return security;
	}

	public int getSecurityId() {
		return securityId;
	}

	public String getSecurityName() {
		return securityName;
	}

	public String getSecurityPY() {
		return securityPY;
	}

	public String getSecurityPhone() {
		return securityPhone;
	}

	public void setSecurity(String security) {
		this.security = security;
	}

	public void setSecurityId(int securityId) {
		this.securityId = securityId;
	}

	public void setSecurityName(String securityName) {
		this.securityName = securityName;
	}

	public void setSecurityPY(String securityPY) {
		this.securityPY = securityPY;
	}

	public void setSecurityPhone(String securityPhone) {
		this.securityPhone = securityPhone;
	}

}
