package com.stock.api.http;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP client: each get/post runs on a pool thread and answers through its
 * AsyncCallback.
 */
public class HttpClient2 {
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	private int timeout = 30000;

	public void get(String url, RequestParams params, AsyncCallback callback) {
		if (params != null) {
			String query = params.toQuery();
			if (query.length() > 0) {
				url = url + (url.contains("?") ? "&" : "?") + query;
			}
		}
		send("GET", url, null, callback);
	}

	public void post(String url, RequestParams params, AsyncCallback callback) {
		send("POST", url, params == null ? new RequestParams() : params, callback);
	}

	private void send(final String method, final String url, final RequestParams params,
			final AsyncCallback callback) {
		callback.bind(Looper.myLooper());
		pool.execute(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				int status = 0;
				String contentType = null;
				byte[] body = null;
				Throwable error = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					conn.setRequestMethod(method);
					if (params != null) {
						byte[] out;
						if (params.hasFiles()) {
							String boundary = "----HttpClient2" + System.currentTimeMillis();
							conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
							out = params.toMultipart(boundary);
						} else {
							conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
							out = params.toQuery().getBytes("UTF-8");
						}
						conn.setDoOutput(true);
						OutputStream os = conn.getOutputStream();
						os.write(out);
						os.close();
					}
					status = conn.getResponseCode();
					InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
					contentType = conn.getContentType();
					body = readAll(in);
				} catch (Throwable e) {
					error = e;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				callback.deliver(status, contentType, body, error);
			}
		});
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		return out.toByteArray();
	}
}
