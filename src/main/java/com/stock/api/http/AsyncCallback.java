package com.stock.api.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Answer of an HttpClient2 request. It runs on the looper of the thread that sent the request, or
 * on the main looper when the sender has none. Subclasses override onSuccess and onFailure.
 */
public class AsyncCallback {
	private Handler handler;

	void bind(Looper looper) {
		handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
	}

	void deliver(final int status, final String contentType, final byte[] body, final Throwable error) {
		Runnable r = new Runnable() {
			public void run() {
				if (error != null) {
					onFailure(error, null);
				} else {
					onResponse(status, contentType, body);
				}
			}
		};
		handler.post(r);
	}

	/** Hands a 2xx body on as text (in the charset the server names, else UTF-8). */
	protected void onResponse(int status, String contentType, byte[] body) {
		String content = toText(contentType, body);
		if (status >= 200 && status < 300) {
			onSuccess(content);
		} else {
			onFailure(new IOException("HTTP " + status), content);
		}
	}

	static String toText(String contentType, byte[] body) {
		String charset = "UTF-8";
		if (contentType != null && contentType.toLowerCase().contains("charset=")) {
			charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).trim();
		}
		try {
			return new String(body, charset);
		} catch (UnsupportedEncodingException e) {
			return new String(body);
		}
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}
}
