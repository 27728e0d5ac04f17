/*
 * Provides a factory for a background geocoding task that turns an address text into a MapPlace.
 * The task looks the text up with the platform Geocoder on a worker thread and keeps the first hit
 * that has a latitude. It then reports either the place or a failure to the listener on the UI
 * thread.
 */
package com.cyrelor.utils.tasks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.controls.PlacePredictionsAutoComplete;
import com.cyrelor.utils.entities.MapPlace;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Small background tasks shared by the screens.
 */
public class AsyncTasks {

	public interface ILocationDetailsObtained {
		void onLocationDetailsObtained(MapPlace place);

		void onFailToObtainLocationDetails();
	}

	/**
	 * Finds the place of an address text with the platform's Geocoder. The listener is a fragment
	 * (or a Context) that gives the task its context.
	 */
	public static AsyncTask<String, Void, MapPlace> getSearchPlaceTaskInstance(final ILocationDetailsObtained listener) {
		// The context is taken when the task is created, so a fragment listener must already be
		// attached to an activity; any other listener must itself be a Context or the cast fails.
		final Context context = listener instanceof Fragment ? ((Fragment) listener).getActivity().getApplicationContext()
				: (Context) listener;
		return new AsyncTask<String, Void, MapPlace>() {

			@Override
			protected MapPlace doInBackground(String... params) {
				try {
					// Asks for at most one match; params[0] is the address text.
					List<Address> found = new Geocoder(context).getFromLocationName(params[0], 1);
					if (found != null && !found.isEmpty() && found.get(0).hasLatitude()) {
						Address address = found.get(0);
						MapPlace place = new MapPlace(new LatLng(address.getLatitude(), address.getLongitude()),
								params[0]);
						// The display address comes from the Address that was found, while the
						// place's name stays the text as typed.
						place.address = PlacePredictionsAutoComplete.addressText(address);
						return place;
					}
				} catch (Exception e) {
					// Geocoder errors and any other exception are logged, and the task ends with
					// null, which onPostExecute reports as a failure.
					SWAGLogger.Error(e);
				}
				return null;
			}

			@Override
			protected void onPostExecute(MapPlace place) {
				if (place == null) {
					listener.onFailToObtainLocationDetails();
				} else {
					listener.onLocationDetailsObtained(place);
				}
			}
		};
	}
}
