/*
 * Told of a request's start, then its response body as text or the failure.
 */
package com.syvania.engine.http;

/**
 * 请求回调
 */
public interface RequestCallback {

	void onStart();

	void onSuccess(String result);

	void onError(Throwable t);
}
