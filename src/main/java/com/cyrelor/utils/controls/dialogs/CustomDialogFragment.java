package com.cyrelor.utils.controls.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.R;

/**
 * A dialog shown over the screen it is added to: a title, a message, a list of options and a
 * negative button. Its holder, a parent found through getParent, is told which option was picked
 * (with the tag the dialog was added under and the option's index in the array), the negative
 * button or a tap outside; an option or a tap outside also closes the dialog.
 */
public class CustomDialogFragment extends FragmentBase {

	public interface ICustomDialogHolder {
		void onOptionsButtonClicked(String tag, int id);

		void onNegativeButtonClicked(String tag);

		void onCancel();
	}

	private static final String TITLE = "title";
	private static final String MESSAGE = "message";
	private static final String NEGATIVE = "negative";
	private static final String ITEMS = "items";

	public static CustomDialogFragment newInstance(int titleId, int messageId, int negativeButtonId, int itemsId) {
		CustomDialogFragment fragment = new CustomDialogFragment();
		Bundle args = new Bundle();
		args.putInt(TITLE, titleId);
		args.putInt(MESSAGE, messageId);
		args.putInt(NEGATIVE, negativeButtonId);
		args.putInt(ITEMS, itemsId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		View view = inflater.inflate(R.layout.custom_dialog, container, false);
		((TextView) view.findViewById(R.id.dialog_title)).setText(args.getInt(TITLE));
		((TextView) view.findViewById(R.id.dialog_message)).setText(args.getInt(MESSAGE));

		ListView list = (ListView) view.findViewById(R.id.dialog_items);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.swag_dialog_item, R.id.text,
				getResources().getStringArray(args.getInt(ITEMS))));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ICustomDialogHolder holder = getParent(ICustomDialogHolder.class);
				String tag = getTag();
				close();
				if (holder != null) {
					holder.onOptionsButtonClicked(tag, position);
				}
			}
		});

		Button negative = (Button) view.findViewById(R.id.dialog_negative);
		negative.setText(args.getInt(NEGATIVE));
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ICustomDialogHolder holder = getParent(ICustomDialogHolder.class);
				if (holder != null) {
					holder.onNegativeButtonClicked(getTag());
				}
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ICustomDialogHolder holder = getParent(ICustomDialogHolder.class);
				close();
				if (holder != null) {
					holder.onCancel();
				}
			}
		});
		return view;
	}

	/**
	 * Removes the dialog: its back stack entry when it was added with one, else the fragment.
	 */
	private void close() {
		FragmentManager fm = getFragmentManager();
		if (fm != null && !fm.popBackStackImmediate(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
			fm.beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
