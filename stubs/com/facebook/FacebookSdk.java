// Stand-in for the Facebook SDK's FacebookSdk (not served): says where the Facebook replacement is
// (the system property swag.facebook.url, else the app's string resource facebook_url).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context context;

	/** Keeps the app, whose setting says where Facebook is. */
	public static void sdkInitialize(Context context) {
		FacebookSdk.context = context.getApplicationContext();
	}

	/** The base address of Facebook's dialogs and Graph API. */
	public static String getFacebookDomain() {
		String url = System.getProperty("swag.facebook.url");
		if (url == null) {
			url = context.getString(context.getResources().getIdentifier("facebook_url", "string", context.getPackageName()));
		}
		return url;
	}

	/** Request codes of the SDK's screens start here. */
	public static int getCallbackRequestCodeOffset() {
		return 0xface;
	}
}
