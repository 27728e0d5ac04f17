/*
 * Drives the login picker through Facebook, Google+ and LinkedIn sign-in against the stub server's
 * social services, and checks for the main screen, a warning dialog or the whole sign-up flow.
 * Before each test every provider's url property points at the server's port. After each test the
 * url and account properties are cleared, so the next test does not inherit a signed-in account.
 * Each test registers identities on SocialService, picks the account the sign-in uses, then clicks
 * a provider button. Facebook alone opens a screen, which facebookScreen runs and whose result it
 * hands back.
 */
package com.cyrelor.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.geek.login.LoginSignUpActivity;
import com.cyrelor.utils.login.LoginSelectMethodFragment;
import com.cyrelor.utils.prefs.Prefs;
import com.facebook.FacebookActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubserver.Account;
import stubserver.ProfileService;
import stubserver.SocialService;

/**
 * Login and sign-up with Facebook, Google+ and LinkedIn, from the app's start. The sign-in
 * stand-ins sign in the account that the settings swag.facebook.account, swag.google.account and
 * swag.linkedin.account name, at the social services the web-service replacement serves.
 */
public class SocialLoginTest extends AppTestBase {

	/**
	 * Fragment tags used with waitForFragment, text, error, type and click to reach the fragment's
	 * views.
	 */
	private static final String CONFIRM = "SignUpWithSocialAccountConfirmationFragment";
	private static final String LINKS = "SignUpWithEmailSocialLinksFragment";
	/**
	 * Provider keys that build the property names, for example "swag.google.url" and
	 * "swag.google.account".
	 */
	private static final String[] PROVIDERS = { "facebook", "google", "linkedin" };
	private SocialService social;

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
			// Clearing the account matters: with no Facebook account set, FacebookActivity waits
			// for Back, which the cancel test relies on.
			System.clearProperty("swag." + provider + ".account");
		}
	}

	@Test
	public void facebookLoginOfLinkedAccountOpensMainScreen() {
		// The identity exists but has no account yet, so the first login attempt must be refused.
		social.addIdentity(SocialService.FACEBOOK, "ann@example.com", "Ann", "Lee");
		System.setProperty("swag.facebook.account", "ann@example.com");
		LoginSignUpActivity login = loginPicker();

		click(login, R.id.facebook_btn);
		facebookScreen(login, false);
		assertWarning("No account is linked to this Facebook account. Please sign up first.");

		// Links the same identity object to a new account, so the retry with the same Facebook
		// account reaches the main screen.
		social.identity(SocialService.FACEBOOK, "ann@example.com").account = geek("ann@example.com");
		click(login, R.id.facebook_btn);
		facebookScreen(login, false);
		assertMainScreen(login);
	}

	@Test
	public void googleLoginOfLinkedAccountOpensMainScreen() {
		social.addIdentity(SocialService.GOOGLE, "bob@example.com", "Bob", "Ray").account = geek("bob@example.com");
		System.setProperty("swag.google.account", "bob@example.com");
		LoginSignUpActivity login = loginPicker();

		click(login, R.id.google_btn);
		assertMainScreen(login);
	}

	@Test
	public void linkedInLoginOfLinkedAccountOpensMainScreen() {
		social.addIdentity(SocialService.LINKED_IN, "cy@example.com", "Cy", "Hart").account = geek("cy@example.com");
		System.setProperty("swag.linkedin.account", "cy@example.com");
		LoginSignUpActivity login = loginPicker();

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
		// Facebook's screen closed without a result: Android hands back no data.
		click(login, R.id.facebook_btn);
		// Repeats the start without running FacebookActivity, delivering RESULT_CANCELED with null
		// data, which must also leave the picker silent.
		shadowOf(login).receiveResult(waitForStarted(), Activity.RESULT_CANCELED, null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(current(login) instanceof LoginSelectMethodFragment);

		// An account Facebook refuses: its error, "(#100) ...", is shown.
		System.setProperty("swag.facebook.account", "nobody@example.com");
		click(login, R.id.facebook_btn);
		facebookScreen(login, false);
		// The Facebook replacement refuses an unknown account, and the app shows that error text
		// as it is.
		assertWarning("(#100) Unknown Facebook account nobody@example.com");
		assertTrue(current(login) instanceof LoginSelectMethodFragment);
		// After the refusal nothing else was started, so no main screen or other activity follows.
		assertNull(nextStarted());
	}

	@Test
	public void linkedInSignUpCreatesTheLinkedAccountThenSkillsCertificatesAndAvatar() throws Exception {
		social.addIdentity(SocialService.LINKED_IN, "dee@example.com", "Dee", "Park");
		System.setProperty("swag.linkedin.account", "dee@example.com");
		launch();
		// Stays on the first picker without clicking login_btn, so LinkedIn is used from the
		// sign-up side.
		LoginSignUpActivity login = startNext();
		click(login, R.id.linked_in_btn);

		// The profile from LinkedIn, its email checked by the server, fills the confirmation form.
		waitForFragment(login, CONFIRM);
		assertEquals(app.getString(R.string.linked_in_sign_up_title), text(login, CONFIRM, R.id.text_under_logo));
		assertEquals("Dee", text(login, CONFIRM, R.id.first_name_edit));
		assertEquals("dee@example.com", text(login, CONFIRM, R.id.email_edit));
		// The email comes from the provider, so the form shows it but does not let the user edit
		// it.
		assertFalse(view(login, CONFIRM, R.id.email_edit).isEnabled());
		// Emptying the first name shows that both the missing name and the still-empty phone are
		// reported on one Create account click.
		type(login, CONFIRM, R.id.first_name_edit, "");
		click(login, CONFIRM, R.id.create_account);
		assertEquals(app.getString(R.string.error_first_name_required), error(login, CONFIRM, R.id.first_name_edit));
		assertEquals(app.getString(R.string.error_phone_required), error(login, CONFIRM, R.id.phone_edit));
		type(login, CONFIRM, R.id.first_name_edit, "Dee");
		click(login, CONFIRM, R.id.phone_type_edit);
		pick(app.getString(R.string.mobile));
		click(login, CONFIRM, R.id.phone_country_code_edit);
		// The country code "(+1)" and the number 2025550188 are saved together as "+1 2025550188".
		pick("(+1)");
		type(login, CONFIRM, R.id.phone_edit, "2025550188");
		type(login, CONFIRM, R.id.price_rate_edit, "40");
		click(login, CONFIRM, R.id.work_options_edit);
		pick("On site");
		click(login, CONFIRM, R.id.create_account);

		// The social links step, then the account is created and linked to the LinkedIn account.
		waitForFragment(login, LINKS);
		assertEquals(app.getString(R.string.create_account), text(login, LINKS, R.id.next_btn));
		// A LinkedIn address in the GitHub field is rejected, and the step stays open until a
		// github.com address is given.
		type(login, LINKS, R.id.git_hub_field, "https://www.linkedin.com/in/dee");
		click(login, LINKS, R.id.next_btn);
		assertEquals(app.getString(R.string.social_links_github_not_valid), error(login, LINKS, R.id.git_hub_field));
		type(login, LINKS, R.id.git_hub_field, "https://github.com/dee");
		click(login, LINKS, R.id.next_btn);

		waitForFragment(login, "SignUpSkillsFragment");
		// The account exists on the server only once the skills step has appeared, after the links
		// step.
		Account dee = server.store.byEmail("dee@example.com");
		assertSame(dee, social.identity(SocialService.LINKED_IN, "dee@example.com").account);
		assertEquals("+1 2025550188", dee.profile.get("Phone").getAsString());
		assertEquals(40, dee.profile.get("PriceRate").getAsInt());
		assertEquals("https://github.com/dee",
				dee.profile.getAsJsonArray("Links").get(0).getAsJsonObject().get("Url").getAsString());
		// The token the app saved must be one of the new account's tokens, so the app is already
		// logged in as it.
		assertTrue(dee.tokens.contains(Prefs.getStringProperty(app, "pref_last_token")));
		assertEquals("LinkedIn", Prefs.getStringProperty(app, "pref_login_method"));

		check(login, "SignUpSkillsFragment", R.id.SkillsListView, "Android");
		click(login, "SignUpSkillsFragment", R.id.next_btn);
		waitForFragment(login, "SignUpCertsFragment");
		// Waits until the certificates list has an adapter before pressing Next.
		waitFor(() -> ((ListView) view(login, "SignUpCertsFragment", R.id.Certs1ListView)).getAdapter() != null);
		click(login, "SignUpCertsFragment", R.id.next_btn);
		// The LinkedIn account's picture is the chosen avatar, and Next uploads it.
		waitForFragment(login, "SignUpAvatarFragment");
		waitForPictures(Duration.ofMillis(200), () -> view(login, "SignUpAvatarFragment", R.id.next_btn).isEnabled());
		Bitmap shown = ((BitmapDrawable) ((ImageView) view(login, "SignUpAvatarFragment", R.id.avatar_image)).getDrawable()).getBitmap();
		assertEquals(100, shown.getWidth());
		click(login, "SignUpAvatarFragment", R.id.next_btn);
		assertMainScreen(login);
		ProfileService profiles = server.service(ProfileService.class);
		// Only the skill checked on the skills step, "Android", is stored for the account, under
		// the id ProfileService gives it.
		assertEquals(Arrays.asList(profiles.entry(true, "Android").id),
				new ArrayList<Long>(profiles.geekSkills.get(dee.id).keySet()));
		BufferedImage avatar = ImageIO.read(new ByteArrayInputStream(profiles.avatars.get(dee.id)));
		assertEquals(100, avatar.getWidth());
		// The uploaded avatar's centre pixel, with alpha masked off, must equal the low 24 bits of
		// the email's hashCode, which shows it is the LinkedIn picture.
		assertEquals("dee@example.com".hashCode() & 0xFFFFFF, avatar.getRGB(50, 50) & 0xFFFFFF);
	}

	@Test
	public void googleSignUpOfRegisteredEmailLogsIn() {
		Account eve = geek("eve@example.com");
		social.addIdentity(SocialService.GOOGLE, "eve@example.com", "Eve", "Stone").account = eve;
		System.setProperty("swag.google.account", "eve@example.com");
		launch();
		LoginSignUpActivity login = startNext();

		click(login, R.id.google_btn);
		assertMainScreen(login);
		assertTrue(eve.tokens.contains(Prefs.getStringProperty(app, "pref_last_token")));
		// A Google email that is already registered logs in without ever adding the confirmation
		// fragment.
		assertNull(login.getSupportFragmentManager().findFragmentByTag(CONFIRM));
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
		// Follows each click with a waitFor on a condition that already holds.
		waitFor(() -> true);
	}

	/**
	 * Runs the Facebook login screen the app started and hands its result back to the app, as
	 * Android does; cancel presses Back on it.
	 */
	private void facebookScreen(LoginSignUpActivity login, boolean cancel) {
		// Keeps the started intent, so the result is delivered against the same request the app
		// made.
		Intent request = waitForStarted();
		FacebookActivity screen = start(request);
		if (cancel) {
			screen.onBackPressed();
		}
		// With an account set, the screen finishes from its worker thread via runOnUiThread, so
		// this waits for that. Back finishes it at once.
		waitFor(screen::isFinishing);
		// Copies the screen's own result code and intent into the picker, as Android does when a
		// started activity finishes.
		shadowOf(login).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static Fragment current(LoginSignUpActivity login) {
		// The picker shows one step at a time in fragment_place_holder, so this is the step on
		// screen.
		return login.getSupportFragmentManager().findFragmentById(R.id.fragment_place_holder);
	}

	private static String text(LoginSignUpActivity login, String tag, int id) {
		return ((TextView) view(login, tag, id)).getText().toString();
	}

	private static String error(LoginSignUpActivity login, String tag, int id) {
		// String.valueOf turns a field with no error into "null" instead of throwing.
		return String.valueOf(((TextView) view(login, tag, id)).getError());
	}

	/** Waits for a warning (not the "Signing in..." progress) and checks its message. */
	private void assertWarning(String message) {
		// ProgressDialog is itself an AlertDialog, so the latest dialog may still be the progress
		// one. The wait skips it until a real warning appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.dismiss();
		// The reset keeps a later getLatestAlertDialog from finding this dismissed warning.
		ShadowAlertDialog.reset();
	}

	private void assertMainScreen(LoginSignUpActivity login) {
		Intent main = waitForStarted();
		// The main screen was started, the picker is finishing, and the app reports a logged-in
		// session.
		assertEquals(SWAGGeekMainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(app.isLoggedIn());
	}
}
