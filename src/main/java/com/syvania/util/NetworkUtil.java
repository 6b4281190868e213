/*
 * Classifies the current connection as WIFI, CMNET or NONE through ConnectivityManager, preferring
 * Wi-Fi. Each link counts while connected or still connecting.
 */
package com.syvania.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static final int NONE = 0;
	public static final int WIFI = 1;
	public static final int CMNET = 2;
	
	public static int getNetworkType(Context context) {
		int netType = NONE;
		
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		
		if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
			netType = WIFI;
		} else {
			NetworkInfo cmnetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// A device with no mobile network gives null here, which falls through to NONE.
			NetworkInfo.State cmnetState = cmnetInfo != null ? cmnetInfo.getState() : null;
			if (cmnetState != null && (cmnetState == NetworkInfo.State.CONNECTED || cmnetState == NetworkInfo.State.CONNECTING)) {
				netType = CMNET;
			}
		}
		
		return netType;
	}
}
