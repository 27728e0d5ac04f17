// Stand-in for Google Play services' LocationServices (not served): the fused location provider,
// which hands on the fixes of Android's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
	public static final Api<Object> API = new Api<Object>("LocationServices.API");
	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
