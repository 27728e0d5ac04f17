// Stand-in for Google Maps' Polyline (Play services, not served): a line kept by the map with its points.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private List<LatLng> points = new ArrayList<LatLng>();

	public void setPoints(List<LatLng> points) {
		this.points = new ArrayList<LatLng>(points);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}
}
