/*
 * Appends to results each entry of stockCodeMap, minus its first two characters, whose text from
 * the first comma on contains the trimmed input, ignoring case. The size check runs before each
 * entry, so at most 21 are added to an initially empty list.
 */
package com.QL.QLRYHAndroid.activity.basic;

import android.text.Editable;

import java.util.List;

/**
 * 按输入文字筛选股票代码列表
 */
public class SearchFilter {
	public static List<String> filter(List<String> stockCodeMap, List<String> results, Editable editable) {
		String inputText = editable.toString().trim();
		int len = stockCodeMap.size();
		for (int i = 0; i < len; i++) {
			if (results.size() > 20)
				break;
			String val = stockCodeMap.get(i).toString().substring(0 + 2);
			// The kept part includes the comma; an entry with no comma after its first two
			// characters makes substring throw.
			String subString = val.substring(val.indexOf(","));
			if (subString.toUpperCase().contains(inputText.toUpperCase())) {
				results.add(val);
			}
		}
		return results;
	}

}
