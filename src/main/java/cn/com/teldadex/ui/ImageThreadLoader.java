/*
 * Lazily creates one instance on the first request; synchronized so that concurrent first calls
 * still get the same object.
 */
package cn.com.teldadex.ui;

import android.content.Context;

/**
 * The application's image loader kept on disk (one per process).
 */
public class ImageThreadLoader {
	private static ImageThreadLoader instance;

	public static synchronized ImageThreadLoader getOnDiskInstance(Context context) {
		if (instance == null) {
			instance = new ImageThreadLoader();
		}
		return instance;
	}
}
