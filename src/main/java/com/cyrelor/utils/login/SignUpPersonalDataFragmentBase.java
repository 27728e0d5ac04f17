package com.cyrelor.utils.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.cyrelor.utils.R;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.controls.ClearableEditText;
import com.cyrelor.utils.controls.ScrollViewWithDisableOption;
import com.cyrelor.utils.controls.countryselector.Country;
import com.cyrelor.utils.controls.dialogs.PhoneTypeDialogFragment;
import com.cyrelor.utils.controls.dialogs.SelectCountryDialogFragment;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.UserModule;
import com.cyrelor.utils.webserviceinteraction.WebException;

/**
 * Base of the personal-data sign-up step: names, email, phone (type, country code, number),
 * referral code and the mail-list choice, with their checks. Next (nextClickListener of the
 * subclass) ends in checkEmail, which asks the server whether the email can sign up and then
 * calls nextStep.
 */
public abstract class SignUpPersonalDataFragmentBase extends SignUpFragmentBase implements View.OnFocusChangeListener {

	protected EditText first;
	protected EditText last;
	protected ClearableEditText email;
	protected EditText phoneType;
	protected EditText phoneCountryCode;
	protected EditText phone;
	protected EditText invitationCode;
	protected CompoundButton mailList;
	protected Button next;
	protected View.OnClickListener nextClickListener;
	/** The trimmed names, set by their checks. */
	protected String firstString;
	protected String lastString;
	/** The digits of the chosen country code. */
	protected String countryCodeString = "";

	public abstract ScrollViewWithDisableOption getMainScrollView();

	public abstract int getUserRole();

	public abstract SWAGUtilsApp getSWAGApp();

	public abstract String getTAG();

	/**
	 * Checks the whole form and hands its data on.
	 */
	public abstract void nextStep();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		first = (EditText) view.findViewById(R.id.first_name_edit);
		last = (EditText) view.findViewById(R.id.last_name_edit);
		email = (ClearableEditText) view.findViewById(R.id.email_edit);
		phoneType = (EditText) view.findViewById(R.id.phone_type_edit);
		phoneCountryCode = (EditText) view.findViewById(R.id.phone_country_code_edit);
		phone = (EditText) view.findViewById(R.id.phone_edit);
		invitationCode = (EditText) view.findViewById(R.id.et_referral_code);
		mailList = (CompoundButton) view.findViewById(R.id.mail_list_cb);

		// Phone type and country code are picked from their dialogs, not typed.
		phoneType.setFocusable(false);
		phoneType.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPhoneTypeDialog();
			}
		});
		phoneCountryCode.setFocusable(false);
		phoneCountryCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectCountryDialog();
			}
		});
		// The referral code saved when the app was opened from an invitation.
		String referral = Prefs.getStringProperty(getActivity(), "pref_ref");
		if (referral != null && invitationCode.length() == 0) {
			invitationCode.setText(referral);
		}
		for (View field : new View[] { first, last, email, phoneType, phoneCountryCode, phone, invitationCode }) {
			field.setOnFocusChangeListener(this);
		}
	}

	/**
	 * Locks Next, shows the progress and stops the scrolling while the form is checked or sent.
	 */
	@Override
	public void setEnable(boolean enable) {
		next.setEnabled(enable);
		progressBar.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);
		if (getMainScrollView() != null) {
			getMainScrollView().setScrollingEnabled(enable);
		}
	}

	/**
	 * Runs every check of the base fields, so that each invalid one shows its error.
	 */
	public boolean validateFields() {
		boolean valid = true;
		EditText[] fields = { first, last, email, phoneType, phoneCountryCode, phone };
		boolean[] checks = { validateFirstName(), validateLastName(), validateEmail(), validatePhoneType(),
				validateCountryCode(), validatePhone() };
		for (int i = 0; i < fields.length; i++) {
			if (!checks[i]) {
				valid = false;
				Utils.invokeMethodForPopupError(fields[i]);
			}
		}
		return valid;
	}

	public boolean validateFirstName() {
		firstString = first.getText().toString().trim();
		return check(first, firstString.isEmpty() ? R.string.error_first_name_required
				: !Utils.isUserNameValid(firstString) ? R.string.error_invalid_name : 0);
	}

	public boolean validateLastName() {
		lastString = last.getText().toString().trim();
		return check(last, lastString.isEmpty() ? R.string.error_last_name_required
				: !Utils.isUserNameValid(lastString) ? R.string.error_invalid_name : 0);
	}

	public boolean validateEmail() {
		String text = email.getText().toString().trim();
		return check(email, text.isEmpty() ? R.string.error_email_required
				: !Utils.isEmailValid(text) ? R.string.error_email : 0);
	}

	public boolean validatePhoneType() {
		return check(phoneType, phoneType.length() == 0 ? R.string.error_phone_type_required : 0);
	}

	public boolean validateCountryCode() {
		return check(phoneCountryCode, countryCodeString.isEmpty() ? R.string.error_phone_country_code_required : 0);
	}

	public boolean validatePhone() {
		String number = phone.getText().toString();
		return check(phone, number.isEmpty() ? R.string.error_phone_required
				: !Utils.isPhoneValid(Country.formatTestPhoneNumber(countryCodeString, number)) ? R.string.error_phone : 0);
	}

	/**
	 * Sets the field's error (none for 0); true when there is none.
	 */
	private boolean check(EditText field, int errorId) {
		field.setError(errorId == 0 ? null : getString(errorId));
		return errorId == 0;
	}

	/**
	 * Asks the server whether the email can sign up for this role; then nextStep. A refused
	 * email gets the server's reason. An email the form refuses goes to nextStep, which shows it.
	 */
	public void checkEmail() {
		if (!validateEmail()) {
			nextStep();
			return;
		}
		if (!getSWAGApp().checkInternetConnection(getActivity())) {
			setEnable(true);
			return;
		}
		final String address = email.getText().toString().trim();
		new AsyncTask<Void, Void, ServerResponse.BooleanServerResponse>() {
			String exception;
			String type;

			@Override
			protected ServerResponse.BooleanServerResponse doInBackground(Void... params) {
				try {
					return UserModule.emailValid(address, getUserRole());
				} catch (Exception e) {
					exception = String.valueOf(e.getMessage());
					type = e instanceof WebException ? ((WebException) e).type : null;
					return null;
				}
			}

			@Override
			protected void onPostExecute(ServerResponse.BooleanServerResponse response) {
				if (!isAdded()) {
					return;
				}
				if (response != null && response.Data) {
					nextStep();
					return;
				}
				setEnable(true);
				if (response == null) {
					Utils.showWarningDialog(getActivity(), exception.substring(exception.indexOf('#') + 1), type, null);
				} else {
					email.setError(response.ErrorMessage);
					Utils.invokeMethodForPopupError(email);
				}
			}
		}.execute();
	}

	public void showSelectCountryDialog() {
		DialogFragment dialog = new SelectCountryDialogFragment() {
			@Override
			protected void setSelectedCountry(String twoLetterName, String codeToString) {
				countryCodeString = codeToString;
				phoneCountryCode.setError(null);
				phoneCountryCode.setText(twoLetterName + " (+" + codeToString + ")");
			}
		};
		dialog.show(getChildFragmentManager(), SelectCountryDialogFragment.class.getSimpleName());
	}

	private void showPhoneTypeDialog() {
		DialogFragment dialog = new PhoneTypeDialogFragment() {
			@Override
			protected void setSelectedPhoneType(String phoneTypeString) {
				phoneType.setError(null);
				phoneType.setText(phoneTypeString);
			}
		};
		dialog.show(getChildFragmentManager(), PhoneTypeDialogFragment.class.getSimpleName());
	}
}
