/*
 * Adds a String or long to a fragment's argument Bundle, creating and attaching a Bundle when the
 * fragment has none, so repeated calls add keys and a repeated key is overwritten.
 */
package com.cyrelor.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Puts one value into a fragment's arguments, keeping those already there.
 */
public class FragmentArgs {

	public static void setFragmentArguments(Fragment fragment, String key, String value) {
		arguments(fragment).putString(key, value);
	}

	public static void setFragmentArguments(Fragment fragment, String key, long value) {
		arguments(fragment).putLong(key, value);
	}

	private static Bundle arguments(Fragment fragment) {
		Bundle args = fragment.getArguments();
		// Only a missing Bundle is replaced; existing entries are kept.
		if (args == null) {
			args = new Bundle();
			fragment.setArguments(args);
		}
		return args;
	}
}
