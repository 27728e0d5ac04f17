// Stand-in for the Facebook SDK's FacebookSdk (not served): says where the Facebook replacement is
// (the setting swag.facebook.url).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	/** Nothing to set up: the stand-in reads its settings when it is used. */
	public static void sdkInitialize(Context context) {
	}

	/** The base address of Facebook's dialogs and Graph API: a setting, by default this machine. */
	public static String getFacebookDomain() {
		return System.getProperty("swag.facebook.url", "http://localhost:8765/facebook/");
	}

	/** Request codes of the SDK's screens start here. */
	public static int getCallbackRequestCodeOffset() {
		return 0xface;
	}
}
