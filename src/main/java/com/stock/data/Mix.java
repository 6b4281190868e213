package com.stock.data;

/**
 * Holds a picture, a link and text content, all as strings.
 */
public class Mix {
	public String pic;
	public String url;
	public String content;
}
