// Stand-in for the Facebook SDK's LoginManager (not served): starts the login screen
// (FacebookActivity) and turns its result into the registered callback's call.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {

	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManagerImpl) callbackManager).registerCallback(
				CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), new CallbackManagerImpl.Callback() {
					@Override
					public boolean onActivityResult(int resultCode, Intent data) {
						if (resultCode != Activity.RESULT_OK) {
							callback.onCancel();
						} else if (data.hasExtra("error")) {
							callback.onError(new FacebookException(data.getStringExtra("error")));
						} else {
							callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra("access_token"))));
						}
						return true;
					}
				});
	}

	/** The stand-in's accounts grant every permission, so the list is not sent. */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent(activity, FacebookActivity.class),
				CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
	}
}
