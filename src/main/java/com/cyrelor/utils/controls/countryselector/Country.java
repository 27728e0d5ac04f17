package com.cyrelor.utils.controls.countryselector;

import android.content.Context;

import com.cyrelor.utils.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A country and its phone calling code. A stored phone number reads "+<code> <number>".
 */
public class Country {

	public String twoLetterName;
	/**
	 * The calling code's digits, without "+".
	 */
	public String code;

	public Country(String twoLetterName, String code) {
		this.twoLetterName = twoLetterName;
		this.code = code;
	}

	public String getName() {
		return new Locale("", twoLetterName).getDisplayCountry();
	}

	public static List<Country> getCountries(Context context) {
		List<Country> countries = new ArrayList<Country>();
		for (String item : context.getResources().getStringArray(R.array.countries)) {
			String[] parts = item.split(" ");
			countries.add(new Country(parts[0], parts[1]));
		}
		return countries;
	}

	/**
	 * The first country with this calling code, or null.
	 */
	public static Country geCountryByCode(List<Country> countries, String code) {
		for (Country country : countries) {
			if (country.code.equals(code)) {
				return country;
			}
		}
		return null;
	}

	public static String formatPhoneNumber(String code, String number) {
		return code == null || code.isEmpty() ? number : "+" + code + " " + number;
	}

	/**
	 * The number as Utils.isPhoneValid checks it: "+", code and number without a space.
	 */
	public static String formatTestPhoneNumber(String code, String number) {
		return "+" + code + number;
	}

	/**
	 * The calling code of a stored phone, or "" when it has none.
	 */
	public static String getCountryCode(String phone) {
		int space = phone == null ? -1 : phone.indexOf(' ');
		return phone != null && phone.startsWith("+") && space > 0 ? phone.substring(1, space) : "";
	}

	/**
	 * The number of a stored phone, without its calling code.
	 */
	public static String getPhoneNumber(String phone) {
		return getCountryCode(phone).isEmpty() ? phone : phone.substring(phone.indexOf(' ') + 1);
	}
}
