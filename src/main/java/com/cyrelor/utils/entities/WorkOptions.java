package com.cyrelor.utils.entities;

/**
 * Where the geek works. Remote works from the geek's own address, so it needs one; None is no
 * choice yet.
 */
public enum WorkOptions {
	None(0, ""), Remote(1, "Remote, from my place"), OnSite(2, "On site, at the client's"), Both(3,
			"Remote and on site");

	private final int value;
	private final String text;

	WorkOptions(int value, String text) {
		this.value = value;
		this.text = text;
	}

	public int getValue() {
		return value;
	}

	/**
	 * The text shown for the option value.
	 */
	public static String toString(int value) {
		for (WorkOptions option : values()) {
			if (option.value == value) {
				return option.text;
			}
		}
		return None.text;
	}

	/**
	 * The option shown as text; None for any other text.
	 */
	public static WorkOptions fromString(String text) {
		for (WorkOptions option : values()) {
			if (option.text.equals(text)) {
				return option;
			}
		}
		return None;
	}

	public static boolean isRemoteWork(int value) {
		return value == Remote.value;
	}
}
