/*
 * The first login screen, with buttons for email login, three social networks and sign-up. All of
 * them go to one onClick, which forwards the choice to the hosting ILoginActivity. listen and
 * socialMethod are package-private static helpers that other classes in the package can also call.
 */
package com.cyrelor.utils.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.R;
import com.cyrelor.utils.entities.AuthMethod;

/**
 * Picks how to log in: email or a social network; or goes to sign-up.
 */
public class LoginSelectMethodFragment extends FragmentBase implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login_select_method, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listen(view, this, R.id.email_btn, R.id.sign_up_btn);
	}

	@Override
	public void onClick(View v) {
		// The host must implement ILoginActivity, because the result is used here without a null
		// check.
		ILoginActivity activity = getParent(ILoginActivity.class);
		if (v.getId() == R.id.sign_up_btn) {
			activity.onSignUpButtonClicked(v);
			return;
		}
		// Sign-up has already returned, so the mode is set to Login only for the login choices,
		// before the login starts.
		activity.setActivityMode(LoginSignUpMode.Login);
		if (v.getId() == R.id.email_btn) {
			activity.onLoginWithSWAGEmailButtonClicked();
		} else {
			// Any id other than the email and sign-up buttons is taken to be a social button.
			activity.onLoginWithSocialNetworkButtonClicked(socialMethod(v.getId()));
		}
	}

	/**
	 * Sets the listener on the views and on the social network buttons.
	 */
	static void listen(View view, View.OnClickListener listener, int... ids) {
		int[] social = { R.id.facebook_btn, R.id.google_btn, R.id.linked_in_btn };
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(listener);
		}
		for (int id : social) {
			view.findViewById(id).setOnClickListener(listener);
		}
	}

	static AuthMethod socialMethod(int viewId) {
		// Any id other than the Facebook and Google buttons maps to LinkedIn, so a new social
		// button needs its own case here.
		return viewId == R.id.facebook_btn ? AuthMethod.Facebook
				: viewId == R.id.google_btn ? AuthMethod.GooglePlus : AuthMethod.LinkedIn;
	}
}
