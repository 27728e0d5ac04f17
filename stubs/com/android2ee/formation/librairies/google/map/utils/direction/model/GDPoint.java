// Stand-in for Android2EE's GDirectionsApiUtils library (not served): one point of a route.
package com.android2ee.formation.librairies.google.map.utils.direction.model;

import com.google.android.gms.maps.model.LatLng;

public class GDPoint {
	private final LatLng latLng;

	public GDPoint(LatLng latLng) {
		this.latLng = latLng;
	}

	public LatLng getLatLng() {
		return latLng;
	}
}
