package com.stock.utils;

/**
 * The app's fixed settings.
 */
public class AppConfig {
	/** The package the installed version is looked up under. */
	public static String packageName = "com.QL.QLRYHAndroid";
}
