package com.stock.utils;

/**
 * Thrown when the SD card that holds the app's directories is missing or can't be written.
 */
public class SdCardNotFoundException extends Exception {
	public SdCardNotFoundException(String msg) {
		super(msg);
	}
}
