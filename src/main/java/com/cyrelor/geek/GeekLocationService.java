/*
 * Runs as a started, unbound service that keeps a fused location fix current and reports it to the
 * server once a minute. onCreate connects a Google Play services client and starts a timer.
 * onConnected then subscribes to updates and seeds lastLocation, and onLocationChanged keeps
 * replacing it on the main thread while the timer thread reads it. When the remote-work flag in
 * Prefs is set, the stored place is sent instead of the live fix. onDestroy cancels the timer and
 * disconnects the client.
 */
package com.cyrelor.geek;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.entities.MapPlace;
import com.cyrelor.utils.places.GetAddressByPositionTask;
import com.cyrelor.utils.places.IAddressDetectedCallback;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.webserviceinteraction.GeekModule;

import java.util.Timer;
import java.util.TimerTask;

public class GeekLocationService extends Service implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener,
		IAddressDetectedCallback {
	/**
	 * Provides the entry point to Google Play services.
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Stores parameters for requests to the FusedLocationProviderApi.
	 */
	private LocationRequest locationRequest;

	/**
	 * Background timer that runs the periodic upload on its own thread, not on the main thread.
	 */
	private Timer autoUpdate;

	/**
	 * Written on the main thread and read by the timer's thread.
	 */
	private volatile Location lastLocation;
	String TAG = GeekLocationService.class.getSimpleName();

	@Override
	public void onCreate() {
		SWAGLogger.Log(TAG, "onCreate <--");
		super.onCreate();
		this.buildGoogleApiClient();
		locationRequest = new LocationRequest();
		// Fixes are wanted about every 50 s, but are accepted as often as every 5 s when they are
		// available sooner.
		locationRequest.setInterval(50000);
		locationRequest.setFastestInterval(5000);
		locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

		if (autoUpdate != null) {
			autoUpdate.cancel();
		}
		autoUpdate = new Timer();
		// Periodically reports the current (or the remote work) location to the server
		autoUpdate.schedule(new TimerTask() {

			@Override
			public void run() {
				boolean isRemoteWorkOptions = Prefs.getBooleanProperty(
						getApplicationContext(), "isWorkOptionsRemote");
				// The live fix is used only while the remote flag is off; a tick with no fix and
				// the flag off sends nothing and waits for the next one.
				if (lastLocation != null && !isRemoteWorkOptions) {

					try {
						GeekModule.setGeekLocation(
								lastLocation.getLatitude(),
								lastLocation.getLongitude(),
								lastLocation.getSpeed());
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Runs after the upload, and runs even when the upload threw, because the
					// catch only prints the error.
					askForAddress();
				}

				else if (isRemoteWorkOptions) {
					MapPlace geekPlace = Prefs
							.readLocation(getApplicationContext());
					try {
						// The stored place has no movement, so its speed is sent as 0.
						GeekModule.setGeekLocation(geekPlace.latitude,
								geekPlace.longitude, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, 10000, 60000);
		SWAGLogger.Log(TAG, "onCreate -->");
		FlurryAgent.onStartSession(this);
	}

	GetAddressByPositionTask getAddressTask;

	public void askForAddress() {
		SWAGLogger.Log(GeekLocationService.class.getSimpleName(),
				"askForAddress <--");
		// Passes the previous lookup to Utils.cancelTask before starting a new one for the current
		// fix.
		Utils.cancelTask(getAddressTask);
		getAddressTask = new GetAddressByPositionTask(
				SWAGGeekApp.Instance.getBaseContext(), this);
		// Reads lastLocation directly, so callers must first check that it is non-null, as the
		// timer task does.
		LatLng position = new LatLng(lastLocation.getLatitude(),
				lastLocation.getLongitude());
		getAddressTask.execute(position);
		SWAGLogger.Log(GeekLocationService.class.getSimpleName(),
				"askForAddress -->");
	}

	/**
	 * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
	 * LocationServices API.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();
		mGoogleApiClient.connect();
	}

	@Override
	public void onDestroy() {
		SWAGLogger.Log(TAG, "onDestroy <--");
		super.onDestroy();
		if (autoUpdate != null) {
			autoUpdate.cancel();
		}
		autoUpdate = null;

		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		locationRequest = null;
		FlurryAgent.onEndSession(this);
		SWAGLogger.Log(TAG, "onDestroy -->");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		SWAGLogger.Log(TAG, "onStartCommand <--");
		// onCreate already called connect, so this only reconnects a client that is neither
		// connected nor connecting; START_STICKY asks the system to recreate the service if it is
		// killed.
		if (!mGoogleApiClient.isConnected()
				&& !mGoogleApiClient.isConnecting()) {
			mGoogleApiClient.connect();
		}
		SWAGLogger.Log(TAG, "onStartCommand -->");
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Location

	@Override
	public void onConnected(Bundle bundle) {
		// locationRequest is already set here: onCreate builds it on the main thread, and this
		// callback can only run after onCreate returns.
		LocationServices.FusedLocationApi.requestLocationUpdates(
				mGoogleApiClient, locationRequest, this);
		// Seeds lastLocation with the last known fix, which can be null until the first
		// onLocationChanged.
		lastLocation = LocationServices.FusedLocationApi
				.getLastLocation(mGoogleApiClient);
		SWAGLogger.Log(TAG, "onConnected location = " + lastLocation);
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void onLocationChanged(Location loc) {
		lastLocation = loc;
		SWAGLogger.Log(TAG, "onLocationChanged location = " + lastLocation);
	}

	@Override
	public void onAddressFound(LatLng position, String address) {
	}

	@Override
	public void onAddressNotFound() {
	}
}
