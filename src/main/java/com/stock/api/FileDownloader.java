package com.stock.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Downloads a file's bytes (GET) and hands them to a BinaryHttpResponseHandler.
 */
public class FileDownloader {
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void download(String url, RequestParams params, BinaryHttpResponseHandler callback) {
		client.get(url, params, callback);
	}
}
