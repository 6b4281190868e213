package com.stock.ui.stocklist;

public class ColorTheme {
	// predefined colors
	public int grayColor = ColorUtil.toColor(77, 77, 77);
	public int silverColor = ColorUtil.toColor(192, 192, 192);
	
	public int yellowColor = ColorUtil.toColor(255, 255, 0);
	public int greenColor = ColorUtil.toColor(0, 255, 0);
	public int redColor = ColorUtil.toColor(255, 0, 0);
	
	// standard colors
	// 背景色
	public int backgroundColor;
	// 上涨色
	public int upColor;
	// 下跌色
	public int downColor;
	
	public int textColor;
	public int borderColor;
	public int titleColor;
	public int highlightColor;
	public int headerTextColor;
	public int headerBackgroundColor;
	
	public int selectedColor;
	public int gridColor;
	public int crosshairColor;
	
	public int axisColor;
	public int errorColor;
	// 成交量的颜色
	public int volumeColor;
	public int shadowColor;
	// 分时线1的颜色
	public int lineColor1;
	// 分时线2的颜色
	public int lineColor2;
	public int[] seriesColors = new int[6];

	public ColorTheme(int themeType) {
		switch (themeType) {
		case 1:
			this.backgroundColor = ColorUtil.toColor(255, 255, 255); // white
			this.upColor = ColorUtil.toColor(240, 0, 0); // red
			this.downColor = ColorUtil.toColor(0, 128, 0); // dark green
			this.textColor = ColorUtil.toColor(68, 68, 68); // dark gray
			this.borderColor = ColorUtil.toColor(160, 160, 160); // middle gray
			this.borderColor = grayColor;
			this.titleColor = ColorUtil.toColor(0, 0, 160); // blue
			this.highlightColor = ColorUtil.toColor(255, 128, 0); // orange
			this.gridColor = ColorUtil.toColor(112, 219, 255); // light blue
			this.headerTextColor = ColorUtil.toColor(0, 0, 128); // blue
			this.headerBackgroundColor = ColorUtil.toColor(192, 192, 192); // middle gray
			this.selectedColor = ColorUtil.toColor(0, 0, 128); // blue
			this.crosshairColor = ColorUtil.toColor(0, 0, 192);
			this.axisColor = ColorUtil.toColor(0, 0, 128); // blue
			this.errorColor = ColorUtil.toColor(255, 0, 0); // red
			this.volumeColor = ColorUtil.toColor(0, 128, 0); // dark green
			this.shadowColor = ColorUtil.toColor(128, 128, 128); // dark gray
			// line colors
			this.lineColor1 = ColorUtil.toColor(0, 255, 255);
			this.lineColor2 = ColorUtil.toColor(0, 255, 255);
			// series colors
			this.seriesColors[0] = ColorUtil.toColor(0, 0, 64); // dark navy
			this.seriesColors[1] = ColorUtil.toColor(255, 0, 128); // rose
			this.seriesColors[2] = ColorUtil.toColor(255, 128, 0); // orange
			this.seriesColors[3] = ColorUtil.toColor(128, 0, 0); // dark red
			this.seriesColors[4] = ColorUtil.toColor(255, 0, 255); // magenta
			this.seriesColors[5] = ColorUtil.toColor(128, 128, 16); // dark khaki
			break;
		case 2:
			this.backgroundColor = ColorUtil.toColor(0, 0, 128); // blue
			this.upColor = ColorUtil.toColor(255, 0, 0); // red
			this.downColor = ColorUtil.toColor(0, 255, 255); // cyan
			this.textColor = ColorUtil.toColor(255, 255, 255); // white
			this.borderColor =ColorUtil.toColor(128, 128, 128);
			this.borderColor = grayColor;
			this.titleColor = ColorUtil.toColor(255, 255, 255); // white
			this.highlightColor = ColorUtil.toColor(192, 192, 192); // silver
			this.gridColor = ColorUtil.toColor(255, 255, 128); // light yellow
			this.headerTextColor = ColorUtil.toColor(255, 255, 255); // white
			this.headerBackgroundColor = ColorUtil.toColor(0, 0, 176); // blue
			this.selectedColor = ColorUtil.toColor(255, 255, 0); // yellow
			this.crosshairColor = ColorUtil.toColor(224, 224, 0);

			this.axisColor = ColorUtil.toColor(192, 192, 192); // silver
			this.errorColor = ColorUtil.toColor(255, 0, 0); // red
			this.volumeColor = ColorUtil.toColor(128, 255, 255); // cyan
			this.shadowColor = ColorUtil.toColor(255, 255, 255); // white
			// line colors
			this.lineColor1 = ColorUtil.toColor(0, 255, 255); // cyan
			this.lineColor2 = ColorUtil.toColor(0, 255, 255); // cyan
			// series colors
			this.seriesColors[0] = ColorUtil.toColor(255, 255, 0); // yellow
			this.seriesColors[1] = ColorUtil.toColor(255, 255, 255); // white
			this.seriesColors[2] = ColorUtil.toColor(0, 0, 255); // blue
			this.seriesColors[3] = ColorUtil.toColor(255, 128, 64); // orange
			this.seriesColors[4] = ColorUtil.toColor(255, 0, 255); // magenta
			this.seriesColors[5] = ColorUtil.toColor(128, 128, 16); // dark khaki
			break;
		case 3:
			this.backgroundColor = ColorUtil.toColor(248, 248, 240); // white
			this.upColor = ColorUtil.toColor(255, 0, 0); // red
			this.downColor = ColorUtil.toColor(0, 160, 0); // dark green
			this.textColor = ColorUtil.toColor(0, 0, 0); // black
			this.borderColor = ColorUtil.toColor(192, 192, 192); // middle gray
			this.borderColor = grayColor;
			this.titleColor = ColorUtil.toColor(0, 0, 0); // black
			this.highlightColor = ColorUtil.toColor(64, 64, 64); // dark gray
			this.headerTextColor = ColorUtil.toColor(0, 0, 0); // black
			this.headerBackgroundColor = ColorUtil.toColor(232, 232, 224); // light gray
			this.selectedColor = ColorUtil.toColor(0, 0, 255); // blue
			this.gridColor = ColorUtil.toColor(112, 219, 255); // light blue
			this.crosshairColor = ColorUtil.toColor(96, 96, 0); // dark yellow

			this.axisColor = ColorUtil.toColor(64, 64, 64); // dark gray
			this.errorColor = ColorUtil.toColor(255, 0, 0); // red
			this.volumeColor = ColorUtil.toColor(0, 0, 255); // blue
			this.shadowColor = ColorUtil.toColor(128, 128, 128); // dark gray
			// line colors
			this.lineColor1 = ColorUtil.toColor(0, 255, 255); // cyan
			this.lineColor2 = ColorUtil.toColor(0, 255, 255); // cyan
			// series colors
			this.seriesColors[0] = ColorUtil.toColor(64, 64, 64); // dark gray
			this.seriesColors[1] = ColorUtil.toColor(192, 0, 64); // dark rose
			this.seriesColors[2] = ColorUtil.toColor(32, 128, 32); // dark green
			this.seriesColors[3] = ColorUtil.toColor(128, 0, 0); // dark red
			this.seriesColors[4] = ColorUtil.toColor(255, 0, 255); // magenta
			this.seriesColors[5] = ColorUtil.toColor(128, 128, 16); // dark khaki
			break;
		case 4:
			this.backgroundColor = ColorUtil.toColor(245, 252, 253); // white
			this.upColor = ColorUtil.toColor(255, 128, 128); // light-red
			this.downColor = ColorUtil.toColor(0, 255, 0); // green
			this.textColor = ColorUtil.toColor(160, 160, 160); // light gray
			this.borderColor = ColorUtil.toColor(128, 128, 128); // middle gray
			this.borderColor = grayColor;
			this.titleColor = ColorUtil.toColor(160, 160, 160); // light gray
			this.highlightColor = ColorUtil.toColor(32, 32, 32); // dark gray
			this.headerTextColor = ColorUtil.toColor(0, 0, 255);
			this.headerBackgroundColor = ColorUtil.toColor(160, 240, 160); // light-green
			this.selectedColor = ColorUtil.toColor(64, 64, 255);
			this.gridColor = ColorUtil.toColor(128, 128, 255); // light-blue
			this.crosshairColor = ColorUtil.toColor(128, 128, 0); // dark yellow

			this.axisColor = ColorUtil.toColor(32, 32, 32); // dark gray
			this.errorColor = ColorUtil.toColor(255, 0, 0); // red
			this.volumeColor = ColorUtil.toColor(0, 255, 0); // green
			this.shadowColor = ColorUtil.toColor(64, 64, 64); // dark gray
			// line colors
			this.lineColor1 = ColorUtil.toColor(0, 255, 255); // cyan
			this.lineColor2 = ColorUtil.toColor(0, 255, 255); // cyan
			// series colors
			this.seriesColors[0] = ColorUtil.toColor(160, 160, 0); // dark khaki
			this.seriesColors[1] = ColorUtil.toColor(175, 175, 175); // middle gray
			this.seriesColors[2] = ColorUtil.toColor(0, 0, 255); // blue
			this.seriesColors[3] = ColorUtil.toColor(255, 128, 64); // orange
			this.seriesColors[4] = ColorUtil.toColor(255, 0, 255); // magenta
			this.seriesColors[5] = ColorUtil.toColor(128, 128, 16); // dark khaki
			break;
		default:
			this.backgroundColor = ColorUtil.toColor(0, 0, 0); // black
			this.upColor = ColorUtil.toColor(255, 0, 0); // red
			this.downColor = ColorUtil.toColor(0, 255, 0); // green
			this.textColor = ColorUtil.toColor(255, 255, 255); // white
			this.borderColor = ColorUtil.toColor(192, 0, 0);
			this.borderColor = grayColor;
			this.titleColor = ColorUtil.toColor(255, 255, 255); // white
			this.highlightColor = ColorUtil.toColor(255, 255, 255); // white
			this.headerTextColor = ColorUtil.toColor(0, 255, 255); // cyan

			this.headerBackgroundColor = ColorUtil.toColor(128, 128, 128); // middle gray
			this.selectedColor = ColorUtil.toColor(255, 255, 0); // yellow
			this.gridColor = ColorUtil.toColor(0, 0, 128); // dark blue
			this.crosshairColor = ColorUtil.toColor(255, 255, 0);

			this.axisColor = ColorUtil.toColor(192, 192, 192); // silver
			this.errorColor = ColorUtil.toColor(255, 0, 0); // red
			this.volumeColor = ColorUtil.toColor(0, 255, 255); // cyan
			this.shadowColor = ColorUtil.toColor(255, 255, 255);

			this.lineColor1 = ColorUtil.toColor(0, 255, 255); // cyan
			this.lineColor2 = ColorUtil.toColor(0, 255, 255); // cyan
			this.seriesColors[0] = ColorUtil.toColor(255, 255, 255); // white
			this.seriesColors[1] = ColorUtil.toColor(255, 255, 0); // yellow
			this.seriesColors[2] = ColorUtil.toColor(255, 0, 255); // magenta
			this.seriesColors[3] = ColorUtil.toColor(0, 255, 0); // green
			this.seriesColors[4] = ColorUtil.toColor(255, 0, 255); // magenta
			this.seriesColors[5] = ColorUtil.toColor(128, 128, 16); // dark khaki
			break;
		}
	}
}
