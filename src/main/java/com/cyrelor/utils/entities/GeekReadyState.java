package com.cyrelor.utils.entities;

/**
 * The geek's ready state as the server reports it (GetGeekStatusResponse.IsReadyState).
 */
public enum GeekReadyState {
	NotReady(0), Ready(1), NotApproved(2);

	private final int value;

	GeekReadyState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static GeekReadyState fromInt(int value) {
		for (GeekReadyState state : values()) {
			if (state.value == value) {
				return state;
			}
		}
		return NotReady;
	}
}
