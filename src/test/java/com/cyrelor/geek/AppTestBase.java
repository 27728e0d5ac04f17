package com.cyrelor.geek;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.graphics.drawable.DrawableInflater;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.graphics.drawable.AnimationScaleListDrawable;
import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.entities.MapPlace;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.webserviceinteraction.WebServiceInteraction;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.Account;
import stubserver.OrderService;
import stubserver.StubServer;

/**
 * Base of the app's tests: a fresh web-service replacement per test, which the app's setting points
 * at, and the app started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected StubServer server;
	protected SWAGGeekApp app;
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/** What Robolectric lacks, made up for before each test. */
	@Before
	@SuppressWarnings("unchecked")
	public void fixHost() throws Exception {
		// Robolectric looks the progress spinner's drawable up outside its sandbox: ProgressDialogs would not show.
		Field constructors = DrawableInflater.class.getDeclaredField("CONSTRUCTOR_MAP");
		constructors.setAccessible(true);
		((Map<String, Object>) constructors.get(null)).put(AnimationScaleListDrawable.class.getName(),
				AnimationScaleListDrawable.class.getConstructor());
		// Robolectric keeps static fields across tests: Picasso's one instance would be an earlier test's app's.
		Field picasso = Picasso.class.getDeclaredField("singleton");
		picasso.setAccessible(true);
		picasso.set(null, null);
		// Robolectric keeps static fields across tests: the Geocoder shadow's places would be an earlier test's.
		HostShadows.Places.places = new ArrayList<Address>();
		// Robolectric has no media store.
		Robolectric.setupContentProvider(HostShadows.MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("swag.server.url", server.url());
		app = (SWAGGeekApp) RuntimeEnvironment.getApplication();
		WebServiceInteraction.init(app);
		WebServiceInteraction.token = null;
		System.setProperty("swag.gcm.url", server.service(OrderService.class).gcmUrl());
	}

	/**
	 * Lets the screens' server calls end and closes the screens within the test, so that none acts
	 * in the next one.
	 */
	@After
	public void stopServer() {
		waitForBackgroundCalls();
		for (ActivityController<?> controller : started) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		server.stop();
		System.clearProperty("swag.server.url");
		System.clearProperty("swag.gcm.url");
	}

	/** The intent a launcher sends: the manifest's MAIN/LAUNCHER activity. */
	protected Intent launcherIntent() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertNotNull("no launcher activity", intent);
		return intent;
	}

	/** Starts the app from the launcher. */
	protected LoadingActivity launch() {
		return start(launcherIntent());
	}

	/** Creates, starts and resumes the activity that the intent names. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent);
			started.add(controller);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Destroys the activity and makes it again from its saved state, as a rotation does. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T recreate(T activity) {
		for (ActivityController<?> controller : started) {
			if (controller.get() == activity) {
				return (T) controller.recreate().get();
			}
		}
		throw new AssertionError("not started by start()");
	}

	/** The intent of the next activity the app started, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits for the app to start an activity and returns its intent. */
	protected Intent waitForStarted() {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/** Waits for the app to start an activity, then starts it as Android would. */
	protected <T extends Activity> T startNext() {
		return start(waitForStarted());
	}

	/** Waits until the screens' background tasks (their server calls) have ended and their results are handed over. */
	protected void waitForBackgroundCalls() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ThreadPoolExecutor loaders = loaderPool();
		do {
			waitFor(() -> pool.getActiveCount() == 0 && loaders.getActiveCount() == 0);
			idle();
		} while (pool.getActiveCount() > 0 || loaders.getActiveCount() > 0);
	}

	/** The pool the support library's loaders call on; its class is not public. */
	private static ThreadPoolExecutor loaderPool() {
		try {
			Field executor = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
			executor.setAccessible(true);
			return (ThreadPoolExecutor) executor.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs what the main looper has queued. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until done holds; background tasks and server calls run meanwhile. */
	protected void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A new approved geek account on the server. */
	protected Account geek(String email) {
		Account account = server.store.create(email, "secret1", Account.ROLE_GEEK);
		account.approved = true;
		account.profile.addProperty("FirstName", "Test");
		account.profile.addProperty("LastName", "Geek");
		return account;
	}

	/** Saves a session of the account as a past login would have, so the app starts logged in. */
	protected String saveSession(Account account) {
		String token = server.store.newToken(account);
		Prefs.setStringProperty(app, "pref_last_token", token);
		return token;
	}

	/** Starts the app logged in as the account; returns its main screen. */
	protected SWAGGeekMainActivity launchLoggedIn(Account account) {
		saveSession(account);
		launch();
		return startNext();
	}

	/**
	 * A geek working remotely from a known place, as the map's first profile check leaves it, so the
	 * first screen, the map, needs no GPS. A null address leaves the address unset.
	 */
	protected void remoteWork(MapPlace office, String address) {
		Prefs.writeLocation(app, office);
		Prefs.setBooleanProperty(app, "isWorkOptionsRemote", true);
		if (address != null) {
			Prefs.setStringProperty(app, "address", address);
		}
		Prefs.setBooleanProperty(app, "pref_set_avatar", true);
		Prefs.setBooleanProperty(app, "pref_set_skills", true);
	}

	/** A geek working remotely from the place at these coordinates (see above). */
	protected void remoteWork(double latitude, double longitude, String address) {
		MapPlace office = new MapPlace();
		office.latitude = latitude;
		office.longitude = longitude;
		remoteWork(office, address);
	}

	/** Waits, with the clock running a step at a time, as Picasso hands over its pictures after a delay. */
	protected void waitForPictures(Duration clockStep, BooleanSupplier done) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(clockStep);
			return done.getAsBoolean();
		});
	}

	/** Runs what the main looper has queued for the next half second. */
	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** The view of the fragment shown under the tag. */
	protected static View view(FragmentActivity activity, String tag, int id) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull("no fragment " + tag, fragment);
		return fragment.getView().findViewById(id);
	}

	protected static void click(FragmentActivity activity, String tag, int id) {
		view(activity, tag, id).performClick();
		settle();
	}

	protected static void type(FragmentActivity activity, String tag, int id, String text) {
		((TextView) view(activity, tag, id)).setText(text);
	}

	/** Waits for the fragment under the tag to be shown and resumed. */
	protected void waitForFragment(FragmentActivity activity, String tag) {
		waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& activity.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
	}

	/** Picks the item of the list dialog just opened that contains the text. */
	protected static void pick(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].toString().contains(text)) {
				shadowOf(dialog).clickOnItem(i);
				settle();
				return;
			}
		}
		throw new AssertionError(text + " not in " + Arrays.asList(items));
	}

	/** Ticks the rows of the step's list with these names. */
	protected void check(FragmentActivity activity, String tag, int listId, String... names) {
		waitFor(() -> ((ListView) view(activity, tag, listId)).getAdapter() != null);
		ListView list = (ListView) view(activity, tag, listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (Arrays.asList(names).contains(((GeekSkillCert) list.getAdapter().getItem(i)).Name)) {
				list.getAdapter().getView(i, null, list).performClick();
			}
		}
	}

	/** On the sign-up's avatar step, picks a picture from the gallery and crops it, as those screens would answer. */
	protected void chooseAvatarFromGallery(FragmentActivity activity) throws Exception {
		click(activity, "SignUpAvatarFragment", R.id.select_avatar_btn);
		click(activity, "SignUpAvatarFragment", R.id.select_avatar_gallery);
		ShadowActivity shadow = shadowOf(activity);
		Intent gallery = shadow.getNextStartedActivityForResult().intent;
		shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(new File(app.getCacheDir(), "picked.png")))));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(new File(cropped.getPath()));
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
	}

	/** Writes a 64x64 PNG picture to the file. */
	protected static File png(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** The texts shown on screen under root, one per line. */
	protected static String visibleText(View root) {
		StringBuilder text = new StringBuilder();
		collectText(root, text);
		return text.toString();
	}

	private static void collectText(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
