package com.cyrelor.geek;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cyrelor.utils.prefs.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.net.URL;

import stubserver.StubServer;

/**
 * The app's start (README): starts the web-service replacement at the address of the app's
 * setting (or of the system property swag.server.url), launches the manifest's launcher activity as a launcher does, follows the app to the
 * screen it settles on, prints that screen's visible texts and writes a PNG of it
 * (-Dstart.png, default target/screen.png). -Dstart.login=EMAIL starts with a saved session of
 * that account. Run it alone: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SWAGGeekApp app = (SWAGGeekApp) RuntimeEnvironment.getApplication();
		// Where the app will call: the system property when given, else the app's setting.
		StubServer server = StubServer.start(new URL(System.getProperty("swag.server.url", app.getString(R.string.server_url))).getPort());
		try {
			String login = System.getProperty("start.login");
			if (login != null) {
				Prefs.setStringProperty(app, "pref_last_token", server.store.newToken(server.store.byEmail(login)));
			}
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity screen = start(intent);
			long quietSince = System.currentTimeMillis();
			while (System.currentTimeMillis() - quietSince < 2000) {
				shadowOf(Looper.getMainLooper()).idle();
				Intent next = shadowOf(app).getNextStartedActivity();
				if (next != null && next.getComponent() != null) {
					screen = start(next);
					quietSince = System.currentTimeMillis();
				}
				Thread.sleep(50);
			}
			View root = screen.getWindow().getDecorView();
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			System.out.print(AppTestBase.visibleText(root));
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			String png = System.getProperty("start.png", "target/screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("PNG: " + png);
		} finally {
			server.stop();
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
