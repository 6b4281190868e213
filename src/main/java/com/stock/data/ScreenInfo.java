package com.stock.data;

/**
 * Holds a screen height and width, both starting at 0.
 */
public class ScreenInfo {
	public int screenHeight = 0;
	public int screenWidth = 0;
}
