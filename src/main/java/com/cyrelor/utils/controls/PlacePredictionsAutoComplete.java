/*
 * An address field with a drop-down of place suggestions. As the user types, the adapter's filter
 * runs findPlaces off the UI thread. findPlaces asks the Geocoder for up to five addresses,
 * optionally moves those in the device's country first, turns each into one line and drops
 * repeats; publishResults then swaps that list into the adapter. A shared ClearButton manages the
 * X at the field's end. The listener, set after construction, hears each edit, a picked suggestion
 * and the keyboard action, each with the field's current text.
 */
package com.cyrelor.utils.controls;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.places.PlacesAutoCompleteAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * An address field that suggests places (found with the platform's Geocoder) while the user
 * types. Its listener hears every edit, a picked suggestion (after the field shows it) and a search
 * asked for with the keyboard's action key.
 */
public class PlacePredictionsAutoComplete extends AutoCompleteTextView {

	public interface IPlaceSuggestionsListener {
		void displaySelectedLocation(String reference);

		void searchForLocation(String text);

		void onLocationTextChange(CharSequence s);
	}

	/**
	 * The most addresses asked of the Geocoder; skipped and repeated lines can leave fewer
	 * suggestions.
	 */
	private static final int MAX_SUGGESTIONS = 5;

	private final ClearableEditText.ClearButton clearButton;
	private IPlaceSuggestionsListener listener;
	private PlacesAutoCompleteAdapter.AreaType areaType;
	private PlacesAutoCompleteAdapter.ContentType contentType;

	public PlacePredictionsAutoComplete(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The ClearButton adds its own text watcher and touch listener to this field, alongside
		// the watcher below.
		clearButton = new ClearableEditText.ClearButton(this);
		setAdapter(new SuggestionsAdapter(context));
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The listener is set after construction, so each callback checks it for null.
				if (listener != null) {
					listener.onLocationTextChange(s);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// The chosen suggestion is already in the field here, so the listener gets
					// that line of text.
					listener.displaySelectedLocation(getText().toString());
				}
			}
		});
		setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (listener != null) {
					listener.searchForLocation(getText().toString());
				}
				// Returning false lets the default handling of the action run as well.
				return false;
			}
		});
	}

	public void setIPlaceSuggestionsListener(IPlaceSuggestionsListener listener) {
		this.listener = listener;
	}

	public void setImageX(int drawableId) {
		clearButton.setImage(drawableId);
	}

	public void hideImageX(boolean hide) {
		clearButton.hide(hide);
	}

	/**
	 * WORLDWIDE keeps the geocoder's order; otherwise places in the device's country come first.
	 */
	public void setAreaType(PlacesAutoCompleteAdapter.AreaType areaType) {
		this.areaType = areaType;
	}

	/**
	 * JUST_CITY suggests cities only ("City, Country").
	 */
	public void setContentType(PlacesAutoCompleteAdapter.ContentType contentType) {
		this.contentType = contentType;
	}

	/**
	 * The suggestions for the text; runs off the UI thread.
	 */
	private List<String> findPlaces(String text) {
		List<String> places = new ArrayList<String>();
		try {
			// A blocking lookup. Any exception is caught below, and whatever was collected by then
			// is returned, often an empty list.
			List<Address> found = new Geocoder(getContext()).getFromLocationName(text, MAX_SUGGESTIONS);
			// Any value other than WORLDWIDE sorts, including a null area type.
			if (areaType != PlacesAutoCompleteAdapter.AreaType.WORLDWIDE) {
				final String country = Locale.getDefault().getCountry();
				Collections.sort(found, new Comparator<Address>() {
					@Override
					public int compare(Address a, Address b) {
						// false orders before true, so addresses whose country code equals the
						// device's come first. Collections.sort is stable, so each group keeps the
						// Geocoder's order. With device country DE, results [FR, DE, US, DE]
						// become [DE, DE, FR, US].
						return Boolean.compare(!country.equals(a.getCountryCode()), !country.equals(b.getCountryCode()));
					}
				});
			}
			for (Address address : found) {
				// With JUST_CITY, an address without a locality gives null and is skipped;
				// otherwise all its lines are joined.
				String place = contentType == PlacesAutoCompleteAdapter.ContentType.JUST_CITY
						? (address.getLocality() == null ? null : address.getLocality() + ", " + address.getCountryName())
						: addressText(address);
				// Empty and repeated lines are dropped, so two addresses that both give "Paris,
				// France" show once.
				if (place != null && !place.isEmpty() && !places.contains(place)) {
					places.add(place);
				}
			}
		} catch (Exception e) {
			SWAGLogger.Error(e);
		}
		return places;
	}

	/**
	 * The address's lines joined with ", ".
	 */
	public static String addressText(Address address) {
		StringBuilder text = new StringBuilder();
		// getMaxAddressLineIndex is -1 when there are no lines, giving an empty string that
		// findPlaces drops.
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			text.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
		}
		return text.toString();
	}

	/**
	 * It keeps its own list instead of the ArrayAdapter's, so getCount and getItem see only the
	 * latest filter result.
	 */
	private class SuggestionsAdapter extends ArrayAdapter<String> {
		private List<String> suggestions = new ArrayList<String>();

		SuggestionsAdapter(Context context) {
			super(context, android.R.layout.simple_dropdown_item_1line);
		}

		@Override
		public int getCount() {
			return suggestions.size();
		}

		@Override
		public String getItem(int position) {
			return suggestions.get(position);
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					// A null constraint gives results without values, which publishResults turns
					// into an empty list.
					if (constraint != null) {
						List<String> places = findPlaces(constraint.toString());
						results.values = places;
						results.count = places.size();
					}
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// This runs on the UI thread, so the swap and the notify happen together with
					// no reader in between.
					suggestions = results.values == null ? new ArrayList<String>() : (List<String>) results.values;
					notifyDataSetChanged();
				}
			};
		}
	}
}
