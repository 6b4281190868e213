/*
 * Converts message text between its URL-encoded UTF-8 transport form and its display form; null
 * stays null and a failed conversion returns the input unchanged.
 */
package com.syvania.util;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 消息内容在传输形式（URL编码）与显示形式之间的转换
 */
public class ContentFormatter {

	private static final String CHARSET = "UTF-8";

	/** 传输形式转为显示形式 */
	public static String format(String content) {
		if (content == null) {
			return null;
		}
		try {
			// URLDecoder turns '+' into a space and throws on a malformed escape such as "%z",
			// which falls back to the raw text.
			return URLDecoder.decode(content, CHARSET);
		} catch (Exception e) {
			return content;
		}
	}

	/** 显示形式转为传输形式 */
	public static String formatAll(String content) {
		if (content == null) {
			return null;
		}
		try {
			return URLEncoder.encode(content, CHARSET);
		} catch (Exception e) {
			return content;
		}
	}

	/** 用于显示的内容 */
	public static String formatBrief(String content) {
		return format(content);
	}
}
