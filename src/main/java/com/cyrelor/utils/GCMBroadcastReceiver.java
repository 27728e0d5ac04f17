package com.cyrelor.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.cyrelor.utils.activities.SWAGMainActivity;
import com.cyrelor.utils.prefs.Prefs;

/**
 * Receives the server's pushes: keeps the last push's type and text for the screens (lastStatus,
 * lastStatusText), shows it as a notification under the order's id that opens the app, and tells
 * the main screen when it is on top.
 */
public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

	public static final String NOTIFICATION_CLICKED = "Notification clicked";

	/** The notification's small icon. */
	public abstract int getIcon();

	/** The activity a tap on the notification opens. */
	public abstract Class<?> getActivityClass();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			return;
		}
		int type = Integer.parseInt(intent.getStringExtra("type"));
		String message = intent.getStringExtra("message");
		String requestId = intent.getStringExtra("requestId");
		int notificationId = requestId == null ? 0 : (int) Long.parseLong(requestId);

		Prefs.setIntegerProperty(context, "lastStatus", type);
		Prefs.setStringProperty(context, "lastStatusText", message);

		Intent open = new Intent(context, getActivityClass()).putExtra(NOTIFICATION_CLICKED, true)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationCompat.Builder notification = new NotificationCompat.Builder(context).setSmallIcon(getIcon())
				.setContentTitle(context.getString(R.string.app_name)).setContentText(message).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, notificationId, open, PendingIntent.FLAG_UPDATE_CURRENT));
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId,
				notification.build());

		SWAGMainActivity.onPush(type);
	}
}
