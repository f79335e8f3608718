/*
 * Null-tolerant task helpers: a null task counts as finished, and cancelling passes true so a
 * running task's thread is interrupted.
 */
package cn.com.teldadex.utils;

import android.os.AsyncTask;

/**
 * Helpers for the screens' background tasks.
 */
public class CleanUtil {

	public static boolean isAsynctaskFinished(AsyncTask<?, ?, ?> task) {
		return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
	}

	public static void cancelTask(AsyncTask<?, ?, ?> task) {
		if (task != null) {
			task.cancel(true);
		}
	}
}
