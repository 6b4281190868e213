/*
 * Looks an image URL up in a map of soft references. On a miss, it starts a thread that downloads
 * and decodes the image, caches a successful result and posts the callback to the main looper.
 * Soft references let the collector drop images under memory pressure; a dropped or failed image
 * is fetched again on the next call.
 */
package com.stock.utils;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads remote images on a background thread, keeps them in a soft cache and hands them to the
 * callback on the main thread. loadImage returns the cached drawable, or null while loading.
 */
public class AsyncImageLoader {
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageLoadedCallback {
		void onImageLoaded(Drawable imageDrawable, String imageUrl);
	}

	public Drawable loadImage(Context context, final String imageUrl, final ImageLoadedCallback callback) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			// A cleared soft reference counts as a miss.
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		// Each miss starts its own thread, so two calls for one URL before either finishes
		// download it twice.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadFromUrl(imageUrl);
				// A failed load is not cached, and the callback still runs, with a null drawable.
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadFromUrl(String url) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return Drawable.createFromStream(in, "src");
		} catch (Exception e) {
			return null;
		} finally {
			if (in != null) {
				try { in.close(); } catch (Exception e) { }
			}
		}
	}
}
