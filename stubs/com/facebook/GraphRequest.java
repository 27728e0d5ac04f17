// Stand-in for the Facebook SDK's GraphRequest (not served): a Graph API request to the Facebook
// replacement at FacebookSdk.getFacebookDomain().
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, String graphPath, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	/** A request for the user the token belongs to. */
	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/** Sends the request on a worker thread; the callback gets the answer on the main thread. */
	public void executeAsync() {
		final Uri.Builder uri = Uri.parse(FacebookSdk.getFacebookDomain() + graphPath).buildUpon();
		for (String key : parameters.keySet()) {
			uri.appendQueryParameter(key, String.valueOf(parameters.get(key)));
		}
		uri.appendQueryParameter("access_token", accessToken.getToken());
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject object = null;
				FacebookException error = null;
				try {
					object = get(uri.build().toString());
				} catch (FacebookException e) {
					error = e;
				}
				final GraphResponse response = new GraphResponse(object, error);
				final JSONObject result = object;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onCompleted(result, response);
					}
				});
			}
		}).start();
	}

	/**
	 * GETs the address and returns its JSON. An error answer ({"error":{"message","type","code"}})
	 * or a lost connection becomes a FacebookException worded as Facebook's request errors are.
	 */
	static JSONObject get(String address) {
		int status = 0;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			status = connection.getResponseCode();
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			JSONObject json = new JSONObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
			in.close();
			JSONObject error = json.optJSONObject("error");
			if (error != null) {
				throw new FacebookException("{HttpStatus: " + status + ", errorCode: " + error.optInt("code")
						+ ", errorType: " + error.optString("type") + ", errorMessage: " + error.optString("message") + "}");
			}
			return json;
		} catch (FacebookException e) {
			throw e;
		} catch (Exception e) {
			throw new FacebookException("{HttpStatus: " + status + ", errorCode: -1, errorType: null, errorMessage: "
					+ e.getMessage() + "}");
		}
	}
}
