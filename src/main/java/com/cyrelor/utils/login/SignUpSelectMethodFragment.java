/*
 * Shows the sign-up choices and routes each button to the hosting activity. The login button hands
 * over to login. Any other button first switches the activity to sign-up mode, then starts the
 * email sign-up or the social sign-up for the network that LoginSelectMethodFragment.socialMethod
 * maps from the button id.
 */
package com.cyrelor.utils.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.R;

/**
 * The first screen: picks how to sign up, email or a social network; or goes to login.
 */
public class SignUpSelectMethodFragment extends FragmentBase implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_signup_select_method, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		LoginSelectMethodFragment.listen(view, this, R.id.email_btn, R.id.login_btn);
	}

	@Override
	public void onClick(View v) {
		ILoginActivity activity = getParent(ILoginActivity.class);
		ISignUpActivity signUp = getParent(ISignUpActivity.class);
		if (v.getId() == R.id.login_btn) {
			activity.onLoginButtonClicked(v);
			return;
		}
		// The mode is set before the sign-up call, so the social token obtained next is used to
		// read the profile rather than to log in.
		activity.setActivityMode(LoginSignUpMode.SignUp);
		if (v.getId() == R.id.email_btn) {
			signUp.onSignUpWithSWAGEmailButtonClicked();
		} else {
			signUp.onSignUpWithSocialNetworkButtonClicked(LoginSelectMethodFragment.socialMethod(v.getId()));
		}
	}
}
