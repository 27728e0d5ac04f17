// Stand-in for Google Play services' Api (not served): names one service a GoogleApiClient connects to.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public class Api<O> {

	private final String name;

	public Api(String name) {
		this.name = name;
	}

	/**
	 * Called while the client connects: null lets the connection go on, a result makes it fail.
	 * A service that needs a signed-in account overrides it.
	 */
	protected ConnectionResult onConnect(GoogleApiClient client) {
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
