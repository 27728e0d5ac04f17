package com.cyrelor.utils.login;

import android.view.View;

import com.cyrelor.utils.entities.AuthMethod;

/**
 * The activity that hosts the login screens: the pickers and the email login call it.
 */
public interface ILoginActivity extends ILoginEvents {
	void onLoginWithSWAGEmailButtonClicked();

	void onLoginWithSocialNetworkButtonClicked(AuthMethod method);

	void onSignUpButtonClicked(View view);

	void onLoginButtonClicked(View view);

	void onGoButtonClicked(String email, String password);

	void onForgotPassButtonClicked(String email);

	void setActivityMode(LoginSignUpMode mode);

	AuthMethod getAuthMethod();
}
