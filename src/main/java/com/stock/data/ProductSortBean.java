package com.stock.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A key and its provinces; the list starts empty rather than null.
 */
public class ProductSortBean {
	public String key;
	public List<Province> provinceList = new ArrayList<Province>();
}
