// Stand-in for the Flurry analytics SDK (not served): keeps the calls in the log and sends nothing.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	private static boolean logEnabled;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void init(Context context, String apiKey) {
		log("init " + apiKey);
	}

	public static void onStartSession(Context context) {
		log("onStartSession " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		log("onEndSession " + context.getClass().getSimpleName());
	}

	private static void log(String text) {
		if (logEnabled) {
			Log.d("Flurry", text);
		}
	}
}
