// Stand-in for Android2EE's GDirectionsApiUtils library (not served): one stretch of a route, as points.
package com.android2ee.formation.librairies.google.map.utils.direction.model;

import java.util.List;

public class GDPath {
	private final List<GDPoint> path;

	public GDPath(List<GDPoint> path) {
		this.path = path;
	}

	public List<GDPoint> getPath() {
		return path;
	}
}
