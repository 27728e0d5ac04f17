/*
 * A named place with coordinates that converts to and from the maps LatLng type. With a null
 * position, the coordinates stay 0, 0.
 */
package com.cyrelor.utils.entities;

import com.google.android.gms.maps.model.LatLng;

/**
 * A named place on the map.
 */
public class MapPlace {
	public String name;
	public String address;
	public double latitude;
	public double longitude;

	public MapPlace() {
	}

	public MapPlace(LatLng position, String name) {
		this.name = name;
		if (position != null) {
			latitude = position.latitude;
			longitude = position.longitude;
		}
	}

	public LatLng getLatLng() {
		return new LatLng(latitude, longitude);
	}
}
