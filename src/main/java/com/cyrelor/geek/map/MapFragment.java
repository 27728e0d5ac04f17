package com.cyrelor.geek.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.geek.SWAGGeekAsyncTask;
import com.cyrelor.geek.SWAGGeekMainActivity;
import com.cyrelor.geek.controls.SWAGGeekActionBar;
import com.cyrelor.geek.hiring.HiringActivity;
import com.cyrelor.geek.hiring.HiringOptionsDialog;
import com.cyrelor.geek.login.LoginSignUpActivity;
import com.cyrelor.utils.FragmentArgs;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.IDrawerFragment;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.activities.SWAGMainActivity;
import com.cyrelor.utils.controls.JumpApprovalTextView;
import com.cyrelor.utils.controls.actionbar.IActionBarContainer;
import com.cyrelor.utils.controls.map.BaseMapFragment;
import com.cyrelor.utils.controls.map.SelectedGeekFragment;
import com.cyrelor.utils.entities.GeekOnMap;
import com.cyrelor.utils.entities.GeekProfile;
import com.cyrelor.utils.entities.GeekReadyState;
import com.cyrelor.utils.entities.GeekStatus;
import com.cyrelor.utils.entities.GetGeekStatusResponse;
import com.cyrelor.utils.entities.MapPlace;
import com.cyrelor.utils.entities.WorkOptions;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.tasks.AsyncTasks;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.GeekModule;
import com.cyrelor.utils.webserviceinteraction.HiringModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.WebException;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Main map screen for a geek. It shows nearby geeks, lets the geek switch availability, and
 * centers the map on either GPS or the saved work address, depending on the isWorkOptionsRemote
 * preference.
 */
public class MapFragment extends BaseMapFragment implements
		// It is necessary to receive click on hamburger button from Action Bar.
		IActionBarContainer, GpsStatus.Listener, AsyncTasks.ILocationDetailsObtained,
		HiringOptionsDialog.SelectHiringOptionContainer
{
    public static final String TAG = "MapFragment";

	Button switchStateButton;
	ProgressBar switchStateProgressBar;
	ProgressBar loadCarsProgressBar;
	View centerOnMyLocationButton;

	AsyncTask<String, Void, MapPlace> getPlaceDetailsAsyncTask;

	/**
	 * Kept in a field so onDetach can cancel it.
	 */
	private SWAGGeekAsyncTask<Void, Boolean> switchStatusTask;

	// it's used to offer make Geek currently NOT available if it's available, or to make it available if it's not available, depending on Geek current status.
	private View.OnClickListener onSwitchStatus = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Only NotReady leads to the hiring-option choice. Every other state goes to
			// NonAvailable, and switchStatus turns the NotApproved case into a status query with a
			// dialog.
			if(SWAGGeekApp.Instance.getGeekState() == GeekReadyState.NotReady)
			{
                showHiringOptionDialog();
                SWAGUtilsApp.logger.logEvent("Go Available");

			}
			else
			{
				// The progress bar replaces the button until the task's onFinish swaps them back.
				switchStateProgressBar.setVisibility(View.VISIBLE);
				switchStateButton.setVisibility(View.INVISIBLE);
				switchStatus(GeekStatus.NonAvailable);
				SWAGUtilsApp.logger.logEvent("Go Unavailable");
			}

		}
	};

	// it shows all geeks on the map, their names etc (if names are shown).
	MarkerManager markerManager = new MarkerManager();

    public interface IMapContainer
	{
    }

	// when you click on location button - map focuses on current location of a user.
	private View.OnClickListener OnMyLocationButtonClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// In remote mode the button recenters on the saved address, never on GPS.
			if (Prefs.getBooleanProperty(getActivity(), "isWorkOptionsRemote"))
			{
				displayOfflineLocation(Prefs.readLocation(getActivity()));
			} else if (Utils.isGPSLocationEnabled(getActivity()))
			{
				displayCurrentLocation();
			} else
			{
				// if gps is off and user checked `dont bother me more` - we just display toast to turn it on.
				// be default it keeps bothering user more and more and more...
				if (!Prefs.getBooleanProperty(getActivity(), "shouldNotShowLocationSettings"))
					Utils.turnGPSOn(getActivity(), getChildFragmentManager(), getString(R.string.swag_needs_access_location));
				else Toast.makeText(getActivity(), R.string.gps_off_message, Toast.LENGTH_SHORT).show();
			}
		}
	};

	// exception and type are set by failure handlers and used in UI thread
	private String exception = null;
	private String type = null;

    private void showHiringOptionDialog()
    {
        // A child transaction needs a resumed fragment. Otherwise the dialog is skipped and only
        // logged.
        if (isResumed())
        {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(com.cyrelor.utils.R.id.fragment_place_holder,
                    HiringOptionsDialog.instantiate(getActivity(), HiringOptionsDialog.class.getName()),
                    HiringOptionsDialog.TAG);
            ft.addToBackStack(HiringOptionsDialog.TAG);
            ft.commit();
        }
        else
        {
            SWAGLogger.Log(MapFragment.class.getSimpleName(), "MapFragment not resumed");
        }
    }

	private void switchStatus(final GeekStatus status)
	{
		// server will return error if there is no internet. just we lower processing of excess action
		if (SWAGGeekApp.Instance.checkInternetConnection(this.getActivity()))
		{
			// Geek account is not approved but returns error if send a request.
			if (SWAGGeekApp.Instance.getGeekState() == GeekReadyState.NotApproved)
			{
				// A status change for an unapproved account is not sent. The server's status
				// message is shown instead.
				askFoGeekStatus(true);
			} else
			{
				// to change Geek`s status need call async taks to server
				switchStatusTask = new SWAGGeekAsyncTask<Void, Boolean>(FragmentBase.getParent(this, MyAsyncTask.IWebServiceExceptionHandler.class))
				{
					@Override
					protected ServerResponse<Boolean> doInBackground(Void... params)
					{
						ServerResponse<Boolean> response = null;
						try
						{
							// sending request to server :)
							response = GeekModule.setStatus(status);
						} catch (Exception e)
						{
							if (e instanceof WebException)
								exceptionType = ((WebException) e).type;
							exceptionMessage = e.getMessage();
							e.printStackTrace();
						}
						return response;
					}

					@Override
					public void onSuccess(Boolean result)
					{
						// server didn`t return any error
						if (result)
						{
							// let Geek app know user`s status was changed.
							SWAGGeekApp.Instance.onGeekStatusSwitched();

							updateUIForGeekStatus(SWAGGeekApp.Instance.getGeekState());
						}
					}

					@Override
					public void onFinish()
					{
						switchStateProgressBar.setVisibility(View.INVISIBLE);
						switchStateButton.setVisibility(View.VISIBLE);
					}
				};
				switchStatusTask.execute();
			}
		} else
		{
			// Offline no task runs to restore the button, so it comes back here.
			switchStateProgressBar.setVisibility(View.INVISIBLE);
			switchStateButton.setVisibility(View.VISIBLE);
		}
	}

	private void updateUIForGeekStatus(GeekReadyState state)
	{
		SWAGLogger.LogDebug("MapFragment : updateUIForGeekStatus state " + state.toString());
		// NotApproved gets its own label and color. Ready offers going not ready, and every other
		// state offers going ready.
		if (state == GeekReadyState.NotApproved)
		{
			switchStateButton.setBackgroundResource(R.drawable.selector_button_blue);
			switchStateButton.setText(R.string.am_i_approved);
		} else
		{
			switchStateButton.setText(state == GeekReadyState.Ready ? R.string.go_not_ready : R.string.go_ready);
			switchStateButton.setBackgroundResource(state == GeekReadyState.Ready ? R.drawable.bg_unavailable_geek : R.drawable.bg_available_geek);
		}
	}

	// if Geek send a request to get status
	// works in 2 modes: if user clicked `is approved` to see message, or if it is an automatic call to get status just to show `switch state` button.
	private void askFoGeekStatus(boolean showDialog)
	{
		SWAGLogger.LogDebug(" askFoGeekStatus()");


		// This is copied to a final local so the anonymous task can read it. It decides whether
		// the message dialog is shown, not the progress bar.
		final boolean showMessageDialog = showDialog;
		new SWAGGeekAsyncTask<Void, GetGeekStatusResponse>(FragmentBase.getParent(this, MyAsyncTask.IWebServiceExceptionHandler.class))
		{


			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				switchStateProgressBar.setVisibility(View.VISIBLE);
				switchStateButton.setVisibility(View.INVISIBLE);
			}

			@Override
			protected ServerResponse<GetGeekStatusResponse> doInBackground(Void... params)
			{

				ServerResponse<GetGeekStatusResponse> response = null;
				try
				{
					response = new ServerResponse<GetGeekStatusResponse>(GeekModule.getStatus());
				} catch (Exception e)
				{
					if (e instanceof WebException)
						exceptionType = ((WebException) e).type;
					exceptionMessage = e.getMessage();
					e.printStackTrace();
				}
				return response;
			}

			@Override
			public void onSuccess(GetGeekStatusResponse result)
			{
				// result is null when json returned No content
				if (result != null)
				{
					SWAGLogger.LogDebug(TAG + " askFoGeekStatus() + result " + result.toString());
					//set geek state
					SWAGGeekApp.Instance.onGeekStatusChanged(GeekReadyState.fromInt(result.IsReadyState));

					// update UI
					updateUIForGeekStatus(SWAGGeekApp.Instance.getGeekState());

					// this code is running if user wants to see the status message, e.g. the reason of not being approved.
					if (showMessageDialog)
					{

						// The response can arrive after the fragment has been detached. In that
						// case the dialog is skipped.
						if (getActivity() != null)
						{
							// create dialog to display message on screen
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity()).setCancelable(true).setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
										}
									});

							// Showing span jump only when geek is not aproved
							if (GeekReadyState.fromInt(result.IsReadyState) == GeekReadyState.NotApproved)
							{
								JumpApprovalTextView jump_approval = new com.cyrelor.utils.controls.JumpApprovalTextView(getActivity());
								// If the server message contains the link span text, that text
								// becomes the link. Otherwise a fixed not-approved text carrying
								// the same span is used.
								if (result.Message.contains(getResources().getString(R.string.jump_approval_span)))
									jump_approval.setTextAndUrl(result.Message, getResources().getString(R.string.jump_approval_span), "https://approval-portal.example/start");
								else
									jump_approval.setTextAndUrl(getResources().getString(R.string.sorry_account_not_approved),
											getResources().getString(R.string.jump_approval_span),
											"https://approval-portal.example/start");
								builder.setView(jump_approval);
							} else
							{
								builder.setMessage(result.Message);
							}
							AlertDialog dialog = builder.create();
							// The title feature must be requested before the dialog is shown.
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.show();
						}

					}
				}
			}

			@Override
			public void onFinish()
			{
				switchStateProgressBar.setVisibility(View.INVISIBLE);
				switchStateButton.setVisibility(View.VISIBLE);
			}
		}.execute();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// google analytics
		((SWAGUtilsApp) getActivity().getApplication())
				.sendTracker("Home");
		SWAGLogger.Log(MapFragment.class.getSimpleName(), "onStart");

	}


	@Override
	public void onGpsStatusChanged(int event)
	{
		if (getActivity() != null)
		{
			switch (event)
			{
				case GpsStatus.GPS_EVENT_STARTED:
				{
					// location was turned on
					displayCurrentLocation();
					break;
				}

				case GpsStatus.GPS_EVENT_STOPPED:
				{
					// if location gps is off
					if (!isDetached() && !Prefs.getBooleanProperty(getActivity(), "shouldNotShowLocationSettings"))
					{
						Utils.turnGPSOn(getActivity(), getChildFragmentManager(), getString(R.string.swag_needs_access_location));
					} else
					{
						Toast.makeText(getActivity(), R.string.gps_off_message, Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		SWAGLogger.Log(MapFragment.class.getSimpleName(), "onCreateView");
		ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        // The layout is attached to the root from BaseMapFragment, so the lookups below search the
        // map view and these controls together.
        inflater.inflate(R.layout.fragment_map_view, root, true);

		switchStateButton = (Button) root.findViewById(R.id.switch_state_btn);
		switchStateButton.setOnClickListener(onSwitchStatus);

		centerOnMyLocationButton = root.findViewById(R.id.go_to_my_location);
		centerOnMyLocationButton.setOnClickListener(OnMyLocationButtonClickListener);

		switchStateProgressBar = (ProgressBar) root.findViewById(R.id.switch_state_progress);
		loadCarsProgressBar = (ProgressBar) root.findViewById(R.id.load_cars_progress);


		SWAGGeekActionBar actionBar = (SWAGGeekActionBar) root.findViewById(R.id.action_bar);
		// give a link on this fragment so that action bar be able to inform about click on hamburger
		actionBar.container = this;

		// The warning is shown once. dialogNotActivated clears this preference.
		if (Prefs.getBooleanProperty(getActivity(), "shouldWarnNotActivated"))
		{
			// This dialog is added as inner children fragment to keep Google Maps library fragment alive, never kill a map fragment or atleast don't recreate them as their state is lost!!
			dialogNotActivated();
		}

		return root;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		SWAGLogger.Log(MapFragment.class.getSimpleName(), "onResume");

		// In remote mode the saved address is shown and no GPS listener is registered.
		if (Prefs.getBooleanProperty(getActivity(), "isWorkOptionsRemote"))
		{
			displayOfflineLocation(Prefs.readLocation(getActivity()));
		} else
		{
			LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			// This is paired with removeGpsStatusListener in onPause.
			locationManager.addGpsStatusListener(this);

			if (!Utils.isGPSLocationEnabled(getActivity()))
			{
				// could be a case when user went to location settings and turned gps off/on while this activity was in background. We didn't received gpsEvent about that.
				if (!Prefs.getBooleanProperty(getActivity(), "shouldNotShowLocationSettings"))
				{
					Utils.turnGPSOn(getActivity(), getChildFragmentManager(), getString(R.string.swag_needs_access_location));
				} else
				{
					Toast.makeText(getActivity(), R.string.gps_off_message, Toast.LENGTH_SHORT).show();
				}
			} else if (trackCurrentLocation)
			{
				displayCurrentLocation();
			}
		}

		// The status is refreshed quietly on every resume, without a dialog, so the switch button
		// matches the server.
		if (SWAGGeekApp.Instance.checkInternetConnection(getActivity()))
			askFoGeekStatus(false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// If any of the four preferences is missing, the profile is fetched again each time the
		// activity is created.
		if (!geekWorkOptionsIdentified())
		{
			// Ask the server only when work options are not known yet.
			askForWorkOptions();
		}
		SWAGLogger.Log(MapFragment.class.getSimpleName(), "onActivityCreated");
	}

	/**
	 * @return true if we know what options have been selected, next time we don't need to ask for them
	 */
	private boolean geekWorkOptionsIdentified()
	{
		// All four must hold: the work mode and address are stored, and both the avatar and skills
		// flags are true.
		return (Prefs.containsProperty(getActivity(), "isWorkOptionsRemote")
                && Prefs.containsProperty(getActivity(), "address")
                && Prefs.getBooleanProperty(getActivity(), "pref_set_avatar")
				&& Prefs.getBooleanProperty(getActivity(), "pref_set_skills"));

	}

	private void askForWorkOptions()
	{
		SWAGLogger.LogDebug("askForWorkOptions()");

		new SWAGGeekAsyncTask<Void, GeekProfile>(FragmentBase.getParent(this, MyAsyncTask.IWebServiceExceptionHandler.class))
		{
			@Override
			protected ServerResponse<GeekProfile> doInBackground(Void... params)
			{
				ServerResponse<GeekProfile> user = null;
				try
				{
					user = GeekModule.getUserProfile();
				} catch (Exception e)
				{
					if (e instanceof WebException)
						exceptionType = ((WebException) e).type;
					exceptionMessage = e.getMessage();
					e.printStackTrace();
				}

				return user;
			}

			@Override
			public void onSuccess(GeekProfile user)
			{
				// user is null when JSON has no content to return and there is no error
				if (user != null && user.WorkPlace != null)
				{

					SWAGLogger.LogDebug("askForWorkOptions() -> onSuccess()");
					// Set preferences for a geek avatar and skills
					Prefs.setBooleanProperty(getActivity(), "pref_set_avatar", user.AvatarExists);
					Prefs.setBooleanProperty(getActivity(), "pref_set_skills", user.SkillsExists);

					// Checking if user set skills
					if (!user.SkillsExists)
					{
						Intent intent = new Intent(getActivity(), LoginSignUpActivity.class);
						intent.putExtra(LoginSignUpActivity.EXTRA_POSITION_ITEM, LoginSignUpActivity.SET_SKILLS);
						startActivity(intent);
						getActivity().finish();
					}
					// Checking if user set avatar
					else if (!user.AvatarExists)
					{
						Intent intent = new Intent(getActivity(), LoginSignUpActivity.class);
						intent.putExtra(LoginSignUpActivity.EXTRA_POSITION_ITEM, LoginSignUpActivity.SET_AVATAR);
						startActivity(intent);
						getActivity().finish();
					} else
					{

						// check what does user want - work remotely, or in one place - and save this result as client preference : remotely or location
						Prefs.setBooleanProperty(getActivity(), "isWorkOptionsRemote", user.WorkPlace == WorkOptions.Remote.getValue());
						SWAGLogger.Log(MapFragment.class.getSimpleName(), "isWorkOptionsRemote " + Prefs.getBooleanProperty(getActivity(), "isWorkOptionsRemote"));

						if (user.WorkPlace == WorkOptions.Remote.getValue())
						{
							// if it is remote work - look up the place for the user's address to display it on the map.
							if (user.Address != null && !user.Address.isEmpty())
							{
								// The looked-up place comes back through
								// onLocationDetailsObtained.
								getPlaceDetailsAsyncTask = AsyncTasks.getSearchPlaceTaskInstance(MapFragment.this);
								getPlaceDetailsAsyncTask.execute(user.Address);
							}

                            SWAGLogger.Log(MapFragment.class.getSimpleName(), "Address " + user.Address);
						}
					}
				}
			}
		}.execute();

	}

	public boolean onBackPressed()
	{
		return closeSelectedGeek();
	}

	@Override
	public boolean closeSelectedGeek()
	{
		// hides fragment with selected geek information!
		boolean closed = super.closeSelectedGeek();
		if (closed)
			markerManager.onCarDeselected();
		return closed;
	}

	/**
	 * @return listener that remembers the last shown camera position and visible region.
	 */
	@Override
	protected GoogleMap.OnCameraChangeListener createOnCameraChangeListener()
	{
		SWAGLogger.Log("MapFragment", "createOnCameraChangeListener");
		return new GoogleMap.OnCameraChangeListener()
		{
			public void onCameraChange(CameraPosition position)
			{
				LatLng newPosition = position.target;
				SWAGLogger.Log("MapFragment", "onCameraChange <--");
				SWAGLogger.Log("MapFragment", "onCameraChange : " + String.valueOf(newPosition.latitude) +
						" ; " + String.valueOf(newPosition.longitude));
				// Any camera target within one degree of 0,0 on both axes, e.g. (0.4, -0.7), is
				// ignored. Nothing is recorded and cameraMovedProgrammatically is not reset, so
				// the next real move is judged with the flag as it was.
				if ((Math.abs(position.target.latitude) < 1) &&
						(Math.abs(position.target.longitude) < 1))
					return;

				// if the user moved the camera - stop following the current location
				if (!cameraMovedProgrammatically && trackCurrentLocation)
					refuseFromLocationUpdates();
				// The flag covers only one change. Code that moves the camera must set it again
				// before each move.
				cameraMovedProgrammatically = false;

				lastZoom = position.zoom;

				lastShownLocation = position.target;

				if (getMap() != null)
					rightCornerLocation = getMap().getProjection().getVisibleRegion().farRight;

				SWAGLogger.Log("MapFragment", "onCameraChange -->");
			}
		};
	}

	// update every 60 sec the information about geeks around the last shown location.
	protected void askForCars()
	{
		SWAGLogger.Log("MapFragment", "askForCars <--");
		// show progress of loading nearby cars
		loadCarsProgressBar.setVisibility(View.VISIBLE);

        // cancel the previous periodic update
        if(autoUpdate != null){
            autoUpdate.cancel();
        }

		autoUpdate = new Timer();

		autoUpdate.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				SWAGLogger.Log("MapFragment", "askForCars (TimerTask) <--");
				if (SWAGGeekApp.Instance.checkInternetConnection())
				{
					// Calculate distance between a current location and right corner of a map (!!field of view!!)
					float[] result = new float[1];
					if (rightCornerLocation != null)
					{
						Location.distanceBetween(lastShownLocation.latitude, lastShownLocation.longitude, rightCornerLocation.latitude, rightCornerLocation.longitude, result);
						SWAGLogger.Log("Measure distance", "pointer lat: " + String.valueOf(lastShownLocation.latitude) + " pointer lng: " + String.valueOf(lastShownLocation.longitude) + " right corner lat: " + String.valueOf(rightCornerLocation.latitude) + " right corner lng: " + String.valueOf(rightCornerLocation.longitude) + " | distance = " + String.valueOf(result[0]));
					} else
					{
						result[0] = 0;
					}
					// This runs on the timer thread, so the activity is read once and every view
					// change goes through runOnUiThread. A null activity means the fragment is
					// detached, and the UI steps are skipped.
					final FragmentActivity parentActivity = getActivity();
					// Perform actual call to a server only if current location is determined
					if (lastShownLocation != null)
					{
						try
						{
							markerManager.getNearbyGeeks(lastShownLocation, result[0]);
						} catch (final Exception e)
						{
							if (parentActivity != null)
							{
								parentActivity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										exception = e.getMessage();
										if (e instanceof WebException)
											type = ((WebException) e).type;
										SWAGLogger.Log(MapFragment.class.getSimpleName(), "getNearbyGeeks failed: " + exception);
										Utils.showWarningDialog(parentActivity, exception, type, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												//if error bad connection - we need to logout user as token is already invalid
												if ("Bad connection".equals(type))
													((SWAGMainActivity) parentActivity).logout();
											}
										});
									}
								});
							}
							e.printStackTrace();
						}
					} else
					{
						SWAGLogger.LogDebug("Last location null");
					}

					if (parentActivity != null)
						parentActivity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// progress loading nearby cars to invisible
								loadCarsProgressBar.setVisibility(View.INVISIBLE);
								// The markers are redrawn even when the request failed, from
								// whatever markerManager currently holds.
								markerManager.updateMarkersList(getMap());
							}
						});
				} else
				{
					// no internet connection
					final FragmentActivity parentContext = getActivity();
					if (parentContext != null)
						parentContext.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								SWAGGeekApp.Instance.checkInternetConnection(getActivity());
								// progress loading nearby cars to invisible
								loadCarsProgressBar.setVisibility(View.INVISIBLE);
							}
						});
				}
				SWAGLogger.Log("MapFragment", "askForCars (TimerTask) -->");
			}

		}, 0, 60 * 1000); // 0 - before first execution, "plays" without waiting
		SWAGLogger.Log("MapFragment", "askForCars -->");
	}

	/**
	 * @return listener which is called to show details of a geek selected by user.
	 */
	@Override
	protected GoogleMap.OnMarkerClickListener createMarkerClickListener()
	{
		return new GoogleMap.OnMarkerClickListener()
		{

			@Override
			public boolean onMarkerClick(Marker marker)
			{
				SWAGLogger.Log("MapFragment", "onMarkerClick <--");
				((SWAGUtilsApp) getActivity().getApplication())
						.sendEvent(
								com.cyrelor.utils.R.string.request_geek_category,
								com.cyrelor.utils.R.string.view_geek_profile_action);

				// Pop up appears so that Geek can read info about selected geek.
				markerManager.onMarkerClick(marker);

				// The selection is read on the UI thread. The details lookup and JSON conversion
				// run on a separate thread, and only the fragment transaction returns to the UI
				// thread.
				final GeekOnMap geek = markerManager.getSelectedGeek();
				Thread thread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
						// geek details are passed to SelectedGeekFragment as json
						final String json = new Gson().toJson(markerManager.getSelectedGeekDetails(geek));
						if (getActivity() != null)
							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									SelectedGeekFragment fragment = new SelectedGeekFragment();
									FragmentArgs.setFragmentArguments(fragment, "Geek", json);
									FragmentArgs.setFragmentArguments(fragment, "FragmentMode", SelectedGeekFragment.FragmentMode.Geek.toString());
									// Committing after the state has been saved throws, so the
									// panel is skipped when the fragment is not resumed.
									if (isResumed())
									{
										FragmentTransaction ft = getChildFragmentManager().beginTransaction();
										ft.replace(R.id.selected_geek_fragment, fragment, "selected_geek");
										ft.commit();
									} else
										SWAGLogger.Log(MapFragment.class.getSimpleName(), "MapFragment not resumed");
								}
							});
						}
						catch (Exception e)
						{
							e.printStackTrace();
							showExeption(e);
						}
					}
				});
				thread.start();
				SWAGLogger.Log("MapFragment", "onMarkerClick -->");
				// Returning true consumes the click, so the map's default marker behavior does not
				// run.
				return true;
			}
		};
	}

	/**
	 * This can be called from any thread. The dialog is posted to the UI thread, and nothing is
	 * shown if the fragment is detached.
	 */
	private void showExeption(final Exception e)
	{
		final FragmentActivity parentActivity = getActivity();
		if (parentActivity != null)
		{
			parentActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					exception = e.getMessage();
					if (e instanceof WebException)
						type = ((WebException) e).type;
					SWAGLogger.Log(MapFragment.class.getSimpleName(), "getGeeks failed: " + exception);
					Utils.showWarningDialog(parentActivity, exception, type, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							//if error bad connection - we need to logout user as token is already invalid
							if ("Bad connection".equals(type))
								((SWAGMainActivity) parentActivity).logout();
						}
					});
				}
			});
		}
	}

	/**
	 * Geek is not activated, we need to display a message about it.
	 */
	void dialogNotActivated()
	{
		new NotActivatedDialog().show(getChildFragmentManager(), "dialogNotActivated");
		// Clearing the preference makes the not-activated warning appear only once.
		if (getActivity() != null)
			Prefs.clearPreferences(getActivity(), "shouldWarnNotActivated");

	}

	/**
	 * The not-activated message. A static class, so the fragment manager can create it again after
	 * a rotation.
	 */
	public static class NotActivatedDialog extends DialogFragment
	{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setPositiveButton(android.R.string.ok, null);
			JumpApprovalTextView jump_approval = new JumpApprovalTextView(getActivity());
			jump_approval.setTextAndUrl(getResources().getString(R.string.not_activated),
					getResources().getString(R.string.jump_approval_span),
					"https://approval-portal.example/start");
			builder.setView(jump_approval);

			Dialog dialog = builder.create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			return dialog;
		}
	}

	// hamburger was pressed
	@Override
	public void onLeftButtonClicked()
	{
		IDrawerFragment drawerActivity = FragmentBase.getParent(this, IDrawerFragment.class);
		if (drawerActivity != null)
		{
			drawerActivity.onDrawerButtonPressed();
		}
	}

	@Override
	public void onRightButtonClicked()
	{
	}

	@Override
	public void onSkillsButtonClicked(Long geekId, Integer numberCertificates)
	{

	}

	@Override
	public void onReviewsButtonClicked(Long geekId)
	{

	}

	@Override
	public void onRequestGeek(GeekOnMap geek)
	{

	}

	@Override
	public void onContactGeek()
	{
	}

	@Override
	public void onDetach()
	{
		markerManager.finalize();
		Utils.cancelTask(switchStatusTask);
		super.onDetach();
	}

	@Override
	public void onPause()
	{
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeGpsStatusListener(this);
		super.onPause();
	}

	@Override
	public void onLocationDetailsObtained(MapPlace details)
	{
		SWAGLogger.LogDebug("MapFragment : onLocationDetailsObtained");
		// The camera listener is cancelled before the map is moved to the address. The place is
		// then saved so onResume and the location button can show it later.
		cancelOnCameraChangeListener();
		displayOfflineLocation(details);
		Prefs.writeLocation(getActivity(), details);
	}

	@Override
	public void onFailToObtainLocationDetails()
	{

	}

	@Override
	public void onHiring()
	{
        // The same progress swap as a status change. switchStatus or the hiring flow restores the
        // button.
        switchStateProgressBar.setVisibility(View.VISIBLE);
        switchStateButton.setVisibility(View.INVISIBLE);
		showHiringWizard(GeekStatus.AvailableForHiring);
	}

	@Override
	public void onDemand()
	{
        switchStateProgressBar.setVisibility(View.VISIBLE);
        switchStateButton.setVisibility(View.INVISIBLE);
		switchStatus(GeekStatus.AvailableOnDemand);
	}

	@Override
	public void onBoth()
	{
        switchStateProgressBar.setVisibility(View.VISIBLE);
        switchStateButton.setVisibility(View.INVISIBLE);
        showHiringWizard(GeekStatus.Available);
	}

	private void showHiringWizard(final GeekStatus status)
	{
		// checkHiringOptions makes a server call, so it runs off the UI thread. switchStatus
		// starts an AsyncTask and changes views, so it is posted back to the UI thread.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final FragmentActivity parentActivity = getActivity();
				if (parentActivity != null)
				{
					if(!checkHiringOptions())
					{
						Intent intent = new Intent(parentActivity, HiringActivity.class);
						// Request code 1. The chosen status is kept in the geekStatus preference
						// because no status change is sent on this path.
						parentActivity.startActivityForResult(intent, SWAGGeekMainActivity.HIRING_OPTIONS);
						Prefs.setIntegerProperty(getActivity(), "geekStatus", status.getValue());
					}
					else
					{
						parentActivity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								switchStatus(status);
							}
						});
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Any failure counts as false, which sends the geek to HiringActivity.
	 */
	private boolean checkHiringOptions()
	{
		boolean result = false;
		try
		{
			ServerResponse.BooleanServerResponse response = HiringModule.checkHiringOptions();
			result = response.Data;
		} catch (Exception e)
		{
			SWAGLogger.Log(MapFragment.class.getSimpleName(), "checkHiringOptions failed");
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
