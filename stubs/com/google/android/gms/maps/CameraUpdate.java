// Stand-in for Google Maps' CameraUpdate (Play services, not served): a camera move, worked out against the map it is applied to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int width;
	private final int height;
	private final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.width = width;
		this.height = height;
		this.padding = padding;
	}

	CameraPosition apply(GoogleMap map) {
		CameraPosition current = map.getCameraPosition();
		if (bounds == null) {
			return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom);
		}
		// The zoom at which the box just fits the given size less the padding on each side.
		double[] sw = map.world(bounds.southwest, 0);
		double[] ne = map.world(bounds.northeast, 0);
		double spanX = Math.max(Math.abs(ne[0] - sw[0]), 1e-9);
		double spanY = Math.max(Math.abs(sw[1] - ne[1]), 1e-9);
		double scale = Math.min((width - 2 * padding) / spanX, (height - 2 * padding) / spanY);
		float fit = (float) Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, Math.log(scale) / Math.log(2)));
		LatLng center = map.fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 0);
		return new CameraPosition(center, fit);
	}
}
