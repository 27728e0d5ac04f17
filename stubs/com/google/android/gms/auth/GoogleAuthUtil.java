// Stand-in for Google Play services' GoogleAuthUtil (not served): asks the Google replacement for an
// OAuth 2.0 access token of a Google account on this device.
package com.google.android.gms.auth;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.internal.GoogleServiceCall;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public final class GoogleAuthUtil {

	/**
	 * The token for the account and the scope ("oauth2:" and the scopes). The stand-in's accounts
	 * have granted every scope, so it never asks for consent; an account Google does not know, or a
	 * lost connection, throws IOException. Must not run on the main thread.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException {
		String answer = GoogleServiceCall.get(context, "oauth2/token?account=" + Uri.encode(accountName) + "&scope=" + Uri.encode(scope));
		try {
			return new JSONObject(answer).getString("access_token");
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}
}
