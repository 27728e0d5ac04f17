package com.cyrelor.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.cyrelor.geek.login.LoginSignUpActivity;
import com.cyrelor.utils.login.LoginSelectMethodFragment;
import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Account;
import stubserver.SocialService;

/**
 * Login and sign-up with Facebook, Google+ and LinkedIn, from the app's start. The sign-in
 * stand-ins sign in the account that the settings swag.facebook.account, swag.google.account and
 * swag.linkedin.account name, at the social services the web-service replacement serves.
 */
public class SocialLoginTest extends AppTestBase {

	private static final String[] PROVIDERS = { "facebook", "google", "linkedin" };
	private SocialService social;

	@Before
	@SuppressWarnings("unchecked")
	public void workAroundProgressDrawable() throws Exception {
		java.lang.reflect.Field map = android.graphics.drawable.DrawableInflater.class.getDeclaredField("CONSTRUCTOR_MAP");
		map.setAccessible(true);
		((java.util.Map<String, Object>) map.get(null)).put(com.android.internal.graphics.drawable.AnimationScaleListDrawable.class.getName(),
				com.android.internal.graphics.drawable.AnimationScaleListDrawable.class.getConstructor());
	}

	@Before
	public void pointAtSocialServices() {
		social = server.service(SocialService.class);
		for (String provider : PROVIDERS) {
			System.setProperty("swag." + provider + ".url", "http://localhost:" + server.port() + "/" + provider + "/");
		}
	}

	@After
	public void clearSettings() {
		for (String provider : PROVIDERS) {
			System.clearProperty("swag." + provider + ".url");
			System.clearProperty("swag." + provider + ".account");
		}
	}

	@Test
	public void facebookLoginOfLinkedAccountOpensMainScreen() {
		social.addIdentity(SocialService.FACEBOOK, "ann@example.com", "Ann", "Lee");
		System.setProperty("swag.facebook.account", "ann@example.com");
		LoginSignUpActivity login = loginPicker();

		click(login, R.id.facebook_btn);
		facebookScreen(login, false);
		assertWarning("No account is linked to this Facebook account. Please sign up first.");

		social.identity(SocialService.FACEBOOK, "ann@example.com").account = geek("ann@example.com");
		click(login, R.id.facebook_btn);
		facebookScreen(login, false);
		assertMainScreen(login);
	}

	@Test
	public void googleLoginOfLinkedAccountOpensMainScreen() {
		social.addIdentity(SocialService.GOOGLE, "bob@example.com", "Bob", "Ray");
		System.setProperty("swag.google.account", "bob@example.com");
		LoginSignUpActivity login = loginPicker();

		click(login, R.id.google_btn);
		assertWarning("No account is linked to this GooglePlus account. Please sign up first.");

		social.identity(SocialService.GOOGLE, "bob@example.com").account = geek("bob@example.com");
		click(login, R.id.google_btn);
		assertMainScreen(login);
	}

	@Test
	public void linkedInLoginOfLinkedAccountOpensMainScreen() {
		social.addIdentity(SocialService.LINKED_IN, "cy@example.com", "Cy", "Hart");
		System.setProperty("swag.linkedin.account", "cy@example.com");
		LoginSignUpActivity login = loginPicker();

		click(login, R.id.linked_in_btn);
		assertWarning("No account is linked to this LinkedIn account. Please sign up first.");

		social.identity(SocialService.LINKED_IN, "cy@example.com").account = geek("cy@example.com");
		click(login, R.id.linked_in_btn);
		assertMainScreen(login);
	}

	@Test
	public void facebookLoginCancelledOrFailedStaysOnLoginPicker() {
		LoginSignUpActivity login = loginPicker();

		// No account signed in: the user leaves Facebook's screen with Back.
		click(login, R.id.facebook_btn);
		facebookScreen(login, true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(current(login) instanceof LoginSelectMethodFragment);

		// An account Facebook refuses: its error, "(#100) ...", is shown.
		System.setProperty("swag.facebook.account", "nobody@example.com");
		click(login, R.id.facebook_btn);
		facebookScreen(login, false);
		assertWarning("(#100) Unknown Facebook account nobody@example.com");
		assertTrue(current(login) instanceof LoginSelectMethodFragment);
		assertNull(nextStarted());
	}

	/** The app's start, with no saved session, then "log in" on the first picker. */
	private LoginSignUpActivity loginPicker() {
		launch();
		LoginSignUpActivity login = startNext();
		click(login, R.id.login_btn);
		return login;
	}

	private void click(LoginSignUpActivity activity, int id) {
		activity.findViewById(id).performClick();
		waitFor(() -> true);
	}

	/**
	 * Runs the Facebook login screen the app started and hands its result back to the app, as
	 * Android does; cancel presses Back on it.
	 */
	private void facebookScreen(LoginSignUpActivity login, boolean cancel) {
		Intent request = waitForStarted();
		FacebookActivity screen = start(request);
		if (cancel) {
			screen.onBackPressed();
		}
		waitFor(screen::isFinishing);
		shadowOf(login).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static android.support.v4.app.Fragment current(LoginSignUpActivity login) {
		return login.getSupportFragmentManager().findFragmentById(R.id.fragment_place_holder);
	}

	/** Waits for a warning (not the "Signing in..." progress) and checks its message. */
	private void assertWarning(String message) {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
		ShadowAlertDialog.reset();
	}

	private void assertMainScreen(LoginSignUpActivity login) {
		Intent main = waitForStarted();
		assertEquals(SWAGGeekMainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(app.isLoggedIn());
	}
}
