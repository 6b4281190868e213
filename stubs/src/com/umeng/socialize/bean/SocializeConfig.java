// Stand-in for the umeng social share SDK: the platform settings (kept, not used).
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.controller.UMWXHandler;

public class SocializeConfig {
	private final List<SHARE_MEDIA> removed = new ArrayList<SHARE_MEDIA>();

	public UMWXHandler supportWXPlatform(Context context, String appId, String url) {
		return new UMWXHandler(appId, url);
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String url) {
		return new UMWXHandler(appId, url);
	}

	/**
	 * This is empty here, so QQ is not added as a share platform as it is in the SDK.
	 */
	public void supportQQPlatform(Activity activity, String appId, String url) {
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA p : platforms) {
			removed.add(p);
		}
	}
}
