/*
 * Offers options while on the way to a request: rejecting it, showing directions, or starting it.
 * Rejecting and starting run a SWAGGeekAsyncTask against OrderModule for the pending request from
 * RequestManager. While the task runs, the clicked row's progress view shows and the dialog is
 * locked. A true result performs the cancel button click, then tells the nearest
 * OnTheWayDialogContainer whether the ride was canceled or started. The optional LatLng travels
 * through the arguments bundle and is restored in onCreate, and starting is refused while it is
 * null.
 */
package com.cyrelor.geek.controls;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.model.LatLng;
import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.geek.SWAGGeekAsyncTask;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.controls.dialogs.SWAGDialog;
import com.cyrelor.utils.entities.Request;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.OrderModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.WebException;

public class OnTheWayDialog extends SWAGDialog
{
	public interface OnTheWayDialogContainer
	{
		public void onShowDirectionsClicked();
		public void onRideCanceled();
		public void onRideStarted();
	}

	private static final String EXTRA_LAT = "EXTRA_LAT";
	private static final String EXTRA_LNG = "EXTRA_LNG";

	/**
	 * Kept so onDetach can pass it to Utils.cancelTask; each reject or start click replaces it.
	 */
	SWAGGeekAsyncTask<Void, Boolean> startRequestTask;

	/**
	 * Null unless newInstance got a position, because onCreate only fills it when both coordinate
	 * keys are present.
	 */
	LatLng position;
	
	public static OnTheWayDialog newInstance(Context context, LatLng position)
	{
		OnTheWayDialog fragment = (OnTheWayDialog) instantiate(context, OnTheWayDialog.class.getName());
		
		// With a null position no arguments are set at all, so the field stays null and row 3
		// shows the location toast instead of starting.
		if (position != null)
		{
			Bundle args = new Bundle();
			args.putDouble(EXTRA_LAT, position.latitude);
			args.putDouble(EXTRA_LNG, position.longitude);
			fragment.setArguments(args);
		}
		
		return fragment;
	}

	public OnTheWayDialog()
	{
		headerId = R.string.options;
		itemsId = R.array.on_the_way_dialog;
		cancelId = R.string.cancel;
		onItemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				if (SWAGGeekApp.Instance.checkInternetConnection(getActivity()))
				{
					final Activity activity = getActivity();
					// The listener's position parameter shadows the field, which is why case 3
					// reaches the field through OnTheWayDialog.this.
					switch(position)
					{
					case 1:
						// Row 1 rejects the pending request with an empty reason. The progress and
						// text views are looked up inside the clicked row, not the dialog.
						initStartRequestTask(SWAGGeekApp.Instance.RequestManager.getPendingRequest(), view.findViewById(R.id.progress), view
								.findViewById(R.id.text), true, "");
						break;
					case 2:
						OnTheWayDialogContainer container = FragmentBase.getParent(OnTheWayDialog.this, OnTheWayDialogContainer.class);
						if (container != null)
						{
							container.onShowDirectionsClicked();
						}
						// The container is notified before the cancel click here, the reverse of
						// the order in the task's success path.
						cancelButton.performClick();
						break;
					case 3:
						if (OnTheWayDialog.this.position != null)
						{
							initStartRequestTask(SWAGGeekApp.Instance.RequestManager.getPendingRequest(), view.findViewById(R.id.progress), view
									.findViewById(R.id.text), false, null);
						}
						else
						{
							Utils.displayToastOnScreenCenter(activity, activity.getString(R.string.your_location_was_not_detected));
						}
						break;
					}
				}
			}
		};
	}

	@Override
	public void onDetach()
	{
		// Hands the current task, which may still be null, to Utils.cancelTask before the base
		// detach runs.
		Utils.cancelTask(startRequestTask);
		super.onDetach();
	}

	private void initStartRequestTask(final Request request, final View progress, final View text, final boolean cancel, final String reason)
	{
		// Errors go to the nearest parent implementing IWebServiceExceptionHandler. The cancel
		// flag picks reject over start for both the server call and the success callback.
		startRequestTask = new SWAGGeekAsyncTask<Void, Boolean>(FragmentBase.getParent(this, MyAsyncTask.IWebServiceExceptionHandler.class))
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				progress.setVisibility(View.VISIBLE);
				text.setVisibility(View.INVISIBLE);
				enableAllClickables(false);
				// Clicks and cancelling stay disabled until onFinish restores them, so a second
				// request cannot be started while one is running.
				setCanBeCanceled(false);
			}

			@Override
			protected ServerResponse<Boolean> doInBackground(Void... arg0)
			{
				if (cancel)
				{
					try
					{
						return OrderModule.reject(request.requestId, reason);
					}
					catch (Exception ex)
					{
						// Exceptions are caught here rather than thrown. The type (for a
						// WebException) and the message are stored for the base task, and null is
						// returned.
						if (ex instanceof WebException)
						{
							exceptionType = ((WebException) ex).type;
						}
						exceptionMessage = ex.getMessage();
						ex.printStackTrace();
					}
				}
				else
				{
					try
					{
						return OrderModule.start(request.requestId);
					}
					catch (Exception ex)
					{
						if (ex instanceof WebException)
						{
							exceptionType = ((WebException) ex).type;
						}
						exceptionMessage = ex.getMessage();
						ex.printStackTrace();
					}
				}

				return null;
			}

			@Override
			public void onSuccess(Boolean result)
			{
				// A false result is treated like an error: it is logged and routed through onFail,
				// which makes the row text visible again.
				if (result)
				{
					cancelButton.performClick();
					OnTheWayDialogContainer parent = FragmentBase.getParent(OnTheWayDialog.this, OnTheWayDialogContainer.class);
					if (parent != null)
					{
						if (cancel)
						{
							parent.onRideCanceled();
						}
						else
						{
							parent.onRideStarted();
						}
					}
				}
				else
				{
					SWAGLogger.Log(OnTheWayDialog.class.getSimpleName(), "orderStart failed");
					onFail(null, null);
				}
			}

			@Override
			public void onFinish()
			{
				// Only the progress view is hidden here. The text view reappears only through
				// onFail, so after a success it stays invisible.
				progress.setVisibility(View.INVISIBLE);
				enableAllClickables(true);
				setCanBeCanceled(true);
			}

			@Override
			public void onFail(String exception, String type)
			{
				super.onFail(exception, type);
				text.setVisibility(View.VISIBLE);
			}
		};
		startRequestTask.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		if (args != null)
		{
			if (args.containsKey(EXTRA_LAT) && args.containsKey(EXTRA_LNG))
			{
				position = new LatLng(args.getDouble(EXTRA_LAT), args.getDouble(EXTRA_LNG));
			}
		}
	}
}
