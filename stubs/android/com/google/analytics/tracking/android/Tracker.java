// Stand-in for Google Analytics v2 (com.google.analytics.tracking.android.Tracker): events go to android.util.Log.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	static final String TAG = "EasyTracker";

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(TAG, "event " + category + "/" + action + "/" + label + "/" + value);
	}
}
