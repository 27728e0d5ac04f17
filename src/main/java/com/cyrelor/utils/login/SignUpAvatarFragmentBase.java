/*
 * Lets the user choose an avatar through SelectAvatarDialog, then sends the gallery or camera
 * result through a square crop into the cache file "cropped". The cropped bitmap is shown and, on
 * Next, uploaded with ImageModule.setUserAvatar on a background task. The chosen bitmap lives in
 * avatar, which also decides whether Next is enabled. Because the field stays with the fragment
 * instance, a new view shows it again instead of loading the social picture. The activity must
 * forward its onActivityResult here, because the picker and the crop are started on the activity.
 */
package com.cyrelor.utils.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.R;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.controls.dialogs.SelectAvatarDialog;
import com.cyrelor.utils.crop.CropBase;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.ImageModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.WebException;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

/**
 * The last sign-up step: the user picks a picture (gallery or camera), crops it square and
 * uploads it as the avatar; then the sign-up is over and the activity opens the main screen.
 * After a Google+ or LinkedIn sign-up the account's picture is offered first. The picker and the
 * crop are started by the activity, which hands their results to this step.
 */
public abstract class SignUpAvatarFragmentBase extends FragmentBase implements SelectAvatarDialog.SelectAvatarDialogContainer {

	/**
	 * Request codes given to the gallery and camera intents; onActivityResult tells the two
	 * sources apart by them.
	 */
	public static final int SELECT_PICTURE = 23520;
	public static final int TAKE_PICTURE = 23521;

	private ImageView avatarView;
	private Button next;
	private ProgressBar progressBar;
	private Bitmap avatar;
	/** Held here because Picasso keeps only a weak reference to its Target. */
	private Target socialPicture;

	public abstract CropBase getCrop(Uri source);

	public abstract String getProfilePictureString();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_signup_avatar, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((TextView) view.findViewById(R.id.avatar_title)).setText(getProfilePictureString());
		avatarView = (ImageView) view.findViewById(R.id.avatar_image);
		progressBar = (ProgressBar) view.findViewById(R.id.progress);
		view.findViewById(R.id.select_avatar_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment dialog = Fragment.instantiate(getActivity(), SelectAvatarDialog.class.getName());
				// The dialog goes into this fragment's placeholder with a back-stack entry, so
				// Back closes it.
				getChildFragmentManager().beginTransaction().add(R.id.fragment_place_holder, dialog, SelectAvatarDialog.TAG)
						.addToBackStack(SelectAvatarDialog.TAG).commit();
			}
		});
		next = (Button) view.findViewById(R.id.next_btn);
		// Next stays off until a bitmap exists, either from the crop or from the social picture.
		next.setEnabled(avatar != null);
		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadAvatar();
			}
		});
		if (avatar != null) {
			avatarView.setImageBitmap(avatar);
		} else {
			loadSocialPicture();
		}
	}

	/**
	 * After a Google+ or LinkedIn sign-up, the account's picture is the chosen avatar until the
	 * user picks another. The saved address and the provider's flag are used once.
	 */
	private void loadSocialPicture() {
		// Google's flag is checked first, so if both flags are set the Google picture is used.
		String url = Prefs.getBooleanProperty(getActivity(), "gpSignUp") ? Prefs.getStringProperty(getActivity(), "googleImage")
				: Prefs.getBooleanProperty(getActivity(), "linkedInSignUp") ? Prefs.getStringProperty(getActivity(), "linkedinAvatar") : null;
		// The keys are cleared before the empty check, so even without a saved address the next
		// view of this step loads no social picture.
		for (String key : new String[] { "gpSignUp", "linkedInSignUp", "googleImage", "linkedinAvatar" }) {
			Prefs.clearPreferences(getActivity(), key);
		}
		if (url == null || url.isEmpty()) {
			return;
		}
		// Failure and placeholder callbacks do nothing, so avatar stays null and Next stays
		// disabled.
		Picasso.with(getActivity()).load(url).into(socialPicture = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				avatar = bitmap;
				avatarView.setImageBitmap(bitmap);
				next.setEnabled(true);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
			}
		});
	}

	@Override
	public void onSelectFromGallery() {
		Utils.selectImageFromGallery(getActivity(), SELECT_PICTURE);
	}

	@Override
	public void onTakePhoto() {
		Utils.takePhoto(getActivity(), TAKE_PICTURE);
	}

	/**
	 * A picked picture goes to the crop; a cropped one is shown and can be uploaded.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or crop leaves the current avatar and Next as they were.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == Crop.REQUEST_CROP) {
			// Reads the cropped file; the image is shown and Next enabled only when a bitmap comes
			// back.
			avatar = Utils.extractAvatar(getActivity(), Crop.getOutput(data), new StringBuilder(),
					((SWAGUtilsApp) getActivity().getApplication()).getScreenSize());
			if (avatar != null) {
				avatarView.setImageBitmap(avatar);
				next.setEnabled(true);
			}
			return;
		}
		// Any other request code gives a null source, so no crop starts.
		Uri source = requestCode == SELECT_PICTURE ? Utils.getUriFromGalleryIntent(data)
				: requestCode == TAKE_PICTURE ? Utils.getUriFromCameraIntent(getActivity(), data) : null;
		if (source != null) {
			// Every crop writes to the same cache file, so each new crop replaces the previous
			// one.
			getCrop(source).output(Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"))).asSquare()
					.start(getActivity());
		}
	}

	private void uploadAvatar() {
		// Without a connection the upload does not start and Next stays enabled.
		if (!((SWAGUtilsApp) getActivity().getApplication()).checkInternetConnection(getActivity())) {
			return;
		}
		next.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		new MyAsyncTask<Bitmap, Boolean>(this) {
			@Override
			protected ServerResponse<Boolean> doInBackground(Bitmap... params) {
				try {
					ImageModule.setUserAvatar(params[0]);
					return new ServerResponse<Boolean>(true);
				} catch (Exception e) {
					exceptionMessage = String.valueOf(e.getMessage());
					// Keeps only the text after the first '#', e.g. "code#Bad token" becomes "Bad
					// token"; with no '#', indexOf gives -1 and the whole message stays.
					exceptionMessage = exceptionMessage.substring(exceptionMessage.indexOf('#') + 1);
					exceptionType = e instanceof WebException ? ((WebException) e).type : null;
					return null;
				}
			}

			@Override
			public void onSuccess(Boolean data) {
				Prefs.setBooleanProperty(getActivity(), "pref_set_avatar", true);
				getParent(ILoginEvents.class).onLoginToSWAGServiceSucceded();
			}

			@Override
			public void onFinish() {
				// onFinish can run after the fragment has left its activity, so the views are
				// touched only while it is added.
				if (isAdded()) {
					progressBar.setVisibility(View.INVISIBLE);
					next.setEnabled(true);
				}
			}
		}.execute(avatar);
	}
}
