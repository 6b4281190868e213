package com.stock.api;

import android.view.View;

import java.io.InputStream;

/**
 * What NetworkManager's worker hands a request's answer to (ResponseCallback has no-op defaults).
 */
public interface ResponseListener {
	void onErrorCode(int errorCode);

	void onString(String string);

	void onBytes(byte[] bytes);

	void onStream(InputStream is);

	void onStreamView(InputStream is, View target);
}
