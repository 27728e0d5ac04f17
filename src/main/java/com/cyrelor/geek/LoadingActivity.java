/*
 * Acts as the launch screen that decides where the user goes next. onCreate stores any referral
 * code from a Yozio deep link and the time a notification was tapped, and it closes at once if the
 * app reports the user as logged in. Each onResume calls connect, which checks connectivity and
 * validates the stored token off the main thread. Success opens the main activity and starts
 * status syncing. Failure opens the login screen, flagged for an upgrade on server codes 105 and
 * 426. When offline, a dialog offers exit, retry or Wi-Fi settings.
 */
package com.cyrelor.geek;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.cyrelor.geek.login.LoginSignUpActivity;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.entities.GeekReadyState;
import com.cyrelor.utils.entities.GetGeekStatusResponse;
import com.cyrelor.utils.login.ILoginEvents;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.webserviceinteraction.GeekModule;
import com.cyrelor.utils.webserviceinteraction.UserModule;
import com.yozio.android.Yozio;

import java.util.HashMap;

public class LoadingActivity extends Activity implements ILoginEvents {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((SWAGUtilsApp) getApplication()).sendTracker("Welcome");
		context = this;
		Yozio.initialize(this);

		Intent intent = getIntent();
		// Cleared on every launch so a referral from an earlier link is not kept; only a VIEW
		// intent with a non-empty ref sets it again.
		Prefs.setStringProperty(this, "pref_ref", "");
		if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
			HashMap<String, Object> metaData = Yozio.getMetaData(intent);
			if (metaData != null) {
				String ref = (String) metaData.get("ref");
				if (!TextUtils.isEmpty(ref)) {
					Prefs.setStringProperty(this, "pref_ref", ref);
				}
			}
		}

		SWAGLogger.Log(LoadingActivity.class.getSimpleName(), "onCreate");
		Bundle intent_extras = getIntent().getExtras();
		if (intent_extras != null) {
			boolean notificationClicked = intent_extras.getBoolean(
					"Notification clicked", false);
			if (notificationClicked) {
				SWAGLogger.Log(LoadingActivity.class.getSimpleName(),
						"Notification clicked");
				// Records the tap time in milliseconds since the epoch.
				Prefs.setLongProperty(this, "lastPushClickDate",
						System.currentTimeMillis());
			}
		}
		// Finishing inside onCreate sends the activity straight to onDestroy, so onResume and the
		// token check never run for it.
		if (SWAGGeekApp.Instance.isLoggedIn()) {
			finish();
		} else {
			getWindow().getDecorView().setBackgroundResource(
					R.drawable.loading_screen_swag);
		}
	}

	Context context;

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from Wi-Fi settings retries the check.
		connect();
	}

	private void connect() {
		if (SWAGGeekApp.Instance.checkInternetConnection()) {
			String lastToken = Prefs.getStringProperty(this,
					"pref_last_token");
			// With no stored token, the user goes straight to the login screen with no error text.
			if (lastToken != null && !lastToken.isEmpty()) {
				checkTokenTask = new AsyncTask<String, Void, Boolean>() {

					String exception = null;

					@Override
					protected Boolean doInBackground(String... params) {
						Boolean result = false;
						try {
							result = UserModule.checkToken(params[0]);
						} catch (Exception e) {
							// The message is kept for onPostExecute, which passes it on so server
							// codes can be read from it; any failure counts as an invalid token.
							exception = e.getMessage();
							result = false;
							e.printStackTrace();
						}
						return result;
					}

					protected void onPostExecute(Boolean res) {
						super.onPostExecute(res);
						// A cancelled check opens nothing.
						if (!isCancelled()) {
							if (res)
								onLoginToSWAGServiceSucceded();
							else
								onLoginToSWAGServiceNotSucceded(exception);
						}
					}
				}.execute(lastToken);
			} else {
				onLoginToSWAGServiceNotSucceded(null);
			}

		} else {
			// The dialog cannot be cancelled, so the user must press one of the three buttons.
			new AlertDialog.Builder(LoadingActivity.this)
					.setNegativeButton(R.string.exit,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setPositiveButton(R.string.retry,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Retry runs the whole check again, which shows a fresh dialog
									// if the device is still offline.
									connect();
								}
							})
					.setNeutralButton(R.string.settings,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									LoadingActivity.this.startActivity(new Intent(
											Settings.ACTION_WIFI_SETTINGS));
								}
							}).setMessage(R.string.check_inet)
					.setCancelable(false).show();
		}
	}

	/**
	 * Kept so onDestroy can cancel the token check; it stays null when no token was stored.
	 */
	AsyncTask checkTokenTask;

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onLoginToSWAGServiceNotSucceded(String exception) {
		Intent intent = new Intent(LoadingActivity.this,
				LoginSignUpActivity.class);
		// Server errors arrive as "<code>#<text>"
		if (exception != null && exception.contains("#") && exception.split("#")[0].matches("\\d+")) {
			// For example "426#Please update" gives 426 and the text "Please update", and "426#"
			// an empty text. A text without a numeric prefix opens login plainly.
			int ExcNum = Integer.parseInt(exception.split("#")[0]);
			// Only codes 105 and 426 store the code and text and mark the login intent with
			// upgradeRequired; any other code opens login plainly.
			switch (ExcNum) {
			case 105:
			case 426:
				Prefs.setIntegerProperty(this, "lastException", ExcNum);
				// The -1 limit keeps the trailing empty field, so "426#" yields an empty text
				// rather than an out-of-range index.
				Prefs.setStringProperty(this, "lastExceptionText",
						exception.split("#", -1)[1]);
				intent.putExtra("upgradeRequired", true);
				break;
			}
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onLoginToSWAGServiceSucceded() {
		if (SWAGGeekApp.Instance.checkInternetConnection(this)) {
			// Fetches the ready state in the background and hands it to the app, which starts or
			// stops the location service to match; the result goes to the app singleton, so it
			// still applies after this activity has finished.
			new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
					try {
						GetGeekStatusResponse response = GeekModule
								.getStatus();
						GeekReadyState state = GeekReadyState
								.fromInt(response.IsReadyState);
						SWAGGeekApp.Instance.onGeekStatusChanged(state);

					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				};
			}.execute();
		}
		// Meanwhile the currently stored state is applied at once, before the server answer
		// arrives.
		SWAGGeekApp.Instance.onLoggedIn();
		SWAGGeekApp.Instance.onGeekStatusChanged();
		Intent succesIntent = new Intent(LoadingActivity.this,
				SWAGGeekMainActivity.class);
		startActivity(succesIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Passes the pending token check to Utils.cancelTask; onPostExecute skips navigation for a
		// cancelled task.
		Utils.cancelTask(checkTokenTask);
		super.onDestroy();
	}
}
