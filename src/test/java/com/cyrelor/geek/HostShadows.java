package com.cyrelor.geek;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Host fixes for Robolectric, registered for every test in robolectric.properties.
 */
public class HostShadows {

	/**
	 * On a device, an app that targets SDK 22 (as this one does) may still add a
	 * GpsStatus.Listener; Robolectric, which can't apply the target to that compat change, refuses
	 * it on SDK 35. This shadow takes the listeners as Robolectric does for older SDKs.
	 */
	@Implements(LocationManager.class)
	public static class LegacyGpsStatus extends ShadowLocationManager {
		private final Set<GpsStatus.Listener> listeners = new HashSet<GpsStatus.Listener>();

		@Implementation
		@Override
		protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
			listeners.add(listener);
			return true;
		}

		@Implementation
		@Override
		protected void removeGpsStatusListener(GpsStatus.Listener listener) {
			listeners.remove(listener);
		}
	}

	/** Robolectric's own TabHost shadow fakes the tabs: the real TabHost and TabSpec run instead. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
