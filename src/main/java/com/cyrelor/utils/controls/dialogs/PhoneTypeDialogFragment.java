/*
 * Shows a two-row list of the localized mobile and office strings and passes the tapped string
 * itself, not its index, to setSelectedPhoneType. That method does nothing here, so a subclass
 * overrides it to use the pick.
 */
package com.cyrelor.utils.controls.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cyrelor.utils.R;

/**
 * Offers the phone types; the picked one's text (R.string.mobile or office) goes to
 * setSelectedPhoneType.
 */
public class PhoneTypeDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final String[] types = { getString(R.string.mobile), getString(R.string.office) };
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.phone_type)
				.setItems(types, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is 0 for the mobile row and 1 for the office row.
						setSelectedPhoneType(types[which]);
					}
				}).create();
	}

	protected void setSelectedPhoneType(String phoneTypeString) {
	}
}
