/*
 * Drives SWAGGeekMainActivity, logged in through AppTestBase helpers, and checks its drawer, log
 * out, the hiring wizard start, push-driven request offers and GeekLocationService reports. The
 * server's OrderService, found before each test, creates requests, pushes them to the registered
 * device and records the geek's answers, so each offer test first waits until the device is
 * registered. Screens are reached by drawer row index: rows 0 to 4 are the map, profile, order
 * history, invite and contact screens, and row 5 logs out. Started and stopped services are read
 * from Robolectric's queues, which some tests drain so later reads see only new entries.
 */
package com.cyrelor.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.agimind.widget.SlideHolder;
import com.cyrelor.geek.contactus.ContactUsFragmentGeek;
import com.cyrelor.geek.controls.GeekOrdersHistoryFragment;
import com.cyrelor.geek.hiring.HiringActivity;
import com.cyrelor.geek.invite.GeekInviteFragment;
import com.cyrelor.geek.login.LoginSignUpActivity;
import com.cyrelor.geek.map.MapDrawerFragment;
import com.cyrelor.geek.profile.ProfileDrawerFragment;
import com.cyrelor.utils.entities.GeekReadyState;
import com.cyrelor.utils.entities.Review;
import com.cyrelor.utils.prefs.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.Account;
import stubserver.OrderService;
import stubserver.RideService;

/**
 * The main screen: the drawer, log out, the one-time hiring wizard, new-request pushes and the
 * location reports.
 */
public class MainScreenTest extends AppTestBase {

	/**
	 * OrderService of this test's server, looked up again before every test.
	 */
	private OrderService orders;

	@Before
	public void findOrders() {
		orders = server.service(OrderService.class);
	}

	@Test
	public void drawerRowsOpenTheirScreensAndTheLastLogsOut() {
		Account geek = geek("drawer@example.com");
		remoteWork(52.37, 4.89, "Dam 1");
		SWAGGeekMainActivity main = launchLoggedIn(geek);
		assertTrue(main.getCurrentFragment() instanceof MapDrawerFragment);

		Class<?>[] screens = { MapDrawerFragment.class, ProfileDrawerFragment.class, GeekOrdersHistoryFragment.class,
				GeekInviteFragment.class, ContactUsFragmentGeek.class };
		SlideHolder drawer = (SlideHolder) main.findViewById(R.id.slide_holder);
		ListView rows = (ListView) main.findViewById(R.id.left_drawer);
		// Walks from the contact row (4) down to the map (0): the map is shown at start, so
		// beginning at the end makes every click change the screen, and each shown screen's own
		// drawer button opens the drawer for the next row.
		for (int position = screens.length - 1; position >= 0; position--) {
			// The drawer opens from the shown screen's action bar.
			main.getCurrentFragment().getView().findViewById(R.id.left_button_drawer).performClick();
			assertTrue(drawer.isOpened());
			shadowOf(rows).performItemClick(position);
			idle();
			Fragment shown = main.getCurrentFragment();
			// The message names the row and the fragment, so a failing row can be identified.
			assertTrue(position + ": " + shown, screens[position].isInstance(shown) && shown.isResumed());
			assertFalse(drawer.isOpened());
			// The drawer closes after each choice and keeps the chosen row checked.
			assertEquals(position, rows.getCheckedItemPosition());
		}

		// Row 5, after the five screens, logs out; an approved geek's login screen carries no
		// ACCOUNT_APPROVING extra.
		shadowOf(rows).performItemClick(5);
		Intent login = nextStarted();
		assertEquals(LoginSignUpActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(login.hasExtra(SWAGGeekMainActivity.ACCOUNT_APPROVING));
		assertTrue(main.isFinishing());
	}

	@Test
	public void logoutTellsServerClearsSessionAndStopsReporting() {
		Account geek = geek("waiting@example.com");
		// An unapproved geek, whose logout must send ACCOUNT_APPROVING true to the login screen.
		geek.approved = false;
		String token = saveSession(geek);
		remoteWork(52.37, 4.89, "Dam 1");
		launch();
		SWAGGeekMainActivity main = startNext();
		waitFor(() -> app.getGeekState() == GeekReadyState.NotApproved);
		while (shadowOf(app).getNextStoppedService() != null) {
			// the stops of the start-up
		}

		// The log out row is clicked without opening the drawer.
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(5);

		Intent login = nextStarted();
		assertEquals(LoginSignUpActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra(SWAGGeekMainActivity.ACCOUNT_APPROVING, false));
		assertNull(Prefs.getStringProperty(app, "pref_last_token"));
		// Logout removes both the session token and the stored work-options choice.
		assertFalse(Prefs.containsProperty(app, "isWorkOptionsRemote"));
		// The first stop after the drained start-up stops is the location service.
		assertEquals(GeekLocationService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(app.isLoggedIn());
		// The server's token removal is awaited rather than asserted at once.
		waitFor(() -> server.store.byToken(token) == null);
	}

	@Test
	public void hiringWizardOpensOnceAfterSignUpWhenServerHasNoOptions() {
		Account geek = geek("new@example.com");
		// What sign-up leaves for the first main screen.
		Prefs.setBooleanProperty(app, "shouldShowHiringWizard", true);
		remoteWork(52.37, 4.89, "Dam 1");
		launchLoggedIn(geek);

		// With the flag set, the first main screen starts HiringActivity.
		Intent hiring = waitForStarted();
		assertEquals(HiringActivity.class.getName(), hiring.getComponent().getClassName());
		// The wizard's thread clears the flag just after starting it.
		waitFor(() -> !Prefs.getBooleanProperty(app, "shouldShowHiringWizard"));

		// A second main screen, with the flag now cleared, must not start the wizard;
		// waitForBackgroundCalls gives it the chance to try.
		start(new Intent(app, SWAGGeekMainActivity.class));
		waitForBackgroundCalls();
		Intent next = nextStarted();
		// Another start is allowed, as long as it is not HiringActivity.
		assertTrue(next == null || !HiringActivity.class.getName().equals(next.getComponent().getClassName()));
	}

	@Test
	public void newRequestPushShowsNotificationAndOfferThatDeclineAndAcceptClose() {
		Account geek = geek("push@example.com");
		// geekStatus 1 marks the geek as available, so requests are offered to them.
		geek.geekStatus = 1;
		remoteWork(52.37, 4.89, "Dam 1");
		SWAGGeekMainActivity main = launchLoggedIn(geek);
		// Requests reach the app as pushes, so the test waits until the server holds a device for
		// this geek.
		waitFor(() -> orders.hasDevice(geek));
		ListView rows = (ListView) main.findViewById(R.id.left_drawer);
		// Row 3 shows the invite screen; the offer must open over it and leave it current.
		shadowOf(rows).performItemClick(3);
		Account client = server.store.byEmail(OrderService.DEMO_CUSTOMER_EMAIL);
		RideService.Review review = new RideService.Review();
		review.customer = client;
		review.geek = geek;
		review.rating = 5;
		review.text = "Paid on time";
		server.service(RideService.class).reviews.add(review);
		// The customer's profile claims one rating, matching the single review added above.
		client.profile.addProperty("PeopleRated", 1);

		OrderService.Order first = orders.makeRequest(client, geek, "Printer on fire", 52.37, 4.89, "Dam 1");
		Fragment offer = waitForOffer(main);
		// The notification's id is the order id cast to int; its tap opens LoadingActivity flagged
		// as clicked.
		Notification notification = notification((int) first.id);
		assertNotNull(notification);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LoadingActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.getBooleanExtra("Notification clicked", false));
		// The app's RequestManager holds the pushed request as pending.
		assertEquals(first.id, app.RequestManager.getPendingRequest().requestId);
		assertTrue(visibleText(offer.getView()).contains("Demo C."));
		assertTrue(visibleText(offer.getView()).contains("Printer on fire"));

		// The customer's reviews open above the overlay; Back leaves the overlay as it was.
		offer.getView().findViewById(R.id.swag_ratingBar).performClick();
		waitForFragment(main, "ClientReviewListFragment");
		ListView list = (ListView) main.getSupportFragmentManager().findFragmentByTag("ClientReviewListFragment").getView()
				.findViewById(R.id.reviews);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		assertEquals("Paid on time", ((Review) list.getAdapter().getItem(0)).Text);
		main.onBackPressed();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("ClientReviewListFragment") == null);
		assertTrue(offer.isResumed());
		assertTrue(main.getCurrentFragment() instanceof GeekInviteFragment);

		offer.getView().findViewById(R.id.decline).performClick();
		AlertDialog reason = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) reason.findViewById(R.id.et_reason)).setText("Too far");
		// Declining asks for a reason first; the positive button sends it.
		reason.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("NewRequestFragment") == null);
		// The decline fails the order with the typed reason and removes its notification.
		assertEquals(OrderService.FAILED, first.status);
		assertEquals("Too far", first.rejectReason);
		assertNull(notification((int) first.id));
		assertTrue(main.getCurrentFragment() instanceof GeekInviteFragment);

		OrderService.Order second = orders.makeRequest(client, geek, "Wi-Fi down", 52.37, 4.89, "Dam 1");
		offer = waitForOffer(main);
		offer.getView().findViewById(R.id.accept).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("NewRequestFragment") == null
				&& main.getCurrentFragment() instanceof MapDrawerFragment);
		assertEquals(OrderService.ACCEPTED, second.status);
		assertNull(notification((int) second.id));
		// The ride that the map shows offers to contact the customer.
		waitFor(() -> main.getCurrentFragment().getChildFragmentManager().findFragmentByTag("ToGetStartedDialog") != null);
	}

	@Test
	public void offerNotTakenInTimeClosesAndTheMissedRequestPushIsKept() {
		Account geek = geek("slow@example.com");
		geek.geekStatus = 1;
		remoteWork(52.37, 4.89, "Dam 1");
		SWAGGeekMainActivity main = launchLoggedIn(geek);
		waitFor(() -> orders.hasDevice(geek));
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(4);
		// The server gives 3 seconds to accept, so the offer's countdown ends within the test.
		orders.secondsToAccept = 3;

		OrderService.Order order = orders.makeRequest(server.store.byEmail(OrderService.DEMO_CUSTOMER_EMAIL), geek,
				"Backup", 52.37, 4.89, "Dam 1");
		waitForOffer(main);
		// The countdown closes the offer; the server fails the request and pushes the miss.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("NewRequestFragment") == null);
		// The miss arrives as a push whose status and text are stored in preferences.
		waitFor(() -> Prefs.getIntProperty(app, "lastStatus") == OrderService.PUSH_ORDER_TIMEOUT);
		assertEquals(OrderService.FAILED, order.status);
		assertEquals("You missed a request from Demo C.", Prefs.getStringProperty(app, "lastStatusText"));
		// The contact screen from row 4 stays current after the offer closes.
		assertTrue(main.getCurrentFragment() instanceof ContactUsFragmentGeek);
	}

	@Test
	public void readyGeekReportsLocationOrRemotePlaceUntilNotReady() {
		// Location permissions are granted so the service can listen for fixes.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Account geek = geek("ready@example.com");
		geek.geekStatus = 1;
		saveSession(geek);
		launch();
		// The intent the app sent to start the service, reused below to build the service twice.
		Intent started = waitForService();

		ServiceController<GeekLocationService> service = Robolectric.buildService(GeekLocationService.class, started)
				.create().startCommand(0, 1);
		idle();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(52.37);
		fix.setLongitude(4.89);
		fix.setSpeed(3);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The report has reached the server once the account's location time is no longer 0.
		waitFor(() -> geek.locationTime != 0);
		assertEquals(52.37, geek.latitude, 1e-6);
		assertEquals(4.89, geek.longitude, 1e-6);
		assertEquals(3, geek.speed, 1e-6);
		service.destroy();

		// With remote work at another place stored, a new service start reports that place instead
		// of a fix, with speed 0; locationTime is reset first so the wait sees only the new
		// report.
		remoteWork(48.85, 2.35, "Dam 1");
		geek.locationTime = 0;
		service = Robolectric.buildService(GeekLocationService.class, started).create().startCommand(0, 2);
		waitFor(() -> geek.locationTime != 0);
		assertEquals(48.85, geek.latitude, 1e-6);
		assertEquals(0, geek.speed, 1e-6);

		SWAGGeekMainActivity main = startNext();
		// Drains the start-up stops, so the stop after going not ready is the first one left in
		// the queue.
		while (shadowOf(app).getNextStoppedService() != null) {
			// the stops of the start-up
		}
		// A one-element array lets the lambda hand the found button out.
		final Button[] ready = new Button[1];
		// The button must exist, be visible and read go_not_ready before it is clicked; the click
		// then ends the ready state and stops the location service.
		waitFor(() -> (ready[0] = (Button) main.findViewById(R.id.switch_state_btn)) != null
				&& ready[0].getVisibility() == View.VISIBLE
				&& app.getString(R.string.go_not_ready).equals(ready[0].getText().toString()));
		ready[0].performClick();
		waitFor(() -> app.getGeekState() == GeekReadyState.NotReady);
		assertEquals(GeekLocationService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}

	private Fragment waitForOffer(SWAGGeekMainActivity main) {
		// Looks in the activity's own fragment manager, not a child one, and returns the offer
		// only once it is resumed.
		final Fragment[] offer = new Fragment[1];
		waitFor(() -> (offer[0] = main.getSupportFragmentManager().findFragmentByTag("NewRequestFragment")) != null
				&& offer[0].isResumed());
		return offer[0];
	}

	private Intent waitForService() {
		final Intent[] service = new Intent[1];
		// Each poll empties the started-service queue, dropping starts of other services; the
		// matching intent is kept in the array across polls.
		waitFor(() -> {
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				if (GeekLocationService.class.getName().equals(next.getComponent().getClassName())) {
					service[0] = next;
				}
			}
			return service[0] != null;
		});
		return service[0];
	}

	private Notification notification(int id) {
		// Null when no notification with that id is posted, which the decline and accept checks
		// rely on.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}
}
