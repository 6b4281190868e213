package com.stock.api;

import com.stock.api.http.AsyncCallback;
import com.stock.api.http.HttpClient2;
import com.stock.api.http.RequestParams;

/**
 * Requests to the account server by path relative to its base (ryhsso/..., cacert/..., open/...,
 * red5/...), the base that com.stock.data.ServerAddress gives those paths.
 */
public class ApiRequest {
	private static final String BASE_URL = "https://reg.broker.example/";
	private static HttpClient2 client = new HttpClient2();

	public static void get(String path, RequestParams params, AsyncCallback callback) {
		client.get(BASE_URL + path, params, callback);
	}

	public static void post(String path, RequestParams params, AsyncCallback callback) {
		client.post(BASE_URL + path, params, callback);
	}
}
