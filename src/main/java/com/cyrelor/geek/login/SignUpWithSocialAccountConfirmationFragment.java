/*
 * Reads prefill data, the social sign-in method and a token from the fragment arguments, fills the
 * personal-data form inherited from the base class, and on Next builds a UserProfile that it hands
 * to the hosting activity as JSON. onCreate must run before onCreateView, because the header text
 * is chosen from authMethod. onViewCreated fills the fields only after the base's onViewCreated
 * has run. nextStep reads firstString, lastString, countryCodeString and numMatcher only after
 * validateFields has returned true.
 */
package com.cyrelor.geek.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrelor.geek.R;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.controls.countryselector.Country;
import com.cyrelor.utils.entities.AuthMethod;
import com.cyrelor.utils.entities.UserProfile;
import com.cyrelor.utils.entities.UserRole;
import com.cyrelor.utils.entities.WorkOptions;
import com.cyrelor.utils.login.ISignUpGeekActivity;

// signup with social
public class SignUpWithSocialAccountConfirmationFragment extends SignUpPersonalDataGeekFragmentBase
{
	String userFirstName;
	String userLastName;
	String userEmail;
	/**
	 * Defaults to None, so a missing "FragmentMode" argument keeps the layout's default header
	 * text and makes nextStep send nothing.
	 */
	AuthMethod authMethod = AuthMethod.None;
	String token;
	
	@Override
	public String getTAG()
	{
		return SignUpWithSocialAccountConfirmationFragment.class.getCanonicalName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (getArguments() != null)
		{
			Bundle b = getArguments();
			if (b.containsKey("FirstName"))
			{
				userFirstName = b.getString("FirstName");
			}
			if (b.containsKey("LastName"))
			{
				userLastName = b.getString("LastName");
			}
			if (b.containsKey("UserEmail"))
			{
				userEmail = b.getString("UserEmail");
			}
			if (b.containsKey("FragmentMode"))
			{
				// The argument holds an enum constant name such as "Facebook"; valueOf throws
				// IllegalArgumentException for any other string.
				authMethod = AuthMethod.valueOf(b.getString("FragmentMode"));
			}
			
			if (b.containsKey("Token"))
			{
				token = b.getString("Token");
			}
		}
	}
	
	public void onStart()
	{
		super.onStart();
		((SWAGUtilsApp)getActivity().getApplication()).sendTracker("Social Sign Up");
	}
	
	 /**
	  * Next and the progress bar move inversely: a disabled Next shows the spinner, and an enabled
	  * Next hides it.
	  */
	 public void setEnable(boolean enable)
	    {
	    	next.setEnabled(enable);
			if (enable)
	    		progressBar.setVisibility(View.INVISIBLE);
	    	else
	    		progressBar.setVisibility(View.VISIBLE);
	    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_signup_with_social_confirm, container, false);
		switch (authMethod)
		{
		case Facebook:
			((TextView) view.findViewById(R.id.text_under_logo)).setText(R.string.facebook_sign_up_title);
			break;
			
		case LinkedIn:
			((TextView) view.findViewById(R.id.text_under_logo)).setText(R.string.linked_in_sign_up_title);
			break;
			
		case GooglePlus:
			((TextView) view.findViewById(R.id.text_under_logo)).setText(R.string.google_sign_up_title);
			break;
		default:
			break;
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		first.setText(userFirstName);
		last.setText(userLastName);
		
		// The email comes from the arguments and is shown locked, with its clear icon hidden and
		// the text greyed.
		email.setEnabled(false);
		email.hideImageX(true);
		email.setText(userEmail);
		email.setTextColor(getResources().getColor(R.color.swagDarkGrey));
		
		// Rebinds next to the create_account button and relabels it, so the listener and label set
		// here are the ones in use.
		next = (Button)view.findViewById(R.id.create_account);
		next.setText(R.string.next);
		next.setOnClickListener(nextClickListener);
	}
	
	public void nextStep()
	{
		if (!validateFields())
		{
			// Restores Next and hides the spinner so the user can correct the fields.
			setEnable(true);
			return;
		}

		UserProfile user = new UserProfile();
		user.Email = email.getText().toString();
		user.FirstName = firstString;
		user.LastName = lastString;
		// True when the phone-type text contains the localized "mobile" string.
		user.IsPhoneMobile = phoneType.getText().toString().contains(getString(R.string.mobile));
		user.Phone = Country.formatPhoneNumber(countryCodeString,phone.getText().toString());
		user.RoleId = UserRole.toInt(UserRole.Geek);
		user.MailList = mailList.isChecked();
		// Parses the matcher's last matched group, e.g. "25" gives 25; group() throws if no match
		// was made.
		user.PriceRate = Integer.parseInt(numMatcher.group());
		user.Description = oneLineAboutYou.getText().toString();
		user.WorkPlace = WorkOptions.fromString(work_options.getText().toString()).getValue();
		user.Address = address.getText().toString();
		user.referralCode =  invitationCode.getText().toString();

		// Only the three social methods reach the activity; None or any other value drops the
		// profile silently.
		switch (authMethod)
		{
		case Facebook:
		case GooglePlus:
		case LinkedIn:
			((ISignUpGeekActivity)iSignUpActivity).onSocialNetworksSignUpNextClicked(authMethod, token, new Gson().toJson(user));
			break;
		default:
			break;
		}
	}
}
