// Stand-in for the WeChat SDK (com.tencent.mm.sdk): the app data inside a WeChat message.
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject {
	public String extInfo;
	public String filePath;
}
