/*
 * Robolectric tests drive the geek app's ride screen, RidingToClientMap, against a stub server,
 * from a request placed straight into a chosen status. Most tests call startRide, which uses
 * launchWith to create the geek, make the demo customer's request, launch logged in and wait for
 * its push, and then uses rebuild to have the drawer fetch again and wait for a fresh screen
 * instance. The fields customer, order and main are set by launchWith, and every helper reads
 * them, so launchWith must run first. Tests click views and then check the shared stub Order,
 * RideService records, preferences, started intents and dialogs. Private screen state that shows
 * only on the map or over time is read by reflection.
 */
package com.cyrelor.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyrelor.geek.map.GeekRatesFragment;
import com.cyrelor.geek.map.MapDrawerFragment;
import com.cyrelor.geek.map.RidingToClientMap;
import com.cyrelor.utils.activities.ImageZoomActivity;
import com.cyrelor.utils.entities.MapPlace;
import com.cyrelor.utils.prefs.Prefs;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import stubserver.Account;
import stubserver.OrderService;
import stubserver.ProfileService;
import stubserver.RideService;
import stubserver.StubServer;

/**
 * The ride, from a request the geek accepted on the server: on the way, contacting the customer,
 * cancelling, arriving, pausing, finishing, rating and reviewing.
 */
public class RideTest extends AppTestBase {

	/**
	 * The request's place and the remote work place; the drawn route must end here, and directions
	 * print it to six decimals as 40.712800,-74.006000.
	 */
	private static final LatLng CUSTOMER = new LatLng(40.7128, -74.006);
	private Account customer;
	private OrderService.Order order;
	private SWAGGeekMainActivity main;

	/**
	 * Runs before each test so the screen may use the GPS fixes that fix simulates.
	 */
	@Before
	public void allowLocation() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@Test
	public void onTheWayDrawsRouteAndOpensDirections() throws Exception {
		RidingToClientMap ride = startRide(OrderService.ACCEPTED);

		// A fix south-west of the customer; the route is drawn only once a location exists, so the
		// test waits for points.
		fix(40.70, -74.02);
		waitFor(() -> route(ride).size() > 0);
		List<LatLng> route = route(ride);
		assertEquals(new LatLng(40.70, -74.02), route.get(0));
		assertEquals(CUSTOMER, route.get(route.size() - 1));

		click(ride, R.id.get_directions);
		Intent directions = nextStarted();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// saddr is the fix and daddr is CUSTOMER, each formatted to six decimals, so -74.02
		// becomes -74.020000.
		assertEquals("http://maps.google.com/maps?saddr=40.700000,-74.020000&daddr=40.712800,-74.006000",
				directions.getDataString());
	}

	@Test
	public void contactShowsProfileCallsTextsAndEmailsTheCustomer() throws Exception {
		RidingToClientMap ride = startRide(OrderService.ACCEPTED);
		// Rating, rater count and avatar are set on the stub after the screen was built, so
		// rebuild has it fetch the request again to show them.
		customer.profile.addProperty("Rate", 4.5f);
		customer.profile.addProperty("PeopleRated", 2);
		server.service(ProfileService.class).setAvatar(customer,
				Files.readAllBytes(Paths.get("src/main/res/drawable/ic_no_avatar_yellow.png")));
		ride = rebuild(ride);

		// On a mobile phone the contact list items are tested in this order: 1 profile, 2 call, 3
		// text, 4 email.
		contact(ride, 1);
		Fragment profile = child("UserProfile");
		String text = visibleText(profile.getView());
		// The "(2)" is the PeopleRated count set above.
		assertTrue(text, text.contains("Demo C.") && text.contains("Example Inc.") && text.contains("(2)"));
		View spinner = profile.getView().findViewById(R.id.progress_client_photo);
		// The photo counts as loaded once its spinner stops being visible; the avatar is tapped
		// only after that.
		waitForPictures(Duration.ofMillis(250), () -> spinner.getVisibility() != View.VISIBLE);
		profile.getView().findViewById(R.id.client_avatar).performClick();
		Intent zoom = nextStarted();
		assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals(String.valueOf(customer.id), zoom.getStringExtra("id"));
		// Tapping the profile view closes it; idle lets the removal run before the null check.
		profile.getView().performClick();
		idle();
		assertNull(child("UserProfile"));

		contact(ride, 2);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:+15550100", call.getDataString());
		contact(ride, 3);
		assertEquals("sms:+15550100", nextStarted().getDataString());

		contact(ride, 4);
		Fragment email = child("EmailDialog");
		// Sending with an empty body must set an error on the body field and send nothing.
		click(email, R.id.email_send);
		assertNotNull(((EditText) email.getView().findViewById(R.id.email_body)).getError());
		((EditText) email.getView().findViewById(R.id.email_subject)).setText("Parking");
		((EditText) email.getView().findViewById(R.id.email_body)).setText("Where can I park?");
		click(email, R.id.email_send);
		RideService rides = server.service(RideService.class);
		// The dialog closes when the send is done, so the stub's email list is read only after
		// that.
		waitFor(() -> child("EmailDialog") == null);
		assertEquals(1, rides.emails.size());
		assertEquals(OrderService.DEMO_CUSTOMER_EMAIL, rides.emails.get(0).to);
		assertEquals("Where can I park?", rides.emails.get(0).body);

		// A phone that is not a mobile: no text option, the third one emails.
		customer.profile.addProperty("IsPhoneMobile", false);
		ride = rebuild(ride);
		click(ride, R.id.contact);
		// Without the text option the list has four items, so position 3 is email and opens the
		// email dialog without starting an intent.
		assertEquals(4, ((ListView) child("ContactDialog").getView().findViewById(R.id.dialog_items)).getCount());
		pick(child("ContactDialog"), 3);
		assertNotNull(child("EmailDialog"));
		assertNull(nextStarted());
	}

	@Test
	public void theCustomersProfileShowsThePlaceholderWhenThePictureCannotBeFound() throws Exception {
		// Every picture lookup fails with a 500; the profile must still stop the spinner and show
		// the avatar view.
		server.on("Image/GetImageHash", call -> {
			throw new StubServer.ApiError(500, "Image store down");
		});
		contact(startRide(OrderService.ACCEPTED), 1);
		View profile = child("UserProfile").getView();
		waitFor(() -> profile.findViewById(R.id.progress_client_photo).getVisibility() != View.VISIBLE);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.client_avatar).getVisibility());
	}

	@Test
	public void cancelWithReasonRejectsOnServerAndShowsMap() throws Exception {
		RidingToClientMap ride = startRide(OrderService.ACCEPTED);
		click(ride, R.id.cancel_request);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) confirm.findViewById(R.id.et_reason)).setText(" Flat tyre ");
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Rejecting replaces the ride screen with the map; the order is checked once that has
		// happened.
		waitFor(() -> child("MapFragment") != null);
		assertEquals(OrderService.FAILED, order.status);
		assertEquals("Flat tyre", order.rejectReason);
		assertNull(child("RidingToClientMap"));
	}

	@Test
	public void arrivingNeedsLocationThenStartsWorkAndItsTimer() throws Exception {
		RidingToClientMap ride = startRide(OrderService.ACCEPTED);
		// Without a fix, arriving only shows a toast and leaves the order ACCEPTED.
		click(ride, R.id.i_arrived);
		assertEquals(app.getString(R.string.your_location_was_not_detected), ShadowToast.getTextOfLatestToast());
		assertEquals(OrderService.ACCEPTED, order.status);

		fix(40.71, -74.0);
		click(ride, R.id.i_arrived);
		// Arriving sets the order to STARTED on the stub and rebuilds the screen as a new instance
		// with the work panel.
		RidingToClientMap working = waitForRebuild(ride);
		assertEquals(OrderService.STARTED, order.status);
		View view = working.getView();
		assertEquals(View.VISIBLE, view.findViewById(R.id.current_work_info).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.i_arrived).getVisibility());
		TextView timer = (TextView) view.findViewById(R.id.work_timer);
		// The timer text is checked only after totalTime is set, once the elapsed time is known.
		waitFor(() -> field(working, "totalTime") != null);
		assertEquals("00:00", timer.getText().toString());
		// After 61 seconds of main-looper time the text reads "00:01", so its second field counts
		// whole minutes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("00:01", timer.getText().toString());
	}

	@Test
	public void theWorkTimerStopsWithItsScreen() throws Exception {
		// After a rebuild the old screen's handler must hold no queued timer runnable, so the
		// timer stops with the screen it belongs to.
		RidingToClientMap ride = startRide(OrderService.STARTED);
		waitFor(() -> field(ride, "totalTime") != null);
		rebuild(ride);
		assertFalse(((Handler) field(ride, "timerHandler")).hasCallbacks((Runnable) field(ride, "updateTimerThread")));
	}

	@Test
	public void pauseAndResumeChangeServerStatusAndScreen() throws Exception {
		RidingToClientMap ride = startRide(OrderService.STARTED);
		assertEquals(app.getString(R.string.working), text(ride, R.id.work_status));
		// Each press of pause flips the server status, PAUSED then RESUMED, and rebuilds the
		// screen with matching labels.
		click(ride, R.id.pause);
		ride = waitForRebuild(ride);
		assertEquals(OrderService.PAUSED, order.status);
		assertEquals(app.getString(R.string.pause), text(ride, R.id.work_status));
		assertEquals(app.getString(R.string.resume), text(ride, R.id.pause));

		click(ride, R.id.pause);
		ride = waitForRebuild(ride);
		assertEquals(OrderService.RESUMED, order.status);
		assertEquals(app.getString(R.string.working), text(ride, R.id.work_status));

		// Refused by the server: the buttons come back.
		order.status = OrderService.PAUSED;
		View pause = ride.getView().findViewById(R.id.pause);
		click(ride, R.id.pause);
		// Pause and finish are disabled during the call; after the refusal both must come back
		// enabled and ridePaused must stay false.
		waitFor(() -> pause.isEnabled());
		assertTrue(ride.getView().findViewById(R.id.finish).isEnabled());
		assertFalse(Prefs.getBooleanProperty(app, "ridePaused"));
	}

	@Test
	public void finishSendsCompletionThenRatingAndReviewAreStored() throws Exception {
		// Picture lookups fail here too, so the rating screen's geek photo falls back to its
		// placeholder.
		server.on("Image/GetImageHash", call -> {
			throw new StubServer.ApiError(500, "Image store down");
		});
		RidingToClientMap ride = startRide(OrderService.STARTED);
		// Finish, confirm, answer yes to the project price question, then enter 120 in the price
		// dialog.
		click(ride, R.id.finish);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(app.getString(R.string.ask_for_project_price),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog price = (AlertDialog) ((DialogFragment) child("price_dialog")).getDialog();
		((EditText) price.findViewById(R.id.price)).setText("120");
		price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> child(GeekRatesFragment.TAG) != null && child(GeekRatesFragment.TAG).isResumed());
		assertEquals(OrderService.FINISHED, order.status);
		// The yes answer is sent as completedWithinOneIteration true, and the entered price is
		// stored as hours.
		assertEquals(Boolean.TRUE, order.completedWithinOneIteration);
		assertEquals(120, order.hours);

		Fragment rates = child(GeekRatesFragment.TAG);
		View photo = rates.getView().findViewById(R.id.geek_photo);
		waitFor(() -> photo.getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, rates.getView().findViewById(R.id.progress_geek_photo).getVisibility());
		View submit = rates.getView().findViewById(R.id.submit_btn);
		// Submit stays disabled until a rating is set, and back is consumed by the drawer while
		// the rating is pending.
		assertFalse(submit.isEnabled());
		assertTrue(drawer().onBackPressed());
		((RatingBar) rates.getView().findViewById(R.id.ratingBar)).setRating(4);
		assertTrue(submit.isEnabled());
		submit.performClick();
		idle();

		Fragment review = child("GeekReviewFragment");
		// With no review text the button reads skip, which stores the rating with empty text and
		// leaves no pending request.
		assertEquals(app.getString(R.string.skip), text(review, R.id.submit_btn));
		click(review, R.id.submit_btn);
		waitFor(() -> child("MapFragment") != null);
		RideService.Review stored = server.service(RideService.class).reviews.get(0);
		assertEquals(4f, stored.rating, 0);
		assertEquals("", stored.text);
		assertNull(app.RequestManager.getPendingRequest());
	}

	@Test
	public void thePriceAskedAtTheFinishIsSentAfterARotation() throws Exception {
		// The iteration question is answered no, then the activity is recreated before the price
		// is entered.
		click(startRide(OrderService.STARTED), R.id.finish);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		main = recreate(main);
		// The price dialog is a tagged DialogFragment, so it is still found after recreation and
		// the 90 is still sent, with completedWithinOneIteration false.
		AlertDialog price = (AlertDialog) ((DialogFragment) child("price_dialog")).getDialog();
		((EditText) price.findViewById(R.id.price)).setText("90");
		price.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> order.status == OrderService.FINISHED);
		assertEquals(Boolean.FALSE, order.completedWithinOneIteration);
		assertEquals(90, order.hours);
	}

	private RidingToClientMap startRide(int status) {
		launchWith(status);
		// A fetch of its own stops the launch's and the push's: none replaces the ride later.
		return rebuild((RidingToClientMap) child("RidingToClientMap"));
	}

	/** Starts the app logged in as a geek with a request of the demo customer in the status. */
	private void launchWith(int status) {
		// A new geek account; geekStatus is set before launch so the app starts with it.
		Account geek = geek("ride@example.com");
		geek.geekStatus = 1;
		// The demo customer must already exist in the stub's store; it becomes the request's
		// customer.
		customer = server.store.byEmail(OrderService.DEMO_CUSTOMER_EMAIL);
		// Creates the request and stores it in order, so tests can read and change the server's
		// copy.
		order = request(geek, status);
		// The map comes back at a known work place (remote): no GPS prompt, no work-options check.
		remoteWork(new MapPlace(CUSTOMER, "Office"), "1 Main St");
		// Launches logged in as the geek; the test then waits for the request's push.
		main = launchLoggedIn(geek);
		waitForPush();
	}

	/** Waits for the request's push, which has the screen fetch the request again. */
	private void waitForPush() {
		// The push is taken as received once lastStatus equals PUSH_ORDER_REQUESTED; a stale value
		// would end the wait at once.
		waitFor(() -> Prefs.getIntProperty(app, "lastStatus") == OrderService.PUSH_ORDER_REQUESTED);
	}

	/**
	 * The stub makes the request, and its status is then overwritten so the ride starts in that
	 * state without the app's accept flow.
	 */
	private OrderService.Order request(Account geek, int status) {
		OrderService.Order made = server.service(OrderService.class).makeRequest(customer, geek, "Fix the printer",
				CUSTOMER.latitude, CUSTOMER.longitude, "1 Main St");
		made.status = status;
		return made;
	}

	@Test
	public void aDeclinedOfferLeavesNoContactOfferForTheNextRide() throws Exception {
		// The request stays REQUESTED, so the new-request offer is shown and can be declined.
		launchWith(OrderService.REQUESTED);
		waitFor(() -> child("NewRequestFragment") != null && child("NewRequestFragment").isResumed());
		click(child("NewRequestFragment"), R.id.decline);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> child("NewRequestFragment") == null && child("MapFragment") != null);
		assertEquals(OrderService.FAILED, order.status);

		// Clears lastStatus so waitForPush waits for the second request's push, not the value left
		// by the first.
		Prefs.clearPreferences(app, "lastStatus");
		request(order.geek, OrderService.ACCEPTED);
		waitForPush();
		// Passing null accepts any ride screen, since none existed before.
		waitForRebuild(null);
		// The ride after a declined offer must not open the contact offer dialog.
		assertNull(child("ToGetStartedDialog"));
	}

	private MapDrawerFragment drawer() {
		return (MapDrawerFragment) main.getCurrentFragment();
	}

	/** The drawer's child screen shown under the tag, or null. */
	private Fragment child(String tag) {
		// Null while no drawer is shown, and fragments found but not added count as absent, so
		// removed screens read as null.
		Fragment child = drawer() == null ? null : drawer().getChildFragmentManager().findFragmentByTag(tag);
		return child != null && child.isAdded() ? child : null;
	}

	/** Waits for a RidingToClientMap other than old to be shown. */
	private RidingToClientMap waitForRebuild(RidingToClientMap old) {
		// Also requires the screen to be resumed, so its views are laid out before tests touch
		// them.
		waitFor(() -> child("RidingToClientMap") != null && child("RidingToClientMap") != old
				&& child("RidingToClientMap").isResumed());
		return (RidingToClientMap) child("RidingToClientMap");
	}

	/** Has the screen fetch the request again, as a push does. */
	private RidingToClientMap rebuild(RidingToClientMap old) {
		// Triggers the drawer's push handling, the same path a real push takes, so the request is
		// fetched again.
		drawer().onPushReceived(0);
		RidingToClientMap ride = waitForRebuild(old);
		// Guards against waitForRebuild returning the old instance.
		assertNotSame(old, ride);
		return ride;
	}

	private void contact(RidingToClientMap ride, int position) {
		click(ride, R.id.contact);
		pick(child("ContactDialog"), position);
		// Picking an item must also close the contact dialog.
		assertNull(child("ContactDialog"));
	}

	private void pick(Fragment dialog, int position) {
		ListView list = (ListView) dialog.getView().findViewById(R.id.dialog_items);
		// The item's row view comes from the adapter, and the position is passed as both position
		// and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// Stamped with the current time so the fix is recent.
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	private static List<LatLng> route(RidingToClientMap ride) {
		// Reads the private polyline, since the route shows only on the map.
		return ((Polyline) field(ride, "polyline")).getPoints();
	}

	/** What the ride screen holds, for what it shows only through the map or in time. */
	private static Object field(RidingToClientMap ride, String name) {
		// A missing or unreadable field throws an AssertionError, failing the test instead of
		// returning null.
		try {
			Field field = RidingToClientMap.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(ride);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void click(Fragment fragment, int id) {
		fragment.getView().findViewById(id).performClick();
		idle();
	}

	private static String text(Fragment fragment, int id) {
		return ((TextView) fragment.getView().findViewById(id)).getText().toString();
	}
}
