/*
 * Reverse-geocodes a position given as decimal strings and wraps each match in geocoding-style
 * JSON that PlaceJSONParser reads. A match adds only a country component, and a match with no
 * country name gets an empty component list. The call blocks on the Geocoder, so it must run off
 * the UI thread.
 */
package com.cyrelor.utils.places;

import android.location.Address;
import android.location.Geocoder;

import com.cyrelor.geek.SWAGGeekApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * Finds what lies at a position, through the platform's Geocoder, and gives it as geocoding JSON:
 * {"status", "results": [{"address_components": [{"long_name", "short_name",
 * "types"}]}]}. Runs off the UI thread.
 */
public class PlaceJSONLoader {

	public static String getPlaceAddress(String latitude, String longitude) {
		JSONObject json = new JSONObject();
		JSONArray results = new JSONArray();
		try {
			List<Address> addresses = new Geocoder(SWAGGeekApp.Instance, Locale.getDefault())
					.getFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), 1);
			if (addresses != null) {
				for (Address address : addresses) {
					JSONArray components = new JSONArray();
					if (address.getCountryName() != null) {
						components.put(new JSONObject().put("long_name", address.getCountryName())
								.put("short_name", address.getCountryCode()).put("types", new JSONArray().put("country")));
					}
					JSONObject result = new JSONObject();
					result.put("address_components", components);
					results.put(result);
				}
			}
			// A null or empty list from the Geocoder gives ZERO_RESULTS with an empty results
			// array.
			json.put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
			json.put("results", results);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, from bad numbers or from the Geocoder, returns this fixed document with
			// no results.
			return "{\"status\":\"UNKNOWN_ERROR\",\"results\":[]}";
		}
		return json.toString();
	}
}
