package com.cyrelor.utils.webserviceinteraction;

/**
 * The server's answer to every call: the data, or an error code with its message.
 */
public class ServerResponse<T> {
	public T Data;
	public String ErrorCode;
	public String ErrorMessage;

	public ServerResponse() {
	}

	public ServerResponse(T data) {
		Data = data;
	}

	public static class BooleanServerResponse extends ServerResponse<Boolean> {
	}
}
