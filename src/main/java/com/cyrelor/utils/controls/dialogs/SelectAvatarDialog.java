package com.cyrelor.utils.controls.dialogs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.R;

/**
 * Asks where a new avatar comes from, over the screen that added it; that screen (or a parent of
 * it) is the container told of the choice. Any choice, or a tap outside, closes it.
 */
public class SelectAvatarDialog extends Fragment {

	public static final String TAG = "SelectAvatarDialog";

	public interface SelectAvatarDialogContainer {
		void onSelectFromGallery();

		void onTakePhoto();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_select_avatar, container, false);
		View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectAvatarDialogContainer avatarContainer = FragmentBase.getParent(SelectAvatarDialog.this,
						SelectAvatarDialogContainer.class);
				getFragmentManager().popBackStack();
				if (avatarContainer != null && v.getId() == R.id.select_avatar_gallery) {
					avatarContainer.onSelectFromGallery();
				} else if (avatarContainer != null && v.getId() == R.id.select_avatar_camera) {
					avatarContainer.onTakePhoto();
				}
			}
		};
		view.setOnClickListener(onClick);
		view.findViewById(R.id.select_avatar_gallery).setOnClickListener(onClick);
		view.findViewById(R.id.select_avatar_camera).setOnClickListener(onClick);
		view.findViewById(R.id.select_avatar_cancel).setOnClickListener(onClick);
		return view;
	}
}
