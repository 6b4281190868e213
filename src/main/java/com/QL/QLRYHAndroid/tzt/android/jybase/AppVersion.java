/*
 * Exposes version values as static fields; appFrom and appVersion take AppConfig's values once,
 * when this class initializes.
 */
package com.QL.QLRYHAndroid.tzt.android.jybase;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

public class AppVersion {
	public static String appFrom = AppConfig.appFrom;
	public static String buildTag = "[20130322]001";
	public static String versionName = "1.0";
	public static String appVersion = AppConfig.appVersion;
}
