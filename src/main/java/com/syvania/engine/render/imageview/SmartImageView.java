/*
 * Loads an image from a URL on a background thread and shows it on the main thread. An optional
 * fallback drawable is shown at once and again if loading fails. The url field holds the latest
 * requested URL, so a result that arrives late for an older URL is dropped.
 */
package com.syvania.engine.render.imageview;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 从网络地址加载图片的ImageView，加载失败时显示备用图片
 */
public class SmartImageView extends ImageView {

	/**
	 * Bound to the main looper, so runnables posted from the loader thread run on the UI thread,
	 * where the view may be changed.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private String url;

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {
		setImageUrl(url, null);
	}

	public void setImageUrl(final String url, final Integer fallbackResource) {
		// The URL is recorded before any early return, so a null or empty URL also makes pending
		// loads for an older URL stale.
		this.url = url;
		if (fallbackResource != null) {
			setImageResource(fallbackResource);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		new Thread() {
			public void run() {
				final Bitmap bitmap = load(url);
				handler.post(new Runnable() {
					public void run() {
						// If setImageUrl was called again while this load ran, the result is stale
						// and discarded, so the view ends with the newest URL's image.
						if (!url.equals(SmartImageView.this.url)) {
							return;
						}
						if (bitmap != null) {
							setImageBitmap(bitmap);
						} else if (fallbackResource != null) {
							setImageResource(fallbackResource);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Returns null on any exception, including a connect or read timeout after 10000 ms each, and
	 * when decodeStream cannot decode the data.
	 */
	private static Bitmap load(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
