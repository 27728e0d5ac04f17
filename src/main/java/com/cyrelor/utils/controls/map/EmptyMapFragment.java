/*
 * Builds its view in code rather than from a layout: a white vertical column with the subclass's
 * action bar at its natural height on top and, filling the rest, a frame that centers an
 * indeterminate spinner.
 */
package com.cyrelor.utils.controls.map;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyrelor.utils.FragmentBase;

/**
 * The map screen's place while the request status is loading: the action bar over a spinner.
 */
public abstract class EmptyMapFragment extends FragmentBase {

	/**
	 * @return the action bar shown on top
	 */
	protected abstract View getActionBar(Context context);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		// An ARGB value with alpha ff, so the background is opaque white.
		root.setBackgroundColor(0xffffffff);
		root.addView(getActionBar(getActivity()), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		FrameLayout body = new FrameLayout(getActivity());
		body.addView(new ProgressBar(getActivity()), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// A height of 0 with weight 1 gives the frame all the height the action bar leaves.
		root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}
}
