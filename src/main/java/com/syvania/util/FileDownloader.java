/*
 * Downloads a URL to a file over HTTP with optional resume, decoding gzip bodies and reporting
 * headers, percent progress and completion to a listener. download measures any existing partial
 * file, asks for the remaining bytes with a Range header, streams the body in 8 KB chunks and
 * appends when the server answers 206. It returns the bytes written in this call and throws when
 * the status is neither 200 nor 206.
 */
package com.syvania.util;

import com.syvania.models.MessageBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileDownloader {

	public interface DownloadListener {
		void downloadheader(Header[] headers);

		void downloading(int downloadProgress);

		void downloaded(MessageBean messageBean);
	}

	public static long download(String requestUrl, File downloadFile,
			boolean isResumeDownload, DownloadListener downloadListener,
			MessageBean messageBean) throws Exception {

		// -1 means no accepted response; it stays so for any status other than 200 or 206 and then
		// triggers the exception.
		long nPos = -1;

		int nBlockLen = 0;

		if (downloadFile.exists() && downloadFile.isFile()) {
			if (isResumeDownload) {
				FileInputStream downloadingObjectReader = null;
				try {
					downloadingObjectReader = new FileInputStream(downloadFile);
					// The bytes available from a freshly opened stream are taken as the bytes
					// already downloaded and become the resume offset.
					nBlockLen = downloadingObjectReader.available();
				} finally {
					if (downloadingObjectReader != null) {
						downloadingObjectReader.close();
					}
				}
			} else {
				// Without resume an existing file is removed so the download starts from byte 0.
				downloadFile.delete();
			}
		}
		HttpGet httpRequest = new HttpGet(requestUrl);

		if (nBlockLen > 0) {

			// For example a 5000-byte partial file sends "bytes=5000-".
			httpRequest.addHeader("RANGE", "bytes=" + nBlockLen + "-");
		}
		HttpParams params = new BasicHttpParams();
		int REQUEST_TIMEOUT = 10 * 1000;// 设置请求超时10秒钟
		int SO_TIMEOUT = 40 * 1000; // 设置等待数据超时时间40秒钟
		HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

		HttpClient httpclient = new DefaultHttpClient(params);

		InputStream instream = null;
		FileOutputStream downloadingObjectWriter = null;
		try {

			HttpResponse httpResponse = httpclient.execute(httpRequest);
			StatusLine responseStatus = httpResponse.getStatusLine();

			if (responseStatus.getStatusCode() == 200
					|| responseStatus.getStatusCode() == 206) {
				instream = httpResponse.getEntity().getContent();
				if (downloadListener != null) {
					downloadListener.downloadheader(httpResponse
							.getAllHeaders());
				}
				long fileSize = httpResponse.getEntity().getContentLength();
				Header contentEncoding = httpResponse
						.getFirstHeader("Content-Encoding");
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					instream = new GZIPInputStream(instream);
				}

				// Appends only for a 206 partial response; a 200 reply overwrites from the start
				// even when a range was asked for.
				downloadingObjectWriter = new FileOutputStream(downloadFile,
						responseStatus.getStatusCode() == 206);

				final int BUFFER_SIZE = 8 * 1024;

				byte[] buffer = new byte[BUFFER_SIZE];
				int size = 0;
				nPos = 0;
				while ((size = instream.read(buffer)) > 0) {
					downloadingObjectWriter.write(buffer, 0, size);
					downloadingObjectWriter.flush();
					nPos += size;
					if (downloadListener != null) {
						// Progress uses this response's content length, so on a resumed download
						// it is the percent of the remaining part: 4096 of 8192 bytes gives 50.
						int downloadProgress = (int) (100 * nPos / fileSize);
						downloadListener.downloading(downloadProgress);
					}
				}

				if (nPos < 0) {
					nPos = 0;
				}
			}
		} finally {
			if (downloadingObjectWriter != null) {
				downloadingObjectWriter.close();
			}
			if (instream != null) {
				instream.close();
			}
			// The client's connection manager is shut down whether or not the transfer completed.
			httpclient.getConnectionManager().shutdown();
		}

		if (nPos < 0) {
			throw new Exception("Download file fail: " + requestUrl);
		}

		// Reached only after a 200 or 206 response has been read to the end.
		if (downloadListener != null) {
			downloadListener.downloaded(messageBean);
		}

		return nPos;
	}
}
