// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android.EasyTracker): no analytics are sent;
// screen starts and stops go to android.util.Log.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

public class EasyTracker {
	private static EasyTracker instance;
	private static Tracker tracker;

	public static synchronized EasyTracker getInstance() {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	/** null until the first activityStart, as with the real tracker before it has a context. */
	public static Tracker getTracker() {
		return tracker;
	}

	public synchronized void activityStart(Activity activity) {
		if (tracker == null)
			tracker = new Tracker();
		Log.i(Tracker.TAG, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.i(Tracker.TAG, "activityStop " + activity.getClass().getName());
	}
}
