package com.cyrelor.utils.entities;

/**
 * How the user signs in. toString() is the constant's name, which valueOf reads back.
 */
public enum AuthMethod {
	None, SWAG, Facebook, GooglePlus, LinkedIn;

	/**
	 * The method at the ordinal; None for an unknown one.
	 */
	public static AuthMethod parseFromInt(int ordinal) {
		return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : None;
	}
}
