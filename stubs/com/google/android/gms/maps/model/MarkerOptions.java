// Stand-in for Google Maps' MarkerOptions (Play services, not served): what a new marker looks like.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng position;
	String title;
	BitmapDescriptor icon;
	float anchorU = 0.5f;
	float anchorV = 1f;

	public MarkerOptions flat(boolean flat) {
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}
}
