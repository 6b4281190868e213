package com.stock.api;

/**
 * The HttpFetcher NetworkManager uses for its secure (https) request types.
 */
public class SecureHttpFetcher extends HttpFetcher {
	private static SecureHttpFetcher instance;

	public static synchronized SecureHttpFetcher getInstance() {
		if (instance == null) {
			instance = new SecureHttpFetcher();
		}
		return instance;
	}
}
