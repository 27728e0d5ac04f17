package com.cyrelor.utils;

/**
 * A screen shown in the main activity's drawer content.
 */
public interface IDrawerFragment {
	/**
	 * @return true when the screen consumed the Back key.
	 */
	boolean onBackPressed();

	void onDrawerButtonPressed();
}
