// Stand-in for Android2EE's GDirectionsApiUtils library (not served): one route, its legs and the box that holds it.
package com.android2ee.formation.librairies.google.map.utils.direction.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class GDirection {
	private final List<GDLegs> legsList;
	private final LatLng mSouthWestBound;
	private final LatLng mNorthEastBound;

	public GDirection(List<GDLegs> legsList, LatLng southWestBound, LatLng northEastBound) {
		this.legsList = legsList;
		mSouthWestBound = southWestBound;
		mNorthEastBound = northEastBound;
	}

	public List<GDLegs> getLegsList() {
		return legsList;
	}

	public LatLng getmSouthWestBound() {
		return mSouthWestBound;
	}

	public LatLng getmNorthEastBound() {
		return mNorthEastBound;
	}
}
