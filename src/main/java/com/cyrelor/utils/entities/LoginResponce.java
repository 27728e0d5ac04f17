package com.cyrelor.utils.entities;

/**
 * The server's answer to a login or a sign-up: the session token and the token for calls.
 */
public class LoginResponce {
	public String AuthenticationToken;
	public String TwilioToken;
}
