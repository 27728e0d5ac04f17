package com.cyrelor.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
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

import com.cyrelor.geek.badges.BadgeGeekDialogFragment;
import com.cyrelor.geek.hiring.HiringActivity;
import com.cyrelor.geek.profile.ProfileDrawerFragment;
import com.cyrelor.utils.controls.dialogs.ShowVideoDialogFragment;
import com.cyrelor.utils.controls.reviewlist.GeekReviewListForGeekAppFragment;
import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.prefs.Prefs;
import com.google.gson.JsonParser;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubserver.Account;
import stubserver.MapService;
import stubserver.ProfileService;
import stubserver.ScreensService;

/**
 * The profile screen (drawer item 1): the geek's data, its edit and save, the avatar, what opens
 * from it, and the skills and certificates tabs.
 */
@Config(shadows = LoginTest.ShadowPlaces.class)
public class ProfileTest extends AppTestBase {

	private SWAGGeekMainActivity main;
	private ProfileDrawerFragment profile;
	private View tab;

	@Test
	public void profileShowsTheServersData() throws Exception {
		Account geek = geek("view@example.com");
		fill(geek, "+44 2071234567", false, 1, "10 Downing St, London");
		geek.profile.add("Links", JsonParser.parseString("[{\"LinkType\":0,\"Url\":\"https://www.linkedin.com/in/view\"},"
				+ "{\"LinkType\":1,\"Url\":\"https://github.com/view\"}]"));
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
		assertEquals("55.00", text(R.id.user_price));
		assertEquals("Kernel hacker", text(R.id.one_line_about_you));
		assertEquals("https://www.linkedin.com/in/view", text(R.id.linked_in_field));
		assertEquals("https://github.com/view", text(R.id.git_hub_field));
		assertEquals("\u2605\u2605\u2605\u2605\u2606", text(R.id.swag_ratingBar));
		assertEquals("(1)", text(R.id.people_rated));
		assertEquals(1, ((LinearLayout) tab.findViewById(R.id.ll_badges)).getChildCount());
		final ImageView avatar = (ImageView) tab.findViewById(R.id.user_avatar);
		waitForPictures(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 50);
	}

	@Test
	public void eachFieldCheckRefusesItsBadValueAndAGoodChangeIsStored() throws Exception {
		Account geek = geek("edit@example.com");
		fill(geek, "+1 5551234567", true, 2, null);
		openProfile(geek);
		tab.findViewById(R.id.name_fields).performClick();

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
				{ R.id.other_social_link_field, "no link", R.string.social_links_not_valid } };
		for (Object[] check : checks) {
			EditText field = (EditText) tab.findViewById((Integer) check[0]);
			String good = field.getText().toString();
			type((Integer) check[0], (String) check[1]);
			save();
			assertEquals(check[1] + "", app.getString((Integer) check[2]), String.valueOf(field.getError()));
			assertTrue(check[1] + " focus", field.isFocused());
			field.setError(null);
			type((Integer) check[0], good);
		}
		// The password: too short, then confirmed wrongly (the error and the focus on the confirmation,
		// and the typed password kept).
		type(R.id.user_password, "abc");
		type(R.id.user_password_confirm, "abc");
		save();
		assertEquals(app.getString(R.string.error_pass), String.valueOf(((EditText) tab.findViewById(R.id.user_password)).getError()));
		type(R.id.user_password, "secret9");
		type(R.id.user_password_confirm, "secret8");
		save();
		EditText confirm = (EditText) tab.findViewById(R.id.user_password_confirm);
		assertEquals(app.getString(R.string.error_pass_dont_match), String.valueOf(confirm.getError()));
		assertTrue(confirm.isFocused());
		assertEquals("secret9", text(R.id.user_password));
		// Remote work needs an address picked from the suggestions.
		pick(R.id.work_options, 0);
		save();
		assertEquals(app.getString(R.string.error_address_required), String.valueOf(((TextView) tab.findViewById(R.id.address)).getError()));
		type(R.id.address, "Main St 1");
		save();
		assertEquals(app.getString(R.string.error_address_unknown), String.valueOf(((TextView) tab.findViewById(R.id.address)).getError()));
		pick(R.id.work_options, 1);

		type(R.id.user_password_confirm, "secret9");
		type(R.id.user_name, "Neo");
		type(R.id.user_phone, "5559876543");
		type(R.id.user_price, "75");
		save();
		waitFor(() -> geek.profile.get("FirstName").getAsString().equals("Neo"));
		assertEquals("+1 5559876543", geek.profile.get("Phone").getAsString());
		assertEquals(75, geek.profile.get("PriceRate").getAsInt());
		assertEquals("secret9", geek.password);
		waitFor(() -> tab.findViewById(R.id.profile_fields).getVisibility() == View.VISIBLE);
		assertFalse(tab.findViewById(R.id.user_name).isEnabled());
	}

	@Test
	public void cancelRestoresAndLeavingATabWithChangesIsRefused() throws Exception {
		Account geek = geek("cancel@example.com");
		fill(geek, "+1 5551234567", true, 2, null);
		openProfile(geek);
		FragmentTabHost tabs = (FragmentTabHost) profile.getView().findViewById(R.id.profile_tabs);

		// Unchanged data (the stored phone holds its country code) lets the user leave Edit mode.
		tab.findViewById(R.id.name_fields).performClick();
		tabs.getTabWidget().getChildAt(1).performClick();
		assertEquals(1, tabs.getCurrentTab());
		tabs.getTabWidget().getChildAt(0).performClick();
		waitFor(() -> profile.getChildFragmentManager().findFragmentByTag("tab1").getView() != null);
		tab = profile.getChildFragmentManager().findFragmentByTag("tab1").getView();
		waitFor(() -> text(R.id.user_email).length() > 0);

		tab.findViewById(R.id.name_fields).performClick();
		type(R.id.user_name, "Temp");
		pick(R.id.work_options, 0);
		ShadowAlertDialog.reset();
		tabs.getTabWidget().getChildAt(2).performClick();
		assertEquals(0, tabs.getCurrentTab());
		AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.save_changes), shadowOf(refused).getMessage().toString());

		main.findViewById(R.id.left_button_func).performClick();
		assertEquals("Test", text(R.id.user_name));
		assertEquals("On site, at the client's", text(R.id.work_options));
		assertEquals(View.GONE, tab.findViewById(R.id.address).getVisibility());
		assertFalse(tab.findViewById(R.id.user_name).isEnabled());
		assertEquals("Test", geek.profile.get("FirstName").getAsString());
	}

	@Test
	public void aPickedAvatarIsCroppedSquareAndUploadedOnSave() throws Exception {
		Account geek = geek("avatar@example.com");
		fill(geek, "+1 5551234567", true, 2, null);
		openProfile(geek);

		tab.findViewById(R.id.user_avatar).performClick();
		waitFor(() -> profile.getView().findViewById(R.id.select_avatar_gallery) != null);
		profile.getView().findViewById(R.id.select_avatar_gallery).performClick();
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = write(new File(app.getCacheDir(), "picked.png"), png(120, 80));
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(1, crop.getIntExtra("aspect_x", 0));
		assertEquals(1, crop.getIntExtra("aspect_y", 0));
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(output.getPath()), png(64, 64));
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
		ImageView avatar = (ImageView) tab.findViewById(R.id.user_avatar);
		assertEquals(64, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
		ProfileService profiles = server.service(ProfileService.class);
		byte[] before = profiles.avatars.get(geek.id);

		save();
		waitFor(() -> profiles.avatars.get(geek.id) != before);
	}

	@Test
	public void reviewsBadgeVideoAndHiringOpenFromTheTab() throws Exception {
		Account geek = geek("links@example.com");
		fill(geek, "+1 5551234567", true, 2, null);
		geek.profile.addProperty("VideoUrl", "https://example.com/interview.mp4");
		geek.profile.addProperty("IsVideoPublic", true);
		server.service(MapService.class).reviewGeek(server.store.byEmail("client@example.com"), geek, 5, "Great work");
		server.service(ScreensService.class).awardBadge(geek, "Fast", "Came fast");
		openProfile(geek);

		tab.findViewById(R.id.swag_ratingBar).performClick();
		waitFor(() -> profile.getChildFragmentManager().findFragmentByTag("GeekReviewListForGeekAppFragment") != null
				&& visibleText(profile.getView()).contains("Great work"));
		assertTrue(profile.getChildFragmentManager().findFragmentByTag("GeekReviewListForGeekAppFragment") instanceof GeekReviewListForGeekAppFragment);
		profile.getChildFragmentManager().popBackStack();

		((LinearLayout) tab.findViewById(R.id.ll_badges)).getChildAt(0).performClick();
		waitFor(() -> dialog(BadgeGeekDialogFragment.TAG) != null
				&& visibleText(dialog(BadgeGeekDialogFragment.TAG).getView()).contains("Came fast"));

		tab.findViewById(R.id.et_interview_link).performClick();
		waitFor(() -> dialog(ShowVideoDialogFragment.class.getSimpleName()) != null);

		tab.findViewById(R.id.hiring_options).performClick();
		assertEquals(HiringActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void skillsShowApprovedAndWaitingAndTheSelectionIsChangedAddedAndSaved() throws Exception {
		Account geek = geek("skills@example.com");
		fill(geek, "+1 5551234567", true, 2, null);
		ProfileService profiles = server.service(ProfileService.class);
		long android = profiles.entry(true, "Android").id;
		profiles.setStatus(geek, true, profiles.entry(true, "Heroku").id, ProfileService.WAITING);
		openProfile(geek);
		ListView list = openTab(1);
		assertEquals(Arrays.asList(app.getString(R.string.approved_skills_), "Mobile", "Android",
				app.getString(R.string.waitang_for_approval_), "Cloud Hosting Solutions", "Heroku"), names(list));

		tab.findViewById(R.id.change_btn).performClick();
		waitFor(() -> names(list).contains("Rackspace"));
		assertTrue(item(list, "Android").isSelected() && item(list, "Heroku").isSelected());
		type(R.id.filter, "rack");
		waitFor(() -> names(list).equals(Arrays.asList("Cloud Hosting Solutions", "Rackspace")));
		click(list, "Rackspace");
		tab.findViewById(R.id.save_btn).performClick();
		Map<Long, Integer> held = profiles.geekSkills.get(geek.id);
		waitFor(() -> held.size() == 3 && names(list).contains(app.getString(R.string.approved_skills_)));
		assertEquals(ProfileService.APPROVED, (int) held.get(android));
		assertEquals(ProfileService.WAITING, (int) held.get(profiles.entry(true, "Rackspace").id));

		// Skills refuse an empty selection.
		tab.findViewById(R.id.change_btn).performClick();
		waitFor(() -> names(list).contains("Linux"));
		for (String name : Arrays.asList("Android", "Heroku", "Rackspace")) {
			click(list, name);
		}
		tab.findViewById(R.id.save_btn).performClick();
		assertEquals(app.getString(R.string.no_skills), String.valueOf(((TextView) tab.findViewById(R.id.no_skills_certs_tv)).getError()));
		assertEquals(3, held.size());

		// A new skill by name.
		AlertDialog add = open(R.id.add_btn);
		find(add.getWindow().getDecorView(), EditText.class).setText("Kotlin");
		add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> names(list).contains("Kotlin") && !names(list).contains("Linux"));
		assertEquals(ProfileService.WAITING, (int) held.get(profiles.entry(true, "Kotlin").id));
	}

	@Test
	public void anEmptyCertificateSelectionIsSentAndNotShownAgain() throws Exception {
		Account geek = geek("certs@example.com");
		fill(geek, "+1 5551234567", true, 2, null);
		ProfileService profiles = server.service(ProfileService.class);
		profiles.setStatus(geek, false, profiles.entry(false, "CCNA").id, ProfileService.APPROVED);
		openProfile(geek);
		ListView list = openTab(2);
		assertEquals(Arrays.asList(app.getString(R.string.approved_certs_), "Cisco", "CCNA"), names(list));

		tab.findViewById(R.id.change_btn).performClick();
		waitFor(() -> names(list).contains("CCNP"));
		click(list, "CCNA");
		tab.findViewById(R.id.save_btn).performClick();
		waitFor(() -> profiles.geekCertificates.get(geek.id).isEmpty()
				&& tab.findViewById(R.id.no_skills_certs_tv).getVisibility() == View.VISIBLE);

		tab.findViewById(R.id.change_btn).performClick();
		waitFor(() -> names(list).contains("CCNP"));
		assertFalse(item(list, "CCNA").isSelected());
		main.findViewById(R.id.left_button_func).performClick();
		assertEquals(Collections.emptyList(), names(list));
	}

	/** A dialog the profile tab shows. */
	private DialogFragment dialog(String tag) {
		return (DialogFragment) profile.getChildFragmentManager().findFragmentByTag("tab1").getChildFragmentManager()
				.findFragmentByTag(tag);
	}

	/** Stores the profile data, a skill and an avatar, as a geek has them after sign-up. */
	private void fill(Account geek, String phone, boolean mobile, int workPlace, String address) throws Exception {
		ProfileService profiles = server.service(ProfileService.class);
		profiles.setStatus(geek, true, profiles.entry(true, "Android").id, ProfileService.APPROVED);
		profiles.setAvatar(geek, png(50, 40));
		geek.profile.addProperty("Phone", phone);
		geek.profile.addProperty("IsPhoneMobile", mobile);
		geek.profile.addProperty("WorkPlace", workPlace);
		geek.profile.addProperty("Address", address);
		geek.profile.addProperty("PriceRate", 55);
		geek.profile.addProperty("Description", "Kernel hacker");
	}

	/** Logs in, opens drawer item 1 and waits for the profile tab to show the server's data. */
	private void openProfile(Account geek) throws Exception {
		main = launchLoggedIn(geek);
		waitFor(() -> Prefs.containsProperty(app, "pref_set_skills"));
		main.toggleDrawer();
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(1);
		waitFor(() -> main.getCurrentFragment() instanceof ProfileDrawerFragment);
		profile = (ProfileDrawerFragment) main.getCurrentFragment();
		waitForPictures(() -> (tab = profile.getChildFragmentManager().findFragmentByTag("tab1").getView()) != null
				&& text(R.id.user_email).length() > 0 && tab.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
	}

	/** Waits, with the clock running, as Picasso hands over its pictures after a delay. */
	private void waitForPictures(BooleanSupplier done) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return done.getAsBoolean();
		});
	}

	/** Opens the skills (1) or certificates (2) tab and waits for the geek's list. */
	private ListView openTab(int index) {
		FragmentTabHost tabs = (FragmentTabHost) profile.getView().findViewById(R.id.profile_tabs);
		tabs.getTabWidget().getChildAt(index).performClick();
		waitFor(() -> (tab = profile.getChildFragmentManager().findFragmentByTag("tab" + (index + 1)).getView()) != null
				&& tab.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		return (ListView) tab.findViewById(R.id.CertsListView);
	}

	/** Taps the view and waits for the dialog it opens. */
	private AlertDialog open(int id) {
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
		main.findViewById(R.id.right_button_func).performClick();
	}

	/** Taps the field, as the user does before typing, and types the text. */
	private void type(int id, String text) {
		tab.findViewById(id).performClick();
		((TextView) tab.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((GeekSkillCert) adapter.getItem(i)).Name);
		}
		return names;
	}

	private static GeekSkillCert item(ListView list, String name) {
		return (GeekSkillCert) list.getAdapter().getItem(names(list).indexOf(name));
	}

	/** Taps the row of that name. */
	private static void click(ListView list, String name) {
		list.getAdapter().getView(names(list).indexOf(name), null, list).performClick();
	}

	/** The first view of the type under root. */
	private static <T extends View> T find(View root, Class<T> type) {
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
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}
}
