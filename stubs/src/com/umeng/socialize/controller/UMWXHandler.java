// Stand-in for the umeng social share SDK: the WeChat platform settings.
package com.umeng.socialize.controller;

public class UMWXHandler {
	private String title;

	public UMWXHandler(String appId, String url) {
	}

	public UMWXHandler setWXTitle(String title) {
		this.title = title;
		return this;
	}

	public UMWXHandler setCircleTitle(String title) {
		this.title = title;
		return this;
	}
}
