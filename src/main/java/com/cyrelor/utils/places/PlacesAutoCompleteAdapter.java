package com.cyrelor.utils.places;

/**
 * Place predictions for an auto-complete field: which area they come from and what kind of place
 * they are.
 */
public class PlacesAutoCompleteAdapter {

	/**
	 * WORLDWIDE: no bias to the user's country.
	 */
	public enum AreaType {
		WORLDWIDE
	}

	/**
	 * JUST_CITY: only cities.
	 */
	public enum ContentType {
		JUST_CITY
	}
}
