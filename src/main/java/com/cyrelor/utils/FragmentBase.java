package com.cyrelor.utils;

import android.support.v4.app.Fragment;

import com.cyrelor.utils.activities.SWAGMainActivity;
import com.cyrelor.utils.tasks.MyAsyncLoader;
import com.cyrelor.utils.tasks.MyAsyncTask;

/**
 * Base of the library's fragments: finds the parent that serves an interface, and answers the
 * tasks and loaders it starts. A locked session logs the user out.
 */
public class FragmentBase extends Fragment implements MyAsyncTask.IWebServiceExceptionHandler,
		MyAsyncLoader.ILoaderHandler {

	public enum ProfileFragmentMode {
		View, Edit
	}

	/**
	 * The nearest parent fragment, or else the activity, that is an instance of type; never f
	 * itself.
	 */
	public static <T> T getParent(Fragment f, Class<T> type) {
		for (Fragment parent = f.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
			if (type.isInstance(parent)) {
				return type.cast(parent);
			}
		}
		return type.isInstance(f.getActivity()) ? type.cast(f.getActivity()) : null;
	}

	public <T> T getParent(Class<T> type) {
		return getParent(this, type);
	}

	@Override
	public boolean isAvailable() {
		return isAdded() && getActivity() != null;
	}

	@Override
	public void onLockedException() {
		SWAGLogger.Log("FragmentBase", "onLockedException()");
		if (getActivity() instanceof SWAGMainActivity) {
			((SWAGMainActivity) getActivity()).logout();
		}
	}

	@Override
	public void forbidClose() {
	}

	@Override
	public void onFinished() {
	}

	@Override
	public void onConnectionRecovered() {
	}

	@Override
	public void onStartLoad() {
	}
}
