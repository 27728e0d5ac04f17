// Stand-in for Android2EE's GDirectionsApiUtils library (not served): the callback of a route request.
package com.android2ee.formation.librairies.google.map.utils.direction;

import com.android2ee.formation.librairies.google.map.utils.direction.model.GDirection;

import java.util.List;

public interface DCACallBack {
	void onDirectionLoaded(List<GDirection> directions);
}
