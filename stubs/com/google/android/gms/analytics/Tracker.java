// Stand-in for Google Analytics' Tracker (Play services, not served): logs each hit it is given.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String id;
	private String screenName;

	Tracker(String id) {
		this.id = id;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.d("GoogleAnalytics", id + " " + screenName + " " + hit);
	}
}
