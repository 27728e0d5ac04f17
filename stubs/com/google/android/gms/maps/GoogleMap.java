// Stand-in for Google Maps' GoogleMap (Play services, not served): keeps the camera, markers and lines it is given,
// shows the markers as image views (a tap on one is a marker click), and takes "my location" from Android's LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	static final float MIN_ZOOM = 2;
	static final float MAX_ZOOM = 21;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	final FrameLayout view;
	private final Context context;
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private OnMarkerClickListener markerClickListener;
	private OnMyLocationChangeListener myLocationChangeListener;
	private OnCameraChangeListener cameraChangeListener;
	private LocationListener locationListener;
	private Location myLocation;

	GoogleMap(Context context) {
		this.context = context;
		view = new FrameLayout(context) {
			@Override
			protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
				super.onLayout(changed, left, top, right, bottom);
				placeMarkers();
			}
		};
		// Only a flat background, unlike Google Maps, which draws map tiles; just the markers
		// appear on it.
		view.setBackgroundColor(0xffe8e4d8);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public float getMaxZoomLevel() {
		// A fixed level here; Google Maps gives a maximum that depends on the camera position and
		// map type.
		return MAX_ZOOM;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(this);
		placeMarkers();
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
		}
	}

	public void animateCamera(CameraUpdate update) {
		// Jumps at once with no animation, unlike Google Maps.
		moveCamera(update);
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationChangeListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		ImageView markerView = new ImageView(context);
		final Marker marker = new Marker(options, markerView);
		markerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					// The listener's return value is ignored: on false, Google Maps would centre
					// the marker and show its info window, which this stub does not do.
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		markers.add(marker);
		view.addView(markerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		placeMarkers();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		// The options are ignored and nothing is drawn, unlike Google Maps; the polyline is only
		// kept for clear.
		Polyline polyline = new Polyline();
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		for (Marker marker : markers) {
			view.removeView(marker.view);
		}
		markers.clear();
		polylines.clear();
	}

	/**
	 * The my-location layer: follows the device's position as LocationManager reports it.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (enabled && locationListener == null) {
			locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					myLocation = location;
					if (myLocationChangeListener != null) {
						myLocationChangeListener.onMyLocationChange(location);
					}
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			};
			myLocation = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (myLocation == null) {
				myLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
			manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener, Looper.getMainLooper());
		} else if (!enabled && locationListener != null) {
			manager.removeUpdates(locationListener);
			locationListener = null;
			myLocation = null;
		}
	}

	public Location getMyLocation() {
		return myLocation;
	}

	// Web Mercator: the world is a square of 256 dp at zoom 0, twice as wide at each zoom level.
	double[] world(LatLng point, float zoom) {
		double size = worldSize(zoom);
		double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, point.latitude))));
		return new double[] { (point.longitude + 180) / 360 * size,
				(0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size };
	}

	LatLng fromWorld(double x, double y, float zoom) {
		double size = worldSize(zoom);
		double longitude = x / size * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size))));
		return new LatLng(latitude, longitude);
	}

	private double worldSize(float zoom) {
		return 256 * context.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
	}

	int viewWidth() {
		return view.getWidth() > 0 ? view.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
	}

	int viewHeight() {
		return view.getHeight() > 0 ? view.getHeight() : context.getResources().getDisplayMetrics().heightPixels;
	}

	/** The place under a point of the view. */
	LatLng fromScreen(double x, double y) {
		double[] center = world(camera.target, camera.zoom);
		return fromWorld(center[0] + x - viewWidth() / 2.0, center[1] + y - viewHeight() / 2.0, camera.zoom);
	}

	private void placeMarkers() {
		double[] center = world(camera.target, camera.zoom);
		for (Marker marker : markers) {
			double[] point = world(marker.getPosition(), camera.zoom);
			marker.view.setX((float) (point[0] - center[0] + viewWidth() / 2.0 - marker.view.getWidth() * marker.getAnchorU()));
			marker.view.setY((float) (point[1] - center[1] + viewHeight() / 2.0 - marker.view.getHeight() * marker.getAnchorV()));
		}
	}
}
