/*
 * Outcome of a login to the service; a failure carries the error's message.
 */
package com.cyrelor.utils.login;

public interface ILoginEvents {
	void onLoginToSWAGServiceNotSucceded(String exceptionMessage);

	void onLoginToSWAGServiceSucceded();
}
