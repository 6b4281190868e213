// Stand-in for the umeng social share SDK: keeps the share content; openShare shares nowhere.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareMedia;

	public void setShareContent(String content) {
		shareContent = content;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareMedia(UMImage media) {
		shareMedia = media;
	}

	/**
	 * Both arguments are ignored here, unlike the SDK, which sets the link shared for that
	 * platform.
	 */
	public void setAppWebSite(SHARE_MEDIA platform, String url) {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void openShare(Activity activity, boolean forceLogin) {
	}
}
