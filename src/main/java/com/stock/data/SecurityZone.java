/*
 * Middle level of the SecurityList tree: one named zone with its own SecurityInfo entries, kept in
 * the order they were added. The list getter returns the live list, not a copy, so caller edits
 * reach this zone.
 */
package com.stock.data;

import java.util.ArrayList;

public class SecurityZone {
	private String securityZoneName;
	private String securityZonePY;

	private ArrayList<SecurityInfo> securityInfoList;

	/**
	 * The list starts empty rather than null; passing null to setSecurityInfoList would make
	 * addSecurityInfo throw.
	 */
	public SecurityZone() {
		securityInfoList = new ArrayList<SecurityInfo>();
	}

	public void addSecurityInfo(SecurityInfo si) {
		securityInfoList.add(si);
	}

	public ArrayList<SecurityInfo> getSecurityInfoList() {
		return securityInfoList;
	}

	public String getSecurityZoneName() {
		return securityZoneName;
	}

	public String getSecurityZonePY() {
		return securityZonePY;
	}

	public void setSecurityInfoList(ArrayList<SecurityInfo> securityInfoList) {
		this.securityInfoList = securityInfoList;
	}

	public void setSecurityZoneName(String securityZoneName) {
		this.securityZoneName = securityZoneName;
	}

	public void setSecurityZonePY(String securityZonePY) {
		this.securityZonePY = securityZonePY;
	}

}
