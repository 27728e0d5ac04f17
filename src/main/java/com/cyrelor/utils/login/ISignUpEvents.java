package com.cyrelor.utils.login;

/**
 * Results of creating an account.
 */
public interface ISignUpEvents {
	void onSignUpToSWAGServiceSucceded();

	void onSignUpToSWAGServiceNotSucceded(String exceptionMessage);
}
