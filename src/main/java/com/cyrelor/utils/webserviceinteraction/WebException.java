package com.cyrelor.utils.webserviceinteraction;

/**
 * A failed server call. The message reads "<code>#<text>"; type tells a lost connection or session
 * ("Bad connection") from an error the server reported ("Server error message").
 */
public class WebException extends Exception {
	public static final String BAD_CONNECTION = "Bad connection";
	public static final String SERVER_ERROR = "Server error message";

	public String type;

	public WebException(String message, String type) {
		super(message);
		this.type = type;
	}
}
