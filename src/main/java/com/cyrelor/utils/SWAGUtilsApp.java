/*
 * Application subclass that starts the Facebook app-events logger and the web-service layer when
 * the process starts. It keeps process-wide state in memory: the login flag, the country, the app
 * type and the sender id. It also checks connectivity and returns the display metrics. None of
 * this state is persisted, so it resets when the process restarts.
 */
package com.cyrelor.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.cyrelor.utils.webserviceinteraction.WebServiceInteraction;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application base shared by the apps: session flag, network check, analytics hooks and the
 * web-service set-up.
 */
public class SWAGUtilsApp extends Application {

	public enum AppType {
		Customer, Geek
	}

	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER
	}

	/**
	 * Static so code without the Application at hand can log events; it is null until onCreate has
	 * run.
	 */
	public static AppEventsLogger logger;
	public String SENDER_ID;
	public AppType SWAGAppType;
	protected HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private boolean loggedIn;
	private String country = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// Both run once per process, before any activity is created.
		logger = AppEventsLogger.newLogger(this);
		WebServiceInteraction.init(this);
	}

	public void sendTracker(String screenName) {
	}

	public void sendEvent(int categoryId, int actionId) {
	}

	public void sendEvent(String category, String action) {
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void onLoggedIn() {
		loggedIn = true;
	}

	public void onLoggedOut() {
		loggedIn = false;
	}

	public boolean checkInternetConnection() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no network the active info is null; isConnected is false while a connection is
		// still being set up.
		return info != null && info.isConnected();
	}

	/**
	 * The same check; offline, an activity also tells the user.
	 */
	public boolean checkInternetConnection(Context context) {
		boolean connected = checkInternetConnection();
		if (!connected && context instanceof Activity) {
			final Activity activity = (Activity) context;
			// The toast is posted to the UI thread, so this check may be called from a background
			// thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, R.string.check_inet, Toast.LENGTH_LONG).show();
				}
			});
		}
		return connected;
	}

	public DisplayMetrics getScreenSize() {
		return getResources().getDisplayMetrics();
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		// Null is stored as "", so getCountry never returns null.
		this.country = country == null ? "" : country;
	}
}
