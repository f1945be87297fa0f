/*
 * Loads images off the main thread and caches them by URL in one static map shared by all callers.
 * loadDrawable answers from the cache when it can; otherwise it starts a thread that downloads,
 * decodes, caches and posts the callback to the main looper.
 */
package com.util;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载图片，按URL缓存；回调在主线程执行。
 */
public class AsyncImageLoader {
	/**
	 * Soft references let the system free cached images under memory pressure, so an entry can
	 * remain with a cleared drawable.
	 */
	private static HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the cached drawable without calling back, or null and calls back once loaded.
	 * A failed load calls nothing.
	 */
	public static Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		// The lock covers only map access, never the download; two calls for one URL before it is
		// cached each start a download, and the later put replaces the earlier entry.
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable == null) {
					return;
				}
				synchronized (imageCache) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				handler.post(new Runnable() {
					public void run() {
						callback.imageloaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String imageUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				BitmapDrawable drawable = new BitmapDrawable(in);
				// An undecodable body yields null, so it is neither cached nor passed to the
				// callback.
				return drawable.getBitmap() == null ? null : drawable;
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		void imageloaded(Drawable imageDrawable, String imageUrl);
	}
}
