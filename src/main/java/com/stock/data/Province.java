package com.stock.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Province name, pinyin and cities; the city list starts empty rather than null.
 */
public class Province{
	public String name;
	public String py; // 拼音
	public List<P_City> cityList = new ArrayList<P_City>();
}
