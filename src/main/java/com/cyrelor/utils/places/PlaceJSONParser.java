/*
 * Pulls the country name out of the first result of geocoding JSON into a map under the key
 * "Country".
 */
package com.cyrelor.utils.places;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reads geocoding JSON such as PlaceJSONLoader gives.
 */
public class PlaceJSONParser {

	/**
	 * The first result's "Country", or null when there is no result.
	 */
	public static HashMap<String, String> parseFirstPlacesResult(JSONObject json) throws JSONException {
		JSONArray results = json.optJSONArray("results");
		// A missing or empty results array gives null, so callers can tell "no result" apart from
		// "no country", which gives an empty map.
		if (results == null || results.length() == 0) {
			return null;
		}
		JSONObject first = results.getJSONObject(0);
		HashMap<String, String> place = new HashMap<String, String>();
		JSONArray components = first.optJSONArray("address_components");
		// A result without address_components leaves the map empty.
		for (int i = 0; components != null && i < components.length(); i++) {
			JSONObject component = components.getJSONObject(i);
			// A component without "types" makes getJSONArray throw JSONException to the caller.
			JSONArray types = component.getJSONArray("types");
			for (int t = 0; t < types.length(); t++) {
				// If several components have the type country, the last one read wins.
				if ("country".equals(types.getString(t))) {
					place.put("Country", component.getString("long_name"));
				}
			}
		}
		return place;
	}
}
