/*
 * Top level of a three-level tree: a SecurityList holds SecurityZone objects, and each zone holds
 * SecurityInfo entries. getSecurityZoneList returns the live list, not a copy, so edits made by a
 * caller change this object.
 */
package com.stock.data;

import java.util.ArrayList;

public class SecurityList {

	private String securityName;
	private String securityPY;

	private ArrayList<SecurityZone> securityZoneList;

	/**
	 * Creating the list here lets addSecurityZone work at once; a later setSecurityZoneList(null)
	 * would make it throw.
	 */
	public SecurityList() {
		securityZoneList = new ArrayList<SecurityZone>();
	}

	public void addSecurityZone(SecurityZone sz) {
		securityZoneList.add(sz);
	}

	public String getSecurityName() {
		return securityName;
	}

	public String getSecurityPY() {
		return securityPY;
	}

	public ArrayList<SecurityZone> getSecurityZoneList() {
		return securityZoneList;
	}

	public void setSecurityName(String securityName) {
		this.securityName = securityName;
	}

	public void setSecurityPY(String securityPY) {
		this.securityPY = securityPY;
	}

	public void setSecurityZoneList(ArrayList<SecurityZone> securityZoneList) {
		this.securityZoneList = securityZoneList;
	}

}
