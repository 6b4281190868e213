/*
 * Groups City objects under one key string; cityList starts out empty, not null.
 */
package com.stock.data;

import java.util.ArrayList;
import java.util.List;

public class SortBean {

	public String key;
	public List<City> cityList = new ArrayList<City>();
	
}
