/*
 * Subclasses supply the layout through getIdLayout. Once the view exists, its invite_button sends
 * a plain-text ACTION_SEND through a chooser, with subject and body taken from string resources.
 * The body is filled with the store address built from this app's package name. As action bar
 * container, the left button is handed to onDrawerButtonPressed and the right one does nothing.
 */
package com.cyrelor.utils.controls.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelor.utils.DrawerFragmentBase;
import com.cyrelor.utils.R;
import com.cyrelor.utils.controls.actionbar.IActionBarContainer;
import com.cyrelor.utils.controls.actionbar.SWAGActionBar;

/**
 * Drawer screen inviting friends: its button hands an invitation with the app's store link to
 * Android's share sheet. The layout holds the action bar and the button invite_button.
 */
public abstract class AbstractInviteFragment extends DrawerFragmentBase implements IActionBarContainer {

	/**
	 * The app's package name is appended to this prefix to form its store page address.
	 */
	private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

	protected SWAGActionBar actionBar;

	public abstract int getIdLayout();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getIdLayout(), container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The subclass layout must contain invite_button, or findViewById returns null here.
		view.findViewById(R.id.invite_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				invite();
			}
		});
	}

	private void invite() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.invite_subject));
		intent.putExtra(Intent.EXTRA_TEXT,
				getContext().getString(R.string.invite_text, STORE_URL + getContext().getPackageName()));
		// The chooser lets the user pick which app sends the invitation, rather than going to one
		// default handler.
		startActivity(Intent.createChooser(intent, getContext().getString(R.string.invite_friends)));
	}

	@Override
	public void onLeftButtonClicked() {
		onDrawerButtonPressed();
	}

	@Override
	public void onRightButtonClicked() {
	}
}
