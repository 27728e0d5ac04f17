package com.cyrelor.utils.webserviceinteraction;

import android.content.Context;

import com.cyrelor.utils.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP layer under every module: each call is a POST of a JSON body to
 * "<server url><Module>/<Method>" with the session token, answered by a ServerResponse in JSON.
 * The server url is the setting R.string.server_url, or the system property swag.server.url.
 */
public class WebServiceInteraction {

	public static String token;
	public static int appVersion;
	private static String serverUrl;
	public static final Gson gson = new Gson();

	private static final int TIMEOUT = 15000;

	public static void init(Context context) {
		serverUrl = System.getProperty("swag.server.url", context.getString(R.string.server_url));
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			appVersion = 0;
		}
	}

	public static String getServerUrl() {
		return serverUrl;
	}

	public static Type responseType(Type dataType) {
		return TypeToken.getParameterized(ServerResponse.class, dataType).getType();
	}

	/**
	 * Sends the call and returns the server's envelope as responseType. Throws no checked
	 * exception: a lost connection comes back as ErrorCode 408.
	 */
	public static <R> R post(String method, Object body, Type responseType) {
		String json;
		try {
			json = send(method, body == null ? "{}" : gson.toJson(body));
		} catch (Exception e) {
			json = "{\"ErrorCode\":\"408\",\"ErrorMessage\":" + gson.toJson("Unable to connect to the server") + "}";
		}
		return gson.fromJson(json, responseType);
	}

	/**
	 * Sends the call and returns its data. An error becomes a WebException "<code>#<text>".
	 */
	public static <T> T postData(String method, Object body, Type dataType) throws WebException {
		ServerResponse<T> response = post(method, body, responseType(dataType));
		if (response.ErrorCode != null) {
			throw new WebException(response.ErrorCode + "#" + response.ErrorMessage, errorType(response.ErrorCode));
		}
		return response.Data;
	}

	/**
	 * A call's JSON body from name, value pairs.
	 */
	public static Map<String, Object> params(Object... namesAndValues) {
		Map<String, Object> params = new LinkedHashMap<>();
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			params.put((String) namesAndValues[i], namesAndValues[i + 1]);
		}
		return params;
	}

	static String errorType(String code) {
		switch (code) {
		case "408":
		case "410":
		case "414":
		case "421":
		case "423":
			return WebException.BAD_CONNECTION;
		default:
			return WebException.SERVER_ERROR;
		}
	}

	private static String send(String method, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + method).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setRequestProperty("AppVersion", String.valueOf(appVersion));
			if (token != null) {
				connection.setRequestProperty("Token", token);
			}
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			return read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * The whole stream as UTF-8 text; closes it.
	 */
	public static String read(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
