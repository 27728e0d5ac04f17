/*
 * Exercises the map screen inside SWAGGeekMainActivity: the ready button, approval warnings,
 * nearby geek markers, new-request offers and the messages the app keeps from pushes. Each test
 * sets up accounts on the server, often through available, then launches through launchMap, which
 * stores remote work before the main screen starts. Fragments are found as children of the current
 * drawer screen or of the map, and waitForView waits until they are resumed and have a view.
 * Server calls are replaced per test with server.on, either to fail or, with a latch, to hold a
 * call open across a rotation.
 */
package com.cyrelor.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyrelor.geek.hiring.HiringActivity;
import com.cyrelor.geek.login.LoginSignUpActivity;
import com.cyrelor.geek.map.MapFragment;
import com.cyrelor.geek.map.RidingToClientMap;
import com.cyrelor.utils.activities.ImageZoomActivity;
import com.cyrelor.utils.controls.JumpApprovalTextView;
import com.cyrelor.utils.entities.GeekReadyState;
import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.entities.Request;
import com.cyrelor.utils.entities.Review;
import com.cyrelor.utils.prefs.Prefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import stubserver.Account;
import stubserver.MapService;
import stubserver.OrderService;
import stubserver.ProfileService;
import stubserver.RideService;
import stubserver.StubServer;

/**
 * The map: going ready and not ready, approval, nearby geeks, the new-request offer and the stored
 * push messages.
 */
public class MapTest extends AppTestBase {

	private OrderService orders;
	private Account client;

	@Before
	public void findOrders() {
		orders = server.service(OrderService.class);
		// The customer that every request in these tests comes from.
		client = server.store.byEmail(OrderService.DEMO_CUSTOMER_EMAIL);
	}

	@Test
	public void goReadyThroughHiringOptionsThenNotReady() {
		Account geek = geek("ready@example.com");
		SWAGGeekMainActivity main = launchMap(geek);
		MapFragment map = waitForMap(main);
		Button button = (Button) map.getView().findViewById(R.id.switch_state_btn);
		// The button can be hidden while a state change is in progress, so the wait also needs its
		// text to have settled.
		waitFor(() -> button.getVisibility() == View.VISIBLE && "Go ready".equals(button.getText().toString()));

		button.performClick();
		// Back closes the availability menu without a choice.
		waitForView(map, "HiringOptionsDialog");
		main.onBackPressed();
		assertNull(map.getChildFragmentManager().findFragmentByTag("HiringOptionsDialog"));

		button.performClick();
		// Position 2 of the menu makes the geek ready: the server's status becomes 1 and
		// GeekLocationService starts.
		choose(map, 2);
		waitFor(() -> app.getGeekState() == GeekReadyState.Ready && button.getVisibility() == View.VISIBLE);
		assertEquals(1, geek.geekStatus);
		assertEquals("Go not ready", button.getText().toString());
		assertStartedService(GeekLocationService.class);

		button.performClick();
		// Going not ready sets the server's status back to 0, and the location service is the last
		// service stopped.
		waitFor(() -> app.getGeekState() == GeekReadyState.NotReady && button.getVisibility() == View.VISIBLE);
		assertEquals(0, geek.geekStatus);
		assertEquals("Go ready", button.getText().toString());
		assertEquals(GeekLocationService.class.getName(), lastStoppedService());

		// Offline nothing is sent and the button comes back.
		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the choice is made but nothing reaches the server, the status
		// stays 0 and the button shows again.
		shadowOf(network).setActiveNetworkInfo(null);
		button.performClick();
		choose(map, 2);
		waitForBackgroundCalls();
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(0, geek.geekStatus);
		// The network is restored for the last step.
		shadowOf(network).setActiveNetworkInfo(online);

		// Both ways of working need the hiring options first, which this geek has not given.
		button.performClick();
		// Position 1 starts HiringActivity instead; the status kept in preferences becomes 3 while
		// the server's stays 0.
		choose(map, 1);
		Intent hiring = waitForStarted();
		assertEquals(HiringActivity.class.getName(), hiring.getComponent().getClassName());
		waitFor(() -> Prefs.getIntProperty(app, "geekStatus") == 3);
		assertEquals(0, geek.geekStatus);
	}

	@Test
	public void unapprovedGeekIsWarnedOnceAndAsksAmIApproved() {
		Account geek = geek("waiting@example.com");
		geek.approved = false;
		// This flag makes the map warn once; the map removes it when the warning shows.
		Prefs.setBooleanProperty(app, "shouldWarnNotActivated", true);
		SWAGGeekMainActivity main = launchMap(geek);
		MapFragment map = waitForMap(main);
		DialogFragment warning = (DialogFragment) map.getChildFragmentManager().findFragmentByTag("dialogNotActivated");
		// The warning text links its "approval portal" phrase, as assertLinked checks.
		assertLinked(shadowOf((AlertDialog) warning.getDialog()).getView(), "not activated");
		assertFalse(Prefs.containsProperty(app, "shouldWarnNotActivated"));
		warning.dismiss();

		Button button = (Button) map.getView().findViewById(R.id.switch_state_btn);
		// For an unapproved geek the same button asks the server about approval.
		waitFor(() -> button.getVisibility() == View.VISIBLE && "Am I approved?".equals(button.getText().toString()));
		button.performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& button.getVisibility() == View.VISIBLE);
		// The answer is a dialog with the same link, and the geek stays NotApproved with status 0.
		assertLinked(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), "not approved");
		assertEquals(0, geek.geekStatus);
		assertEquals(GeekReadyState.NotApproved, app.getGeekState());
	}

	@Test
	public void theMapsMessagesStayOnScreenAfterARotation() throws Exception {
		Account geek = available("turn@example.com", 52.37, 4.89);
		Prefs.setBooleanProperty(app, "shouldWarnNotActivated", true);
		// The customer's picture is looked up while the offer's screen turns.
		CountDownLatch turning = new CountDownLatch(1);
		server.on("Image/GetImageHash", call -> {
			try {
				turning.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Any answer once released; its value is not asserted.
			return "1";
		});
		SWAGGeekMainActivity main = launchMap(geek);
		// The one-time not-activated dialog is there before the first rotation.
		assertNotNull(waitForMap(main).getChildFragmentManager().findFragmentByTag("dialogNotActivated"));
		SWAGGeekMainActivity turned = recreateWithMap(main);
		waitFor(() -> orders.hasDevice(geek));

		// Eight seconds to accept, long enough for two recreations while the offer is open before
		// it times out.
		orders.secondsToAccept = 8;
		orders.makeRequest(client, geek, "Printer on fire", 52.371, 4.891, "Dam 2");
		Fragment offer = waitForView(drawer(turned), "NewRequestFragment");
		offer.getView().findViewById(R.id.view_skills_and_certs).performClick();
		// The skills button opens NoSkillsMessage inside the offer before the second rotation.
		waitFor(() -> offer.getChildFragmentManager().findFragmentByTag("NoSkillsMessage") != null);
		SWAGGeekMainActivity again = recreateWithMap(turned);
		// Releases the image lookup after the rebuild; the offer then runs out of time and the
		// missed-request dialog appears.
		turning.countDown();
		waitFor(() -> drawer(again).getChildFragmentManager().findFragmentByTag("dialogMissedRequest") != null);
		// A third recreation must keep the missed-request dialog and its message.
		String missed = shadowOf((AlertDialog) ((DialogFragment) drawer(recreateWithMap(again)).getChildFragmentManager()
				.findFragmentByTag("dialogMissedRequest")).getDialog()).getMessage().toString();
		assertTrue(missed, missed.startsWith("You missed a request from Demo C."));
	}

	@Test
	public void workOptionsCheckAsksForMissingSkillsThenKeepsWhatTheServerKnows() {
		Account geek = geek("new@example.com");
		// WorkPlace 2 without any skills: the main screen sends the geek back to sign-up.
		geek.profile.addProperty("WorkPlace", 2);
		SWAGGeekMainActivity main = launchLoggedIn(geek);
		Intent signUp = waitForStarted();
		assertEquals(LoginSignUpActivity.class.getName(), signUp.getComponent().getClassName());
		// extra_sign_up carries 1 in this case, and the main screen finishes.
		assertEquals(1, signUp.getIntExtra("extra_sign_up", 0));
		assertTrue(main.isFinishing());

		ProfileService profiles = server.service(ProfileService.class);
		// With an approved skill and an avatar, a second launch stores both sign-up flags and the
		// work option as not remote, and the main screen stays open.
		profiles.setStatus(geek, true, profiles.entry(true, "Android").id, ProfileService.APPROVED);
		profiles.setAvatar(geek, new byte[] { 1 });
		main = launchLoggedIn(geek);
		waitFor(() -> Prefs.getBooleanProperty(app, "pref_set_skills") && Prefs.containsProperty(app, "isWorkOptionsRemote"));
		assertTrue(Prefs.getBooleanProperty(app, "pref_set_avatar"));
		assertFalse(Prefs.getBooleanProperty(app, "isWorkOptionsRemote"));
		assertFalse(main.isFinishing());
		assertNull(nextStarted());
	}

	@Test
	public void nearbyGeeksShowAsMarkersAndATapShowsTheGeeksSkillsAndReviews() {
		Account near = available("near@example.com", 52.372, 4.892);
		near.profile.addProperty("FirstName", "Near");
		server.service(MapService.class).reviewGeek(client, near, 4, "Fixed my laptop fast");
		ProfileService profiles = server.service(ProfileService.class);
		profiles.setStatus(near, true, profiles.entry(true, "Android").id, ProfileService.APPROVED);

		SWAGGeekMainActivity main = launchMap(geek("me@example.com"));
		MapFragment map = waitForMap(main);
		// Waits until the map draws exactly one geek marker, the nearby account.
		waitFor(() -> markers(map.getView()).length == 1);
		markers(map.getView())[0].performClick();
		Fragment selected = waitForView(map, "selected_geek");
		String panel = visibleText(selected.getView());
		// The panel shows the short name, the review count and the star row for the single 4-star
		// review.
		assertTrue(panel, panel.contains("Near G.") && panel.contains("(1)") && panel.contains("\u2605\u2605\u2605\u2605\u2606"));

		selected.getView().findViewById(R.id.reviews_btn).performClick();
		Fragment reviews = waitForView(drawer(main), "ClientReviewListFragment");
		ListView list = (ListView) reviews.getView().findViewById(R.id.reviews);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("Fixed my laptop fast", ((Review) list.getAdapter().getItem(0)).Text);
		main.onBackPressed();
		waitFor(() -> drawer(main).getChildFragmentManager().findFragmentByTag("ClientReviewListFragment") == null);

		selected.getView().findViewById(R.id.skills_btn).performClick();
		Fragment skills = waitForView(drawer(main), "ViewSkillsFragment");
		// ViewSkillsFragment holds its lists under tab tags, tab1 being the skills.
		ListFragment tab = (ListFragment) waitForView(skills, "tab1");
		waitFor(() -> tab.getListAdapter().getCount() > 0);
		assertTrue(names(tab.getListAdapter()).contains("Android"));
		((ViewGroup) skills.getView().findViewById(R.id.action_bar)).findViewById(R.id.left_button_func).performClick();
		waitFor(() -> drawer(main).getChildFragmentManager().findFragmentByTag("ViewSkillsFragment") == null);

		// Back then closes the selected-geek panel.
		main.onBackPressed();
		assertNull(map.getChildFragmentManager().findFragmentByTag("selected_geek"));
	}

	@Test
	public void newRequestOfferShowsTheRequestAndAcceptOpensTheRide() {
		Account geek = available("offer@example.com", 52.37, 4.89);
		RideService.Review review = new RideService.Review();
		review.customer = client;
		// The review is for a different geek; the offer still lists it among the customer's
		// reviews.
		review.geek = available("other@example.com", 52.0, 4.0);
		review.rating = 5;
		review.text = "Paid on time";
		server.service(RideService.class).reviews.add(review);
		client.profile.addProperty("Rate", 5);
		client.profile.addProperty("PeopleRated", 1);
		// An 8x8 PNG as the customer's avatar, so the offer can show and zoom it.
		server.service(ProfileService.class).setAvatar(client, png());
		SWAGGeekMainActivity main = launchMap(geek);
		waitFor(() -> orders.hasDevice(geek));

		OrderService.Order order = orders.makeRequest(client, geek, "Printer on fire", 52.371, 4.891, "Dam 2");
		// Certificates asked for, no skills.
		order.skills = null;
		order.certificates = new JsonArray();
		order.certificates.add(skillCert("CCNA"));
		Fragment offer = waitForView(drawer(main), "NewRequestFragment");
		// The map stays resumed under the offer.
		assertTrue(drawer(main).getChildFragmentManager().findFragmentByTag("MapFragment").isResumed());
		String shown = visibleText(offer.getView());
		assertTrue(shown, shown.contains("Demo C.") && shown.contains("Example Inc.") && shown.contains("Printer on fire")
				&& shown.contains("(1)") && shown.contains("\u2605\u2605\u2605\u2605\u2605"));
		TextView timer = (TextView) offer.getView().findViewById(R.id.timer);
		// The countdown reads between 0:50 and 0:59 min.
		waitFor(() -> timer.getText().toString().matches("0:5\\d min"));

		offer.getView().findViewById(R.id.view_skills_and_certs).performClick();
		DialogFragment filter = (DialogFragment) waitForView(offer, "ViewRequestFilterFragment");
		ListFragment skills = (ListFragment) waitForView(filter, "tab1");
		// With no skills tab1 is empty, and tab2 lists only the certificate's name.
		assertEquals(0, skills.getListAdapter().getCount());
		((TabHost) filter.getView().findViewById(R.id.profile_tabs)).setCurrentTab(1);
		ListFragment certificates = (ListFragment) waitForView(filter, "tab2");
		assertEquals("[CCNA]", names(certificates.getListAdapter()));
		filter.getView().findViewById(R.id.close_btn).performClick();

		offer.getView().findViewById(R.id.swag_ratingBar).performClick();
		Fragment reviews = waitForView(drawer(main), "ClientReviewListFragment");
		ListView list = (ListView) reviews.getView().findViewById(R.id.reviews);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("Paid on time", ((Review) list.getAdapter().getItem(0)).Text);
		main.onBackPressed();

		View avatar = offer.getView().findViewById(R.id.client_avatar);
		// The avatar shows once loaded; a tap opens ImageZoomActivity with the customer's id as a
		// string.
		waitFor(() -> avatar.getVisibility() == View.VISIBLE);
		avatar.performClick();
		Intent zoom = nextStarted();
		assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals(String.valueOf(client.id), zoom.getStringExtra("id"));

		offer.getView().findViewById(R.id.accept).performClick();
		// Accepting replaces the offer with RidingToClientMap and marks the order ACCEPTED.
		waitForView(drawer(main), "RidingToClientMap");
		assertEquals(OrderService.ACCEPTED, order.status);
		assertTrue(drawer(main).getChildFragmentManager().findFragmentByTag("RidingToClientMap") instanceof RidingToClientMap);
		assertNull(drawer(main).getChildFragmentManager().findFragmentByTag("NewRequestFragment"));
		// The ride offers to contact the customer once.
		Fragment contact = waitForView(drawer(main), "ToGetStartedDialog");
		assertTrue(visibleText(contact.getView()).contains(app.getString(R.string.congrats_on_the_project)));
		// Declining the contact prompt closes it and clears shouldOfferToContactClient, so it is
		// offered only once.
		contact.getView().findViewById(R.id.dialog_negative).performClick();
		idle();
		assertFalse(contact.isAdded());
		assertFalse(Prefs.getBooleanProperty(app, "shouldOfferToContactClient"));
	}

	@Test
	public void anOfferShowsThePlaceholderWhenTheCustomersPictureCannotBeFound() {
		// The image-hash call fails with 500; the offer must stop its picture progress and show
		// the placeholder avatar.
		server.on("Image/GetImageHash", call -> {
			throw new StubServer.ApiError(500, "Image store down");
		});
		Account geek = available("nopicture@example.com", 52.37, 4.89);
		SWAGGeekMainActivity main = launchMap(geek);
		waitFor(() -> orders.hasDevice(geek));
		orders.makeRequest(client, geek, "Printer on fire", 52.371, 4.891, "Dam 2");
		View offer = waitForView(drawer(main), "NewRequestFragment").getView();
		waitFor(() -> offer.findViewById(R.id.progress_client_photo).getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, offer.findViewById(R.id.client_avatar).getVisibility());
	}

	@Test
	public void declineWithReasonAndTimeOutLeaveTheMapAndTheMissedRequestIsToldOnce() {
		Account geek = available("decline@example.com", 52.37, 4.89);
		SWAGGeekMainActivity main = launchMap(geek);
		waitFor(() -> orders.hasDevice(geek));

		OrderService.Order declined = orders.makeRequest(client, geek, "Slow Wi-Fi", 52.371, 4.891, "Dam 2");
		Fragment offer = waitForView(drawer(main), "NewRequestFragment");
		offer.getView().findViewById(R.id.decline).performClick();
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) reason.findViewById(R.id.et_reason)).setText(" Too far ");
		reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> drawer(main).getChildFragmentManager().findFragmentByTag("NewRequestFragment") == null);
		assertEquals(OrderService.FAILED, declined.status);
		assertEquals("Too far", declined.rejectReason);
		// The map comes back after the decline.
		waitForMap(main);

		// Six seconds to accept, and this time the offer is left alone.
		orders.secondsToAccept = 6;
		OrderService.Order missed = orders.makeRequest(client, geek, "Broken screen", 52.371, 4.891, "Dam 2");
		waitForView(drawer(main), "NewRequestFragment");
		// A one-element array carries the dialog fragment out of the lambda.
		final DialogFragment[] told = new DialogFragment[1];
		waitFor(() -> (told[0] = (DialogFragment) drawer(main).getChildFragmentManager().findFragmentByTag("dialogMissedRequest")) != null
				&& told[0].getDialog() != null && told[0].getDialog().isShowing());
		assertNull(drawer(main).getChildFragmentManager().findFragmentByTag("NewRequestFragment"));
		assertEquals(OrderService.FAILED, missed.status);
		// A time-out records no reject reason; the miss is shown in a dialog, and lastStatus is
		// not kept in preferences once it is told.
		assertNull(missed.rejectReason);
		assertTrue(shadowOf((AlertDialog) told[0].getDialog()).getMessage().toString().startsWith("You missed a request from Demo C."));
		assertFalse(Prefs.containsProperty(app, "lastStatus"));
	}

	@Test
	public void anOfferThatEndsWhileItsLastTickWaitsIsNotDeclinedAgain() throws Exception {
		Account geek = available("last@example.com", 52.37, 4.89);
		SWAGGeekMainActivity main = launchMap(geek);
		waitFor(() -> orders.hasDevice(geek));
		orders.secondsToAccept = 4;
		orders.makeRequest(client, geek, "Printer on fire", 52.371, 4.891, "Dam 2");
		TextView timer = (TextView) waitForView(drawer(main), "NewRequestFragment").getView().findViewById(R.id.timer);
		// Waits for the last ten seconds, so the ending tick is close.
		waitFor(() -> timer.getText().toString().matches("0:0\\d min"));
		// The countdown's last tick is queued for the screen, then the request ends, as the
		// customer's cancel ends it, before the screen runs the tick.
		Request offered = app.RequestManager.getPendingRequest();
		// Polls every 20 ms until the request's own count reaches 0, then waits 200 ms more before
		// ending the request.
		while (offered.TimeToAccept > 0) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		// Ends the request before idle runs the tick that was waiting.
		app.RequestManager.onRequestFinished();
		idle();
		// After both run, the offer fragment is still there: the late tick did not close it as a
		// time-out.
		assertNotNull(drawer(main).getChildFragmentManager().findFragmentByTag("NewRequestFragment"));
	}

	@Test
	public void storedPushMessagesShowOnce() {
		Account geek = available("told@example.com", 52.37, 4.89);
		SWAGGeekMainActivity main = launchMap(geek);
		waitFor(() -> orders.hasDevice(geek));

		OrderService.Order order = orders.makeRequest(client, geek, "Printer on fire", 52.371, 4.891, "Dam 2");
		waitForView(drawer(main), "NewRequestFragment");
		// The customer cancels while the offer is open.
		orders.cancelByClient(order);
		Fragment message = waitForView(drawer(main), "TransparentMessageFragment");
		// The cancel shows a message and closes the offer; its status is not kept in preferences.
		assertEquals("Demo C. canceled the request.", ((TextView) message.getView()).getText().toString());
		assertNull(drawer(main).getChildFragmentManager().findFragmentByTag("NewRequestFragment"));
		assertFalse(Prefs.containsProperty(app, "lastStatus"));
		// Tapping the message dismisses it.
		message.getView().performClick();
		waitFor(() -> drawer(main).getChildFragmentManager().findFragmentByTag("TransparentMessageFragment") == null);

		// A push with the activated code while the map is open shows its text; the single
		// back-stack entry shows the message was added once.
		orders.push(geek, OrderService.PUSH_GEEK_ACTIVATED, "Your account is activated.", 0);
		message = waitForView(drawer(main), "TransparentMessageFragment");
		assertEquals("Your account is activated.", ((TextView) message.getView()).getText().toString());
		assertEquals(1, drawer(main).getChildFragmentManager().getBackStackEntryCount());
		assertFalse(Prefs.containsProperty(app, "lastStatusText"));
	}

	/** Recreates the activity once its map is there, as a rotation does, and returns the new one. */
	private SWAGGeekMainActivity recreateWithMap(SWAGGeekMainActivity main) {
		// Waits for the map before recreating, so the rotation happens with the map screen in
		// place.
		waitForMap(main);
		return recreate(main);
	}

	/** An approved geek, available at the place. */
	private Account available(String email, double latitude, double longitude) {
		Account geek = geek(email);
		geek.geekStatus = 1;
		geek.latitude = latitude;
		geek.longitude = longitude;
		// A non-zero location time set to now, alongside the given position.
		geek.locationTime = System.currentTimeMillis();
		return geek;
	}

	/** Starts the app logged in, working remotely from Dam square, with its work options known. */
	private SWAGGeekMainActivity launchMap(Account geek) {
		// Must run before launchLoggedIn, so the stored work option is there when the main screen
		// starts.
		remoteWork(52.37, 4.89, "Dam 1");
		return launchLoggedIn(geek);
	}

	private MapFragment waitForMap(SWAGGeekMainActivity main) {
		return (MapFragment) waitForView(drawer(main), "MapFragment");
	}

	private Fragment drawer(SWAGGeekMainActivity main) {
		// The main activity's current drawer screen; its child fragment manager holds the map,
		// offers and messages.
		return main.getCurrentFragment();
	}

	/** Waits for the parent's child fragment of the tag to be resumed with its view. */
	private Fragment waitForView(Fragment parent, String tag) {
		final Fragment[] child = new Fragment[1];
		// A one-element array carries the match out of the lambda; a fragment that is found but
		// not resumed keeps the wait going.
		waitFor(() -> (child[0] = parent.getChildFragmentManager().findFragmentByTag(tag)) != null
				&& child[0].isResumed() && child[0].getView() != null);
		return child[0];
	}

	/** Picks an item of the "Are you available?" menu. */
	private void choose(MapFragment map, int position) {
		Fragment dialog = waitForView(map, "HiringOptionsDialog");
		// Positions follow the dialog_items list; these tests use 1 and 2.
		shadowOf((ListView) dialog.getView().findViewById(R.id.dialog_items)).performItemClick(position);
	}

	/** The text links "approval portal" to the approval web site. */
	private static void assertLinked(View view, String says) {
		CharSequence text = ((JumpApprovalTextView) view).getText();
		assertTrue(text.toString(), text.toString().contains(says));
		// Exactly one URL span, and it must cover the phrase "approval portal".
		URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
		assertEquals(1, links.length);
		assertEquals("approval portal", text.subSequence(((Spanned) text).getSpanStart(links[0]),
				((Spanned) text).getSpanEnd(links[0])).toString());
		assertEquals("https://approval-portal.example/start", links[0].getURL());
	}

	/** The geek markers the map draws. */
	private static View[] markers(View root) {
		List<View> found = new ArrayList<View>();
		collectMarkers(root, found);
		return found.toArray(new View[0]);
	}

	private static void collectMarkers(View view, List<View> found) {
		// An ImageView with a content description counts as a marker; other views are searched
		// through their children.
		if (view instanceof ImageView && view.getContentDescription() != null) {
			found.add(view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectMarkers(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}

	private static String names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every item must be a GeekSkillCert; the result uses List.toString, so one
			// certificate reads as [CCNA].
			names.add(((GeekSkillCert) adapter.getItem(i)).Name);
		}
		return names.toString();
	}

	private static JsonObject skillCert(String name) {
		JsonObject entry = new JsonObject();
		// A fixed id of 99 and an empty Children array.
		entry.addProperty("Id", 99);
		entry.addProperty("Name", name);
		entry.add("Children", new JsonArray());
		return entry;
	}

	private static byte[] png() {
		try {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// An 8x8 image encoded to PNG in memory; an IOException becomes an AssertionError.
			ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
			return png.toByteArray();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	private void assertStartedService(Class<?> service) {
		Intent next;
		// Takes started services off the queue until this one is found, leaving later ones queued;
		// throws if the queue empties first.
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			if (service.getName().equals(next.getComponent().getClassName())) {
				return;
			}
		}
		throw new AssertionError(service + " not started");
	}

	private String lastStoppedService() {
		Intent next;
		String last = null;
		// Empties the stopped-service queue and returns the last one's class name, or null when
		// nothing was stopped.
		while ((next = shadowOf(app).getNextStoppedService()) != null) {
			last = next.getComponent().getClassName();
		}
		return last;
	}
}
