package com.QL.QLRYHAndroid.tzt.android.jybase;

/** The dynamic-password token's mode (1 stopped, 2 started), set by the token status screen and reset with the server settings. */
class MarketCodes {
	public static int tokenMode = 0;

	public static void setCode(int mode) {
		tokenMode = mode;
	}
}
