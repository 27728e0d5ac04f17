package com.cyrelor.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cyrelor.utils.activities.SWAGMainActivity;
import com.cyrelor.utils.controls.TransparentMessageFragment;

/**
 * Base of the screens in the drawer's content. Each holds its own screens, in the view
 * R.id.fragment_place_holder of its layout, on its own back stack.
 */
public class DrawerFragmentBase extends FragmentBase implements IDrawerFragment {

	public static final String TRANSPARENT_MESSAGE = "TransparentMessageFragment";

	public void AddFragment(Fragment fragment, String tag, boolean addToBackStack) {
		AddFragment(fragment, tag, addToBackStack, 0, 0, 0, 0);
	}

	public void AddFragment(Fragment fragment, String tag, boolean addToBackStack, int enter, int exit,
			int popEnter, int popExit) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.setCustomAnimations(enter, exit, popEnter, popExit);
		transaction.add(R.id.fragment_place_holder, fragment, tag);
		if (addToBackStack) {
			transaction.addToBackStack(tag);
		}
		transaction.commitAllowingStateLoss();
	}

	public void ReplaceFragment(Fragment fragment, String tag) {
		getChildFragmentManager().beginTransaction().replace(R.id.fragment_place_holder, fragment, tag)
				.commitAllowingStateLoss();
	}

	public void clearBackStack() {
		getChildFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	/**
	 * Shows a message over the screen; a tap closes it.
	 */
	public void showTransparentMessage(String message) {
		AddFragment(TransparentMessageFragment.newInstance(message), TRANSPARENT_MESSAGE, true);
	}

	/**
	 * Back goes first to the screens held here, then pops this screen's back stack.
	 */
	@Override
	public boolean onBackPressed() {
		FragmentManager fm = getChildFragmentManager();
		if (fm.getFragments() != null) {
			for (Fragment child : fm.getFragments()) {
				if (child instanceof IDrawerFragment && child.isVisible()
						&& ((IDrawerFragment) child).onBackPressed()) {
					return true;
				}
			}
		}
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			return true;
		}
		return false;
	}

	@Override
	public void onDrawerButtonPressed() {
		IDrawerFragment parent = getParent(IDrawerFragment.class);
		if (parent != null) {
			parent.onDrawerButtonPressed();
		} else if (getActivity() instanceof SWAGMainActivity) {
			((SWAGMainActivity) getActivity()).toggleDrawer();
		}
	}
}
