package com.stock.api;

import com.stock.api.callback.ByteArrayCallback;
import com.stock.api.http.HttpClient2;
import com.stock.api.http.RequestParams;

/**
 * Downloads a file's bytes (GET) and hands them to a ByteArrayCallback.
 */
public class FileDownloader {
	private static HttpClient2 client = new HttpClient2();

	public static void download(String url, RequestParams params, ByteArrayCallback callback) {
		client.get(url, params, callback);
	}
}
