/*
 * Drives the login and sign-up screen through its fragments, found by tag, against an in-process
 * server whose store, services and per-call handlers each test reads or replaces. Most tests start
 * from a cold launch with no session and walk one path: email login, the password reminder, the
 * personal-data form, social links, password, skills, certificates and avatar. Two tests enter at
 * the skills step with a session already saved and its token set on WebServiceInteraction. Every
 * helper acts on the activity field, so each test must assign it, through openLogin, start or
 * recreate, before calling them.
 */
package com.cyrelor.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrelor.geek.login.LoginSignUpActivity;
import com.cyrelor.utils.controls.PlacePredictionsAutoComplete;
import com.cyrelor.utils.entities.WorkOptions;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.webserviceinteraction.WebServiceInteraction;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import stubserver.Account;
import stubserver.LoginService;
import stubserver.ProfileService;
import stubserver.StubServer;
import stubserver.UserService;

/**
 * Log in and sign up by email, from the app's start without a session.
 */
public class LoginTest extends AppTestBase {

	/**
	 * Tag of the personal-data fragment; every check of the form, from the empty submit to the
	 * server's email answer, is reached under it.
	 */
	private static final String FORM = "SignUpWithEmailNameFragment";
	/**
	 * The screen all helpers act on; recreate returns a new instance, so a test that recreates
	 * must reassign this field before touching views again.
	 */
	private LoginSignUpActivity activity;

	/** The app started without a session: its login and sign-up screen. */
	private void openLogin() {
		// launch starts the app with no stored session, and the activity it starts next is the
		// login and sign-up screen assigned here.
		launch();
		activity = startNext();
	}

	/** The view of the fragment shown under the tag. */
	private View view(String tag, int id) {
		return view(activity, tag, id);
	}

	private void click(String tag, int id) {
		click(activity, tag, id);
	}

	private void type(String tag, int id, String text) {
		type(activity, tag, id, text);
	}

	private CharSequence error(String tag, int id) {
		// Null when the field shows no error, which the assertNull checks rely on once a field
		// becomes valid.
		return ((TextView) view(tag, id)).getError();
	}

	/** Next on the personal-data form, and its checks (the email's on the server). */
	private void submit() {
		click(FORM, R.id.next_btn);
		// The button turning back on is the signal that the click's checks are done; without this
		// wait the error asserts could read the fields before the server answered.
		waitFor(() -> view(FORM, R.id.next_btn).isEnabled());
	}

	private void waitForFragment(String tag) {
		waitForFragment(activity, tag);
		// settle lets the new fragment's views come up before the test types into them.
		settle();
	}

	private String string(int id) {
		return app.getString(id);
	}

	private void openEmailLogin() {
		openLogin();
		// The cold start shows FirstSignUpFragment; its login button leads to the method choice,
		// and the email method leads to SecondLoginFragment.
		click("FirstSignUpFragment", R.id.login_btn);
		click("LoginMethodFragment", R.id.email_btn);
	}

	/** The personal data of a valid sign-up but the work option. */
	private void fillPersonalData(String email, String price) {
		type(FORM, R.id.first_name_edit, "Ada");
		type(FORM, R.id.last_name_edit, "Lovelace");
		type(FORM, R.id.email_edit, email);
		// The phone type and country code come from pick lists, not typing; the sign-up test later
		// finds them stored as the code, a space and the number.
		click(FORM, R.id.phone_type_edit);
		pick(string(R.string.mobile));
		click(FORM, R.id.phone_country_code_edit);
		pick("(+1)");
		type(FORM, R.id.phone_edit, "2025550123");
		// The price is typed as plain digits and the field formats it, so 600 reads back as
		// "$600.00 USD".
		type(FORM, R.id.price_rate_edit, price);
		type(FORM, R.id.one_line_about_you, "I fix laptops");
	}

	@Test
	public void emailLoginOpensTheMainScreenAndKeepsTheSession() {
		openEmailLogin();
		type("SecondLoginFragment", R.id.email_edit, UserService.DEMO_EMAIL);
		type("SecondLoginFragment", R.id.password_edit, UserService.DEMO_PASSWORD);
		click("SecondLoginFragment", R.id.go_btn);

		// Success is shown by a start of SWAGGeekMainActivity, not by a new fragment.
		assertEquals(SWAGGeekMainActivity.class.getName(), waitForStarted().getComponent().getClassName());
		Account demo = server.store.byEmail(UserService.DEMO_EMAIL);
		// The token kept in preferences must be one the server issued to this account; the login
		// screen also finishes so Back cannot return to it.
		assertTrue(demo.tokens.contains(Prefs.getStringProperty(app, "pref_last_token")));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void emailLoginRefusesAnEmptyFieldAndShowsTheServersReason() {
		openEmailLogin();
		type("SecondLoginFragment", R.id.email_edit, UserService.DEMO_EMAIL);
		click("SecondLoginFragment", R.id.go_btn);
		// An empty password is refused on the device: the field error appears and no dialog is
		// shown, so no request went out.
		assertEquals(string(R.string.error_password_required), error("SecondLoginFragment", R.id.password_edit));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		type("SecondLoginFragment", R.id.password_edit, "wrong-password");
		click("SecondLoginFragment", R.id.go_btn);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The dialog shows the server's own error text; afterwards the go button is usable again,
		// no token is stored and no activity is started.
		assertEquals("The email or password is incorrect.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(view("SecondLoginFragment", R.id.go_btn).isEnabled());
		assertNull(Prefs.getStringProperty(app, "pref_last_token"));
		assertNull(nextStarted());

		// A refusal without a text: the form comes back.
		server.on("User/TryLoginWithSWAGEmail", call -> {
			throw new StubServer.ApiError(403, "");
		});
		// The earlier failure's dialog is kept so the wait can tell the new one apart, since
		// getLatestAlertDialog is no longer null.
		Dialog wrong = ShadowAlertDialog.getLatestAlertDialog();
		click("SecondLoginFragment", R.id.go_btn);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != wrong);
		assertTrue(view("SecondLoginFragment", R.id.go_btn).isEnabled());
		assertNull(nextStarted());
	}

	@Test
	public void forgottenPasswordAsksTheServerAndShowsTheResult() {
		openEmailLogin();
		click("SecondLoginFragment", R.id.forgot_pass_btn);
		// With no email the reminder is not sent and the email field's error is set on the device.
		assertEquals(string(R.string.error_email_required), error("SecondLoginFragment", R.id.email_edit));

		type("SecondLoginFragment", R.id.email_edit, UserService.DEMO_EMAIL);
		click("SecondLoginFragment", R.id.forgot_pass_btn);
		// A known email opens the verificationDialog fragment, and LoginService recorded exactly
		// that one address.
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("verificationDialog") != null);
		assertEquals(Arrays.asList(UserService.DEMO_EMAIL), server.service(LoginService.class).reminders);

		type("SecondLoginFragment", R.id.email_edit, "nobody@example.com");
		Dialog verification = ShadowAlertDialog.getLatestAlertDialog();
		click("SecondLoginFragment", R.id.forgot_pass_btn);
		// The second reminder's dialog is found as the one that differs from the last; it carries
		// the server's refusal for an unknown email.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != verification);
		assertEquals("There is no account with this email.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void emailSignUpCreatesTheAccountWithSkillsCertificatesAndAvatar() throws Exception {
		openLogin();
		click("FirstSignUpFragment", R.id.email_btn);
		fillPersonalData("ada@example.com", "25");
		click(FORM, R.id.work_options_edit);
		pick("On site");
		// One click on the mailing-list row; the saved profile then has MailList false.
		click(FORM, R.id.mail_list_ll);
		// With every field valid, next moves straight on, so submit is not used here: the fragment
		// changes instead of the button coming back.
		click(FORM, R.id.next_btn);

		waitForFragment("SignUpWithEmailSocialLinksFragment");
		type("SignUpWithEmailSocialLinksFragment", R.id.linked_in_field, "https://www.linkedin.com/in/ada");
		click("SignUpWithEmailSocialLinksFragment", R.id.next_btn);

		waitForFragment("SignUpWithEmailPassFragment");
		type("SignUpWithEmailPassFragment", R.id.password_edit, "secret12");
		type("SignUpWithEmailPassFragment", R.id.confirm_password_edit, "secret12");
		click("SignUpWithEmailPassFragment", R.id.next_btn);

		waitForFragment("SignUpSkillsFragment");
		// The account exists on the server once the password step passes, before skills,
		// certificates or avatar are sent.
		Account ada = server.store.byEmail("ada@example.com");
		assertEquals("secret12", ada.password);
		JsonObject profile = ada.profile;
		assertEquals("Ada", profile.get("FirstName").getAsString());
		assertEquals("+1 2025550123", profile.get("Phone").getAsString());
		assertEquals(25, profile.get("PriceRate").getAsInt());
		// Picking "On site" is stored as WorkPlace 2.
		assertEquals(2, profile.get("WorkPlace").getAsInt());
		assertFalse(profile.get("MailList").getAsBoolean());
		assertEquals("https://www.linkedin.com/in/ada",
				profile.getAsJsonArray("Links").get(0).getAsJsonObject().get("Url").getAsString());
		check(activity, "SignUpSkillsFragment", R.id.SkillsListView, "Android", "Linux");
		click("SignUpSkillsFragment", R.id.next_btn);

		waitForFragment("SignUpCertsFragment");
		check(activity, "SignUpCertsFragment", R.id.Certs1ListView, "CCNA");
		click("SignUpCertsFragment", R.id.next_btn);

		waitForFragment("SignUpAvatarFragment");
		ProfileService profiles = server.service(ProfileService.class);
		// Skill and certificate ids are compared in the order they were checked, using the
		// server's own entries, so a different order or an extra entry fails the test.
		assertEquals(Arrays.asList(profiles.entry(true, "Android").id, profiles.entry(true, "Linux").id),
				new ArrayList<Long>(profiles.geekSkills.get(ada.id).keySet()));
		assertEquals(Arrays.asList(profiles.entry(false, "CCNA").id),
				new ArrayList<Long>(profiles.geekCertificates.get(ada.id).keySet()));
		chooseAvatar();
		// Empties the queue of started intents, so waitForStarted below sees only the start that
		// the avatar step's next button causes.
		while (nextStarted() != null) {
			// the picker and the crop, answered above
		}
		click("SignUpAvatarFragment", R.id.next_btn);

		assertEquals(SWAGGeekMainActivity.class.getName(), waitForStarted().getComponent().getClassName());
		// The avatar upload reached the server under this account's id.
		assertNotNull(profiles.avatars.get(ada.id));
		assertTrue(ada.tokens.contains(Prefs.getStringProperty(app, "pref_last_token")));
	}

	/**
	 * Runs with the land qualifier, so the landscape resources of the form apply.
	 */
	@Test
	@Config(qualifiers = "land")
	public void personalDataChecksItsFieldsAndTakesTheAddressOfTheLocation() {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.78);
		here.setLongitude(-89.65);
		// GPS is on with a last known fix, and HostShadows.Places returns one address; picking
		// remote work later fills the address field from these.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address found = new Address(Locale.US);
		found.setAddressLine(0, "1 Main St, Springfield");
		HostShadows.Places.places = Arrays.asList(found);
		openLogin();
		click("FirstSignUpFragment", R.id.email_btn);

		// An empty form gives four required-field errors, and the button comes back for another
		// try.
		submit();
		assertEquals(string(R.string.error_first_name_required), error(FORM, R.id.first_name_edit));
		assertEquals(string(R.string.error_email_required), error(FORM, R.id.email_edit));
		assertEquals(string(R.string.error_hourly_rate_required), error(FORM, R.id.price_rate_edit));
		assertEquals(string(R.string.error_work_option_required), error(FORM, R.id.work_options_edit));
		assertTrue(view(FORM, R.id.next_btn).isEnabled());

		// An email without a domain and a price of 600 pass the required checks but fail the
		// format and upper-limit checks; the first name, now filled, loses its error.
		fillPersonalData("ada@", "600");
		assertEquals("$600.00 USD", ((TextView) view(FORM, R.id.price_rate_edit)).getText().toString());
		submit();
		assertEquals(string(R.string.error_email), error(FORM, R.id.email_edit));
		assertEquals(string(R.string.error_price_hight), error(FORM, R.id.price_rate_edit));
		assertNull(error(FORM, R.id.first_name_edit));

		// Only the work option is missing: after the email check the form scrolls to it.
		type(FORM, R.id.email_edit, "ada@example.com");
		type(FORM, R.id.price_rate_edit, "25");
		submit();
		ScrollView scroll = (ScrollView) view(FORM, R.id.main_scroll);
		// The furthest the view can scroll; for example, content 1500 high in a 600-high view
		// gives 900, so a field whose top is at 1100 is scrolled only to 900.
		int maxScroll = scroll.getChildAt(0).getHeight() - scroll.getHeight();
		assertEquals(Math.min(view(FORM, R.id.work_options_edit).getTop(), maxScroll), scroll.getScrollY());

		click(FORM, R.id.work_options_edit);
		pick("Remote");
		PlacePredictionsAutoComplete address = (PlacePredictionsAutoComplete) view(FORM, R.id.address_edit);
		// Picking Remote fills the address from the known location and the Places list, which does
		// not happen at once.
		waitFor(() -> address.getText().toString().equals("1 Main St, Springfield"));
		address.setText("");
		submit();
		assertEquals(string(R.string.error_address_required), address.getError());
		address.setText("Springfield");
		submit();
		// Text typed but not chosen from the predictions is refused as unknown.
		assertEquals(string(R.string.error_address_unknown), address.getError());

		address.requestFocus();
		address.setText("1 Main");
		waitFor(() -> address.getAdapter().getCount() > 0);
		// Robolectric's window never has focus, which the field needs to open its list itself.
		address.showDropDown();
		settle();
		address.setListSelection(0);
		// Completing from row 0 of the predictions sets the full address text.
		address.performCompletion();
		assertEquals("1 Main St, Springfield", address.getText().toString());
		// The form is valid; the server refuses an email that is signed up already.
		type(FORM, R.id.email_edit, UserService.DEMO_EMAIL);
		// Next is clicked directly, and the server's answer is awaited through the email field's
		// error instead of the button.
		click(FORM, R.id.next_btn);
		waitFor(() -> error(FORM, R.id.email_edit) != null);
		assertEquals("This email is already registered. Please log in.", error(FORM, R.id.email_edit));
		assertNull(address.getError());
		// The server's email error is the only error left, and the form does not move on to the
		// social links.
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("SignUpWithEmailSocialLinksFragment"));
	}

	@Test
	public void remoteWorkWithLocationOffLeavesNoProgressShown() {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		openLogin();
		click("FirstSignUpFragment", R.id.email_btn);
		click(FORM, R.id.work_options_edit);
		pick("Remote");
		// Remote with GPS off still shows the address field, and the progress indicator ends
		// invisible rather than left spinning.
		assertEquals(View.VISIBLE, view(FORM, R.id.address_edit).getVisibility());
		assertEquals(View.INVISIBLE, view(FORM, R.id.progress).getVisibility());
	}

	@Test
	public void workOptionDialogOutlivesTheScreensRecreation() {
		// Starts the screen directly, without launch, so no session or location setup is involved.
		activity = start(new Intent(app, LoginSignUpActivity.class));
		click("FirstSignUpFragment", R.id.email_btn);
		click(FORM, R.id.work_options_edit);

		// The work option dialog is open across the recreation; picking from it must update the
		// new activity's field, which is why activity is reassigned first.
		activity = recreate(activity);
		settle();
		pick("On site");
		assertEquals(WorkOptions.toString(2), ((TextView) view(FORM, R.id.work_options_edit)).getText().toString());
	}

	@Test
	public void unfinishedSignUpNeedsASkillAndSkippingCertificatesKeepsThem() throws Exception {
		Account geek = geek("late@example.com");
		ProfileService profiles = server.service(ProfileService.class);
		long ccnp = profiles.entry(false, "CCNP").id;
		// The geek already has CCNP approved, so skipping the certificates step must leave it on
		// the server.
		profiles.setStatus(geek, false, ccnp, ProfileService.APPROVED);
		// The step is entered with a session already in place, both saved and set on
		// WebServiceInteraction.
		WebServiceInteraction.token = saveSession(geek);
		// EXTRA_POSITION_ITEM with SET_SKILLS opens the flow at the skills step instead of the
		// first screen.
		activity = start(new Intent(app, LoginSignUpActivity.class).putExtra(LoginSignUpActivity.EXTRA_POSITION_ITEM,
				LoginSignUpActivity.SET_SKILLS));

		// Next is tried only once the skills list has an adapter, so the no-skills error is
		// checked on a loaded list.
		waitFor(() -> ((ListView) view("SignUpSkillsFragment", R.id.SkillsListView)).getAdapter() != null);
		click("SignUpSkillsFragment", R.id.next_btn);
		// With nothing checked, next shows the error text view instead of moving on.
		assertEquals(View.VISIBLE, view("SignUpSkillsFragment", R.id.skills_error_tv).getVisibility());
		assertEquals(string(R.string.no_skills), error("SignUpSkillsFragment", R.id.skills_error_tv));
		check(activity, "SignUpSkillsFragment", R.id.SkillsListView, "Heroku");
		click("SignUpSkillsFragment", R.id.next_btn);

		waitForFragment("SignUpCertsFragment");
		waitFor(() -> ((ListView) view("SignUpCertsFragment", R.id.Certs1ListView)).getAdapter() != null);
		click("SignUpCertsFragment", R.id.next_btn);
		waitForFragment("SignUpAvatarFragment");
		// The skills and certificates calls can still be running when the avatar step shows; the
		// server is read only after they finish.
		waitForBackgroundCalls();
		assertEquals(Arrays.asList(profiles.entry(true, "Heroku").id),
				new ArrayList<Long>(profiles.geekSkills.get(geek.id).keySet()));
		// Skipping certificates removes nothing: only the approved CCNP remains.
		assertEquals(Arrays.asList(ccnp), new ArrayList<Long>(profiles.geekCertificates.get(geek.id).keySet()));
		assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	@Test
	public void refusedSkillsOrCertificatesLeaveTheStepUsable() {
		WebServiceInteraction.token = saveSession(geek("refused@example.com"));
		// A false answer from Geek/SetSkillsCerts is a refusal: the step stays, its button turns
		// back on and its progress is hidden.
		server.on("Geek/SetSkillsCerts", call -> false);
		activity = start(new Intent(app, LoginSignUpActivity.class).putExtra(LoginSignUpActivity.EXTRA_POSITION_ITEM,
				LoginSignUpActivity.SET_SKILLS));
		check(activity, "SignUpSkillsFragment", R.id.SkillsListView, "Heroku");
		click("SignUpSkillsFragment", R.id.next_btn);
		waitFor(() -> view("SignUpSkillsFragment", R.id.next_btn).isEnabled());
		assertEquals(View.INVISIBLE, view("SignUpSkillsFragment", R.id.progress).getVisibility());
		// A 500 error must leave the step usable in the same way.
		server.on("Geek/SetSkillsCerts", call -> {
			throw new StubServer.ApiError(500, "Skills store down");
		});
		click("SignUpSkillsFragment", R.id.next_btn);
		waitFor(() -> view("SignUpSkillsFragment", R.id.next_btn).isEnabled());

		// Moves to the certificates step through the activity directly, since the server refuses
		// every save and the skills step cannot pass on its own.
		activity.onSignUpSkillsPassed();
		waitForFragment("SignUpCertsFragment");
		check(activity, "SignUpCertsFragment", R.id.Certs1ListView, "CCNA");
		click("SignUpCertsFragment", R.id.next_btn);
		waitFor(() -> view("SignUpCertsFragment", R.id.next_btn).isEnabled());
		assertEquals(View.INVISIBLE, view("SignUpCertsFragment", R.id.progress).getVisibility());
		server.on("Geek/SetSkillsCerts", call -> false);
		click("SignUpCertsFragment", R.id.next_btn);
		waitFor(() -> view("SignUpCertsFragment", R.id.next_btn).isEnabled());
		// Only the move to certificates was pushed, so the refused saves added nothing to the back
		// stack.
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	/** Picks a picture from the gallery and crops it, as those activities would answer. */
	private void chooseAvatar() throws Exception {
		// The avatar step's next button is off until a picture is chosen.
		assertFalse(view("SignUpAvatarFragment", R.id.next_btn).isEnabled());
		chooseAvatarFromGallery(activity);
		// settle lets the chosen picture reach the fragment before the caller clicks next.
		settle();
	}
}
