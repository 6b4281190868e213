package com.stock.data;

import android.content.Context;

/**
 * Holds a search type, keywords and the Context that issued it; the constructor sets all three.
 */
public class SearchBean {

	public int type = 0; // 类型
	public String keywords = ""; // 关键字
	public Context context;// 发出请求的context
	
	public SearchBean(int type, String keywords , Context context){
		this.type = type;
		this.keywords = keywords;
		this.context = context;
	}
}
