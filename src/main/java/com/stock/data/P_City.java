package com.stock.data;

/**
 * City name, its pinyin and the name of its province.
 */
public class P_City {
	public String name;
	public String py; // 拼音
	public String provinceName;
}
