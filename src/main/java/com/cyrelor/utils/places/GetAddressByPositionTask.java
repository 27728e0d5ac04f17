/*
 * Runs a reverse geocode off the UI thread for the first LatLng passed to execute, formats the
 * best match with PlacePredictionsAutoComplete.addressText and reports to IAddressDetectedCallback
 * on the UI thread. Errors are logged and reported the same way as no match.
 */
package com.cyrelor.utils.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.controls.PlacePredictionsAutoComplete;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Finds the address at a position with the platform's Geocoder and tells the callback.
 */
public class GetAddressByPositionTask extends AsyncTask<LatLng, Void, String> {

	private final Context context;
	private final IAddressDetectedCallback callback;
	private LatLng position;

	public GetAddressByPositionTask(Context context, IAddressDetectedCallback callback) {
		// The application context keeps the task from holding an activity while the lookup runs.
		this.context = context.getApplicationContext();
		this.callback = callback;
	}

	@Override
	protected String doInBackground(LatLng... params) {
		// Stored so that onPostExecute can report the position together with its address.
		position = params[0];
		try {
			List<Address> found = new Geocoder(context).getFromLocation(position.latitude, position.longitude, 1);
			if (found != null && !found.isEmpty()) {
				return PlacePredictionsAutoComplete.addressText(found.get(0));
			}
		} catch (Exception e) {
			SWAGLogger.Error(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(String address) {
		// Null comes from no match or a caught exception; an empty formatted text is treated the
		// same way.
		if (address == null || address.isEmpty()) {
			callback.onAddressNotFound();
		} else {
			callback.onAddressFound(position, address);
		}
	}
}
