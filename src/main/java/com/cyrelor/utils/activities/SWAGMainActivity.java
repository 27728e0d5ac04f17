package com.cyrelor.utils.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.agimind.widget.SlideHolder;
import com.cyrelor.utils.R;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.controls.map.BaseMapDrawerFragment;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.OrderModule;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * The main screen: a slide-out drawer menu over the content frame, where the chosen screen is
 * shown. It registers the device for pushes and hears of them while it is on top.
 */
public abstract class SWAGMainActivity extends FragmentActivity implements MyAsyncTask.IWebServiceExceptionHandler {

	private static final String TAG = "SWAGMainActivity";
	private static final String SELECTED_ITEM = "selectedItem";
	private static final String CURRENT_TAG = "currentTag";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/** The main screen on top, which hears of pushes; null when none is. */
	private static SWAGMainActivity resumed;

	protected SlideHolder mSlideHolder;
	protected ListView mDrawerList;
	protected int selectedItem;
	protected boolean isResumed;
	private String currentTag;

	protected abstract DrawerItemsArrayAdapter createDrawerItemsArrayAdapter();

	/** Shows the screen of the drawer row at position. */
	protected abstract void selectItem(int position);

	public abstract void selectContactUs();

	public abstract void logout();

	public abstract void onRate();

	public abstract void onCancelRequest(View view);

	public abstract void onContactUsClicked();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swag_main);
		mSlideHolder = (SlideHolder) findViewById(R.id.slide_holder);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mDrawerList.setAdapter(createDrawerItemsArrayAdapter());
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		if (savedInstanceState == null) {
			selectItem(0);
		} else {
			selectedItem = savedInstanceState.getInt(SELECTED_ITEM);
			currentTag = savedInstanceState.getString(CURRENT_TAG);
			mDrawerList.setItemChecked(selectedItem, true);
		}
		if (checkPlayServices()) {
			registerForPushes();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(SELECTED_ITEM, selectedItem);
		outState.putString(CURRENT_TAG, currentTag);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		resumed = this;
	}

	@Override
	protected void onPause() {
		isResumed = false;
		if (resumed == this) {
			resumed = null;
		}
		super.onPause();
	}

	/** Makes the fragment the screen in the content frame. */
	public void AddFragment(Fragment fragment, String tag) {
		currentTag = tag;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
	}

	public Fragment getCurrentFragment() {
		return getSupportFragmentManager().findFragmentByTag(currentTag);
	}

	/**
	 * The screens start the gallery, camera and crop on this activity: their results go on to the
	 * current screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode >> 16) == 0 && getCurrentFragment() != null) {
			getCurrentFragment().onActivityResult(requestCode, resultCode, data);
		}
	}

	public void toggleDrawer() {
		mSlideHolder.toggle();
	}

	/** Whether Google Play services can be used; if not, says so in a dialog. */
	protected boolean checkPlayServices() {
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (code != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(code, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			return false;
		}
		return true;
	}

	/** Tells the main screen on top, if any, of a push of the type. */
	public static void onPush(int pushType) {
		if (resumed != null) {
			resumed.onPushReceived(pushType);
		}
	}

	/**
	 * A push goes to the map screen when it is shown, which refreshes its request.
	 *
	 * @return whether the push was handled here.
	 */
	protected boolean onPushReceived(int pushType) {
		Fragment current = getCurrentFragment();
		if (current instanceof BaseMapDrawerFragment && current.isResumed()) {
			((BaseMapDrawerFragment) current).onPushReceived(pushType);
			return true;
		}
		return false;
	}

	/** Registers the device for pushes and tells the server, off the main thread. */
	private void registerForPushes() {
		final String senderId = ((SWAGUtilsApp) getApplication()).SENDER_ID;
		final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OrderModule.registerDevice(gcm.register(senderId));
				} catch (Exception e) {
					SWAGLogger.Log(TAG, "Push registration failed: " + e);
				}
			}
		}).start();
	}

	@Override
	public boolean isAvailable() {
		return isResumed;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	/** A locked session signs the user out. */
	@Override
	public void onLockedException() {
		logout();
	}
}
