/*
 * Collects an email and password, checks them locally and passes them to the hosting
 * ILoginActivity, which runs the login; a second button sends only the email for a password
 * reminder. While a login runs, the form is locked and the progress bar is visible. onTryLogin
 * unlocks the form after a failure. Each check sets or clears its field's error, and popupError
 * reads that error back to decide the result.
 */
package com.cyrelor.utils.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.R;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;

/**
 * Logs in with email and password, or asks for a password reminder. The form checks its own
 * fields; the activity runs the login and calls onTryLogin when it failed.
 */
public class LoginWithSWAGEmailFragment extends FragmentBase {

	private EditText email;
	private EditText password;
	private View go;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_login_with_email, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		email = (EditText) view.findViewById(R.id.email_edit);
		password = (EditText) view.findViewById(R.id.password_edit);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		go = view.findViewById(R.id.go_btn);
		go.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears any "login failed" error left by onTryLogin, so it does not linger when
				// the email check fails first and validatePassword never runs.
				password.setError(null);
				// The && short-circuits: with a bad email the password is not checked, so only the
				// email's error pops up.
				if (validateEmail() && validatePassword()) {
					Utils.hideKeyboard(getActivity(), v);
					// Without a connection the activity only tells the user, so the form stays open.
					if (((SWAGUtilsApp) getActivity().getApplication()).checkInternetConnection()) {
						setEnable(false);
					}
					getParent(ILoginActivity.class).onGoButtonClicked(email.getText().toString().trim(),
							password.getText().toString());
				}
			}
		});
		view.findViewById(R.id.forgot_pass_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateEmail()) {
					getParent(ILoginActivity.class).onForgotPassButtonClicked(email.getText().toString().trim());
				}
			}
		});
	}

	/**
	 * The login failed. Unless the activity shows the reason itself, the password field tells it.
	 */
	public void onTryLogin(boolean reasonShown) {
		// Undoes the setEnable(false) done by the Go click, so the user can try again.
		setEnable(true);
		if (!reasonShown) {
			password.setError(getString(R.string.error_login_failed));
			Utils.invokeMethodForPopupError(password);
		}
	}

	private void setEnable(boolean enable) {
		go.setEnabled(enable);
		email.setEnabled(enable);
		password.setEnabled(enable);
		progressBar.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
	}

	private boolean validateEmail() {
		String text = email.getText().toString().trim();
		// Empty text gets the "required" message, non-empty but malformed text gets the format
		// message, and a valid address gets null, which popupError reads as success.
		email.setError(text.isEmpty() ? getString(R.string.error_email_required)
				: !Utils.isEmailValid(text) ? getString(R.string.error_email) : null);
		return popupError(email);
	}

	private boolean validatePassword() {
		password.setError(password.getText().length() == 0 ? getString(R.string.error_password_required) : null);
		return popupError(password);
	}

	/**
	 * True when the field carries no error; otherwise the field takes focus so its error popup
	 * shows beside it.
	 */
	private static boolean popupError(EditText field) {
		if (field.getError() == null) {
			return true;
		}
		field.requestFocus();
		Utils.invokeMethodForPopupError(field);
		return false;
	}
}
