// Stand-in for Google Play services' Plus (not served): Google+ sign-in. Its API connects when the
// setting swag.google.account names the Google account signed in on this device and the Google
// replacement knows it; the account's profile is read while connecting. Otherwise the connection
// fails with SIGN_IN_REQUIRED, resolved by the account picker.
package com.google.android.gms.plus;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.GoogleServiceCall;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;

import java.util.Map;
import java.util.WeakHashMap;

public final class Plus {

	public interface Account {
		String getAccountName(GoogleApiClient client);
	}

	public interface People {
		Person getCurrentPerson(GoogleApiClient client);
	}

	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

	/** The profile read for each connected client. */
	private static final Map<GoogleApiClient, Person> people = new WeakHashMap<GoogleApiClient, Person>();

	public static final Api<Void> API = new Api<Void>("Plus.API") {
		@Override
		protected ConnectionResult onConnect(GoogleApiClient client) {
			String account = System.getProperty("swag.google.account");
			try {
				if (account != null) {
					String token = GoogleAuthUtil.getToken(client.getContext(), account, "oauth2:" + SCOPE_PLUS_PROFILE);
					people.put(client, new Gson().fromJson(
							GoogleServiceCall.get(client.getContext(), "plus/v1/people/me?access_token=" + Uri.encode(token)), Person.class));
					return null;
				}
			} catch (Exception e) {
				// the account can't sign in: it must be picked again
			}
			return new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
					new Intent("com.google.android.gms.common.account.CHOOSE_ACCOUNT"));
		}
	};

	public static final Account AccountApi = new Account() {
		@Override
		public String getAccountName(GoogleApiClient client) {
			return client.isConnected() ? System.getProperty("swag.google.account") : null;
		}
	};

	public static final People PeopleApi = new People() {
		@Override
		public Person getCurrentPerson(GoogleApiClient client) {
			return people.get(client);
		}
	};
}
