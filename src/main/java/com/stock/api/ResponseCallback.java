/*
 * Gives empty bodies to five ResponseListener result methods, so a subclass overrides only those
 * its requests reach, such as onString.
 */
package com.stock.api;

import android.view.View;

import java.io.InputStream;

public abstract class  ResponseCallback implements ResponseListener {

	@Override
	public void onErrorCode(int errorCode) {
		
	}

	@Override
	public void onString(String string) {
	
	}

	@Override
	public void onBytes(byte[] bytes) {
		
	}

	@Override
	public void onStream(InputStream is) {
		
	}

	@Override
	public void onStreamView(InputStream is, View target) {
		
	}

}
