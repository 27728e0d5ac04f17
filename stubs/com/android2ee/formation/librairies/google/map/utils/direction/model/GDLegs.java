// Stand-in for Android2EE's GDirectionsApiUtils library (not served): one leg of a route, as stretches.
package com.android2ee.formation.librairies.google.map.utils.direction.model;

import java.util.List;

public class GDLegs {
	private final List<GDPath> pathsList;

	public GDLegs(List<GDPath> pathsList) {
		this.pathsList = pathsList;
	}

	public List<GDPath> getPathsList() {
		return pathsList;
	}
}
