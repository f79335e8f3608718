/*
 * Downloads bitmaps on a pool of three threads, keeps them in an LRU cache sized in bytes, and
 * posts each result back to the main thread. A weak map remembers the latest URL each view asked
 * for, and a finished download is set only if the view still wants that URL, so a recycled row
 * never shows an older image.
 */
package cn.com.teldadex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images over HTTP in the background, keeps them in memory and sets them on their views;
 * a view shows the image of its latest request.
 */
public class ImageDownloader {
	private static ImageDownloader instance;
	/**
	 * The budget is an eighth of the heap limit in bytes; each bitmap counts as row bytes times
	 * height.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The context is not used; one instance serves the whole process.
	 */
	public static synchronized ImageDownloader getinstace(Context context) {
		if (instance == null) {
			instance = new ImageDownloader();
		}
		return instance;
	}

	public void download(final String url, final ImageView view) {
		if (url == null || url.length() == 0) {
			// Dropping the pending request keeps an earlier download from setting its image on
			// this view.
			requests.remove(view);
			return;
		}
		Bitmap cached = cache.get(url);
		if (cached != null) {
			requests.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		requests.put(view, url);
		pool.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				cache.put(url, bitmap);
				handler.post(new Runnable() {
					public void run() {
						// Example: a view asks for A, then for B before A finishes; A is cached
						// but not shown, because the map now holds B.
						if (url.equals(requests.get(view))) {
							requests.remove(view);
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200, a timeout (10 s to connect, 20 s to read) or an exception
			// yields null, and then nothing is posted.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
