package com.stock.data;

/**
 * Item id, title and date plus the code and name of its industry.
 */
public class InfoIndustryBean {
	public String id;
	public String title;
	public String date;
	public String industryCode;
	public String industryName;
}
