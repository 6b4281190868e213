package com.stock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * The ids the servers know this device by (sent as ryhclientmacid), and the phone call the
 * web pages ask for.
 */
public class DeviceIdHelper {

	private Context context;

	public DeviceIdHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The phone's device id; where the phone won't tell it, the system's Android id. */
	public String getDeviceId() {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
		}
		if (id == null || id.length() == 0)
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/** The wifi MAC address, or "" when there is none. */
	public String getMacId() {
		String mac = null;
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null)
				mac = info.getMacAddress();
		} catch (Exception e) {
		}
		return mac == null ? "" : mac;
	}

	public static void callPhone(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
