// Stand-in for Android2EE's GDirectionsApiUtils library (not served): instead of asking Google's
// Directions service, it works the route out itself, along the grid of a town's streets: from the
// origin along its parallel to the destination's meridian, then along that meridian to the
// destination. As the library does, it answers on the main thread.
package com.android2ee.formation.librairies.google.map.utils.direction;

import android.os.Handler;
import android.os.Looper;

import com.android2ee.formation.librairies.google.map.utils.direction.model.GDLegs;
import com.android2ee.formation.librairies.google.map.utils.direction.model.GDPath;
import com.android2ee.formation.librairies.google.map.utils.direction.model.GDPoint;
import com.android2ee.formation.librairies.google.map.utils.direction.model.GDirection;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GDirectionsApiUtils {

	/** Points on each stretch of the route, its ends included. */
	private static final int POINTS_PER_PATH = 11;

	public static void getDirection(final DCACallBack callback, LatLng from, LatLng to, String mode) {
		LatLng corner = new LatLng(from.latitude, to.longitude);
		List<GDPath> paths = new ArrayList<GDPath>();
		paths.add(path(from, corner));
		paths.add(path(corner, to));
		final GDirection direction = new GDirection(Collections.singletonList(new GDLegs(paths)),
				new LatLng(Math.min(from.latitude, to.latitude), Math.min(from.longitude, to.longitude)),
				new LatLng(Math.max(from.latitude, to.latitude), Math.max(from.longitude, to.longitude)));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onDirectionLoaded(Collections.singletonList(direction));
			}
		});
	}

	private static GDPath path(LatLng start, LatLng end) {
		List<GDPoint> points = new ArrayList<GDPoint>();
		for (int i = 0; i < POINTS_PER_PATH; i++) {
			double f = i / (double) (POINTS_PER_PATH - 1);
			points.add(new GDPoint(new LatLng(start.latitude + (end.latitude - start.latitude) * f,
					start.longitude + (end.longitude - start.longitude) * f)));
		}
		return new GDPath(points);
	}
}
