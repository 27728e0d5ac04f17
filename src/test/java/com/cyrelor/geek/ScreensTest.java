/*
 * Robolectric tests open drawer rows by position and check the orders history, invite, contact us
 * and profile badge screens against a stub server. open(geek, position) sets a remote work place,
 * launches main logged in and clicks the row; open(position) clicks a row in the same main, so it
 * needs a prior launch. Tests seed the stub with orders, a badge or a minimum app version. Then
 * they check views, toasts, dialogs, started intents and the mails ScreensService recorded.
 */
package com.cyrelor.geek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Account;
import stubserver.OrderService;
import stubserver.ScreensService;

/**
 * The drawer's orders history, invite friends and contact us screens, and the profile's badge
 * details.
 */
public class ScreensTest extends AppTestBase {

	private SWAGGeekMainActivity main;

	@Test
	public void ordersHistoryListsTheServersOrdersOrShowsItEmpty() {
		Account geek = geek("orders@example.com");
		View screen = open(geek, 2);
		final ListView list = (ListView) screen.findViewById(R.id.orders_list);
		final View empty = screen.findViewById(R.id.orders_empty);
		// With no orders the empty view is shown and the list has no rows.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());

		Account client = server.store.byEmail(OrderService.DEMO_CUSTOMER_EMAIL);
		// Orders added after the screen loaded appear only when row 2 is opened again and fetched.
		order(client, geek, "Dam 1", OrderService.FINISHED);
		order(client, geek, "Keizersgracht 2", OrderService.FINISHED);
		screen = open(2);
		final ListView orders = (ListView) screen.findViewById(R.id.orders_list);
		waitFor(() -> orders.getCount() == 2);
		assertEquals(View.GONE, screen.findViewById(R.id.orders_empty).getVisibility());
		String rows = visibleText(orders.getAdapter().getView(0, null, orders)) + visibleText(orders.getAdapter().getView(1, null, orders));
		assertTrue(rows, rows.contains("Demo C.") && rows.contains("Keizersgracht 2") && rows.contains("Dam 1"));
		// Seeded orders have no duration or price, so each row reads "0 min, $0.00".
		assertTrue(rows.contains("0 min, $0.00"));
	}

	@Test
	public void inviteHandsTheInvitationToTheShareSheet() {
		open(geek("invite@example.com"), 3).findViewById(R.id.invite_button).performClick();

		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The shared text must hold the app's store id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.cyrelor.geek"));
	}

	@Test
	public void contactUsChecksTheFormSendsItWithTheLocationAndDials() {
		Account geek = geek("contact@example.com");
		// Permission and a fix at 52.37, 4.89 are set before opening, so the sent mail must carry
		// those coordinates.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.37);
		fix.setLongitude(4.89);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		final View screen = open(geek, 4);
		Spinner subjects = (Spinner) screen.findViewById(R.id.subjects);
		EditText body = (EditText) screen.findViewById(R.id.body);
		View send = screen.findViewById(R.id.send);
		ScreensService screens = server.service(ScreensService.class);

		body.setText("My payout is late");
		// Without a subject the send shows subject_required; a blank body gets body_required;
		// neither reaches the server.
		send.performClick();
		assertEquals(app.getString(R.string.subject_required), ShadowToast.getTextOfLatestToast());
		// Subject position 3 is sent as "Payment".
		subjects.setSelection(3);
		body.setText("   ");
		send.performClick();
		assertEquals(app.getString(R.string.body_required), ShadowToast.getTextOfLatestToast());
		assertTrue(screens.mails.isEmpty());

		body.setText("My payout is late");
		send.performClick();
		// Success is shown as the received message; the mail is checked after it appears.
		waitFor(() -> visibleText(screen).contains(app.getString(R.string.we_received_your_request)));
		ScreensService.Mail mail = screens.mails.get(0);
		assertEquals(geek.id, mail.accountId);
		assertEquals("Payment", mail.subject);
		assertEquals("My payout is late", mail.body);
		assertEquals(52.37, mail.latitude, 1e-9);
		assertEquals(4.89, mail.longitude, 1e-9);
		// After a success the form resets: first subject, empty body, send shown and progress
		// hidden.
		assertEquals(0, subjects.getSelectedItemPosition());
		assertEquals("", body.getText().toString());
		assertEquals(View.VISIBLE, send.getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.progress).getVisibility());

		screen.findViewById(R.id.call).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + app.getString(R.string.geek_care_number), dial.getDataString());
	}

	@Test
	public void contactUsRefusedByTheServerShowsWhyAndKeepsTheMessage() {
		final View screen = open(geek("refused@example.com"), 4);
		EditText body = (EditText) screen.findViewById(R.id.body);
		((Spinner) screen.findViewById(R.id.subjects)).setSelection(1);
		body.setText("Hello");
		// The stub refuses with minAppVersion 99; the dialog must mention an update and the form
		// must keep the typed body.
		server.minAppVersion = 99;

		screen.findViewById(R.id.send).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("update"));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.send).getVisibility());
		assertEquals("Hello", body.getText().toString());
		assertTrue(server.service(ScreensService.class).mails.isEmpty());
	}

	@Test
	public void badgeFromTheProfileIsLoadedAndBackClosesIt() {
		Account geek = geek("badge@example.com");
		// One badge is awarded, so the profile's first tab must show exactly one badge view.
		server.service(ScreensService.class).awardBadge(geek, "Fast", "Came within ten minutes");
		open(geek, 1);
		final Fragment profile = main.getCurrentFragment();
		// A one-item array lets the wait lambda keep the tab view it found.
		final View[] tab = new View[1];
		waitFor(() -> profile.getChildFragmentManager().findFragmentByTag("tab1") != null
				&& (tab[0] = profile.getChildFragmentManager().findFragmentByTag("tab1").getView()) != null
				&& ((LinearLayout) tab[0].findViewById(R.id.ll_badges)).getChildCount() == 1);

		((LinearLayout) tab[0].findViewById(R.id.ll_badges)).getChildAt(0).performClick();
		// Waits until the latest dialog shows the badge's name, since it is loaded after opening.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& "Fast".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.badge_name)).getText().toString()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Came within ten minutes", ((TextView) dialog.findViewById(R.id.badge_description)).getText().toString());

		Button back = (Button) dialog.findViewById(R.id.left_button_func);
		assertEquals("Back", back.getText().toString());
		back.performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	/**
	 * Logs in as the geek and opens the drawer row; returns the screen's view. The geek works
	 * remotely from a known place, so the first screen, the map, needs no GPS.
	 */
	private View open(Account geek, int position) {
		// Remote work at 52.37, 4.89 with no address.
		remoteWork(52.37, 4.89, null);
		main = launchLoggedIn(geek);
		return open(position);
	}

	private View open(int position) {
		// Clicks the drawer row through Robolectric's shadow of the list.
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(position);
		idle();
		return main.getCurrentFragment().getView();
	}

	/** A past order of the client with the geek, with the status it ended in. */
	private void order(Account client, Account geek, String address, int status) {
		OrderService orders = server.service(OrderService.class);
		// Builds and adds the order while holding the server's monitor, so taking the id from the
		// list size and adding happen as one step for any code that also locks server.
		synchronized (server) {
			OrderService.Order order = new OrderService.Order();
			// Ids follow the list size plus 100: on an empty list the first order gets 100 and the
			// second 101.
			order.id = orders.orders.size() + 100;
			order.customer = client;
			order.geek = geek;
			order.sourcePlace.addProperty("address", address);
			order.requestedAt = System.currentTimeMillis();
			order.status = status;
			order.reviewedByGeek = true;
			orders.orders.add(order);
		}
	}
}
