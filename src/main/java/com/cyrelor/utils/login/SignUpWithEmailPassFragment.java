/*
 * Checks the password and its confirmation, puts the password into the profile that earlier steps
 * passed as JSON under "User", and hands the profile to the activity's onCreateAccountClicked. The
 * form is locked while the account is created, and the activity unlocks it through setEnable.
 */
package com.cyrelor.utils.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyrelor.utils.R;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.entities.UserProfile;
import com.google.gson.Gson;

/**
 * The last step of the email sign-up: the password, twice; then the account is created with the
 * profile passed in under "User".
 */
public class SignUpWithEmailPassFragment extends SignUpFragmentBase {

	private EditText password;
	private EditText confirm;
	private Button next;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_signup_pass, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		password = (EditText) view.findViewById(R.id.password_edit);
		confirm = (EditText) view.findViewById(R.id.confirm_password_edit);
		next = (Button) view.findViewById(R.id.next_btn);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validatePassword()) {
					// The profile is parsed again on each click, so the arguments never hold a
					// password from an earlier try.
					UserProfile user = new Gson().fromJson(getArguments().getString("User"), UserProfile.class);
					user.Password = password.getText().toString();
					Utils.hideKeyboard(getActivity(), v);
					// Without a connection the activity only tells the user, so the form stays open.
					if (((SWAGUtilsApp) getActivity().getApplication()).checkInternetConnection()) {
						setEnable(false);
					}
					iSignUpActivity.onCreateAccountClicked(user);
				}
			}
		});
	}

	@Override
	public void setEnable(boolean enable) {
		next.setEnabled(enable);
		progressBar.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
	}

	private boolean validatePassword() {
		String text = password.getText().toString();
		password.setError(text.isEmpty() ? getString(R.string.error_password_required)
				: !Utils.isPasswordValid(text) ? getString(R.string.error_pass) : null);
		// The match is checked only once the password itself passes, so at most one of the two
		// fields has an error; e.g. a valid "Secret12" against "Secret13" marks only the
		// confirmation.
		confirm.setError(password.getError() == null && !text.equals(confirm.getText().toString())
				? getString(R.string.error_pass_dont_match) : null);
		// The password's error wins, so focus goes to the first field that needs fixing.
		EditText invalid = password.getError() != null ? password : confirm.getError() != null ? confirm : null;
		if (invalid != null) {
			invalid.requestFocus();
			Utils.invokeMethodForPopupError(invalid);
		}
		return invalid == null;
	}
}
