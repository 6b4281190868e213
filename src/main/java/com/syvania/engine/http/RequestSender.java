/*
 * Runs each request on a new thread: start posts onStart to the main looper, execute does the
 * network work, and its result or any Throwable is posted back as onSuccess or onError. Without
 * content only the URL is sent; with VoiceContent each file becomes one part of the body.
 */
package com.syvania.engine.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 发送请求：文本为GET，语音为multipart POST；回调在主线程执行
 */
public class RequestSender {

	private static final int TIMEOUT = 60 * 1000;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void sendText(Context context, String url, RequestCallback callback) {
		start(url, null, callback);
	}

	public void sendVoice(Context context, String url, VoiceContent content,
			RequestCallback callback) {
		start(url, content, callback);
	}

	private void start(final String url, final VoiceContent content,
			final RequestCallback callback) {
		// Posted before the worker thread starts, so onStart reaches the main queue ahead of the
		// result.
		post(new Runnable() {
			public void run() {
				callback.onStart();
			}
		});
		new Thread() {
			public void run() {
				try {
					final String result = execute(url, content);
					post(new Runnable() {
						public void run() {
							callback.onSuccess(result);
						}
					});
				} catch (final Throwable t) {
					post(new Runnable() {
						public void run() {
							callback.onError(t);
						}
					});
				}
			}
		}.start();
	}

	private void post(Runnable r) {
		handler.post(r);
	}

	private String execute(String url, VoiceContent content) throws Exception {
		// Only spaces are escaped: "a b" becomes "a%20b"; other characters must arrive already
		// encoded.
		HttpURLConnection conn = (HttpURLConnection) new URL(url.replace(" ", "%20"))
				.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (content != null) {
				// The timestamp varies the boundary per request, so it is unlikely to match bytes
				// inside a file.
				String boundary = "----syvania" + System.currentTimeMillis();
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data; boundary=" + boundary);
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				for (Map.Entry<String, File> e : content.getFiles().entrySet()) {
					File f = e.getValue();
					out.writeBytes("--" + boundary + "\r\n");
					out.writeBytes("Content-Disposition: form-data; name=\""
							+ e.getKey() + "\"; filename=\"" + f.getName() + "\"\r\n");
					out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
					// copy closes the file stream but leaves out open for the next part.
					copy(new FileInputStream(f), out);
					out.writeBytes("\r\n");
				}
				// The trailing "--" marks the last boundary, closing the body.
				out.writeBytes("--" + boundary + "--\r\n");
				out.flush();
			}
			int code = conn.getResponseCode();
			// Any status other than 200 becomes an exception carrying the code, so it reaches
			// onError.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code);
			}
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			copy(conn.getInputStream(), buf);
			return buf.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Copies in 4096-byte blocks until read returns -1.
	 */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		try {
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
			}
		} finally {
			in.close();
		}
	}
}
