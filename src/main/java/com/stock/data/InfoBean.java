package com.stock.data;

/**
 * Plain record of an item's id, title and date, all strings.
 */
public class InfoBean {
	public String id;
	public String title;
	public String date;
}
