/*
 * Shows a plain alert whose message puts the address, saved under "email" by newInstance, into the
 * verification string. Its OK button has no listener, so tapping it only dismisses the dialog.
 */
package com.cyrelor.utils.controls.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cyrelor.utils.R;

/**
 * Tells the user that an email with the password reminder went to the address.
 */
public class VerificationEmailDialogFragment extends DialogFragment {

	public static VerificationEmailDialogFragment newInstance(String email) {
		VerificationEmailDialogFragment dialog = new VerificationEmailDialogFragment();
		Bundle args = new Bundle();
		// This key must match the one onCreateDialog reads.
		args.putString("email", email);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.verification_email_title)
				.setMessage(getString(R.string.verification_email_sent, getArguments().getString("email")))
				.setPositiveButton(android.R.string.ok, null).create();
	}
}
