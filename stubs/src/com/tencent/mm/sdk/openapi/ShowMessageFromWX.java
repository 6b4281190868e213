// Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat asks the app to show a message.
package com.tencent.mm.sdk.openapi;

public class ShowMessageFromWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;

		public Req() {
			super(WXAPIFactory.TYPE_SHOW_MESSAGE);
		}
	}
}
