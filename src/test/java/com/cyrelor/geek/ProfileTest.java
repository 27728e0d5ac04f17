/*
 * Robolectric tests drive the geek's profile drawer item against a stub server. Each test seeds an
 * Account through signedUp and opens the screen with openProfile. It then acts through the tab's
 * views and the activity's left and right title buttons, and checks both the views and what the
 * stub server holds. The fields main, profile and tab are shared state that the helpers read.
 * Because tab holds the root view of the tab last fetched, text, type, error and open act on that
 * tab. Tests that rotate replace main through recreate and must fetch profile and tab again
 * afterwards.
 */
package com.cyrelor.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.geek.hiring.HiringActivity;
import com.cyrelor.geek.map.MapDrawerFragment;
import com.cyrelor.geek.profile.ProfileDrawerFragment;
import com.cyrelor.utils.controls.dialogs.ShowVideoDialogFragment;
import com.cyrelor.utils.controls.dialogs.WorkOptionDialogFragment;
import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.prefs.Prefs;
import com.google.gson.JsonParser;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.Account;
import stubserver.MapService;
import stubserver.ProfileService;
import stubserver.ScreensService;
import stubserver.StubServer;

/**
 * The profile screen (drawer item 1): the geek's data, its edit and save, the avatar, what opens
 * from it, and the skills and certificates tabs.
 */
public class ProfileTest extends AppTestBase {

	/**
	 * The activity under test, reassigned by openProfile, by the leave-while-loading test and
	 * after each recreate.
	 */
	private SWAGGeekMainActivity main;
	/**
	 * Reassigned whenever main changes, since the recreated activity holds a new fragment.
	 */
	private ProfileDrawerFragment profile;
	/**
	 * The root view of the tab last waited for, set by waitForProfile, openTab and the cancel
	 * test. Every field helper looks up ids here, so it must be refreshed after any tab switch or
	 * recreate.
	 */
	private View tab;

	@Test
	public void profileShowsTheServersData() throws Exception {
		Account geek = signedUp("view@example.com");
		// The stored phone holds its country code. The test expects it split into "GB (+44)" and
		// "2071234567", and IsPhoneMobile false is expected to show the office label.
		geek.profile.addProperty("Phone", "+44 2071234567");
		geek.profile.addProperty("IsPhoneMobile", false);
		// WorkPlace 1 is expected to read "Remote, from my place", which also makes the address
		// row visible. signedUp's WorkPlace 2 reads "On site, at the client's".
		geek.profile.addProperty("WorkPlace", 1);
		geek.profile.addProperty("Address", "10 Downing St, London");
		geek.profile.add("Links", JsonParser.parseString("[{\"LinkType\":0,\"Url\":\"https://linkedin.com/in/v\"},"
				+ "{\"LinkType\":1,\"Url\":\"https://github.com/v\"}]"));
		// One review of 4 gives four filled stars and one empty star, and a count of "(1)".
		server.service(MapService.class).reviewGeek(server.store.byEmail("client@example.com"), geek, 4, "Good");
		server.service(ScreensService.class).awardBadge(geek, "Fast", "Came fast");

		openProfile(geek);

		assertEquals("Test", text(R.id.user_name));
		assertEquals("view@example.com", text(R.id.user_email));
		assertEquals(app.getString(R.string.office), text(R.id.user_phone_type));
		assertEquals("GB (+44)", text(R.id.user_phone_country_code));
		assertEquals("2071234567", text(R.id.user_phone));
		assertEquals("Remote, from my place", text(R.id.work_options));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.address).getVisibility());
		assertEquals("10 Downing St, London", text(R.id.address));
		// The rate 55 from signedUp is shown with two decimals.
		assertEquals("55.00", text(R.id.user_price));
		assertEquals("Kernel hacker", text(R.id.one_line_about_you));
		assertEquals("https://linkedin.com/in/v", text(R.id.linked_in_field));
		assertEquals("https://github.com/v", text(R.id.git_hub_field));
		assertEquals("\u2605\u2605\u2605\u2605\u2606", text(R.id.swag_ratingBar));
		assertEquals("(1)", text(R.id.people_rated));
		assertEquals(1, ((LinearLayout) tab.findViewById(R.id.ll_badges)).getChildCount());
		final ImageView avatar = (ImageView) tab.findViewById(R.id.user_avatar);
		// signedUp stored a 50 by 40 avatar, so a width of 50 means the server's picture has
		// loaded into the view.
		waitForPictures(Duration.ofMillis(50), () -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 50);
	}

	@Test
	public void eachFieldCheckRefusesItsBadValueAndAGoodChangeIsStored() throws Exception {
		Account geek = signedUp("edit@example.com");
		openProfile(geek);
		// Tapping the name block switches the tab into edit mode before any field is typed into.
		tab.findViewById(R.id.name_fields).performClick();

		// Each row holds a field id, a bad value and the error string the save must put on that
		// field.
		Object[][] checks = { { R.id.user_name, "", R.string.error_first_name_required },
				{ R.id.user_name, "R2D2", R.string.error_invalid_name },
				{ R.id.user_last_name, "", R.string.error_last_name_required },
				{ R.id.user_email, "", R.string.error_email_required }, { R.id.user_email, "nope", R.string.error_email },
				{ R.id.user_phone, "", R.string.error_phone_required }, { R.id.user_phone, "12", R.string.error_phone },
				{ R.id.user_price, "", R.string.error_price_low }, { R.id.user_price, "900.00", R.string.error_price_hight },
				{ R.id.linked_in_field, "not a link", R.string.social_links_not_valid },
				{ R.id.linked_in_field, "https://github.com/x", R.string.social_links_linkedin_not_valid },
				{ R.id.git_hub_field, "https://gitlab.com/x", R.string.social_links_github_not_valid },
				{ R.id.stack_overflow_field, "https://github.com/x", R.string.social_links_stackoverflow_not_valid },
				{ R.id.other_social_link_field, "no link", R.string.social_links_not_valid },
				{ R.id.user_password, "abc", R.string.error_pass } };
		for (Object[] check : checks) {
			EditText field = (EditText) tab.findViewById((Integer) check[0]);
			String good = field.getText().toString();
			type((Integer) check[0], (String) check[1]);
			save();
			// The bad value is the assertion message, so a failure names the row.
			assertEquals(check[1] + "", app.getString((Integer) check[2]), error((Integer) check[0]));
			assertTrue(check[1] + " focus", field.isFocused());
			// Clearing the error and restoring the remembered text leaves only the next row's
			// field invalid at its save. Otherwise an earlier field would take the error and the
			// focus.
			field.setError(null);
			type((Integer) check[0], good);
		}
		// A wrong confirmation: the error and the focus on it, and the typed password kept.
		type(R.id.user_password, "secret9");
		type(R.id.user_password_confirm, "secret8");
		save();
		assertEquals(app.getString(R.string.error_pass_dont_match), error(R.id.user_password_confirm));
		assertTrue(tab.findViewById(R.id.user_password_confirm).isFocused());
		// The password field keeps its typed value after a mismatch, so only the confirmation
		// needs retyping below.
		assertEquals("secret9", text(R.id.user_password));
		// Remote work needs an address picked from the suggestions.
		pick(R.id.work_options, 0);
		save();
		assertEquals(app.getString(R.string.error_address_required), error(R.id.address));
		// Typed text that was not picked from the suggestions is refused as unknown, not as
		// missing.
		type(R.id.address, "Main St 1");
		save();
		assertEquals(app.getString(R.string.error_address_unknown), error(R.id.address));
		// Item 1 restores the on-site choice, so the address no longer blocks the save.
		pick(R.id.work_options, 1);

		// Matches the "secret9" typed above, so the password check passes and the new password is
		// sent.
		type(R.id.user_password_confirm, "secret9");
		type(R.id.user_name, "Neo");
		type(R.id.user_phone, "5559876543");
		type(R.id.user_price, "75");
		save();
		// The server update is asynchronous, so the test polls the Account until the new name
		// arrives.
		waitFor(() -> geek.profile.get("FirstName").getAsString().equals("Neo"));
		// No country code was picked, so the stored US "+1" prefix is joined to the typed number
		// with a space.
		assertEquals("+1 5559876543", geek.profile.get("Phone").getAsString());
		assertEquals(75, geek.profile.get("PriceRate").getAsInt());
		assertEquals("secret9", geek.password);
		// profile_fields becoming visible again and the name field disabled mark the return to
		// read mode.
		waitFor(() -> tab.findViewById(R.id.profile_fields).getVisibility() == View.VISIBLE);
		assertFalse(tab.findViewById(R.id.user_name).isEnabled());
	}

	@Test
	public void cancelRestoresAndLeavingATabWithChangesIsRefused() throws Exception {
		Account geek = signedUp("cancel@example.com");
		// A zero rate is stored here. The first part checks that an untouched form with this value
		// does not count as changed.
		geek.profile.addProperty("PriceRate", 0);
		openProfile(geek);
		FragmentTabHost tabs = (FragmentTabHost) profile.getView().findViewById(R.id.profile_tabs);

		// Unchanged data (the stored phone holds its country code, the rate is zero) lets the user
		// leave Edit mode.
		tab.findViewById(R.id.name_fields).performClick();
		// Switching tabs from edit mode is allowed while nothing differs from the loaded data.
		tabs.getTabWidget().getChildAt(1).performClick();
		assertEquals(1, tabs.getCurrentTab());
		tabs.getTabWidget().getChildAt(0).performClick();
		waitFor(() -> profile.getChildFragmentManager().findFragmentByTag("tab1").getView() != null);
		// Returning to tab 0 builds a new view for "tab1", so tab must be fetched again or the
		// helpers would read the detached old view.
		tab = profile.getChildFragmentManager().findFragmentByTag("tab1").getView();
		waitFor(() -> text(R.id.user_email).length() > 0);

		tab.findViewById(R.id.name_fields).performClick();
		type(R.id.user_name, "Temp");
		pick(R.id.work_options, 0);
		// Resetting first ensures the dialog read below is the one the tab switch raised.
		ShadowAlertDialog.reset();
		tabs.getTabWidget().getChildAt(2).performClick();
		// The switch is refused and the current tab stays at 0 while the changed name and work
		// option are pending.
		assertEquals(0, tabs.getCurrentTab());
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.save_changes), shadowOf(refused).getMessage().toString());

		// The left title button cancels edit mode. Name, work option and address visibility return
		// to the loaded values, and the server is left untouched.
		main.findViewById(R.id.left_button_func).performClick();
		assertEquals("Test", text(R.id.user_name));
		assertEquals("On site, at the client's", text(R.id.work_options));
		assertEquals(View.GONE, tab.findViewById(R.id.address).getVisibility());
		assertFalse(tab.findViewById(R.id.user_name).isEnabled());
		assertEquals("Test", geek.profile.get("FirstName").getAsString());
	}

	@Test
	public void aPickedAvatarIsCroppedSquareAndUploadedOnSave() throws Exception {
		Account geek = signedUp("avatar@example.com");
		openProfile(geek);
		// A save without a new avatar, then one with: the loaded avatar, which the image cache
		// holds, stays usable.
		Bitmap loaded = ((BitmapDrawable) ((ImageView) tab.findViewById(R.id.user_avatar)).getDrawable()).getBitmap();
		tab.findViewById(R.id.name_fields).performClick();
		// A save with no new avatar must return to read mode before an avatar is picked.
		save();
		waitFor(() -> tab.findViewById(R.id.profile_fields).getVisibility() == View.VISIBLE);

		Intent camera = chooseAvatar(R.id.select_avatar_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes its picture to the Uri it was given, so the test writes a 120 by 80
		// PNG there before reporting success with no data intent.
		write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), png(120, 80));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		// A cancelled crop is expected to leave the avatar unchanged. The gallery path follows.
		shadowOf(main).receiveResult(crop, Activity.RESULT_CANCELED, null);

		Intent gallery = chooseAvatar(R.id.select_avatar_gallery);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = write(new File(app.getCacheDir(), "picked.png"), png(120, 80));
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		crop = shadowOf(main).getNextStartedActivityForResult().intent;
		// The crop is asked for a 1:1 aspect, which is why a 120 by 80 source becomes the 64 by 64
		// result below.
		assertEquals(1, crop.getIntExtra("aspect_x", 0));
		assertEquals(1, crop.getIntExtra("aspect_y", 0));
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(output.getPath()), png(64, 64));
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		ImageView avatar = (ImageView) tab.findViewById(R.id.user_avatar);
		assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
		ProfileService profiles = server.service(ProfileService.class);
		// Compared by reference below, so any newly stored byte array ends the wait, even one
		// equal in content.
		byte[] before = profiles.avatars.get(geek.id);

		save();
		waitFor(() -> profiles.avatars.get(geek.id) != before);
		assertFalse(loaded.isRecycled());
	}

	@Test
	public void theFieldDialogsShownOnRotationAreRecreatedAndSetTheirFields() throws Exception {
		Account geek = signedUp("dialogs@example.com");
		openProfile(geek);
		tab.findViewById(R.id.name_fields).performClick();
		// Three list dialogs are left open so that recreate has to restore each of them.
		open(R.id.user_phone_type);
		open(R.id.user_phone_country_code);
		open(R.id.work_options);

		main = recreate(main);
		profile = (ProfileDrawerFragment) main.getCurrentFragment();
		waitForProfile();
		// After recreate the dialogs live in the child fragment manager of the new "tab1"
		// fragment. Each is answered from there rather than through its original view.
		for (android.support.v4.app.Fragment dialog : profile.getChildFragmentManager().findFragmentByTag("tab1")
				.getChildFragmentManager().getFragments()) {
			// Item 0 picks remote work. Item 1 picks the office phone type and some country other
			// than the default US (+1).
			shadowOf((AlertDialog) ((DialogFragment) dialog).getDialog()).clickOnItem(dialog instanceof WorkOptionDialogFragment ? 0 : 1);
		}
		assertEquals(app.getString(R.string.office), text(R.id.user_phone_type));
		assertEquals("Remote, from my place", text(R.id.work_options));
		assertFalse(text(R.id.user_phone_country_code).equals("US (+1)"));
	}

	@Test
	public void aFailedAvatarUploadIsReportedAndTheEditKept() throws Exception {
		// Every avatar upload to the stub fails with status 500 and this message. The test checks
		// that the message reaches a toast.
		server.on("Image/SetUserAvatar", call -> {
			throw new StubServer.ApiError(500, "Image store down");
		});
		Account geek = signedUp("upload@example.com");
		openProfile(geek);
		Intent gallery = chooseAvatar(R.id.select_avatar_gallery);
		File picked = write(new File(app.getCacheDir(), "picked.png"), png(120, 80));
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(output.getPath()), png(64, 64));
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

		// No edit-mode tap precedes this save, so picking the avatar alone gives the right title
		// button something to save.
		save();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Image store down"));
		// profile_fields stays gone, so the tab has not gone back to read mode after the failure.
		assertEquals(View.GONE, tab.findViewById(R.id.profile_fields).getVisibility());
		// The cropped 64-wide avatar stays on screen, so a retry would not need a new pick.
		assertEquals(64, ((BitmapDrawable) ((ImageView) tab.findViewById(R.id.user_avatar)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void reviewsVideoAndHiringOpenFromTheTab() throws Exception {
		Account geek = signedUp("links@example.com");
		geek.profile.addProperty("VideoUrl", "https://example.com/interview.mp4");
		geek.profile.addProperty("IsVideoPublic", true);
		server.service(MapService.class).reviewGeek(server.store.byEmail("client@example.com"), geek, 5, "Great work");
		openProfile(geek);

		tab.findViewById(R.id.swag_ratingBar).performClick();
		// The review list opens as a child fragment of the profile. The wait also needs the review
		// text to be on screen, not just the fragment to be added.
		waitFor(() -> profile.getChildFragmentManager().findFragmentByTag("GeekReviewListForGeekAppFragment") != null
				&& visibleText(profile.getView()).contains("Great work"));
		// Popping the review list brings the tab back, so its next two views can be tapped.
		profile.getChildFragmentManager().popBackStack();

		tab.findViewById(R.id.et_interview_link).performClick();
		waitFor(() -> dialog(ShowVideoDialogFragment.class.getSimpleName()) != null);

		tab.findViewById(R.id.hiring_options).performClick();
		// The hiring options start a separate activity, found as the next one the activity
		// started.
		assertEquals(HiringActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void skillsShowApprovedAndWaitingAndTheSelectionIsChangedAddedAndSaved() throws Exception {
		Account geek = signedUp("skills@example.com");
		ProfileService profiles = server.service(ProfileService.class);
		long android = profiles.entry(true, "Android").id;
		// Heroku is marked as waiting, so the list shows both an approved and a waiting section.
		profiles.setStatus(geek, true, profiles.entry(true, "Heroku").id, ProfileService.WAITING);
		openProfile(geek);
		ListView list = openTab(1);
		// The list interleaves a section header, a category and its skills. Android sits under
		// Mobile and Heroku under Cloud Hosting Solutions.
		assertEquals(Arrays.asList(app.getString(R.string.approved_skills_), "Mobile", "Android",
				app.getString(R.string.waitang_for_approval_), "Cloud Hosting Solutions", "Heroku"), names(list));

		// Change mode swaps in the whole catalog with the geek's skills preselected, so Rackspace
		// only appears after it.
		tab.findViewById(R.id.change_btn).performClick();
		waitFor(() -> names(list).contains("Rackspace"));
		assertTrue(item(list, "Android").isSelected() && item(list, "Heroku").isSelected());
		type(R.id.filter, "rack");
		// Filtering keeps matching skills together with their category rows.
		waitFor(() -> names(list).equals(Arrays.asList("Cloud Hosting Solutions", "Rackspace")));
		click(list, "Rackspace");
		tab.findViewById(R.id.save_btn).performClick();
		// held is read once, so the wait sees the save only through this same map object. The
		// expected 3 is Android, the waiting Heroku and the new Rackspace.
		Map<Long, Integer> held = profiles.geekSkills.get(geek.id);
		waitFor(() -> held.size() == 3 && names(list).contains(app.getString(R.string.approved_skills_)));
		assertTrue(held.containsKey(android) && held.containsKey(profiles.entry(true, "Rackspace").id));

		// Skills refuse an empty selection.
		tab.findViewById(R.id.change_btn).performClick();
		waitFor(() -> names(list).contains("Linux"));
		// Deselecting all three leaves nothing selected, which skills refuse; certificates further
		// down accept an empty selection.
		for (String name : Arrays.asList("Android", "Heroku", "Rackspace")) {
			click(list, name);
		}
		tab.findViewById(R.id.save_btn).performClick();
		assertEquals(app.getString(R.string.no_skills), error(R.id.no_skills_certs_tv));
		// The refusal sends nothing, so the server still holds the three skills.
		assertEquals(3, held.size());

		// A new skill by name.
		AlertDialog add = open(R.id.add_btn);
		find(add.getWindow().getDecorView(), EditText.class).setText("Kotlin");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Adding by name leaves change mode, so Linux from the catalog drops out of the list.
		waitFor(() -> names(list).contains("Kotlin") && !names(list).contains("Linux"));
		assertTrue(held.containsKey(profiles.entry(true, "Kotlin").id));
	}

	@Test
	public void aProfileLeftWhileLoadingIsNotFilledLater() throws Exception {
		Account geek = signedUp("leave@example.com");
		main = launchLoggedIn(geek);
		// The profile is opened only after this preference appears. The same wait precedes the
		// drawer in openProfile.
		waitFor(() -> Prefs.containsProperty(app, "pref_set_skills"));
		CountDownLatch leaving = new CountDownLatch(1);
		// The profile request blocks until the latch opens, so its reply can only arrive after the
		// user has left.
		server.on("Geek/GetUserProfile", call -> {
			try {
				leaving.await();
			} catch (InterruptedException e) {
				// An interrupted wait fails the test instead of returning the profile early.
				throw new AssertionError(e);
			}
			return geek.profile;
		});
		// Row 1 opens the profile, whose load then blocks. Row 0 leaves for the map before the
		// reply arrives.
		for (int row : new int[] { 1, 0 }) {
			main.toggleDrawer();
			shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(row);
			idle();
		}
		leaving.countDown();
		waitForBackgroundCalls();
		// The late reply must not bring the profile back or replace the map fragment.
		assertTrue(main.getCurrentFragment() instanceof MapDrawerFragment);
	}

	@Test
	public void theAddDialogShownOnRotationIsRecreatedAndAdds() throws Exception {
		Account geek = signedUp("rotate@example.com");
		ProfileService profiles = server.service(ProfileService.class);
		openProfile(geek);
		ListView list = openTab(1);
		tab.findViewById(R.id.change_btn).performClick();
		waitFor(() -> names(list).contains("Linux"));
		open(R.id.add_btn);

		ShadowAlertDialog.reset();
		main = recreate(main);
		// The dialog shown after recreate is a new one; the earlier reset keeps the pre-rotation
		// dialog from passing this check.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
		find(add.getWindow().getDecorView(), EditText.class).setText("Kotlin");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The null check comes first, so entry(...).id is only read once the server knows the
		// Kotlin skill.
		waitFor(() -> profiles.entry(true, "Kotlin") != null
				&& profiles.geekSkills.get(geek.id).containsKey(profiles.entry(true, "Kotlin").id));
	}

	@Test
	public void anEmptyCertificateSelectionIsSentAndNotShownAgain() throws Exception {
		Account geek = signedUp("certs@example.com");
		ProfileService profiles = server.service(ProfileService.class);
		profiles.setStatus(geek, false, profiles.entry(false, "CCNA").id, ProfileService.APPROVED);
		openProfile(geek);
		ListView list = openTab(2);
		assertEquals(Arrays.asList(app.getString(R.string.approved_certs_), "Cisco", "CCNA"), names(list));

		tab.findViewById(R.id.change_btn).performClick();
		waitFor(() -> names(list).contains("CCNP"));
		click(list, "CCNA");
		tab.findViewById(R.id.save_btn).performClick();
		// Unlike skills, an empty certificate selection is sent. The tab then shows its
		// no-certificates text instead of the list.
		waitFor(() -> profiles.geekCertificates.get(geek.id).isEmpty()
				&& tab.findViewById(R.id.no_skills_certs_tv).getVisibility() == View.VISIBLE);

		tab.findViewById(R.id.change_btn).performClick();
		waitFor(() -> names(list).contains("CCNP"));
		// Reopening change mode reads the saved empty selection, so the earlier CCNA choice is not
		// restored.
		assertFalse(item(list, "CCNA").isSelected());
	}

	/** Taps the avatar and the source in the dialog it opens; returns the source's intent. */
	private Intent chooseAvatar(int source) {
		tab.findViewById(R.id.user_avatar).performClick();
		// The source buttons are looked up under the whole profile view and not under tab, and the
		// test waits until they are attached.
		waitFor(() -> profile.getView().findViewById(source) != null);
		profile.getView().findViewById(source).performClick();
		// The intent is the one the source launched for a result. Tests answer it through
		// receiveResult.
		return shadowOf(main).getNextStartedActivityForResult().intent;
	}

	/** A dialog the profile tab shows. */
	private DialogFragment dialog(String tag) {
		// Dialogs are added to the "tab1" fragment's own child fragment manager, so this lookup
		// only finds dialogs of the first tab.
		return (DialogFragment) profile.getChildFragmentManager().findFragmentByTag("tab1").getChildFragmentManager()
				.findFragmentByTag(tag);
	}

	/** A geek with the profile data, a skill and an avatar, as sign-up leaves them. */
	private Account signedUp(String email) throws Exception {
		Account geek = geek(email);
		ProfileService profiles = server.service(ProfileService.class);
		// An approved Android skill and a 50 by 40 avatar are stored on the stub server. The
		// profile fields go into the Account's JSON, which the tests read and assert against.
		profiles.setStatus(geek, true, profiles.entry(true, "Android").id, ProfileService.APPROVED);
		profiles.setAvatar(geek, png(50, 40));
		geek.profile.addProperty("Phone", "+1 5551234567");
		geek.profile.addProperty("IsPhoneMobile", true);
		geek.profile.addProperty("WorkPlace", 2);
		geek.profile.addProperty("PriceRate", 55);
		geek.profile.addProperty("Description", "Kernel hacker");
		return geek;
	}

	/** Logs in, opens drawer item 1 and waits for the profile tab to show the server's data. */
	private void openProfile(Account geek) throws Exception {
		main = launchLoggedIn(geek);
		waitFor(() -> Prefs.containsProperty(app, "pref_set_skills"));
		main.toggleDrawer();
		// Row 1 of the left drawer list opens the profile.
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(1);
		waitFor(() -> main.getCurrentFragment() instanceof ProfileDrawerFragment);
		profile = (ProfileDrawerFragment) main.getCurrentFragment();
		waitForProfile();
	}

	/** Waits for the profile tab to show the server's data. */
	private void waitForProfile() {
		// tab is assigned inside the condition, so each poll picks up the current "tab1" view. The
		// wait ends only when the email is filled and the progress view is hidden.
		waitForPictures(Duration.ofMillis(50), () -> (tab = profile.getChildFragmentManager().findFragmentByTag("tab1").getView()) != null
				&& text(R.id.user_email).length() > 0 && tab.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
	}

	/** Opens the skills (1) or certificates (2) tab and waits for the geek's list. */
	private ListView openTab(int index) {
		FragmentTabHost tabs = (FragmentTabHost) profile.getView().findViewById(R.id.profile_tabs);
		tabs.getTabWidget().getChildAt(index).performClick();
		// Tab indexes start at 0 and tags at "tab1", so index 1 waits on "tab2". Skills and
		// certificates both use the CertsListView id.
		waitFor(() -> (tab = profile.getChildFragmentManager().findFragmentByTag("tab" + (index + 1)).getView()) != null
				&& tab.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		return (ListView) tab.findViewById(R.id.CertsListView);
	}

	/** Taps the view and waits for the dialog it opens. */
	private AlertDialog open(int id) {
		// Resetting before the tap means the dialog returned is the one this tap opened.
		ShadowAlertDialog.reset();
		tab.findViewById(id).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Picks the item of the list dialog the view opens. */
	private void pick(int id, int item) {
		shadowOf(open(id)).clickOnItem(item);
	}

	private void save() {
		// The right title button is the activity's save.
		main.findViewById(R.id.right_button_func).performClick();
	}

	/** Taps the field, as the user does before typing, and types the text. */
	private void type(int id, String text) {
		// The tap comes first because the tests rely on it, as a user would tap, before the text
		// changes.
		tab.findViewById(id).performClick();
		((TextView) tab.findViewById(id)).setText(text);
	}

	private String error(int id) {
		// String.valueOf turns a missing error into "null" rather than throwing, so a wrong field
		// fails as a mismatch.
		return String.valueOf(((TextView) tab.findViewById(id)).getError());
	}

	private String text(int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		// A list with no adapter yet gives an empty list, so wait conditions poll instead of
		// throwing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((GeekSkillCert) adapter.getItem(i)).Name);
		}
		return names;
	}

	private static GeekSkillCert item(ListView list, String name) {
		// Finds the row by its displayed name through names, so the name must be present.
		return (GeekSkillCert) list.getAdapter().getItem(names(list).indexOf(name));
	}

	/** Taps the row of that name. */
	private static void click(ListView list, String name) {
		// Each click builds the row's view with no view to reuse and taps it, so the click goes
		// through the adapter's own row listener.
		list.getAdapter().getView(names(list).indexOf(name), null, list).performClick();
	}

	/** The first view of the type under root. */
	private static <T extends View> T find(View root, Class<T> type) {
		// Depth-first and root first: the root itself, then each child subtree in order, with null
		// when nothing matches.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static File write(File file, byte[] bytes) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes an all-black RGB image of the given size with the desktop ImageIO. The tests
		// feed it to the app as picked, captured or cropped files.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}
}
