package com.cyrelor.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's notifications; an order's notification has the order's id.
 */
public class NotificationsUtils {

	public static void dismissNotification(Context context, int notificationId) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
	}
}
