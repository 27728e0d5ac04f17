package com.cyrelor.utils.login;

/**
 * What a social network's token is for: logging in, or reading the profile to sign up.
 */
public enum LoginSignUpMode {
	Login, SignUp
}
