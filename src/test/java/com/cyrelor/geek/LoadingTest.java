/*
 * Tests LoadingActivity, the launcher entry point, against the stub server. It checks where a
 * saved or missing token leads, how an upgrade refusal and malformed token errors are handled, the
 * offline dialog with its three buttons, and what a launch records from a referral link or a
 * notification click.
 */
package com.cyrelor.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.cyrelor.geek.login.LoginSignUpActivity;
import com.cyrelor.utils.entities.GeekReadyState;
import com.cyrelor.utils.prefs.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Account;
import stubserver.StubServer;

/**
 * The start: LoadingActivity, launched as the launcher launches it, checks the saved session.
 */
public class LoadingTest extends AppTestBase {

	@Test
	public void withoutSavedTokenOpensLogin() {
		// With no saved token the app opens login without asking the server, and without the
		// upgrade extra.
		LoadingActivity loading = launch();

		LoginSignUpActivity login = startNext();
		assertTrue(loading.isFinishing());
		assertFalse(login.getIntent().getBooleanExtra("upgradeRequired", false));
	}

	@Test
	public void knownTokenOpensMainScreenWithServerReadyState() {
		Account geek = geek("ready@example.com");
		geek.geekStatus = 1;
		// Saving the session stores this account's token, so LoadingActivity checks it with the
		// server and then opens the main screen.
		saveSession(geek);

		LoadingActivity loading = launch();

		Intent main = waitForStarted();
		assertEquals(SWAGGeekMainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(loading.isFinishing());
		assertTrue(app.isLoggedIn());
		waitFor(() -> app.getGeekState() == GeekReadyState.Ready);
		// A successful login also starts the location service, after the main screen.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GeekLocationService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void refusedTokensOpenLogin() {
		saveSession(geek("old@example.com"));
		// A minimum version above the app's makes the token check fail with 426, which the app
		// stores in lastException and passes to login as upgradeRequired.
		server.minAppVersion = 99;

		launch();

		Intent login = waitForStarted();
		assertEquals(LoginSignUpActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("upgradeRequired", false));
		assertEquals(426, Prefs.getIntProperty(app, "lastException"));
		assertTrue(Prefs.getStringProperty(app, "lastExceptionText").contains("update"));
		assertFalse(app.isLoggedIn());

		// A token the server doesn't know: login, with no upgrade asked.
		server.minAppVersion = 0;
		// An unknown token is refused without 426, so login opens without asking for an upgrade.
		Prefs.setStringProperty(app, "pref_last_token", "unknown");
		launch();
		login = waitForStarted();
		assertEquals(LoginSignUpActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(login.getBooleanExtra("upgradeRequired", false));
	}

	@Test
	public void tokenErrorsWithoutNumericCodeOrTextOpenLogin() {
		saveSession(geek("odd@example.com"));
		// An error envelope with no numeric code must still reach login rather than fail the
		// launch.
		server.on("User/CheckToken", call -> new StubServer.Envelope(null, "Unauthorized", "Bad token"));
		launch();
		Intent login = waitForStarted();
		assertEquals(LoginSignUpActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(login.getBooleanExtra("upgradeRequired", false));

		// An upgrade refusal without a text.
		server.on("User/CheckToken", call -> {
			// A 426 with an empty text still asks for an upgrade.
			throw new StubServer.ApiError(426, "");
		});
		launch();
		assertTrue(waitForStarted().getBooleanExtra("upgradeRequired", false));
	}

	@Test
	public void offlineAsksToExitRetryOrOpenSettings() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);

		LoadingActivity loading = launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.check_inet), shadowOf(dialog).getMessage().toString());
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(app.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		// The neutral button opens Wi-Fi settings without dismissing the choice, so the same
		// dialog is used again below.
		assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());

		// Retry while still offline asks again; back online it goes on to login.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// Retry while offline shows a new dialog instead of reusing the old one.
		assertTrue(again != dialog && again.isShowing());
		shadowOf(connectivity).setActiveNetworkInfo(online);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(LoginSignUpActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(loading.isFinishing());
	}

	@Test
	public void launchRecordsReferralAndNotificationClick() {
		Intent link = launcherIntent().setAction(Intent.ACTION_VIEW)
				.setData(Uri.parse("https://example.com/link?ref=friend42"));
		start(link);
		// The ref query parameter of a view link is stored as the referral.
		assertEquals("friend42", Prefs.getStringProperty(app, "pref_ref"));

		long before = System.currentTimeMillis();
		start(launcherIntent().putExtra("Notification clicked", true));
		// A later launch without a ref replaces the stored referral, and the notification extra
		// records the click time.
		assertEquals("", Prefs.getStringProperty(app, "pref_ref"));
		assertTrue(Prefs.getLongProperty(app, "lastPushClickDate", 0) >= before);
	}
}
