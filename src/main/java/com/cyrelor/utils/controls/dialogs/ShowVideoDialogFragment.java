/*
 * Builds a VideoView with media controls for the address in the arguments, starts playback and
 * wraps the view in an alert dialog titled from the arguments. newInstance puts the two strings
 * into the bundle that onCreateDialog reads.
 */
package com.cyrelor.utils.controls.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at a web address, under a title.
 */
public class ShowVideoDialogFragment extends DialogFragment {

	private static final String URL = "url";
	private static final String TITLE = "title";

	public static ShowVideoDialogFragment newInstance(String url, String title) {
		ShowVideoDialogFragment fragment = new ShowVideoDialogFragment();
		Bundle args = new Bundle();
		args.putString(URL, url);
		args.putString(TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		VideoView video = new VideoView(getActivity());
		MediaController controller = new MediaController(getActivity());
		// Anchoring to the video view places the play controls over it.
		controller.setAnchorView(video);
		video.setMediaController(controller);
		video.setVideoURI(Uri.parse(getArguments().getString(URL)));
		// start is called before the dialog is shown; VideoView plays once the media is prepared.
		video.start();
		return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString(TITLE)).setView(video).create();
	}
}
