// Stand-in for the WeChat SDK (com.tencent.mm.sdk): WeChat is not installed here; an intent's
// extras stand for what WeChat would send (wx_errcode: an answer; wx_req_type 3 or 4: a request,
// with wx_title, wx_description, wx_ext_info and wx_file_path for a message to show).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	static final int TYPE_GET_MESSAGE = 3;
	static final int TYPE_SHOW_MESSAGE = 4;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean isWXAppInstalled() {
				return false;
			}

			public boolean registerApp(String id) {
				return false;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null)
					return false;
				if (intent.hasExtra("wx_errcode")) {
					BaseResp resp = new BaseResp();
					resp.errCode = intent.getIntExtra("wx_errcode", 0);
					handler.onResp(resp);
					return true;
				}
				int type = intent.getIntExtra("wx_req_type", 0);
				if (type == TYPE_SHOW_MESSAGE) {
					ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
					req.message = new WXMediaMessage();
					req.message.title = intent.getStringExtra("wx_title");
					req.message.description = intent.getStringExtra("wx_description");
					WXAppExtendObject obj = new WXAppExtendObject();
					obj.extInfo = intent.getStringExtra("wx_ext_info");
					obj.filePath = intent.getStringExtra("wx_file_path");
					req.message.mediaObject = obj;
					handler.onReq(req);
					return true;
				}
				if (type != 0) {
					handler.onReq(new BaseReq(type));
					return true;
				}
				return false;
			}
		};
	}
}
