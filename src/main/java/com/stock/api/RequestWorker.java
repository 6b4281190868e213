package com.stock.api;

import java.io.IOException;
import java.io.InputStream;

/**
 * Synchronous GET for StockApi: the answer's body as a stream.
 */
public class RequestWorker {
	public static InputStream openStream(String url) throws IOException {
		return HttpFetcher.getInstance().fetchStream(url);
	}
}
