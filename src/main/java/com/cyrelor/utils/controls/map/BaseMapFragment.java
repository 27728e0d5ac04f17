package com.cyrelor.utils.controls.map;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.cyrelor.utils.entities.GeekOnMap;
import com.cyrelor.utils.entities.MapPlace;

import java.util.Timer;

/**
 * A map that follows the device's location or shows a fixed place, remembers what the camera
 * shows, asks for nearby geeks while it is resumed, and holds the selected geek's panel (tag
 * "selected_geek") among its child fragments.
 */
public abstract class BaseMapFragment extends SupportMapFragment {

	protected static final float DEFAULT_ZOOM = 14;

	/** The camera follows the device's location until the user moves it. */
	protected boolean trackCurrentLocation = true;
	/** Set before each camera move made by code, so the camera listener can tell it from the user's. */
	protected boolean cameraMovedProgrammatically;
	protected float lastZoom = DEFAULT_ZOOM;
	protected LatLng lastShownLocation;
	protected LatLng rightCornerLocation;
	/** The periodic ask for nearby geeks; runs while the fragment is resumed. */
	protected Timer autoUpdate;

	private GoogleMap.OnCameraChangeListener cameraChangeListener;

	/**
	 * @return the listener told of each camera change.
	 */
	protected abstract GoogleMap.OnCameraChangeListener createOnCameraChangeListener();

	/**
	 * @return the listener told of a tap on a marker.
	 */
	protected abstract GoogleMap.OnMarkerClickListener createMarkerClickListener();

	/*
	 * The selected geek's panel's buttons. The panel's container, MapDrawerFragment, acts on them;
	 * the map does not take them over.
	 */
	public abstract void onSkillsButtonClicked(Long geekId, Integer numberCertificates);

	public abstract void onReviewsButtonClicked(Long geekId);

	public abstract void onRequestGeek(GeekOnMap geek);

	public abstract void onContactGeek();

	/**
	 * Starts (or restarts) the periodic ask for the geeks near the shown place.
	 */
	protected void askForCars() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		GoogleMap map = getMap();
		map.getUiSettings().setZoomControlsEnabled(false);
		map.getUiSettings().setRotateGesturesEnabled(false);
		map.getUiSettings().setMyLocationButtonEnabled(false);
		final GoogleMap.OnCameraChangeListener listener = createOnCameraChangeListener();
		cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				listener.onCameraChange(position);
				// The ask for nearby geeks starts once the camera shows a place.
				if (autoUpdate == null && lastShownLocation != null && isResumed()) {
					askForCars();
				}
			}
		};
		map.setOnCameraChangeListener(cameraChangeListener);
		map.setOnMarkerClickListener(createMarkerClickListener());
		map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				if (trackCurrentLocation) {
					showPlace(new LatLng(location.getLatitude(), location.getLongitude()));
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (lastShownLocation != null) {
			askForCars();
		}
	}

	@Override
	public void onPause() {
		stopAutoUpdate();
		super.onPause();
	}

	@Override
	public void onDetach() {
		stopAutoUpdate();
		super.onDetach();
	}

	private void stopAutoUpdate() {
		if (autoUpdate != null) {
			autoUpdate.cancel();
			autoUpdate = null;
		}
	}

	/**
	 * Shows the device's location and follows it from now on.
	 */
	public void displayCurrentLocation() {
		GoogleMap map = getMap();
		if (map != null) {
			trackCurrentLocation = true;
			map.setMyLocationEnabled(true);
			Location location = map.getMyLocation();
			if (location != null) {
				showPlace(new LatLng(location.getLatitude(), location.getLongitude()));
			}
		}
	}

	/**
	 * Shows a fixed place (e.g. the remote geek's address) instead of the device's location.
	 */
	public void displayOfflineLocation(MapPlace place) {
		GoogleMap map = getMap();
		if (map != null && place != null) {
			trackCurrentLocation = false;
			map.setOnCameraChangeListener(cameraChangeListener);
			showPlace(place.getLatLng());
		}
	}

	private void showPlace(LatLng place) {
		cameraMovedProgrammatically = true;
		getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(place, lastZoom));
	}

	/**
	 * Stops following the device's location; the camera stays where it is.
	 */
	public void refuseFromLocationUpdates() {
		trackCurrentLocation = false;
	}

	/**
	 * Camera changes are no longer recorded until a place is displayed again.
	 */
	public void cancelOnCameraChangeListener() {
		if (getMap() != null) {
			getMap().setOnCameraChangeListener(null);
		}
	}

	/**
	 * Removes the selected geek's panel.
	 *
	 * @return true if one was shown
	 */
	public boolean closeSelectedGeek() {
		Fragment selected = getChildFragmentManager().findFragmentByTag("selected_geek");
		if (selected == null) {
			return false;
		}
		getChildFragmentManager().beginTransaction().remove(selected).commitAllowingStateLoss();
		getChildFragmentManager().executePendingTransactions();
		return true;
	}

	/**
	 * @return true if back was used here
	 */
	public boolean onBackPressed() {
		return closeSelectedGeek();
	}
}
