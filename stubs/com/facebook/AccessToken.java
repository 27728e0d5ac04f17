// Stand-in for the Facebook SDK's AccessToken (not served): the user access token Facebook issued.
package com.facebook;

public final class AccessToken {

	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
