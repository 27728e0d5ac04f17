/*
 * Numbers a request's stages as the server does, from Requested through Finished or Failed.
 * fromInt returns Undefined for any number it does not know.
 */
package com.cyrelor.utils.entities;

/**
 * Where a request stands, as the server numbers it.
 */
public enum RequestStatus {
	Undefined(0), Requested(1), Accepted(2), Started(3), Paused(4), Resumed(5), Finished(6), Failed(7);

	private final int value;

	RequestStatus(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static RequestStatus fromInt(int value) {
		for (RequestStatus status : values()) {
			if (status.value == value) {
				return status;
			}
		}
		return Undefined;
	}
}
