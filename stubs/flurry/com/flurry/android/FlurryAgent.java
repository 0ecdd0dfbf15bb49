/*
 * Stand-in for the analytics SDK's FlurryAgent (com.flurry.android), not the SDK itself: Maven
 * Central serves that SDK only as a later AAR without init(Context, String). It has just the three
 * members the app calls, and writes what it is given to the Android log; nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void init(Context context, String apiKey) {
		Log.i(TAG, "init");
	}

	public static void logEvent(String eventName) {
		Log.i(TAG, "event: " + eventName);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session ended");
	}
}
