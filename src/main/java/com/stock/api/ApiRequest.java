package com.stock.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Requests to the account server by path relative to its base (ryhsso/..., cacert/..., open/...,
 * red5/...), the base that com.stock.data.ServerAddress gives those paths.
 */
public class ApiRequest {
	private static final String BASE_URL = "https://reg.broker.example/";
	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String path, RequestParams params, AsyncHttpResponseHandler callback) {
		client.get(BASE_URL + path, params, callback);
	}

	public static void post(String path, RequestParams params, AsyncHttpResponseHandler callback) {
		client.post(BASE_URL + path, params, callback);
	}
}
