// Stand-in for Google Maps' UiSettings (Play services, not served): the map's control and gesture
// switches, which the stand-in map has none of.
package com.google.android.gms.maps;

public final class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setAllGesturesEnabled(boolean enabled) {
	}
}
