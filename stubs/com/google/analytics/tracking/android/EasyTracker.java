package com.google.analytics.tracking.android;

import android.app.Activity;
import android.util.Log;

/**
 * Plain stand-in for Google Analytics v2's EasyTracker (the SDK is not available here). It sends
 * nothing; it only logs the activity starts and stops it is told about.
 */
public final class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();

	private EasyTracker() {
	}

	public static EasyTracker getInstance() {
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.v("EasyTracker", "activityStart " + activity.getClass().getSimpleName() + " (stand-in, not sent)");
	}

	public void activityStop(Activity activity) {
		Log.v("EasyTracker", "activityStop " + activity.getClass().getSimpleName() + " (stand-in, not sent)");
	}
}
