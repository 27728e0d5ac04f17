// Stand-in for Google Maps' PolylineOptions (Play services, not served): the look of a new line,
// which the stand-in map does not draw.
package com.google.android.gms.maps.model;

public final class PolylineOptions {

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}
}
