/*
 * String helpers for blank checks, numbered name suffixes, MD5 hex digests, and turning
 * second-based timestamps into month-day or relative-time labels. The time helpers share baseTime
 * and dateFormat, and formatRelativeTime falls back to formatTimestamp for times more than five
 * days old.
 */
package com.syvania.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TextUtil {

	public static boolean isEmpty(String s) {
		if (s != null) {
			// Trimming and lower-casing make " NULL " empty as well as blank strings; null also
			// returns true.
			s = s.trim().toLowerCase();
			if ("null".equals(s) || "".equals(s))
				return true;
		}
		return s == null;
	}

	/**
	 * 字符串自增后缀
	 */
	public static String incrementSuffix(String content) {
		// Example: "photo_3.jpg" splits into "photo_3" and ".jpg" and becomes "photo_4.jpg". "a_b"
		// fails to parse after the underscore and becomes "a_b_1". "name" becomes "name_1".
		if (content == null)
			return null;

		// 查询最后一个点
		String suffix = "";
		int lastDotPos = content.lastIndexOf('.');
		if (lastDotPos != -1) {
			suffix = content.substring(lastDotPos);
			content = content.substring(0, lastDotPos);
		}

		// 查询最后一个下划线
		String result = null;
		int lastUnderlinePos = content.lastIndexOf('_');
		if (lastUnderlinePos != -1) {
			String no = content.substring(lastUnderlinePos + 1);
			try {
				int i = Integer.parseInt(no);
				result = content.substring(0, lastUnderlinePos + 1) + (i + 1);
			} catch (Exception e) {
				result = content + "_1";
			}
		} else {
			result = content + "_1";
		}

		result += suffix;
		return result;
	}
	
	public static String md5(String input) {
		String result = "";
	    MessageDigest messageDigest = null;
	    try {
	        messageDigest = MessageDigest.getInstance("MD5");
	    } catch (Exception e) {
	    	return result;
	    }
	 
	    byte[] inputByteArray = input.getBytes(Charset.forName("UTF-8"));
	 
	    byte[] resultByteArray = messageDigest.digest(inputByteArray);
	    StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < resultByteArray.length; i++) {
	        // Masking maps signed bytes to 0..255, and the zero pad keeps each byte at two hex
	        // digits, so the result is 32 lowercase characters whenever MD5 is available.
	        int d = 0xFF & resultByteArray[i];
	        if (d < 16) {
	            sb.append("0");
	        }
	        sb.append(Integer.toHexString(d));
	    }
	    result = sb.toString();
	    
	    return result;
	}
	
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");
	/**
	 * Built with the deprecated Date constructor in the device's default time zone, so its value
	 * depends on that zone. It is added to every parsed timestamp before formatting.
	 */
	private static final Long baseTime = new Date(70, 0, 1, 8, 0).getTime();
	
	/**
	 * 将秒级时间戳格式化为月日
	 */
	public static String formatTimestamp(String time) {
		String result = time;
		if (!isEmpty(time)) {
			long timeLong = Long.parseLong(time) * 1000;
			Date date = new Date(baseTime + timeLong);
			result = dateFormat.format(date);
		}
		return result;
	}
	
	public static String currentTimestamp() {
		Date date = new Date(System.currentTimeMillis());
		long utc = date.getTime();
		utc = utc / 1000;
		return Long.toString(utc);
	}
	
	/** 判断now与time相差是否不足60秒*/
	public static boolean isWithinMinute(String time, String now) {
		long timeLong = Long.parseLong(time) * 1000;
		long nowLong = Long.parseLong(now) * 1000;
		long subtract = nowLong - timeLong;
		// The division is integer division, so ceil has no effect. Example: time 100 and now 159
		// give 59, which is true; now 160 gives 60, which is false. Any negative difference is
		// also true.
		long subSeconds = (long) (Math.ceil(subtract / 1000));
		return subSeconds < 60;
	}
	
	/**
	 * 显示相对时间
	 */
	public static String formatRelativeTime(String time) {
		StringBuffer sb = new StringBuffer();
		
		long timeLong = baseTime + Long.parseLong(time) * 1000;
		long delta = System.currentTimeMillis() - timeLong;
		// Trace for a 90 000 ms delta: seconds is 90, minutes is ceil(1.5) = 2, hours is 1 and
		// days is 1. The first three tests fail, minutes - 1 > 0 passes, and the label becomes a
		// two-minute count with the suffix added below.
		long seconds = (long) Math.ceil(delta / 1000);
		long minutes = (long) Math.ceil(delta / 60 / 1000.0f);
		long hours = (long) Math.ceil(delta / 60 / 60 / 1000.0f);
		long days = (long) Math.ceil(delta / 24 / 60 / 60 /1000.0f);
		
		// days must reach 6 or more to use the plain month-day date; 2 to 5 days give a day count.
		if (days - 5 > 0) {
			sb.append(formatTimestamp(time));
		} else if (days - 1 > 0) {
			sb.append(days + "天");
		} else if (hours - 1 > 0) {
			if (hours >= 24) {
				sb.append("1天");
			} else {
				sb.append(hours + "小时");
			}
		} else if (minutes - 1 > 0) {
			if (minutes == 60) {
				sb.append("1小时");
			} else {
				sb.append(minutes + "分钟");
			}
		} else if (seconds - 1 > 0) {
			if (seconds == 60) {
				sb.append("1分钟");
			} else {
				sb.append(seconds + "秒");
			}
		} else {
			sb.append("刚刚");
		}
		
		// The "ago" suffix is added to every relative label except "just now" and is never added
		// to the month-day form.
		if (!sb.toString().equals("刚刚") && days - 5 <= 0) {
			sb.append("前");
		}
		return sb.toString();
	}
}
