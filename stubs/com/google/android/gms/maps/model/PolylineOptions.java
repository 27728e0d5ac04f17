// Stand-in for Google Maps' PolylineOptions (Play services, not served): colour and width of a new line.
package com.google.android.gms.maps.model;

public final class PolylineOptions {
	int color = 0xff000000;
	float width = 10;

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}
}
