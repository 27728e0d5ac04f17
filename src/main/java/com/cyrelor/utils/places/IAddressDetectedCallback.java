package com.cyrelor.utils.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * The result of looking up the address at a position.
 */
public interface IAddressDetectedCallback {
	void onAddressFound(LatLng coordinates, String address);

	void onAddressNotFound();
}
