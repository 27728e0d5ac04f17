/*
 * Serves as the application object. onCreate publishes it in the static Instance that other
 * classes read, sets the messaging sender id and app type, and starts Flurry. It holds the geek
 * ready state and starts or stops GeekLocationService to match it. It also builds Google Analytics
 * trackers on first use and caches them in mTrackers.
 */
package com.cyrelor.geek;

import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.entities.GeekReadyState;

public class SWAGGeekApp extends SWAGUtilsApp {

	/**
	 * Null until onCreate runs, so any code reading it before then gets null.
	 */
	public static SWAGGeekApp Instance;
	public static final String PROPERTY_ID = "UA-61426102-3";
	private GeekReadyState geekState = GeekReadyState.NotReady;
	public final RequestManager RequestManager = new RequestManager();

	@Override
	public void onCreate() {
		super.onCreate();
		Instance = this;
		SENDER_ID = "692349635404";
		SWAGAppType = AppType.Geek;
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.init(this, getString(R.string.FLURRY_API_KEY));
		SWAGLogger.Log(SWAGGeekApp.class.getSimpleName(), "onCreate");
	}

	public void startGeekLocationService() {
		startService(new Intent(SWAGGeekApp.this, GeekLocationService.class));
	}

	public void stopGeekLocationService() {
		stopService(new Intent(SWAGGeekApp.this, GeekLocationService.class));
	}

	/**
	 * Toggles the state: NotReady becomes Ready and any other state becomes NotReady, then the
	 * service follows; for example, Ready goes to NotReady and the service stops.
	 */
	public void onGeekStatusSwitched() {
		if (geekState == GeekReadyState.NotReady) {
			geekState = GeekReadyState.Ready;
		} else {
			geekState = GeekReadyState.NotReady;
		}
		onGeekStatusChanged();
	}

	/**
	 * Any state other than Ready and NotReady leaves the service as it is.
	 */
	public void onGeekStatusChanged() {
		if (geekState == GeekReadyState.Ready) {
			startGeekLocationService();
		} else if (geekState == GeekReadyState.NotReady) {
			stopGeekLocationService();

		}
	}

	public void onGeekStatusChanged(GeekReadyState newValue) {
		geekState = newValue;
		onGeekStatusChanged();
	}

	public GeekReadyState getGeekState() {
		return geekState;
	}

	/**
	 * Synchronized so two callers can't build two trackers for one name; APP_TRACKER uses
	 * PROPERTY_ID, GLOBAL_TRACKER uses the global XML config, and any other name uses the
	 * ecommerce config.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker t = null;
			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(PROPERTY_ID);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}

			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}

	@Override
	public void sendTracker(String name) {
		Tracker t = this.getTracker(TrackerName.APP_TRACKER);
		// Set screen name.
		t.setScreenName(name);

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

	}

	/**
	 * Both arguments are string resource ids, resolved with getString before the event is sent.
	 */
	@Override
	public void sendEvent(int name, int action_id) {
		Tracker t = this.getTracker(TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory(getString(name))
				.setAction(getString(action_id)).build());
	}

	@Override
	public void sendEvent(String category, String action) {
		Tracker t = this.getTracker(TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory(category)
				.setAction(action).build());
	}

}
