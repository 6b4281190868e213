package com.stock.data;

/**
 * Item record of document id, title, publish date and row number strings.
 */
public class InfoMarketBean {

	public String DOC_ID;
	public String TITLE;
	public String PUB_DATE;
/*	ROWNUMER	行数
*/	public String ROWNUMER;

}
