// Stand-in for com.xiexj.ebook.ImageDownloader (the book view's image loader): fetches a page image over HTTP
// on a background thread, keeps the last few in memory and shows it in the ImageView still waiting for that URL.
package com.xiexj.ebook;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownloader {
	private static ImageDownloader instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService pool = Executors.newFixedThreadPool(2);
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(12);

	public static synchronized ImageDownloader getinstace(Context context) {
		if (instance == null)
			instance = new ImageDownloader();
		return instance;
	}

	public void download(final String url, final ImageView view) {
		view.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					conn.disconnect();
					if (bitmap == null)
						return;
					cache.put(url, bitmap);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (url.equals(view.getTag()))
								view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Log.w("ebook", "image " + url + ": " + e);
				}
			}
		});
	}
}
