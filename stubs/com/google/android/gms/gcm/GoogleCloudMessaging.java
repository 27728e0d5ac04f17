// Stand-in for Google Cloud Messaging (not served): registers the app and delivers the pushes that
// the web-service replacement queues for it, as Google's service does: a c2dm RECEIVE broadcast to
// the app's receiver, with the push's data as extras. The pushes are fetched from the address that
// the system property swag.gcm.url or the string resource gcm_url gives, followed by the
// registration id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import stubserver.StubServer;

public class GoogleCloudMessaging {

	public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private static GoogleCloudMessaging instance;

	private final Context context;
	private String registrationId;
	private volatile boolean closed;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	/** One per app; a new app (process) closes the one before. */
	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			if (instance != null) {
				instance.close();
			}
			instance = new GoogleCloudMessaging(app);
		}
		return instance;
	}

	/** Registers the app for the senders' pushes and starts delivering them; the same id each time. */
	public synchronized String register(String... senderIds) throws IOException {
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
			final String from = senderIds.length > 0 ? senderIds[0] : "";
			Thread delivery = new Thread(new Runnable() {
				@Override
				public void run() {
					deliver(from);
				}
			}, "GCM delivery");
			delivery.setDaemon(true);
			delivery.start();
		}
		return registrationId;
	}

	public void close() {
		closed = true;
	}

	private void deliver(String from) {
		Handler main = new Handler(Looper.getMainLooper());
		while (!closed) {
			try {
				List<Map<String, String>> pushes = new Gson().fromJson(fetch(),
						new TypeToken<List<Map<String, String>>>() {}.getType());
				for (Map<String, String> data : pushes) {
					final Intent intent = new Intent(RECEIVE).setPackage(context.getPackageName())
							.addCategory(context.getPackageName()).putExtra("from", from);
					for (Map.Entry<String, String> entry : data.entrySet()) {
						intent.putExtra(entry.getKey(), entry.getValue());
					}
					main.post(new Runnable() {
						@Override
						public void run() {
							if (!closed) {
								context.sendBroadcast(intent);
							}
						}
					});
				}
			} catch (Exception e) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException stop) {
					return;
				}
			}
		}
	}

	private String fetch() throws IOException {
		String url = System.getProperty("swag.gcm.url");
		if (url == null) {
			url = context.getString(context.getResources().getIdentifier("gcm_url", "string", context.getPackageName()));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url + registrationId).openConnection();
		try {
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(30000);
			InputStream in = connection.getInputStream();
			String text = new String(StubServer.readAll(in), StandardCharsets.UTF_8);
			in.close();
			return text;
		} finally {
			connection.disconnect();
		}
	}
}
