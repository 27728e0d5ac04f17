// Stand-in for Google Maps' Projection (Play services, not served): the area the camera shows on the map's view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
	private final GoogleMap map;

	Projection(GoogleMap map) {
		this.map = map;
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(map.fromScreen(map.viewWidth(), 0));
	}
}
