/*
 * Stores and reads the app's settings in one private SharedPreferences file, reached through the
 * application context. Typed setters and getters wrap that file key by key, and each write is
 * committed synchronously. A map place is stored as Gson JSON under one fixed key. getUUID builds
 * on the string accessors to keep one random id per user role.
 */
package com.cyrelor.utils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrelor.utils.entities.MapPlace;
import com.cyrelor.utils.entities.UserRole;
import com.google.gson.Gson;

import java.util.UUID;

/**
 * The app's saved settings, in one SharedPreferences file.
 */
public class Prefs {

	private static final String PREFS_NAME = "swag_prefs";
	private static final String LOCATION = "location";

	/**
	 * Every accessor goes through the application context, so the same file is used whichever
	 * screen's context is passed in.
	 */
	private static SharedPreferences get(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void setStringProperty(Context context, String key, String value) {
		get(context).edit().putString(key, value).commit();
	}

	public static String getStringProperty(Context context, String key) {
		// A key that was never written reads as null, and getUUID relies on that to spot a first
		// call.
		return get(context).getString(key, null);
	}

	public static void setIntegerProperty(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}

	public static int getIntProperty(Context context, String key) {
		// A missing key reads as 0, so a stored 0 and an absent key look the same;
		// containsProperty tells them apart.
		return get(context).getInt(key, 0);
	}

	public static void setLongProperty(Context context, String key, long value) {
		get(context).edit().putLong(key, value).commit();
	}

	public static long getLongProperty(Context context, String key, long defaultValue) {
		return get(context).getLong(key, defaultValue);
	}

	public static void setBooleanProperty(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanProperty(Context context, String key) {
		// A missing key reads as false, with the same ambiguity as the integer getter.
		return get(context).getBoolean(key, false);
	}

	public static boolean containsProperty(Context context, String key) {
		return get(context).contains(key);
	}

	/**
	 * Removes only the one key given, not the whole file.
	 */
	public static void clearPreferences(Context context, String key) {
		get(context).edit().remove(key).commit();
	}

	public static void writeLocation(Context context, MapPlace place) {
		get(context).edit().putString(LOCATION, new Gson().toJson(place)).commit();
	}

	public static MapPlace readLocation(Context context) {
		String json = get(context).getString(LOCATION, null);
		// Returns null when no place was ever written; otherwise Gson rebuilds the MapPlace from
		// the stored JSON.
		return json == null ? null : new Gson().fromJson(json, MapPlace.class);
	}

	/**
	 * This device's id for the role, made once and kept.
	 */
	public static String getUUID(Context context, UserRole role) {
		// The key is "uuid_" plus the enum constant's name, so each role keeps a separate id.
		String key = "uuid_" + role.name();
		String uuid = getStringProperty(context, key);
		// The first call for a role makes a random UUID and saves it; later calls return the saved
		// value unchanged.
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			setStringProperty(context, key, uuid);
		}
		return uuid;
	}
}
