/*
 * Drives the map screen for the pending request, in one of two modes picked by its status.
 * Accepted shows the client's place marker, a driving route that is re-fetched every minute, and
 * the cancel, directions and arrived buttons. Any other status hides those buttons, locks map
 * gestures and shows a work clock with pause and finish buttons. Map location fixes update
 * lastKnowLocation, which starts the route timer and a country lookup. Button presses run server
 * tasks whose results go to parent containers found with FragmentBase.getParent. onCreateView
 * binds the views that onViewCreated and the callbacks later use.
 */
package com.cyrelor.geek.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android2ee.formation.librairies.google.map.utils.direction.DCACallBack;
import com.android2ee.formation.librairies.google.map.utils.direction.GDirectionsApiUtils;
import com.android2ee.formation.librairies.google.map.utils.direction.model.GDLegs;
import com.android2ee.formation.librairies.google.map.utils.direction.model.GDPath;
import com.android2ee.formation.librairies.google.map.utils.direction.model.GDPoint;
import com.android2ee.formation.librairies.google.map.utils.direction.model.GDirection;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.geek.SWAGGeekAsyncTask;
import com.cyrelor.geek.controls.ContactDialog;
import com.cyrelor.geek.controls.OnTheWayDialog;
import com.cyrelor.geek.controls.RideDialog;
import com.cyrelor.geek.controls.SWAGGeekActionBar;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.IDrawerFragment;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.activities.SWAGMainActivity;
import com.cyrelor.utils.controls.actionbar.IActionBarContainer;
import com.cyrelor.utils.controls.dialogs.CustomDialogFragment;
import com.cyrelor.utils.entities.Request;
import com.cyrelor.utils.entities.RequestStatus;
import com.cyrelor.utils.entities.TotalTime;
import com.cyrelor.utils.places.PlaceJSONLoader;
import com.cyrelor.utils.places.PlaceJSONParser;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.tasks.GetTotalTimeAsyncTask;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.OrderModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.WebException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment take care of showing the map while the geek is on the way to the user location
 *
 */
public class RidingToClientMap extends SupportMapFragment
		implements IActionBarContainer, GetTotalTimeAsyncTask.ITotalTimeListener, MyAsyncTask.IWebServiceExceptionHandler {
	public static final String TAG = RidingToClientMap.class.getSimpleName();
	/**
	 * Fragment tag used when onViewCreated adds the contact-the-client dialog to the parent
	 * MapDrawerFragment.
	 */
	public static final String TO_GET_STARTED_DIALOG = "ToGetStartedDialog";


	/**
	 * Timer that periodically reloads the directions from lastKnowLocation to destPlace
	 */
	Timer timer;

	// Google Map
	/**
	 * The current lastKnownLocation of this mobile in google format LatLng
	 */
	LatLng lastKnowLocation;
	/**
	 * The Polyline object used to trace the direction from the mobile to the destination position
	 */
	Polyline polyline;
	/**
	 * Set only in non-Accepted mode; the next location fix pans the camera to the device and
	 * clears it, so this happens once.
	 */
	boolean moveToMyLocationWhenObtained = false;
	/**
	 * The destination place
	 */
	LatLng destPlace;
	/**
	 * The place destination marker
	 */
	Marker destPlaceMarker;
	/**
	 * Reverse-geocoding task started by the location listener while the app has no country;
	 * cancelled in onDetach.
	 */
	AsyncTask<LatLng, Void, String> getCountryTask;

	/**
	 * Holds the task that sends Paused or Resumed for the request; cancelled in onDetach.
	 */
	SWAGGeekAsyncTask<Boolean, Boolean> finishRequestTask;

	/**
	 * Holds the task that starts or rejects the request; cancelled in onDetach.
	 */
	SWAGGeekAsyncTask<Void, Boolean> startRequestTask;

	int selected;

	// Buttons
	/**
	 * The contact client button
	 */
	LinearLayout contact;
	/**
	 * Cancel Request button
	 */
	Button cancelRequestBtn;
	/**
	 * The get directions button
	 */
	Button getDirectionBtn;
	/**
	 * The i arrived button
	 */
	Button iArrivedBtn;
	/**
	 * The pause work button
	 */
	Button pauseBtn;
	/**
	 * The finish work button
	 */
	Button finishBtn;
	/**
	 * Request location TextView
	 */
	TextView locationTextView;
	/**
	 * Bound only in non-Accepted mode, so in Accepted mode both text views stay null.
	 */
	TextView workTimer;
	TextView workStatus;
	/**
	 * Server total time set by TotalTimeReceived; updateTimerThread reads it and is posted only
	 * from there, so it is set before use.
	 */
	TotalTime totalTime;
	/**
	 * Raised in onViewCreated; the directions callback fits the camera to the route once, then
	 * lowers it.
	 */
	boolean shownForTheFirstTime = false;

	/**
	 * Posts updateTimerThread once a minute; its callbacks are removed in onDestroyView.
	 */
	private Handler timerHandler = new Handler();

	public RidingToClientMap() {
	}

	@Override
	public void onLeftButtonClicked() {
		// Forwards the action bar's left button to the nearest IDrawerFragment ancestor; does
		// nothing when there is none.
		IDrawerFragment f = FragmentBase.getParent(RidingToClientMap.this, IDrawerFragment.class);
		if (f != null)
			f.onDrawerButtonPressed();
	}

	@Override
	public void onRightButtonClicked() {

	}

	private View.OnClickListener onOptionsButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shared by all five option buttons; with no connection a press does nothing at all.
			if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
				switch (v.getId()) {
					case R.id.cancel_request:
						// The buttons get null listeners here because getButton only returns them
						// after show(); the replacement listeners set below must dismiss
						// explicitly, since they bypass the dialog's automatic dismissal.
						final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
								.setCancelable(true)
								.setTitle(R.string.confirm_cancel)
								.setNegativeButton(R.string.oops_, null)
								.setPositiveButton(R.string.cancel, null)
								.setView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reason_cancel, null))
								.create();
						alertDialog.show();
						Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
						b.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								EditText cancelReason = (EditText) alertDialog.findViewById(R.id.et_reason);
								// The trimmed reason can be an empty string; it is passed to the
								// reject call as is.
								String reason = cancelReason.getText().toString().trim();

								initStartRequestTask(SWAGGeekApp.Instance.RequestManager.getPendingRequest(), true, reason);
								Utils.hideKeyboardForEditText(getActivity(), cancelReason);
								alertDialog.dismiss();
							}
						});

						Button c = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
						c.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								EditText cancelReason = (EditText) alertDialog.findViewById(R.id.et_reason);
								Utils.hideKeyboardForEditText(getActivity(), cancelReason);
								alertDialog.dismiss();
							}
						});
						break;
					case R.id.get_directions:
						OnTheWayDialog.OnTheWayDialogContainer f = FragmentBase.getParent(RidingToClientMap.this, OnTheWayDialog.OnTheWayDialogContainer.class);
						if (f != null)
							f.onShowDirectionsClicked();
						break;
					case R.id.i_arrived:
						// Arriving needs at least one location fix; map gestures are then locked
						// and the start call is sent (cancel false).
						if (lastKnowLocation != null) {
							lockMap();
							initStartRequestTask(SWAGGeekApp.Instance.RequestManager.getPendingRequest(), false, null);
						} else {
							Utils.displayToastOnScreenCenter(getActivity(), getActivity().getString(R.string.your_location_was_not_detected));
						}

						break;
					case R.id.pause:
						// The container lookup only gates the call; the task reads the ridePaused
						// preference to choose between resuming and pausing.
						RideDialog.RideDialogContainer f2 = FragmentBase.getParent(RidingToClientMap.this, RideDialog.RideDialogContainer.class);
						if (f2 != null)
							initFinishRequestTask(SWAGGeekApp.Instance.RequestManager.getPendingRequest());
						break;
					case R.id.finish:
						// Gestures are re-enabled before the container handles the finished work.
						unlockMap();

						RideDialog.RideDialogContainer f3 = FragmentBase.getParent(RidingToClientMap.this, RideDialog.RideDialogContainer.class);
						if (f3 != null)
							f3.onSolvedClicked();
						break;
				}
			}
		}
	};

	private View.OnClickListener onContactButtonClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle args = new Bundle();
			// ContactDialog receives whether the client's phone is mobile under the key
			// "IsPhoneMobile". This expects a pending request and a MapDrawerFragment ancestor.
			args.putBoolean("IsPhoneMobile", SWAGGeekApp.Instance.RequestManager.getPendingRequest().CustomerDetails.IsPhoneMobile);

			MapDrawerFragment pf = FragmentBase.getParent(RidingToClientMap.this, MapDrawerFragment.class);
			pf.AddFragment(ContactDialog.instantiate(v.getContext(), ContactDialog.class.getName(), args), "ContactDialog", true);
			SWAGUtilsApp.logger.logEvent("Contact SWAG");
		}
	};

	/**
	 * Consumes marker clicks so the default marker behaviour is suppressed
	 */
	private GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			return true;
		}
	};

	/**
	 * onClick event of the on my location button
	 */
	private View.OnClickListener onMyLocationClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Also called with a null view from the location listener, so it must not use v. It
			// prefers the map's own location and falls back to lastKnowLocation; with neither it
			// does nothing.
			GoogleMap currentMap = getMap();
			if (currentMap != null) {
				Location myLocation = currentMap.getMyLocation();
				if (myLocation != null) {
					currentMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(myLocation.getLatitude(),
							myLocation.getLongitude())));
				} else if (lastKnowLocation != null) { // fall back to the last location received from the location listener
					currentMap.animateCamera(CameraUpdateFactory.newLatLng(lastKnowLocation));
				}
			}
		}
	};

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		SWAGLogger.LogDebug("RidingToClientMap onViewCreated");
		super.onViewCreated(view, savedInstanceState);

		UiSettings uiSettings = getMap().getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		uiSettings.setMyLocationButtonEnabled(false);
		// The request is not null-checked here. onCreateView returns a null view when no request
		// exists, and a fragment with a null view never reaches onViewCreated.
		Request request = SWAGGeekApp.Instance.RequestManager.getPendingRequest();
		GoogleMap currentShownMap = getMap();
		if (currentShownMap != null) {
			if (request.getRequestStatus() == RequestStatus.Accepted) {
				// we enable the MyLocatonEnabled
				currentShownMap.setMyLocationEnabled(true);
				//	If the current request is Accepted only we add the request place marker on the map
				destPlaceMarker = currentShownMap.addMarker(new MarkerOptions()
						.flat(true)
						.draggable(false)
						.position(request.sourcePlace.getLatLng())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pick_location_no_transparent_bottom)));
			} else {
				// Work mode. Buttons, workStatus and pauseBtn were bound in onCreateView, which
				// runs first.
				setWorkingStatusBtns();
				lockMap();
				// The stored pause flag picks the labels: when paused, the status reads pause and
				// the button offers resume with a play icon.
				if (Prefs.getBooleanProperty(getActivity(), "ridePaused")) {
					workStatus.setText(R.string.pause);
					pauseBtn.setText(R.string.resume);
					pauseBtn.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.ic_play),null,null,null);
				} else {
					workStatus.setText(R.string.working);
					pauseBtn.setText(R.string.pause);
					pauseBtn.setCompoundDrawablesWithIntrinsicBounds(getActivity().getResources().getDrawable(R.drawable.ic_pause),null,null,null);
				}

				// The total time is fetched only when online; its callback TotalTimeReceived
				// starts the minute clock.
				if (((SWAGUtilsApp) getActivity().getApplicationContext()).checkInternetConnection(getActivity())){
					new GetTotalTimeAsyncTask(this, getActivity(), request.requestId).execute();
				}
				moveToMyLocationWhenObtained = true;
			}
			// Zooms in 8 levels below the map maximum; for example, a maximum of 21 gives zoom 13,
			// centred on the request place.
			currentShownMap.moveCamera(CameraUpdateFactory.newLatLngZoom(request.sourcePlace.getLatLng(), currentShownMap.getMaxZoomLevel() - 8));
			currentShownMap.setOnMarkerClickListener(markerClickListener);
			currentShownMap.setOnMyLocationChangeListener(myLocationChangeListener);
		}
		// The user Name
		final TextView userNameTextView = (TextView) view.findViewById(R.id.user_name);
		userNameTextView.setText(request.CustomerDetails.ShortName.toUpperCase());
		locationTextView = (TextView) view.findViewById(R.id.location);
		locationTextView.setText(request.sourcePlace.address);
		shownForTheFirstTime = true;

		// One-shot offer: the preference is cleared right after the dialog is added. The dialog's
		// item list depends on whether the client's phone is mobile.
		if(Prefs.getBooleanProperty(getActivity(), "shouldOfferToContactClient")) {
			CustomDialogFragment fr = CustomDialogFragment.newInstance(R.string.congrats_on_the_project, R.string.to_get_started_contact_the_client, R.string.cancel, SWAGGeekApp.Instance.RequestManager.getPendingRequest().CustomerDetails.IsPhoneMobile
					? R.array.contact_dialog : R.array.contact_dialog_no_text);
			MapDrawerFragment fa = FragmentBase.getParent(RidingToClientMap.this, MapDrawerFragment.class);
			fa.AddFragment(fr, TO_GET_STARTED_DIALOG, true);

			Prefs.clearPreferences(getActivity(), "shouldOfferToContactClient");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		((SWAGUtilsApp) getActivity().getApplication()).sendTracker("Riding to Location");
	}

	/**
	 * Create the Gmap
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SWAGLogger.LogDebug("RidingToClientMap onCreateView");
		// The map view from the superclass serves as the container, and the riding layout is
		// inflated into it as an overlay.
		ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.fragment_map_riding_to_client, view, true);
		// We look for the pending request to get its details
		Request request = SWAGGeekApp.Instance.RequestManager.getPendingRequest();
		// With no pending request, a warning is shown; its OK button logs out and replaces the
		// parent's content with its empty fragment. Returning a null view skips onViewCreated.
		if (request == null && getActivity() != null) {
			Utils.showWarningDialog((SWAGMainActivity) getActivity(), "Failed receive order details. Check your internet connection", "Bad connection", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					((SWAGMainActivity) getActivity()).logout();
					MapDrawerFragment frgDr = ((MapDrawerFragment) getParentFragment());
					Fragment f = Fragment.instantiate(getActivity(), frgDr.emptyFragmentClass().getName());
					frgDr.ReplaceFragment(f, null);
				}
			});
			view = null;
		} else {
			// Accepted shows the my-location button. Other statuses show the work panel and
			// restore the elapsed time from the "workTime" preference, which defaults to 0 and
			// displays as "00:00".
			if (request.getRequestStatus() == RequestStatus.Accepted) {
				view.findViewById(R.id.go_to_my_location).setVisibility(View.VISIBLE);
				view.findViewById(R.id.go_to_my_location).setOnClickListener(onMyLocationClicked);
			} else {
				view.findViewById(R.id.current_work_info).setVisibility(View.VISIBLE);
				view.findViewById(R.id.go_to_my_location).setVisibility(View.GONE);
				workStatus = (TextView) view.findViewById(R.id.work_status);
				workTimer = (TextView) view.findViewById(R.id.work_timer);
				mCurrentTime = Prefs.getLongProperty(getActivity(), "workTime", 0);
				workTimer.setText(getTotalTime());
			}

			SWAGGeekActionBar f = (SWAGGeekActionBar) view.findViewById(R.id.action_bar);
			// Routes action bar button presses to onLeftButtonClicked and onRightButtonClicked.
			f.container = this;

			// Buttons
			cancelRequestBtn = (Button) view.findViewById(R.id.cancel_request);
			getDirectionBtn = (Button) view.findViewById(R.id.get_directions);
			iArrivedBtn = (Button) view.findViewById(R.id.i_arrived);
			pauseBtn = (Button) view.findViewById(R.id.pause);
			finishBtn = (Button) view.findViewById(R.id.finish);

			cancelRequestBtn.setOnClickListener(onOptionsButtonClicked);
			getDirectionBtn.setOnClickListener(onOptionsButtonClicked);
			iArrivedBtn.setOnClickListener(onOptionsButtonClicked);
			pauseBtn.setOnClickListener(onOptionsButtonClicked);
			finishBtn.setOnClickListener(onOptionsButtonClicked);

			contact = (LinearLayout) view.findViewById(R.id.contact);
			contact.setOnClickListener(onContactButtonClicked);

			//	We create the polyline and use it to display the trip from the geek to the user position
			polyline = getMap().addPolyline(new PolylineOptions().color(Color.GREEN).width(10));
		}
		return view;
	}

	/**
	 * Switches the bottom bar from the on-the-way buttons to pause and finish.
	 */
	private void setWorkingStatusBtns() {
		cancelRequestBtn.setVisibility(View.GONE);
		getDirectionBtn.setVisibility(View.GONE);
		iArrivedBtn.setVisibility(View.GONE);
		pauseBtn.setVisibility(View.VISIBLE);
		finishBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Disabled in each server task's onPreExecute and re-enabled in its onFinish, so no second
	 * request can be sent while one is in flight.
	 */
	protected void enableAllClickables(boolean enabled) {
		getView().setEnabled(enabled);

		cancelRequestBtn.setEnabled(enabled);
		getDirectionBtn.setEnabled(enabled);
		iArrivedBtn.setEnabled(enabled);
		pauseBtn.setEnabled(enabled);
		finishBtn.setEnabled(enabled);
	}

	private void lockMap() {
		GoogleMap map = getMap();
		map.getUiSettings().setAllGesturesEnabled(false);
	}

	private void unlockMap() {
		GoogleMap map = getMap();
		map.getUiSettings().setAllGesturesEnabled(true);
	}

	/**
	 * The google direction HTTP call back
	 */
	private DCACallBack mDcaCallBack = new DCACallBack() {
		@Override
		public void onDirectionLoaded(List<GDirection> dirList) {
			if (getMap() != null) {
				List<LatLng> latLngs = new ArrayList<LatLng>();
				for (GDirection dir : dirList) {
					for (GDLegs legs : dir.getLegsList()) {
						for (GDPath path : legs.getPathsList()) {
							for (GDPoint point : path.getPath()) {
								latLngs.add(point.getLatLng());
							}
						}
					}
					// The camera only moves the first time a direction is loaded
					if (shownForTheFirstTime) {
						LatLngBounds latLngBounds = new LatLngBounds(dir.getmSouthWestBound(), dir.getmNorthEastBound());
						// Fits the route plus destPlace into a box of full screen width and half
						// screen height, with a padding of 60; a 1080×1920 screen gives a 1080×960
						// box.
						getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.including(destPlace), SWAGGeekApp.Instance.getScreenSize().widthPixels, (int) (SWAGGeekApp.Instance.getScreenSize().heightPixels * 0.5), 60));
						shownForTheFirstTime = false;
					}
				}
				polyline.setPoints(latLngs);
			}
		}
	};

	/**
	 * Keeps lastKnowLocation up to date, starts the directions timer on the first location
	 * and resolves the country if it is not known yet
	 */
	private GoogleMap.OnMyLocationChangeListener myLocationChangeListener = new GoogleMap.OnMyLocationChangeListener() {

		@Override
		public void onMyLocationChange(Location location) {
			if (location != null) {
				// updateTimer runs only on the first fix, once lastKnowLocation holds it. Later
				// fixes only refresh lastKnowLocation, which the running timer reads on each tick.
				boolean firstFix = lastKnowLocation == null;
				lastKnowLocation = new LatLng(location.getLatitude(), location.getLongitude());
				if (firstFix)
					updateTimer();
				if (moveToMyLocationWhenObtained) {
					moveToMyLocationWhenObtained = false;
					onMyLocationClicked.onClick(null);
				}
				// Each fix that arrives while the country is still empty starts a new lookup, and
				// getCountryTask keeps only the latest one.
				if (SWAGGeekApp.Instance.getCountry().isEmpty()){
					getCountryTask = new AsyncTask<LatLng, Void, String>() {

						@Override
						protected String doInBackground(LatLng... params) {
							// Reverse-geocodes the fix and stores the "Country" field of the first
							// parsed result. JSON errors are printed and the country stays empty,
							// so a later fix retries.
							String json = PlaceJSONLoader.getPlaceAddress(String.valueOf(params[0].latitude), String.valueOf(params[0].longitude));
							try {
								JSONObject jObject = new JSONObject(json);
								HashMap<String, String> address = PlaceJSONParser.parseFirstPlacesResult(jObject);
								if (address != null){
									String country = address.get("Country");
									SWAGGeekApp.Instance.setCountry(country);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							return null;
						}

					}.execute(lastKnowLocation);
				}
			}
		}
	};

	@Override
	public void onDetach() {
		// Stops the route timer and cancels the country, start and pause tasks.
		if (timer != null)
			timer.cancel();
		Utils.cancelTask(getCountryTask);
		Utils.cancelTask(startRequestTask);
		Utils.cancelTask(finishRequestTask);

		super.onDetach();
	}

	/**
	 * Update the TimerTask and start it again
	 */
	private void updateTimer() {
		// Replaces any running timer. The new one runs immediately and then every 60000 ms on the
		// Timer's own thread.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
					SWAGLogger.LogDebug("RidingToClientMap : updateTimer()");
					// We look for the pending request to get its details
					if (SWAGGeekApp.Instance.RequestManager.getPendingRequest().getRequestStatus() == RequestStatus.Accepted) {
						destPlace = SWAGGeekApp.Instance.RequestManager.getPendingRequest().sourcePlace.getLatLng();
						SWAGLogger.LogDebug("RidingToClientMap : RequestStatus.Approved. destPlace : " + destPlace);
					}
					if (destPlace != null){
						// Uses the latest lastKnowLocation, which the location listener keeps
						// updating between ticks.
						GDirectionsApiUtils.getDirection(mDcaCallBack, lastKnowLocation, destPlace, "driving");
						SWAGLogger.LogDebug("RidingToClientMap : destPlace.getLatLng().latitude != 0. destPlace : " +destPlace);
					}
				}
			}
		}, 0, 60000);
	}

	/**
	 * Formats mCurrentTime as HH:mm in GMT so the value reads as a duration; 5400000 ms gives
	 * "01:30", and the hours wrap past 24.
	 */
	private String formatTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = new Date(mCurrentTime);
		return sdf.format(date);
	}

	/**
	 * Elapsed work time in milliseconds. Server values only ever raise it, so it never moves
	 * backwards.
	 */
	private long mCurrentTime=0;
	/**
	 * Once a minute, takes the larger of the server total and mCurrentTime, shows it and reposts
	 * itself. It stops only when removed in onDestroyView.
	 */
	private Runnable updateTimerThread = new Runnable() {

		public void run() {
			long timeInMillisec = totalTime.getTotalTimeInMillis();
			if ( timeInMillisec > mCurrentTime)
				mCurrentTime = timeInMillisec;

			workTimer.setText(getTotalTime());
			timerHandler.postDelayed(this, 60000);
		}
	};

	public String getTotalTime(){
		// Unlike formatTime, the hours here do not wrap. For example, 5460000 ms gives 5460 s,
		// then 91 min, then 1 h 31 min, shown as "01:31".
		long seconds = mCurrentTime / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		minutes %= 60;

		return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes;
	}

	@Override
	public boolean isAvailable() {
		// Treats the fragment as available to its tasks while it is neither detached nor being
		// removed.
		return !isDetached() && !isRemoving();
	}

	@Override
	public void onLockedException() {
		// A locked-account error from a task logs the user out.
		SWAGLogger.LogDebug("FragmentBase : onLockedException()");
		((SWAGMainActivity) getActivity()).logout();
	}

	@Override
	public void TotalTimeReceived(TotalTime tt) {
		// Keeps the larger of the server total and the restored time, shows it, and starts the
		// minute clock only when not paused. While paused, the shown time stays frozen.
		SWAGLogger.LogDebug("RidingToClientMap totalTime " + tt.TimeSpent);
		totalTime = tt;

		long timeInMillisec = totalTime.getTotalTimeInMillis();
		if ( timeInMillisec > mCurrentTime)
			mCurrentTime = timeInMillisec;

		workTimer.setText(getTotalTime());
		if (! Prefs.getBooleanProperty(getActivity(), "ridePaused")){
			timerHandler.postDelayed(updateTimerThread, 60000);
		}
	}

	@Override
	public void onDestroyView() {
		// Saves the elapsed time for the next view unless the "rideFinish" flag is set; in that
		// case the flag is consumed and the time is not saved.
		if (!Prefs.getBooleanProperty(getActivity(), "rideFinish")) {
			Prefs.setLongProperty(getActivity(), "workTime", mCurrentTime);
		} else {
			Prefs.clearPreferences(getActivity(), "rideFinish");
		}
		timerHandler.removeCallbacks(updateTimerThread);
		super.onDestroyView();
	}

	@Override
	public void handleError(MyAsyncTask<?, ?> task,  ServerResponse<?> response) {
		SWAGGeekAsyncTask.handleGeekError(task, response);
	}

	/**
	 * cancel true rejects the request with the given reason; false starts it. The clickables are
	 * locked for the duration of the call.
	 */
	private void initStartRequestTask(final Request request, final boolean cancel, final String reason) {
		startRequestTask = new SWAGGeekAsyncTask<Void, Boolean>(this) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				enableAllClickables(false);
			}

			@Override
			protected ServerResponse<Boolean> doInBackground(Void... params) {

				if (cancel){
					try {
						return OrderModule.reject(request.requestId, reason);
					} catch (Exception e) {
						// On failure, the WebException type (when present) and the message are
						// recorded on the task, and null is returned.
						if(e instanceof WebException) exceptionType = ((WebException)e).type;
						exceptionMessage = e.getMessage();
						e.printStackTrace();
					}
				} else {
					try {
						return OrderModule.start(request.requestId);
					} catch (Exception e) {
						if(e instanceof WebException) exceptionType = ((WebException)e).type;
						exceptionMessage = e.getMessage();
						e.printStackTrace();
					}
				}
				return null;
			}

			@Override
			public void onSuccess(Boolean result) {
				// On true, the container is told the ride was cancelled or started, matching the
				// cancel flag; on false, the failure path runs with no exception details.
				if (result) {
					OnTheWayDialog.OnTheWayDialogContainer f = FragmentBase.getParent(RidingToClientMap.this, OnTheWayDialog.OnTheWayDialogContainer.class);
					if (f != null)
						if (cancel)
							f.onRideCanceled();
						else
							f.onRideStarted();
				} else {
					SWAGLogger.Log(RidingToClientMap.class.getSimpleName(), "changeOrderStatus failed");
					onFail(null, null);
				}
			}

			@Override
			public void onFinish() {
				enableAllClickables(true);
			}

			@Override
			public void onFail(String exception, String type) {
				super.onFail(exception, type);
			}
		};
		startRequestTask.execute();
	}

	/**
	 * The parameter is the current pause flag: true sends Resumed and false sends Paused. On
	 * success the container handles the toggle; on false the failure path runs.
	 */
	private void initFinishRequestTask(final Request request) {
		finishRequestTask = new SWAGGeekAsyncTask<Boolean, Boolean>(this) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				enableAllClickables(false);
			}

			@Override
			protected ServerResponse<Boolean> doInBackground(Boolean... params) {
				Log.i("ConfirmArrivalDialog", "initStartRequestTask");
				if (params[0] == true) {
					return OrderModule.setOrderStatus(request.requestId, RequestStatus.Resumed);
				} else {
					return OrderModule.setOrderStatus(request.requestId, RequestStatus.Paused);
				}
			}

			@Override
			public void onSuccess(Boolean result) {
				if (result) {
					RideDialog.RideDialogContainer f = FragmentBase.getParent(RidingToClientMap.this, RideDialog.RideDialogContainer.class);
					if (f != null)
						f.onPauseResumeOrderClicked();
				} else {
					SWAGLogger.Log(RidingToClientMap.class.getSimpleName(), "setOrderStatus failed");
					onFail(null, null);
				}
			}

			@Override
			public void onFinish() {
				enableAllClickables(true);
			}

			@Override
			public void onFail(String exception, String type) {
				super.onFail(exception, type);
			}
		};
		// Read at the time of the press, so the request toggles whatever state is currently
		// stored.
		boolean isPaused = Prefs.getBooleanProperty(getActivity(), "ridePaused");
		finishRequestTask.execute(isPaused);
	}
}
