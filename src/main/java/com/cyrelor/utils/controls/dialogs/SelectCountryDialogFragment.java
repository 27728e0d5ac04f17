/*
 * Loads the countries from resources, sorts them by localized display name ignoring case, and
 * shows one row per country. Tapping a row passes that country's two-letter name and calling code
 * to setSelectedCountry, which is empty here and is overridden by subclasses.
 */
package com.cyrelor.utils.controls.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cyrelor.utils.R;
import com.cyrelor.utils.controls.countryselector.Country;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the countries by name with their calling codes; the pick goes to setSelectedCountry.
 */
public class SelectCountryDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final List<Country> countries = Country.getCountries(getActivity());
		// Sorting the list itself keeps row positions and list indices in step, so which picks the
		// same country that the row showed.
		Collections.sort(countries, new Comparator<Country>() {
			@Override
			public int compare(Country first, Country second) {
				return first.getName().compareToIgnoreCase(second.getName());
			}
		});
		String[] names = new String[countries.size()];
		for (int i = 0; i < names.length; i++) {
			// Each row is the display name plus the code in brackets: a country named Germany with
			// code "49" reads "Germany (+49)".
			names[i] = countries.get(i).getName() + " (+" + countries.get(i).code + ")";
		}
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.select_country)
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setSelectedCountry(countries.get(which).twoLetterName, countries.get(which).code);
					}
				}).create();
	}

	/**
	 * The picked country's two-letter name and calling code digits.
	 */
	protected void setSelectedCountry(String twoLetterName, String codeToString) {
	}
}
