// Stand-in for the Facebook SDK's AppEventsLogger (not served): logs the app events it is given.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public static void activateApp(Context context) {
		Log.d("AppEvents", "activateApp");
	}

	public static void deactivateApp(Context context) {
		Log.d("AppEvents", "deactivateApp");
	}

	public void logEvent(String eventName) {
		Log.d("AppEvents", eventName);
	}

	public void logEvent(String eventName, Bundle parameters) {
		Log.d("AppEvents", eventName + " " + parameters);
	}
}
