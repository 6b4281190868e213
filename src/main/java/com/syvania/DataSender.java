/*
 * Builds an HTTP request from a base URL plus queued query parameters and hands it to
 * RequestSender as either a text or a voice upload. Callers queue pairs with addParam, then call
 * send or sendWithCallback, which appends the pending query string, empties the buffer and
 * dispatches. When no callback is passed, the default callback forwards start, success and error
 * events to the MessageListener stored by the most recent send.
 */
package com.syvania;

import android.content.Context;

import com.syvania.base.MessageListener;
import com.syvania.engine.http.RequestCallback;
import com.syvania.engine.http.RequestSender;
import com.syvania.engine.http.VoiceContent;
import com.syvania.util.Logger;
import com.syvania.util.TextUtil;

/**
 * 发送信息帮助类
 * 
 */
public class DataSender {

	/**
	 * Set on every send and read only when an event arrives, so the default callback reports to
	 * whatever listener the latest send stored.
	 */
	private MessageListener resultHandler;
	private RequestSender requester = null;
	/**
	 * Pending query string; null until the first addParam and emptied after each send that uses
	 * it.
	 */
	private StringBuffer params = null;

	public DataSender() {
		requester = new RequestSender();
	}

	public void clear() {
		requester = null;
		params = null;
	}

	/**
	 * 添加参数至Url
	 * 
	 * @param key
	 * @param value
	 */
	public void addParam(String key, String value) {
		if (params == null) {
			params = new StringBuffer();
		}
		// The first pair gets "?" and later ones "&": addParam("a","1") then addParam("b","2")
		// gives "?a=1&b=2".
		params.append(params.length() > 0 ? "&" : "?");
		params.append(key);
		params.append("=");
		params.append(value);
	}

	public void send(Context context, String url, MessageListener result,
			VoiceContent voiceContent) {
		sendWithCallback(context, url, null, result, voiceContent);
	}

	/**
	 * 发送
	 * 
	 * @param context
	 * @param url
	 * @param requestCallback
	 * @param result
	 * @param voiceContent
	 */
	public void sendWithCallback(Context context, String url,
			RequestCallback requestCallback, MessageListener result,
			VoiceContent voiceContent) {
		this.resultHandler = result;
		// An empty URL skips the send entirely and leaves queued params for the next call.
		if (!TextUtil.isEmpty(url)) {
			// Recreated here after clear(), so the helper stays usable once cleared.
			if (requester == null) {
				requester = new RequestSender();
			}

			if (params != null && params.length() > 0) {
				url += params.toString();
				// Reset so the same params are not appended to the next request.
				params.setLength(0);
			}

			Logger.info("DataUtils", voiceContent == null ? "发送文本" : "发送语音");
			if (voiceContent != null) {
				if (requestCallback == null) {
					requester.sendVoice(context, url, voiceContent,
							defaultCallback);
				} else {
					requester.sendVoice(context, url, voiceContent,
							requestCallback);
				}
			} else {
				if (requestCallback == null) {
					System.out.println("11111111");
					requester.sendText(context, url, defaultCallback);
				} else {
					System.out.println("222222222");
					requester.sendText(context, url, requestCallback);
				}
			}
			Logger.info("DataUtils", url);
		}
	}

	private final RequestCallback defaultCallback = new RequestCallback() {
		@Override
		public void onStart() {
			resultHandler.onStart();
		}

		@Override
		public void onSuccess(String result) {
			resultHandler.onSuccess(result);
		}

		@Override
		public void onError(Throwable t) {
			resultHandler.onError(t);
		}
	};
}
