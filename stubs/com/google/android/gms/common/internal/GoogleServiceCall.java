// Stand-in helper (not served) for the Google sign-in stand-ins: a GET to the Google replacement,
// whose address is the system property swag.google.url, else the app's string resource google_url.
package com.google.android.gms.common.internal;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.StubServer;

public final class GoogleServiceCall {

	/** GETs the path under the Google replacement and returns its text; an error answer throws. */
	public static String get(Context context, String path) throws IOException {
		String base = System.getProperty("swag.google.url");
		if (base == null) {
			base = context.getString(context.getResources().getIdentifier("google_url", "string", context.getPackageName()));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		String text = new String(StubServer.readAll(in), StandardCharsets.UTF_8);
		in.close();
		if (status >= 400) {
			throw new IOException(text);
		}
		return text;
	}
}
