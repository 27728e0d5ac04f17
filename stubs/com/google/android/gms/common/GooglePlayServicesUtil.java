// Stand-in for Google Play services' GooglePlayServicesUtil (not served): the stand-ins are part of
// the app, so they are there whenever the app declares the Play services version it was built with.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData == null || !info.metaData.containsKey("com.google.android.gms.version")) {
				throw new IllegalStateException("The meta-data tag com.google.android.gms.version is missing");
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("Google Play services are not available (" + errorCode + ")")
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
