package com.cyrelor.utils.controls.contactus;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.cyrelor.utils.DrawerFragmentBase;
import com.cyrelor.utils.R;
import com.cyrelor.utils.controls.actionbar.IActionBarContainer;
import com.cyrelor.utils.controls.actionbar.SWAGActionBar;
import com.google.android.gms.maps.model.LatLng;

/**
 * Drawer screen with the Contact Us form: a subject (position 0 is the prompt), a message body,
 * a send button and a button that calls support. Each app sets what send and call do.
 */
public abstract class ContactUsFragment extends DrawerFragmentBase implements IActionBarContainer {

	protected SWAGActionBar actionBar;
	protected Spinner subjects;
	protected EditText bodyEditText;
	protected View progress;
	protected View send;
	protected View call;
	protected View.OnClickListener onSend;
	protected View.OnClickListener onCall;

	/**
	 * Sets onSend, bound to the send button.
	 */
	public abstract void setOnSendClickListener();

	/**
	 * Sets onCall, bound to the call button.
	 */
	public abstract void setOncallClickListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.contact_us_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		subjects = (Spinner) view.findViewById(R.id.subjects);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.contact_us_subjects, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		subjects.setAdapter(adapter);
		bodyEditText = (EditText) view.findViewById(R.id.body);
		progress = view.findViewById(R.id.progress);
		send = view.findViewById(R.id.send);
		call = view.findViewById(R.id.call);
		setOnSendClickListener();
		setOncallClickListener();
		send.setOnClickListener(onSend);
		call.setOnClickListener(onCall);
	}

	/**
	 * The newest last known fix of the device's enabled location providers, or null.
	 */
	protected LatLng getLastLocation() {
		LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		return last == null ? null : new LatLng(last.getLatitude(), last.getLongitude());
	}

	@Override
	public void onLeftButtonClicked() {
		onDrawerButtonPressed();
	}

	@Override
	public void onRightButtonClicked() {
	}
}
