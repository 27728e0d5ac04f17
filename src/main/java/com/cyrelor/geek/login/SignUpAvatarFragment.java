/*
 * Geek sign-up avatar step: gives the base class a plain CropBase for the chosen image and the
 * localized profile-picture label.
 */
package com.cyrelor.geek.login;

import android.net.Uri;

import com.cyrelor.geek.R;
import com.cyrelor.utils.crop.CropBase;
import com.cyrelor.utils.login.SignUpAvatarFragmentBase;

public class SignUpAvatarFragment extends SignUpAvatarFragmentBase
{

	@Override
	public CropBase getCrop(Uri source)
	{
		return new CropBase(source);
	}

	@Override
	public String getProfilePictureString()
	{
		return getString(R.string.a_profile_picture);
	}
}
