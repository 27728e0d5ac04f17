// Stand-in for Google Maps' VisibleRegion (Play services, not served): the corner of the shown area the code reads.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
	public final LatLng farRight;

	public VisibleRegion(LatLng farRight) {
		this.farRight = farRight;
	}
}
