/*
 * Classifies 8-character stock symbols by prefix, formats numbers, draws dashed lines and converts
 * between minute indexes of the trading day and time codes, all as static helpers.
 */
package com.stock.ui.stocklist;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.DecimalFormat;
import java.util.Random;

public class StockUtil 
{
	public static int getMarketType(String symbol)
	{
		int type = -1;
		
		// Symbols not exactly 8 characters, like unmatched prefixes, give -1; a null symbol
		// throws.
		if(symbol.length() != 8)
			return type;
		
		// Earlier branches win, e.g. "21000123" gives 5 and "21200123" gives 6.
		if(symbol.substring(0, 2).equals("10"))
			type = 102;
		else if(symbol.substring(0, 2).equals("20"))
			type = 103;
		else if(symbol.substring(0, 3).equals("116"))
			type = 2;
		else if(symbol.substring(0, 3).equals("119"))
			type = 3;
		else if(symbol.substring(0, 3).equals("115"))
			type = 14;
		else if(symbol.substring(0, 3).equals("110") || symbol.substring(0, 3).equals("111") || symbol.substring(0, 3).equals("112"))
			type = 9;
		else if(symbol.substring(0, 5).equals("21000") || symbol.substring(0, 5).equals("21003") || symbol.substring(0, 4).equals("2103") 
				|| symbol.substring(0, 4).equals("2108") || symbol.substring(0, 5).equals("21004"))
			type =  5;
		else if(symbol.substring(0, 4).equals("2120") || symbol.substring(0, 4).equals("2128"))
			type = 6;
		else if(symbol.substring(0, 4).equals("2117") || symbol.substring(0, 4).equals("2118"))
			type = 15;
		else if(symbol.substring(0, 4).equals("2110") || symbol.substring(0, 4).equals("2111") || symbol.substring(0, 4).equals("2112") 
				|| symbol.substring(0, 4).equals("2113"))
			type = 10;

		return type;
	}
	
	public static int getCodeKind(String symbol)
	{
		int type = -1;
		int marketType = getMarketType(symbol);
		// Kind 3 covers types 3, 14 and 15, type 9 with "20" as third and fourth characters, and
		// type 10 with "13" there; all else, including -1, is kind 2.
		if(3 == marketType || 14 == marketType || 15 == marketType || (9 == marketType && symbol.substring(2, 4).equals("20")) 
				|| (10 == marketType && symbol.substring(2, 4).equals("13")))
			type = 3;
		else
			type = 2;
		return type;
	}
	
	public static String formatNumber(float number, int dotCount)
	{
		String format;
		
		// Zero decimals truncates toward zero, so 3.9 gives "3"; otherwise a pattern such as
		// "0.00" pads and rounds.
		if(dotCount != 0)
		{
			format = "0.";
			for(int i = 0; i < dotCount; i ++)
				format += "0";
			
			return (new DecimalFormat(format)).format(number);
		}
		else

			return String.valueOf((int)number);
	}
	
	public static float parseFloatValue(String number)
	{
		float result = Float.valueOf(number);
		return result;
	}
	
	public static void drawDashedLine(Canvas canvas, Paint paint, int x1, int y1, int x2, int y2)
	{
		int detX = (x1 - x2) * (x1 - x2);
		int detY = (y1 - y2) * (y1 - y2);
		// Cuts the line into pieces about three pixels long and draws only odd-numbered ones: a
		// 30-pixel line gives 10 pieces and draws 1, 3, 5, 7, 9; under 3 pixels nothing is drawn.
		int step = (int)Math.sqrt (detX + detY) / 3;
		if (step > 0)
		{
			for (int i = 0; i < step; i ++)
			{
				if (i % 2 == 1)
					canvas.drawLine((x2 - x1) * i / step + x1, (y2 - y1) * i / step + y1, (x2 - x1) * (i + 1) / step + x1, (y2 - y1) * (i + 1) / step + y1, paint);
			}
		}
	}
	
	public static int minuteToTimeCode(int minuteIndex)
	{
		int timeCode;
		
		// Maps index 0–119 to 9:30–11:29 and 120–239 to 13:00–14:59, e.g. 100 gives 1100 + 10 =
		// 1110; above 239 gives 1500.
		if(minuteIndex == 0)
			timeCode = 930;
		else if(minuteIndex < 30)
			timeCode = 930 + minuteIndex;
		else if(minuteIndex < 90)
			timeCode = 1000 + minuteIndex - 30;
		else if(minuteIndex < 120)
			timeCode = 1100 + minuteIndex - 90;
		else if(minuteIndex < 180)
			timeCode = 1300 + minuteIndex - 120;
		else if(minuteIndex <= 239)
			timeCode = 1400 + minuteIndex - 180;
		else
			timeCode = 1500;
		return timeCode;
	}
	
	public static int timeCodeToIndex(int timeCode)
	{
		int index = 0;
		int hour = 0;
		int minute = 0;
		
		// Input is HHMM plus two trailing digits, so "hour" holds HHMM; e.g. 100000 gives 600 -
		// 570 = 30, then a zero tail subtracts one for 29, and afternoons also subtract the
		// 90-minute break.
		minute = timeCode % 100;
		hour = timeCode / 100;
		
		if(hour >= 930)
		{
			if(hour < 1130)
				index = (hour /100) * 60 + hour % 100 - 570;
			
			if(hour >= 1130 && hour < 1300)
			{
				index = 119;
			}
			else
			{
				if(hour >= 1300 && hour < 1500)
				{
					index = (hour /100) * 60 + hour % 100 - 90 - 570;
				}
				
				if(hour >= 1500)
				{
					index = 239;
				}
				else
				{
					if(minute == 0)
						index --;
				}
			}
		}
		else
			index = 0;
		
		return index;
	}
	
	public static String randomDigits()
	{
		StringBuilder sb = new StringBuilder();
		int lenOfRandom = 16;
		Random random = new Random();
		for(int i = 0; i < lenOfRandom; i++)
		{
			sb.append(String.valueOf(random.nextInt(10)));
		}
		return sb.toString();
	}
}
