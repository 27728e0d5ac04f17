package com.cyrelor.utils.login;

import com.cyrelor.utils.entities.AuthMethod;

/**
 * The geek's sign-up adds the social-links step after the personal data.
 */
public interface ISignUpGeekActivity extends ISignUpActivity {
	void onEmailSocialLinksSignUpNextClicked(String userJson);

	void onSocialNetworksSignUpNextClicked(AuthMethod method, String token, String userJson);
}
