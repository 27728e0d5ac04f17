// Stand-in for Google Maps' Marker (Play services, not served): a marker kept by the map and drawn as an image view.
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public final class Marker {
	final MarkerOptions options;
	/** The view that draws the marker on the map; a tap on it is a tap on the marker. */
	public final ImageView view;

	public Marker(MarkerOptions options, ImageView view) {
		this.options = options;
		this.view = view;
		view.setContentDescription(options.title);
		setIcon(options.icon);
	}

	public String getTitle() {
		return options.title;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public float getAnchorU() {
		return options.anchorU;
	}

	public float getAnchorV() {
		return options.anchorV;
	}

	public void setIcon(BitmapDescriptor icon) {
		options.icon = icon;
		if (icon != null) {
			view.setImageResource(icon.resourceId);
		}
	}
}
