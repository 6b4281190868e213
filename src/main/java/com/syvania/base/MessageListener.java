/*
 * Receives a request's start, then its text result or the error that ended it.
 */
package com.syvania.base;

/**
 * 请求结果监听
 */
public interface MessageListener {

	void onStart();

	void onSuccess(String result);

	void onError(Throwable t);
}
