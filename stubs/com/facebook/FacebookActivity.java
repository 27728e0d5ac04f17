// Stand-in for the Facebook SDK's FacebookActivity (not served): the login screen. It signs in the
// Facebook account that the setting swag.facebook.account names, at the Facebook replacement, and
// returns its access token (extra "access_token") or Facebook's error (extra "error"). With no
// account named it waits for the user, who cancels with Back.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class FacebookActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String account = System.getProperty("swag.facebook.account");
		if (account == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Intent data = new Intent();
				try {
					data.putExtra("access_token", GraphRequest.get(FacebookSdk.getFacebookDomain()
							+ "dialog/oauth?account=" + Uri.encode(account)).getString("access_token"));
				} catch (Exception e) {
					data.putExtra("error", e.getMessage());
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setResult(RESULT_OK, data);
						finish();
					}
				});
			}
		}).start();
	}

	/** Like Facebook's screen, a cancelled login still returns a result intent. */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
}
