package com.cyrelor.utils.entities;

/**
 * The kinds of push the server sends, as numbered in the push's "type".
 */
public enum PushType {
	OrderRequestedByUser(1), OrderCanceledByUser(2), GeekStatusActivated(3), OrderRequestTimeoutByGeek(4);

	private final int value;

	PushType(int value) {
		this.value = value;
	}

	/**
	 * @return the type numbered value, or null for an unknown number.
	 */
	public static PushType fromInteger(int value) {
		for (PushType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return null;
	}
}
