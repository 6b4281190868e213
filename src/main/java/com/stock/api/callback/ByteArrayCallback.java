package com.stock.api.callback;

import com.stock.api.http.AsyncCallback;

import java.io.IOException;

/**
 * Answer of a FileDownloader download: the body as bytes, when the server's content type is one
 * of the allowed ones.
 */
public class ByteArrayCallback extends AsyncCallback {
	private final String[] allowedContentTypes;

	public ByteArrayCallback(String[] allowedContentTypes) {
		this.allowedContentTypes = allowedContentTypes;
	}

	@Override
	protected void onResponse(int status, String contentType, byte[] body) {
		if (status < 200 || status >= 300) {
			onFailure(new IOException("HTTP " + status), null);
			return;
		}
		String type = contentType == null ? "" : contentType.split(";")[0].trim();
		for (String allowed : allowedContentTypes) {
			if (allowed.equalsIgnoreCase(type)) {
				onSuccess(body);
				return;
			}
		}
		onFailure(new IOException("Content type not allowed: " + contentType), null);
	}

	public void onSuccess(byte[] data) {
	}
}
