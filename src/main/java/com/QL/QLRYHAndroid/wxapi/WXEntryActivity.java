/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent hand the intent to IWXAPI.handleIntent,
 * which calls back onReq for requests coming from WeChat and onResp for results of earlier calls.
 * Requests of types 3 and 4 open TabHomeActivity and finish; responses show a toast and finish.
 * Other request types leave the activity open.
 */
package com.QL.QLRYHAndroid.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.QL.QLRYHAndroid.R;
import com.stock.activity.TabHomeActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.wait_layout);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        
        // handleIntent dispatches to this activity's onReq or onResp.
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// openTabHome copies extras from getIntent(), so the newest intent must replace the one
		// that first created the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 3: // message request from WeChat
			openTabHome();
			break;
		case 4: // show-message request from WeChat
			showMessage((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		
		// Maps the SDK error code to a string resource for the toast. Any code not listed falls to
		// the unknown message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			finish();
			break;
		default:
			result = R.string.errcode_unknown;
			finish();
			break;
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
	}

	private void openTabHome()
	{
		Intent intent = new Intent(this, TabHomeActivity.class);
		// Copies all extras from the intent WeChat delivered, so TabHomeActivity receives the
		// request data.
		intent.putExtras(getIntent());
		startActivity(intent);
		finish();
	}
	

	private void showMessage(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;		
		// The cast assumes the message carries a WXAppExtendObject. Any other media type throws
		// ClassCastException.
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		
		StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);
		
		// Passes the title, the assembled text and the thumbnail bytes under showmsg_ extra keys.
		Intent intent = new Intent(this, TabHomeActivity.class);
		intent.putExtra("showmsg_title", wxMsg.title);
		intent.putExtra("showmsg_message", msg.toString());
		intent.putExtra("showmsg_thumb_data", wxMsg.thumbData);
		startActivity(intent);
			
		finish();
	}
}
