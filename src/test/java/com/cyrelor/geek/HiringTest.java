/*
 * Drives the hiring wizard end to end under Robolectric against the stub server, which records
 * what the app sends so tests can assert on it. Each test opens HiringActivity, clicks through its
 * start, pager, resume and end fragments, and then checks the server's stored options or resumes.
 * The tests cover opening, saving and reopening, resume upload, restoring dialogs after
 * recreation, and failing calls. The private helpers find fragments by tag, find wizard pages
 * inside the pager's child fragment manager, wait for lists to load, and locate rows by display
 * text or by a public Name field.
 */
package com.cyrelor.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrelor.geek.hiring.HiringActivity;
import com.cyrelor.geek.hiring.HiringDesignFactorFragment;
import com.cyrelor.geek.hiring.HiringEndFragment;
import com.cyrelor.geek.hiring.HiringJustResumeFragment;
import com.cyrelor.geek.hiring.HiringPagerFragment;
import com.cyrelor.geek.hiring.HiringRelocationFragment;
import com.cyrelor.geek.hiring.HiringResumeFragment;
import com.cyrelor.geek.hiring.HiringSalaryFragment;
import com.cyrelor.geek.hiring.HiringSkillsFragment;
import com.cyrelor.geek.hiring.HiringStartFragment;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.webserviceinteraction.WebServiceInteraction;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import stubserver.Account;
import stubserver.HiringService;
import stubserver.ProfileService;
import stubserver.SocialService;
import stubserver.StubServer;

/**
 * The hiring wizard, opened as the app opens it: by the main screen after sign-up, or from the
 * profile.
 */
public class HiringTest extends AppTestBase {

	@Test
	public void startScreenAgreeOpensPagerNoOpensResumeSkipCloses() {
		Account geek = geek("start@example.com");
		Prefs.setBooleanProperty(app, "shouldShowHiringWizard", true);
		launchLoggedIn(geek);
		HiringActivity wizard = startNext();
		waitFor(() -> visible(wizard, HiringStartFragment.TAG));
		assertFalse(Prefs.getBooleanProperty(app, "shouldShowHiringWizard"));

		click(wizard, R.id.agree_btn);
		assertTrue(visible(wizard, HiringPagerFragment.TAG));
		wizard.onBackPressed();
		assertTrue(wizard.isFinishing());

		HiringActivity again = openFromProfile();
		waitFor(() -> visible(again, HiringStartFragment.TAG));
		click(again, R.id.hiring_no_btn);
		assertTrue(visible(again, HiringJustResumeFragment.TAG));
		again.onBackPressed();
		idle();
		assertTrue(visible(again, HiringStartFragment.TAG));
		click(again, R.id.hiring_skip_btn);
		assertTrue(again.isFinishing());
		// Skip finishes with RESULT_CANCELED and sends nothing, so the stub holds no options for
		// this account.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
		assertFalse(server.service(HiringService.class).options.containsKey(geek.id));
	}

	@Test
	public void pagesAreSentAndShownAgainOnReopen() {
		Account geek = geek("pages@example.com");
		// Setting the token directly skips the main screen, so the wizard is opened only as the
		// profile opens it.
		WebServiceInteraction.token = saveSession(geek);
		HiringActivity wizard = openFromProfile();
		waitFor(() -> visible(wizard, HiringStartFragment.TAG));
		click(wizard, R.id.agree_btn);

		// Skills, narrowed by the filter.
		Fragment skills = page(wizard, HiringSkillsFragment.class);
		ListView skillList = list(skills);
		int all = skillList.getAdapter().getCount();
		((EditText) skills.getView().findViewById(R.id.filter)).setText("heroku");
		idle();
		assertTrue(skillList.getAdapter().getCount() < all);
		// The Heroku row is looked up in the filtered adapter, so its position is the one in the
		// narrowed list.
		int heroku = row(skillList.getAdapter(), "Heroku");
		skillList.getAdapter().getView(heroku, null, skillList).performClick();

		// Relocation: a city from the list and two of the user's own, the second unticked again.
		Fragment cities = page(wizard, HiringRelocationFragment.class);
		ListView cityList = list(cities);
		check(cityList, row(cityList.getAdapter(), "Berlin"));
		for (String own : new String[] { "Lisbon", "Porto" }) {
			cities.getView().findViewById(R.id.add_btn).performClick();
			idle();
			// The add dialog is a child of the relocation page, not of the activity, so it is
			// looked up in the page's child fragment manager.
			DialogFragment addCity = (DialogFragment) cities.getChildFragmentManager().findFragmentByTag("InputCityDialogFragment");
			AutoCompleteTextView city = (AutoCompleteTextView) addCity.getDialog().findViewById(R.id.value);
			city.setText(own);
			city.getOnItemClickListener().onItemClick(null, city, 0, 0);
			idle();
		}
		assertTrue(row(cityList.getAdapter(), "Lisbon") >= 0);
		check(cityList, row(cityList.getAdapter(), "Porto"));

		// Salary: the top of the bar.
		Fragment salary = page(wizard, HiringSalaryFragment.class);
		((SeekBar) salary.getView().findViewById(R.id.seekbar)).setProgress(26);
		assertEquals("$300k+", ((TextView) salary.getView().findViewById(R.id.price_text)).getText().toString());

		// Done with no factor: back to the factor page with its message.
		Fragment factors = page(wizard, HiringDesignFactorFragment.class);
		ListView factorList = list(factors);
		pager(wizard).setCurrentItem(0);
		factors.getView().findViewById(R.id.done_btn).performClick();
		idle();
		AlertDialog missing = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.hiring_missed_data_factor), shadowOf(missing).getMessage().toString());
		missing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(4, pager(wizard).getCurrentItem());

		check(factorList, row(factorList.getAdapter(), "Remote work"));
		for (String own : new String[] { "  Free coffee ", "Pool table" }) {
			factors.getView().findViewById(R.id.add_btn).performClick();
			idle();
			AlertDialog addFactor = (AlertDialog) ((DialogFragment) factors.getChildFragmentManager()
					.findFragmentByTag("InputFactorDialogFragment")).getDialog();
			((EditText) addFactor.findViewById(R.id.value)).setText(own);
			addFactor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle();
		}
		check(factorList, row(factorList.getAdapter(), "Pool table"));

		factors.getView().findViewById(R.id.done_btn).performClick();
		waitFor(() -> visible(wizard, HiringEndFragment.TAG));
		JsonObject saved = server.service(HiringService.class).options.get(geek.id);
		// The skill id comes from the stub's profile catalogue rather than being fixed here, so
		// the assertion holds whatever id the stub gives Heroku.
		long herokuId = server.service(ProfileService.class).entry(true, "Heroku").id;
		assertEquals(server.gson.toJsonTree(Arrays.asList(herokuId)), saved.get("Skills"));
		// Each catalogue list holds one id because only Berlin and only Remote work were ticked
		// from the given entries.
		assertEquals(server.gson.toJsonTree(Arrays.asList(7)), saved.get("RelocationCities"));
		assertEquals(server.gson.toJsonTree(Arrays.asList("Lisbon")), saved.get("CustomRelocationCities"));
		assertEquals(300000, saved.get("SalaryLevel").getAsInt());
		assertEquals(server.gson.toJsonTree(Arrays.asList(2)), saved.get("DesignFactors"));
		assertEquals(server.gson.toJsonTree(Arrays.asList("Free coffee")), saved.get("CustomFactors"));

		click(wizard, R.id.ok_btn);
		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
		assertTrue(wizard.isFinishing());

		// Reopened: straight to the pages, with the saved answers.
		HiringActivity again = openFromProfile();
		// With options saved, reopening skips the start screen and shows the pager with the
		// earlier answers loaded back from the server.
		waitFor(() -> visible(again, HiringPagerFragment.TAG));
		assertEquals("$300k+", ((TextView) page(again, HiringSalaryFragment.class).getView()
				.findViewById(R.id.price_text)).getText().toString());
		ListView againCities = list(page(again, HiringRelocationFragment.class));
		assertTrue(((com.cyrelor.utils.tasks.HiringTask.RelocationCity) againCities.getAdapter()
				.getItem(row(againCities.getAdapter(), "Berlin"))).IsSelected);
		ListView againFactors = list(page(again, HiringDesignFactorFragment.class));
		assertTrue(((com.cyrelor.utils.tasks.HiringTask.DesignFactor) againFactors.getAdapter()
				.getItem(row(againFactors.getAdapter(), "Remote work"))).IsSelected);
		ListView againSkills = list(page(again, HiringSkillsFragment.class));
		assertTrue(((com.cyrelor.utils.entities.GeekSkillCert) againSkills.getAdapter()
				.getItem(row(againSkills.getAdapter(), "Heroku"))).IsSelected);
	}

	@Test
	public void resumeAsFileLinkOrLinkedInIsHeldByServer() throws Exception {
		Account geek = geek("resume@example.com");
		WebServiceInteraction.token = saveSession(geek);
		HiringService hiring = server.service(HiringService.class);
		HiringActivity wizard = openFromProfile();
		waitFor(() -> visible(wizard, HiringStartFragment.TAG));
		click(wizard, R.id.hiring_no_btn);

		// A file over 5 MB is refused; a small one is sent.
		File big = File.createTempFile("big", ".pdf", app.getCacheDir());
		FileOutputStream out = new FileOutputStream(big);
		// Six MB of zero bytes is over the 5 MB limit named in the message. The app refuses the
		// file before any upload, so no resume is stored for it.
		out.write(new byte[6 * 1024 * 1024]);
		out.close();
		pickFile(wizard, big);
		AlertDialog tooLarge = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("File is too large. It should be less than 5 Mb.", shadowOf(tooLarge).getMessage().toString());
		tooLarge.dismiss();
		File cv = File.createTempFile("resume", ".pdf", app.getCacheDir());
		Files.write(cv.toPath(), "my resume".getBytes("UTF-8"));
		pickFile(wizard, cv);
		// Waiting until the latest dialog is no longer showing holds the test until the upload of
		// the small file has finished.
		waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
		click(wizard, R.id.done_btn);
		waitFor(() -> visible(wizard, HiringEndFragment.TAG));
		assertEquals(HiringService.RESUME_FILE, hiring.resumes.get(geek.id).type);
		assertEquals("my resume", new String(hiring.resumes.get(geek.id).file, "UTF-8"));
		// The stub keeps the type, the bytes and the extension taken from the file name, so all
		// three show what the app sent.
		assertEquals("pdf", hiring.resumes.get(geek.id).ext);

		// A link instead.
		HiringActivity again = openFromProfile();
		waitFor(() -> visible(again, HiringStartFragment.TAG));
		click(again, R.id.hiring_no_btn);
		click(again, R.id.link_btn);
		AlertDialog link = (AlertDialog) ((DialogFragment) again.getSupportFragmentManager()
				.findFragmentByTag("InputLinkDialogFragment")).getDialog();
		((EditText) link.findViewById(R.id.value)).setText("https://example.com/cv");
		link.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		click(again, R.id.done_btn);
		waitFor(() -> visible(again, HiringEndFragment.TAG));
		assertEquals(HiringService.RESUME_LINK, hiring.resumes.get(geek.id).type);
		assertEquals("https://example.com/cv", hiring.resumes.get(geek.id).link);

		// The LinkedIn profile of the member signed in on the device.
		server.service(SocialService.class).addIdentity(SocialService.LINKED_IN, geek.email, "Test", "Geek")
				.publicProfileUrl = "https://www.linkedin.com/in/testgeek";
		// These two properties point the app's LinkedIn lookup at the stub server and at the
		// identity added above. They are cleared at the end so later tests do not use them.
		System.setProperty("swag.linkedin.url", "http://localhost:" + server.port() + "/linkedin/");
		System.setProperty("swag.linkedin.account", geek.email);
		HiringActivity third = openFromProfile();
		waitFor(() -> visible(third, HiringStartFragment.TAG));
		click(third, R.id.hiring_no_btn);
		click(third, R.id.linked_in_btn);
		// The test waits until the LinkedIn lookup's dialog has closed, so done sends the fetched
		// profile link.
		waitFor(() -> third.getWindow() != null && !ShadowAlertDialog.getLatestDialog().isShowing());
		click(third, R.id.done_btn);
		waitFor(() -> visible(third, HiringEndFragment.TAG));
		assertEquals(HiringService.RESUME_LINKED_IN, hiring.resumes.get(geek.id).type);
		assertEquals("https://www.linkedin.com/in/testgeek", hiring.resumes.get(geek.id).link);
		System.clearProperty("swag.linkedin.url");
		System.clearProperty("swag.linkedin.account");
	}

	@Test
	public void openDialogsAreBackAfterRotationAndStillWork() {
		Account geek = geek("rotate@example.com");
		WebServiceInteraction.token = saveSession(geek);
		// Answering true to the options check makes the wizard open straight on the pager, as it
		// does for a user who has saved options.
		server.on("Hiring/CheckHiringOptions", call -> true);
		HiringActivity wizard = openFromProfile();
		waitFor(() -> visible(wizard, HiringPagerFragment.TAG));
		Fragment cities = page(wizard, HiringRelocationFragment.class);
		// Waiting for the list makes sure the page has loaded before its add button is used.
		list(cities);
		cities.getView().findViewById(R.id.add_btn).performClick();
		page(wizard, HiringResumeFragment.class).getView().findViewById(R.id.link_btn).performClick();
		Fragment factors = page(wizard, HiringDesignFactorFragment.class);
		list(factors);
		factors.getView().findViewById(R.id.add_btn).performClick();
		// Done with no factor ticked shows the missing-data dialog, so four dialogs are open at
		// once before the activity is recreated.
		factors.getView().findViewById(R.id.done_btn).performClick();
		idle();

		// After recreation every dialog fragment must come back under the same tag and the same
		// fragment manager, and its buttons must still work on the new activity.
		HiringActivity rotated = recreate(wizard);
		waitFor(() -> visible(rotated, HiringPagerFragment.TAG));
		assertTrue(page(rotated, HiringRelocationFragment.class).getChildFragmentManager()
				.findFragmentByTag("InputCityDialogFragment").isAdded());
		dialog(rotated.getSupportFragmentManager(), "InvalidDataFragment").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The restored missing-data dialog still moves the pager to the factor page.
		assertEquals(HiringPagerFragment.DESIGN_FACTOR_PAGE, pager(rotated).getCurrentItem());
		AlertDialog link = dialog(rotated.getSupportFragmentManager(), "InputLinkDialogFragment");
		((EditText) link.findViewById(R.id.value)).setText("https://example.com/cv");
		link.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Fragment rotatedFactors = page(rotated, HiringDesignFactorFragment.class);
		list(rotatedFactors);
		AlertDialog addFactor = dialog(rotatedFactors.getChildFragmentManager(), "InputFactorDialogFragment");
		((EditText) addFactor.findViewById(R.id.value)).setText("Pool table");
		addFactor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		rotatedFactors.getView().findViewById(R.id.done_btn).performClick();
		waitFor(() -> visible(rotated, HiringEndFragment.TAG));
		// Only the factor typed into the restored dialog is sent, which shows that the restored
		// dialog still reports to the recreated factor page.
		assertEquals(server.gson.toJsonTree(Arrays.asList("Pool table")),
				server.service(HiringService.class).options.get(geek.id).get("CustomFactors"));
		assertEquals("https://example.com/cv", server.service(HiringService.class).resumes.get(geek.id).link);
	}

	@Test
	public void failedCheckOrSendLeavesTheUserOnAScreen() {
		Account geek = geek("fail@example.com");
		WebServiceInteraction.token = saveSession(geek);
		server.on("Hiring/CheckHiringOptions", call -> {
			throw new StubServer.ApiError(500, "Hiring store down");
		});
		HiringActivity wizard = openFromProfile();
		waitFor(() -> visible(wizard, HiringStartFragment.TAG));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(wizard, R.id.hiring_no_btn);
		// Revoking the token makes the resume send fail, so done shows the error toast and the
		// user stays on the resume screen.
		server.store.revoke(WebServiceInteraction.token);
		click(wizard, R.id.done_btn);
		waitFor(() -> "Error occurred. Try again".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(visible(wizard, HiringJustResumeFragment.TAG));
	}

	/**
	 * Expects a DialogFragment under the tag whose dialog is an AlertDialog. A missing tag gives a
	 * NullPointerException, and another dialog type gives a ClassCastException.
	 */
	private static AlertDialog dialog(android.support.v4.app.FragmentManager manager, String tag) {
		return (AlertDialog) ((DialogFragment) manager.findFragmentByTag(tag)).getDialog();
	}

	/** Starts the wizard as the profile's "hiring options" does. */
	private HiringActivity openFromProfile() {
		// The intent carries no extras, as when the profile opens the wizard, unlike the launch
		// from the main screen in the first test.
		return start(new Intent(app, HiringActivity.class));
	}

	private void click(HiringActivity wizard, int id) {
		wizard.findViewById(id).performClick();
		// Running the main looper after the click lets fragment transactions and posted work
		// finish before the test asserts.
		idle();
	}

	private static boolean visible(HiringActivity wizard, String tag) {
		Fragment fragment = wizard.getSupportFragmentManager().findFragmentByTag(tag);
		// A fragment that was added but is now hidden or removed counts as not visible, and a
		// missing tag returns false instead of throwing.
		return fragment != null && fragment.isVisible();
	}

	private static ViewPager pager(HiringActivity wizard) {
		return (ViewPager) wizard.findViewById(R.id.pager);
	}

	/** The wizard page of that class. */
	private static Fragment page(HiringActivity wizard, Class<?> type) {
		Fragment pager = wizard.getSupportFragmentManager().findFragmentByTag(HiringPagerFragment.TAG);
		// The pages live in the pager fragment's child fragment manager, so the activity's manager
		// would not find them. Only pages the pager has created are in that list.
		for (Fragment page : pager.getChildFragmentManager().getFragments()) {
			if (type.isInstance(page)) {
				return page;
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	/** The page's list, once loaded. */
	private ListView list(Fragment page) {
		ListView list = (ListView) page.getView().findViewById(R.id.list);
		// Waits until the list is shown and its adapter holds at least one row, so callers never
		// search a list that is still loading or empty.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
		return list;
	}

	private static int row(ListAdapter adapter, String name) {
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// A row matches if its toString contains the name or if its public Name field equals
			// it. The first match wins, and -1 means no row matched.
			if (String.valueOf(item).contains(name) || name.equals(nameOf(item))) {
				return i;
			}
		}
		return -1;
	}

	private static String nameOf(Object item) {
		try {
			// Items without a public String field named Name fall through to null. That also
			// covers a field of another type, whose ClassCastException is caught.
			return (String) item.getClass().getField("Name").get(item);
		} catch (Exception e) {
			return null;
		}
	}

	private static void check(ListView list, int position) {
		// The adapter builds a row view with no view to reuse, so the click reaches the row's own
		// check listener even when that row is not on screen.
		list.getAdapter().getView(position, null, list).findViewById(R.id.check).performClick();
	}

	/** Upload: the chooser answers with the file. */
	private void pickFile(HiringActivity wizard, File file) {
		click(wizard, R.id.upload_btn);
		// The wizard's upload starts a chooser for a result. Answering that same intent with the
		// file URI stands in for the user picking the file.
		Intent chooser = shadowOf(wizard).getNextStartedActivityForResult().intent;
		shadowOf(wizard).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle();
	}
}
