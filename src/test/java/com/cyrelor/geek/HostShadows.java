package com.cyrelor.geek;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Host fixes for Robolectric: the shadows are registered for every test in
 * robolectric.properties, the media store by AppTestBase.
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

	/** Robolectric's Geocoder can't look a name up: this one answers every lookup with the places a test sets. */
	@Implements(Geocoder.class)
	public static class Places {
		static List<Address> places = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return places;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			return places;
		}
	}

	/** Robolectric has no media store: this one answers the scan of the file a camera is to write with the file's address. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}
}
