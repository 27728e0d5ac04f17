// Stand-in for Google Play services' FusedLocationProviderApi (not served): hands on the fixes of
// Android's LocationManager (GPS and network; only network at balanced power) while the client is
// connected.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

	public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		// Unlike Play services, there is no check that the client is connected; Play services
		// throws IllegalStateException there.
		final LocationManager manager = manager(client);
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (client.isConnected()) {
					listener.onLocationChanged(location);
				} else {
					manager.removeUpdates(this);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		for (String provider : providers(request.getPriority())) {
			if (manager.getAllProviders().contains(provider)) {
				// Only the fastest interval is used, as the minimum time between fixes; the
				// request's interval is ignored.
				manager.requestLocationUpdates(provider, request.getFastestInterval(), 0, forward, Looper.getMainLooper());
			}
		}
	}

	/** The newest fix any provider has, or null. */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager manager = manager(client);
		Location last = null;
		for (String provider : providers(LocationRequest.PRIORITY_HIGH_ACCURACY)) {
			Location location = manager.getAllProviders().contains(provider) ? manager.getLastKnownLocation(provider) : null;
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		return last;
	}

	private static LocationManager manager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	private static String[] providers(int priority) {
		return priority == LocationRequest.PRIORITY_HIGH_ACCURACY
				? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER };
	}
}
