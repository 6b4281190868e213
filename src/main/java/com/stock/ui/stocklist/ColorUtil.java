/*
 * Packs four 0–255 channel values into one ARGB int by joining two-digit hex strings.
 */
package com.stock.ui.stocklist;

public class ColorUtil 
{
	public static int toColor(int r, int g, int b)
	{
		return toArgb(0xFF, r, g, b);
	}
	
	public static int toArgb(int a, int r, int g, int b)
	{
		// Parsed as a long because an FF alpha exceeds the int range; the cast wraps it back to a
		// negative int.
		return (int)Long.parseLong(toHex2(a) + toHex2(r) + toHex2(g) + toHex2(b), 16) ;
	}
	
	public static String toHex2(int value)
	{
		String hexValue = "0" + Integer.toHexString(value).toUpperCase();
		return hexValue.substring(hexValue.length() - 2, hexValue.length());
	}
}
