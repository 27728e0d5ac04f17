package com.cyrelor.utils.controls.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.DrawerFragmentBase;
import com.cyrelor.utils.R;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.controls.TransparentMessageFragment;
import com.cyrelor.utils.entities.Request;
import com.cyrelor.utils.entities.RequestStatus;
import com.cyrelor.utils.tasks.GetCurrentRequestAsyncTask;

/**
 * The drawer's map screen. It holds the map screens in its place holder, shows
 * emptyFragmentClass() until the geek's current request is known, fetches that request whenever it
 * resumes or a push arrives, and lets setStatus pick the screen for the request's status.
 */
public abstract class BaseMapDrawerFragment extends DrawerFragmentBase implements
		GetCurrentRequestAsyncTask.IRequestStatusListener, SelectedGeekFragment.IGeekDetailsContainer,
		TransparentMessageFragment.ITransparentMessageContainer {

	protected String TAG = getClass().getSimpleName();
	private GetCurrentRequestAsyncTask requestTask;

	/**
	 * Shows the screen for the status of the request held by the RequestManager.
	 */
	public abstract void setStatus(RequestStatus status);

	/**
	 * @return the screen shown while the status is loading or can't be had.
	 */
	public abstract Class emptyFragmentClass();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout placeHolder = new FrameLayout(getActivity());
		placeHolder.setId(R.id.fragment_place_holder);
		return placeHolder;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState == null) {
			ReplaceFragment(Fragment.instantiate(getActivity(), emptyFragmentClass().getName()), null);
		}
	}

	/**
	 * The request may have changed while the screen was away, so it is fetched on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		updateRequestStatus();
	}

	/**
	 * Fetches the geek's current request; RequestReceived shows it. Offline, nothing changes.
	 */
	public void updateRequestStatus() {
		if (((SWAGUtilsApp) getActivity().getApplication()).checkInternetConnection(getActivity())) {
			Utils.cancelTask(requestTask);
			requestTask = new GetCurrentRequestAsyncTask(this, getActivity());
			requestTask.execute();
		}
	}

	/**
	 * The request is stored before setStatus reads it; no request means Undefined.
	 */
	@Override
	public void RequestReceived(Request request) {
		SWAGGeekApp.Instance.RequestManager.onRequestMade(request);
		setStatus(request != null ? request.getRequestStatus() : RequestStatus.Undefined);
	}

	/**
	 * A push about the geek's request arrived while this screen is shown.
	 */
	public void onPushReceived(int notificationType) {
		updateRequestStatus();
	}

	/**
	 * With nothing on this screen's back stack, the shown map gets back first: its own dialogs,
	 * then its selected-geek panel.
	 */
	@Override
	public boolean onBackPressed() {
		if (getChildFragmentManager().getBackStackEntryCount() == 0 && getChildFragmentManager().getFragments() != null) {
			for (Fragment child : getChildFragmentManager().getFragments()) {
				if (child instanceof BaseMapFragment && child.isVisible()) {
					BaseMapFragment map = (BaseMapFragment) child;
					if (map.getChildFragmentManager().popBackStackImmediate() || map.onBackPressed()) {
						return true;
					}
				}
			}
		}
		return super.onBackPressed();
	}

	@Override
	public void onDetach() {
		Utils.cancelTask(requestTask);
		super.onDetach();
	}
}
