package com.cyrelor.utils;

import android.util.Log;

/**
 * The library's log: every line goes to logcat under the "SWAG" tag.
 */
public class SWAGLogger {

	private static final String TAG = "SWAG";

	public static void Log(String tag, String msg) {
		Log.i(TAG, tag + " : " + msg);
	}

	public static void LogDebug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void Error(Exception e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
