package com.cyrelor.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;

import com.cyrelor.utils.webserviceinteraction.WebServiceInteraction;
import com.google.gson.Gson;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * Sign-in with LinkedIn (OAuth 2.0) and the member's profile from LinkedIn's REST API. The
 * service's address is the setting R.string.linked_in_url, or the system property
 * swag.linkedin.url. Every listener is called on the UI thread.
 */
public class LinkedInUtils {

	public interface OnAuthListener {
		void onAuthSuccess(String token);

		void onAuthFail();
	}

	public interface ProfileRequestListener {
		void onRequestSuccess(LinkedInProfile profile);

		void onRequestFail();
	}

	public interface ProfileUrlRequestListener {
		void onRequestSuccess(LinkedInPublicUrl data);

		void onRequestFail();
	}

	/**
	 * The member's profile, as the people/~ call gives it in JSON.
	 */
	public static class LinkedInProfile {
		public String firstName;
		public String lastName;
		public String emailAddress;
		public String pictureUrl;

		public String getAvatarUrl() {
			return pictureUrl;
		}
	}

	/**
	 * The member's public profile address.
	 */
	public static class LinkedInPublicUrl {
		public String publicProfileUrl;
	}

	/**
	 * Where the app asks the authorization page to send the member back.
	 */
	private static final String REDIRECT_PATH = "://linkedin-auth";
	private static final String PROFILE_FIELDS = "people/~:(id,first-name,last-name,email-address,picture-url)";
	private static final String PUBLIC_URL_FIELDS = "people/~:(public-profile-url)";

	/**
	 * Address of the service that issued the last token; the API calls go there too.
	 */
	private static String serviceUrl;

	/**
	 * Signs the member in: the authorization page (where the member signs in to LinkedIn and allows
	 * the app) answers with a redirect that carries a code, and the code is exchanged for an access
	 * token with the app's key and secret. A member who refuses, a wrong state or any failure gives
	 * onAuthFail.
	 */
	public static void connectToLinkedIn(final Activity activity, final String apiKey, final String apiSecret, final OnAuthListener listener) {
		serviceUrl = System.getProperty("swag.linkedin.url", activity.getString(R.string.linked_in_url));
		final String redirectUri = activity.getPackageName() + REDIRECT_PATH;
		final String state = UUID.randomUUID().toString();
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(serviceUrl + "uas/oauth2/authorization?response_type=code"
							+ "&client_id=" + Uri.encode(apiKey) + "&redirect_uri=" + Uri.encode(redirectUri)
							+ "&state=" + state + "&scope=" + Uri.encode("r_basicprofile r_emailaddress")).openConnection();
					connection.setInstanceFollowRedirects(false);
					String location = connection.getHeaderField("Location");
					connection.disconnect();
					Uri answer = location == null ? null : Uri.parse(location);
					if (answer == null || !state.equals(answer.getQueryParameter("state")) || answer.getQueryParameter("code") == null) {
						SWAGLogger.Log("LinkedInUtils", "authorization refused : " + location);
						return null;
					}
					String body = "grant_type=authorization_code&code=" + Uri.encode(answer.getQueryParameter("code"))
							+ "&redirect_uri=" + Uri.encode(redirectUri) + "&client_id=" + Uri.encode(apiKey)
							+ "&client_secret=" + Uri.encode(apiSecret);
					AccessToken token = new Gson().fromJson(request(serviceUrl + "uas/oauth2/accessToken", body), AccessToken.class);
					return token == null ? null : token.access_token;
				} catch (Exception e) {
					SWAGLogger.Error(e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(String token) {
				if (token != null) {
					listener.onAuthSuccess(token);
				} else {
					listener.onAuthFail();
				}
			}
		}.execute();
	}

	/**
	 * Reads the member's name, email and picture address.
	 */
	public static void getUserProfile(final String token, final ProfileRequestListener listener) {
		new AsyncTask<Void, Void, LinkedInProfile>() {

			@Override
			protected LinkedInProfile doInBackground(Void... params) {
				return restCall(PROFILE_FIELDS, token, LinkedInProfile.class);
			}

			@Override
			protected void onPostExecute(LinkedInProfile profile) {
				if (profile != null) {
					listener.onRequestSuccess(profile);
				} else {
					listener.onRequestFail();
				}
			}
		}.execute();
	}

	/**
	 * Reads the address of the member's public profile.
	 */
	public static void getUserProfileLink(final String token, final ProfileUrlRequestListener listener) {
		new AsyncTask<Void, Void, LinkedInPublicUrl>() {

			@Override
			protected LinkedInPublicUrl doInBackground(Void... params) {
				return restCall(PUBLIC_URL_FIELDS, token, LinkedInPublicUrl.class);
			}

			@Override
			protected void onPostExecute(LinkedInPublicUrl data) {
				if (data != null) {
					listener.onRequestSuccess(data);
				} else {
					listener.onRequestFail();
				}
			}
		}.execute();
	}

	/**
	 * The answer of the token exchange.
	 */
	private static class AccessToken {
		String access_token;
	}

	/**
	 * One REST API call in JSON for the token's member; null when it fails.
	 */
	private static <T> T restCall(String resource, String token, Class<T> type) {
		try {
			return new Gson().fromJson(request(serviceUrl + "v1/" + resource + "?format=json&oauth2_access_token=" + Uri.encode(token), null), type);
		} catch (Exception e) {
			SWAGLogger.Error(e);
			return null;
		}
	}

	/**
	 * GETs the address, or POSTs the form when there is one, and returns the answer; an error
	 * answer throws.
	 */
	private static String request(String address, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			if (form != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			return WebServiceInteraction.read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}
}
