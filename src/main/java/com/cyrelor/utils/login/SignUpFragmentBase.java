package com.cyrelor.utils.login;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.R;

/**
 * Base of the sign-up steps: the activity that takes each step's data, and the step's progress
 * bar (the view with id progress).
 */
public abstract class SignUpFragmentBase extends FragmentBase {

	protected ISignUpActivity iSignUpActivity;
	protected ProgressBar progressBar;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		iSignUpActivity = getParent(ISignUpActivity.class);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
	}

	/**
	 * Locks the step while its data is checked or sent, and unlocks it for another try.
	 */
	public abstract void setEnable(boolean enable);
}
