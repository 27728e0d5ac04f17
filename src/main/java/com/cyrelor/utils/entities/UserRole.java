/*
 * Customer or geek. toInt gives 2 for Geek and 1 otherwise, null included.
 */
package com.cyrelor.utils.entities;

public enum UserRole {
	Customer, Geek;

	public static int toInt(UserRole role) {
		return role == Geek ? 2 : 1;
	}
}
