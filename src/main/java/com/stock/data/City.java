/*
 * Names a city, its sort key and a list of Yingyebu created empty with each instance.
 */
package com.stock.data;

import java.util.ArrayList;
import java.util.List;

public class City {
	public String cityId;
	public String cityName;
	public String sortKey;
	public List<Yingyebu> yingyebuList = new ArrayList<Yingyebu>();
}
