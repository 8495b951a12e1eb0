/*
 * DisplayImage first looks the URL up in the memory cache. On a miss it records the view as
 * waiting for that URL and queues the download on a pool of three threads. The fetched bitmap is
 * cached and posted to the main thread, where it is set only if the view's waiting entry still
 * names the same URL. A failed download caches nothing, so the next request for that URL tries
 * again.
 */
package com.brinonex.image_loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton that shows pictures from URLs. A picture is fetched and decoded off the main thread and
 * kept in memory; it is set on the view only if that view still waits for the same URL, since list
 * rows are recycled.
 */
public class ImageLoader {

	private static ImageLoader instance = null;

	/**
	 * Synchronized because pool threads write to it while the main thread reads it.
	 */
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	/**
	 * Keeps only the latest URL per view, and its weak keys let views that leave the UI be
	 * collected.
	 */
	private final Map<ImageView, String> waiting = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * At most three downloads run at once; any further requests queue.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(3);

	/**
	 * Views may only be touched on the main thread, so results are posted here.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	public void DisplayImage(final DownloadBitmap downloadBitmap) {
		final String url = downloadBitmap.Url;
		final ImageView view = downloadBitmap.imageview;
		if (url == null || url.length() == 0) {
			// Clearing the entry stops an earlier download from landing on this view later.
			waiting.remove(view);
			return;
		}
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			// A cache hit also cancels any pending download for this view, so an older reply can't
			// overwrite the picture.
			waiting.remove(view);
			view.setImageBitmap(bitmap);
			return;
		}
		// Example: a recycled row waiting for A is asked for B, so its entry becomes B; when A
		// arrives, waiting.get(view) is B and A is not shown.
		waiting.put(view, url);
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap fetched = fetch(url);
				if (fetched == null) {
					return;
				}
				// Cached even if the view has moved on, so the next request for this URL is served
				// at once.
				cache.put(url, fetched);
				handler.post(new Runnable() {
					public void run() {
						if (url.equals(waiting.get(view))) {
							waiting.remove(view);
							view.setImageBitmap(fetched);
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Each timeout is ten seconds: one for connecting and one for reading.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			InputStream in = connection.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode; DisplayImage then caches
				// nothing.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
