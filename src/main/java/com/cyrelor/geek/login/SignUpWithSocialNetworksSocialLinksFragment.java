/*
 * Final social-links step of social sign-up, reusing the email flow's screen. It relabels the
 * button to create the account and also reads the token and auth method from the bundle. It sends
 * the collected user with these to the activity's social-network create call instead of the email
 * path.
 */
package com.cyrelor.geek.login;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.cyrelor.geek.R;
import com.cyrelor.utils.entities.AuthMethod;

public class SignUpWithSocialNetworksSocialLinksFragment extends SignUpWithEmailSocialLinksFragment
{
	public static final String TAG = SignUpWithSocialNetworksSocialLinksFragment.class.getSimpleName();
	
	private ProgressBar progressBar;
	private String token;
	private AuthMethod authMethod;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		next.setText(R.string.create_account);
		progressBar = (ProgressBar)view.findViewById(com.cyrelor.utils.R.id.progress);
	}
	
	@Override
	protected void initDataFromBundle(Bundle bundle)
	{
		super.initDataFromBundle(bundle);
		if (bundle.containsKey("Token"))
		{
			token = bundle.getString("Token");
		}
		if (bundle.containsKey("AuthMethod"))
		{
			// The method is stored as a long and narrowed to int before parseFromInt.
			authMethod = AuthMethod.parseFromInt((int) bundle.getLong("AuthMethod"));
		}
	}

	@Override
	protected void sendUserData()
	{
		iSignUpActivity.onCreateAccountWithSocialNetworkButtonClicked(authMethod, token, user);
	}
	
	/**
	 * Extends the base toggle with the spinner, which is bound in onViewCreated, so this must run
	 * only after the view exists.
	 */
	public void setEnable(boolean enable)
    {
    	super.setEnable(enable);
		if (enable)
    		progressBar.setVisibility(View.INVISIBLE);
    	else
    		progressBar.setVisibility(View.VISIBLE);
    }
}
