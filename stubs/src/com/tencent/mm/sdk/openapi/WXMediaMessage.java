// Stand-in for the WeChat SDK (com.tencent.mm.sdk): a message WeChat hands to the app.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public Object mediaObject;
}
