package com.cyrelor.utils.controls.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.R;

/**
 * A menu shown over the screen it is added to: a header row, one row per item of a string array
 * and an optional cancel button. The header is list position 0, so the items are positions 1..n.
 * Subclasses set headerId, itemsId, cancelId (0: no cancel button) and onItemClickListener no
 * later than onCreate.
 */
public class SWAGDialog extends FragmentBase {

	protected int headerId;
	protected int itemsId;
	protected int cancelId;
	protected AdapterView.OnItemClickListener onItemClickListener;
	/**
	 * Closes the dialog when clicked.
	 */
	protected View cancelButton;
	private ListView list;
	private boolean canBeCanceled = true;

	public SWAGDialog() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.swag_dialog, container, false);
		list = (ListView) view.findViewById(R.id.dialog_items);
		View header = inflater.inflate(R.layout.swag_dialog_item, list, false);
		if (headerId != 0) {
			((TextView) header.findViewById(R.id.text)).setText(headerId);
		}
		list.addHeaderView(header, null, false);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.swag_dialog_item, R.id.text,
				getResources().getStringArray(itemsId)));
		list.setOnItemClickListener(onItemClickListener);

		cancelButton = view.findViewById(R.id.dialog_cancel);
		if (cancelId != 0) {
			((TextView) cancelButton).setText(cancelId);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					close();
				}
			});
		} else {
			cancelButton.setVisibility(View.GONE);
		}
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

	public void enableAllClickables(boolean enabled) {
		list.setEnabled(enabled);
		cancelButton.setEnabled(enabled);
	}

	public void setCanBeCanceled(boolean canBeCanceled) {
		this.canBeCanceled = canBeCanceled;
	}

	public boolean canBeCanceled() {
		return canBeCanceled;
	}
}
