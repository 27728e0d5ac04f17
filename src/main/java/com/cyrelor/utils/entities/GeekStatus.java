/*
 * Maps the geek's availability to the ints the server uses and back. getStatus turns any unknown
 * int into NonAvailable.
 */
package com.cyrelor.utils.entities;

/**
 * The availability a geek sends to the server.
 */
public enum GeekStatus {
	NonAvailable(0), AvailableOnDemand(1), AvailableForHiring(2), Available(3);

	private final int value;

	GeekStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static GeekStatus getStatus(int value) {
		for (GeekStatus status : values()) {
			if (status.value == value) {
				return status;
			}
		}
		return NonAvailable;
	}
}
