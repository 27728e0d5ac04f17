/*
 * Tells the shared push receiver which icon to use (a silhouette drawable from Lollipop on, the
 * launcher icon before it) and returns LoadingActivity as its activity class.
 */
package com.cyrelor.geek;

import android.os.Build;

import com.cyrelor.utils.GCMBroadcastReceiver;

public class GeekGCMBroadcastReceiver extends GCMBroadcastReceiver {
	@Override
	public int getIcon() {
		boolean appLolliop = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
		return appLolliop ? R.drawable.icon_silhouette : R.drawable.ic_launcher;
	}

	@Override
	public Class<?> getActivityClass() {
		return LoadingActivity.class;
	}
}
