/*
 * Offers options during a ride: pausing or resuming it, or marking it solved. Both the item array
 * and the status to send follow the ridePaused preference. It is read once in the constructor and
 * again inside the background task. A pause or resume click runs a SWAGGeekAsyncTask that calls
 * OrderModule.setOrderStatus for the pending request. On a true result the task performs the
 * cancel button click and calls onPauseResumeOrderClicked on the nearest RideDialogContainer.
 */
package com.cyrelor.geek.controls;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.android.gms.maps.model.LatLng;
import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.geek.SWAGGeekAsyncTask;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.controls.dialogs.SWAGDialog;
import com.cyrelor.utils.entities.Request;
import com.cyrelor.utils.entities.RequestStatus;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.OrderModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;

public class RideDialog extends SWAGDialog
{

	public interface RideDialogContainer
	{
		public void onSolvedClicked();
		public void onPauseResumeOrderClicked();
	}

	private static final String EXTRA_LAT = "EXTRA_LAT";
	private static final String EXTRA_LNG = "EXTRA_LNG";

	SWAGGeekAsyncTask<Void, Boolean> startRequestTask;

	public static RideDialog newInstance(Context context, LatLng position)
	{
		RideDialog fragment = (RideDialog) instantiate(context, RideDialog.class.getName());
		
		if (position != null)
		{
			Bundle args = new Bundle();
			args.putDouble(EXTRA_LAT, position.latitude);
			args.putDouble(EXTRA_LNG, position.longitude);
			fragment.setArguments(args);
		}
		
		return fragment;
	}

	public RideDialog()
	{
		headerId = R.string.options;
		cancelId = R.string.cancel;
		
		// The preference is read when the dialog object is constructed, so the items reflect its
		// value at that moment. A paused ride gets ride_dialog_pause.
		if (Prefs.getBooleanProperty(SWAGGeekApp.Instance,"ridePaused"))
			itemsId = R.array.ride_dialog_pause;
		else
			itemsId = R.array.ride_dialog;
		
		
		onItemClickListener = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				if (SWAGGeekApp.Instance.checkInternetConnection(getActivity()))
				{
					RideDialogContainer container = FragmentBase.getParent(RideDialog.this, RideDialogContainer.class);
					if (container != null)
					{
						// Row 1 toggles pause through the task, and row 2 performs the cancel
						// click and reports solved. Any other position, including 0, does nothing.
						// Without a parent container even row 1 is ignored.
						switch(position)
						{
						case 1:
							initStartRequestTask(SWAGGeekApp.Instance.RequestManager.getPendingRequest(), view.findViewById(R.id.progress), view
									.findViewById(R.id.text));
							break;
						case 2:
							cancelButton.performClick();
							container.onSolvedClicked();
							break;
						}
					}
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getArguments();
		
	}

	private void initStartRequestTask(final Request request, final View progress, final View text)
	{
		startRequestTask = new SWAGGeekAsyncTask<Void, Boolean>(FragmentBase.getParent(this, MyAsyncTask.IWebServiceExceptionHandler.class))
		{
			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				progress.setVisibility(View.VISIBLE);
				text.setVisibility(View.INVISIBLE);
				enableAllClickables(false);
				// The dialog stays locked until onFinish, so the status request cannot be sent
				// twice at once.
				setCanBeCanceled(false);
			}

			@Override
			protected ServerResponse<Boolean> doInBackground(Void... arg0)
			{

						Log.i("ConfirmArrivalDialog", "initStartRequestTask");
					// Sends the opposite of the stored state: a paused ride is set to Resumed,
					// otherwise to Paused. This task does not update ridePaused itself.
					if (Prefs.getBooleanProperty(SWAGGeekApp.Instance,"ridePaused"))
						return OrderModule.setOrderStatus(request.requestId,RequestStatus.Resumed);
					return
							OrderModule.setOrderStatus(request.requestId,RequestStatus.Paused);
			}

			@Override
			public void onSuccess(Boolean result)
			{
				// A false result is logged and routed through onFail so the row text reappears.
				if (result)
				{
					cancelButton.performClick();
					RideDialogContainer parent = FragmentBase.getParent(RideDialog.this, RideDialogContainer.class);
					if (parent != null)
					{
						parent.onPauseResumeOrderClicked();
					}
				}
				else
				{
					SWAGLogger.Log(RideDialog.class.getSimpleName(), "SetOrderStatus failed");
					onFail(null, null);
				}
			}

			@Override
			public void onFinish()
			{
				// Restores progress, clicks and cancelling whether the request succeeded or
				// failed.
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
}
