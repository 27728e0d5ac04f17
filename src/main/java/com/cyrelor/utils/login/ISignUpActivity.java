package com.cyrelor.utils.login;

import com.cyrelor.utils.entities.AuthMethod;
import com.cyrelor.utils.entities.UserProfile;

/**
 * The activity that hosts the sign-up steps: each step hands its data on through it.
 */
public interface ISignUpActivity extends ISignUpEvents {
	void onSignUpWithSWAGEmailButtonClicked();

	void onSignUpWithSocialNetworkButtonClicked(AuthMethod method);

	void onEmailSignUpNextClicked(String userJson);

	void onCreateAccountClicked(UserProfile user);

	void onCreateAccountWithSocialNetworkButtonClicked(AuthMethod method, String token, UserProfile user);
}
