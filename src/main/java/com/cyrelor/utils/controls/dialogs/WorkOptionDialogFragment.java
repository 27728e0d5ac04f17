/*
 * Lists the texts that WorkOptions gives for values 1, 2 and 3 and passes the picked value to
 * setSelectedWorkOption, which is empty here for subclasses to override.
 */
package com.cyrelor.utils.controls.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.cyrelor.utils.R;
import com.cyrelor.utils.entities.WorkOptions;

/**
 * Offers the work options 1 to 3 (1 is remote work, which needs an address); the picked value
 * goes to setSelectedWorkOption.
 */
public class WorkOptionDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] options = { WorkOptions.toString(1), WorkOptions.toString(2), WorkOptions.toString(3) };
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.work_option)
				.setItems(options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Rows count from 0, so which + 1 turns a row back into its option value:
						// the second row gives 2.
						setSelectedWorkOption(which + 1);
					}
				}).create();
	}

	protected void setSelectedWorkOption(int workOption) {
	}
}
