// Stand-in for Google Maps' UiSettings (Play services, not served): keeps the map's control and gesture switches.
package com.google.android.gms.maps;

public final class UiSettings {
	boolean zoomControlsEnabled = true;
	boolean rotateGesturesEnabled = true;
	boolean myLocationButtonEnabled = true;
	boolean allGesturesEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		allGesturesEnabled = enabled;
	}
}
