/*
 * Shows a message full screen in white text over a mostly opaque black veil. The text travels in
 * the fragment's arguments, so it survives re-creation. On a tap, the container found by getParent
 * is asked to close it. When there is no container, or it returns false, the fragment pops the
 * back stack down to and including its own tag.
 */
package com.cyrelor.utils.controls;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrelor.utils.FragmentBase;

/**
 * A message shown over the screen on a dark veil. A tap asks the container to close it, or closes
 * it here.
 */
public class TransparentMessageFragment extends FragmentBase {

	public interface ITransparentMessageContainer {
		/**
		 * Returns true when the container closed the message itself.
		 */
		boolean onMessageClose();
	}

	private static final String MESSAGE = "message";

	public static TransparentMessageFragment newInstance(String message) {
		TransparentMessageFragment fragment = new TransparentMessageFragment();
		Bundle args = new Bundle();
		args.putString(MESSAGE, message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setText(getArguments().getString(MESSAGE));
		text.setTextColor(Color.WHITE);
		text.setTextSize(20);
		text.setGravity(Gravity.CENTER);
		// An alpha of CC is 204 of 255, about 80%, so the screen below shows dimly.
		text.setBackgroundColor(0xCC000000);
		text.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ITransparentMessageContainer container = getParent(ITransparentMessageContainer.class);
				if (container == null || !container.onMessageClose()) {
					// Popping by tag needs the transaction that showed this fragment to be on the
					// back stack under the same name.
					getFragmentManager().popBackStack(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		});
		return text;
	}
}
