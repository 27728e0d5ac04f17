/*
 * Static helpers used across screens: showing and hiding the soft keyboard, toasts and dialogs,
 * regex checks of names, emails, phones, passwords, prices and links, a minutes formatter, a
 * location prompt, and picking, reading and downscaling pictures. The camera helpers share the
 * cache file named by CAMERA_FILE: takePhoto asks the camera to write there, and
 * getUriFromCameraIntent falls back to that file when the result intent carries no uri. The
 * validators return false for null instead of throwing, except isPriceHight.
 */
package com.cyrelor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.utils.prefs.Prefs;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens: keyboard, toasts, dialogs, field checks and pictures.
 */
public class Utils {

	public static final int MAX_HOURLY_RATE = 500;
	/**
	 * One letter, then up to 49 letters, spaces, dots, apostrophes or hyphens, so 1 to 50
	 * characters after trimming; "Anne-Marie O'Neil" matches, "9lives" fails on its first
	 * character.
	 */
	private static final Pattern USER_NAME = Pattern.compile("[\\p{L}][\\p{L} .'-]{0,49}");
	/**
	 * An optional plus and 7 to 15 digits; isPhoneValid first strips spaces, parentheses and
	 * hyphens, so "+1 (555) 123-4567" becomes "+15551234567" (11 digits) and matches.
	 */
	private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{7,15}");
	private static final int MIN_PASSWORD_LENGTH = 6;
	private static final String CAMERA_FILE = "camera.jpg";

	public static void cancelTask(AsyncTask<?, ?, ?> task) {
		// Finished tasks are left alone; cancel(true) also interrupts the background thread if it
		// is running.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			task.cancel(true);
		}
	}

	public static void displayToastOnScreenCenter(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public static void hideKeyboard(Context context, View view) {
		// A null view, such as an activity with no focused view, is ignored.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideKeyboardForEditText(Context context, EditText editText) {
		hideKeyboard(context, editText);
	}

	public static void hideKeyboardForContext(Activity activity) {
		hideKeyboard(activity, activity.getCurrentFocus());
	}

	public static void showKeyboardForView(Context context, View view) {
		// The view is focused first, since the input method shows the keyboard for the focused
		// view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void showKeyboardForEditText(Context context, EditText editText) {
		showKeyboardForView(context, editText);
	}

	/**
	 * Shows again the error popup of a field whose error is set.
	 */
	public static void invokeMethodForPopupError(TextView field) {
		// Setting the same error again makes the TextView show its popup; a null error just stays
		// cleared.
		field.setError(field.getError());
	}

	public static int provideVisibilityByBoolean(boolean visible) {
		return visible ? View.VISIBLE : View.GONE;
	}

	public static void showWarningDialog(Activity activity, String message, String title,
			DialogInterface.OnClickListener onOk) {
		// A null or finishing activity can no longer host a dialog, so nothing is shown.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, onOk).show();
	}

	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(R.string.please_wait));
		// The user can't cancel it; the caller must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	public static boolean isUserNameValid(CharSequence name) {
		return name != null && USER_NAME.matcher(name.toString().trim()).matches();
	}

	public static boolean isEmailValid(CharSequence email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
	}

	public static boolean isPhoneValid(String phone) {
		return phone != null && PHONE.matcher(phone.replaceAll("[ ()-]", "")).matches();
	}

	public static boolean isPasswordValid(CharSequence password) {
		return password != null && password.length() >= MIN_PASSWORD_LENGTH;
	}

	/**
	 * True when the hourly rate in whole dollars is above the maximum.
	 */
	public static boolean isPriceHight(String dollars) {
		try {
			// "600" gives 600 > 500, so true; "500" gives false. Text that does not parse as a
			// whole number falls back to its length: "12.5" (4 characters) is true, "abc" is
			// false.
			return Long.parseLong(dollars.trim()) > MAX_HOURLY_RATE;
		} catch (NumberFormatException e) {
			return dollars.trim().length() > 3;
		}
	}

	public static boolean isLinkValid(String link) {
		return link != null && Patterns.WEB_URL.matcher(link.trim()).matches();
	}

	public static boolean isLinkedInLinkValid(String link) {
		return isLinkOf(link, "linkedin.com");
	}

	public static boolean isGitHubLinkValid(String link) {
		return isLinkOf(link, "github.com");
	}

	public static boolean isStackOverflowLinkValid(String link) {
		return isLinkOf(link, "stackoverflow.com");
	}

	private static boolean isLinkOf(String link, String site) {
		return isLinkValid(link) && link.toLowerCase(Locale.US).contains(site);
	}

	/**
	 * "45 min", "2 h" or "1 h 05 min".
	 */
	public static String formatMinToHoursString(long minutes) {
		// Here 59 gives "59 min", 600 gives "10 h" because the remainder is zero, and 605 gives
		// "10 h 05 min" with the minutes padded to two digits.
		if (minutes < 60) {
			return minutes + " min";
		}
		long rest = minutes % 60;
		return rest == 0 ? (minutes / 60) + " h" : String.format(Locale.US, "%d h %02d min", minutes / 60, rest);
	}

	public static boolean isGPSLocationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; location from the network alone still gives false.
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Asks the user to turn location on; "don't ask again" sets shouldNotShowLocationSettings.
	 */
	public static void turnGPSOn(Activity activity, FragmentManager fragmentManager, String message) {
		TurnGPSOnDialog dialog = new TurnGPSOnDialog();
		// The message goes through the arguments, so it is still there when the dialog fragment is
		// recreated.
		Bundle args = new Bundle();
		args.putString("message", message);
		dialog.setArguments(args);
		dialog.show(fragmentManager, "TurnGPSOnDialog");
	}

	public static class TurnGPSOnDialog extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity()).setMessage(getArguments().getString("message"))
					.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Opens the system location settings; each button also closes the
							// dialog.
							startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
						}
					}).setNeutralButton(R.string.dont_ask_again, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only stores the flag; this class never reads it.
							Prefs.setBooleanProperty(getActivity(), "shouldNotShowLocationSettings", true);
						}
					}).setNegativeButton(R.string.cancel, null).create();
		}
	}

	public static void selectImageFromGallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Any image type; the result uri is read by getUriFromGalleryIntent.
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static void takePhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full-size picture to this cache file, which each new photo
		// overwrites.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.getCacheDir(), CAMERA_FILE)));
		activity.startActivityForResult(intent, requestCode);
	}

	public static Uri getUriFromGalleryIntent(Intent data) {
		// A null intent, as after a cancelled pick, gives null.
		return data == null ? null : data.getData();
	}

	/**
	 * The camera's picture: the intent's own uri, else the file takePhoto asked for.
	 */
	public static Uri getUriFromCameraIntent(Context context, Intent data) {
		if (data != null && data.getData() != null) {
			return data.getData();
		}
		File file = new File(context.getCacheDir(), CAMERA_FILE);
		// Null when the intent has no uri and the file does not exist.
		return file.exists() ? Uri.fromFile(file) : null;
	}

	public static void recycleImageViewBitmap(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		// The drawable is detached before its bitmap is recycled, so the view never draws a
		// recycled bitmap.
		imageView.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			((BitmapDrawable) drawable).getBitmap().recycle();
		}
	}

	/**
	 * Decodes the picture at uri, scaled down to the screen's width, and appends its file name to
	 * fileName. Null when it can't be read.
	 */
	public static Bitmap extractAvatar(Context context, Uri uri, StringBuilder fileName, DisplayMetrics screen) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// The first pass reads only the dimensions into bounds, without decoding pixels.
			bounds.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, bounds);
			in.close();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			// Doubles while the next halving still stays at least the screen width: a 4000 px
			// picture on a 1080 px screen gives 2 (4000/4 = 1000 would be too narrow), so it
			// decodes to 2000 px wide.
			while (bounds.outWidth / (options.inSampleSize * 2) >= screen.widthPixels) {
				options.inSampleSize *= 2;
			}
			in = context.getContentResolver().openInputStream(uri);
			// The stream is opened again because the bounds pass has already read the first one.
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			// The file name is appended only when decoding succeeded.
			if (bitmap != null && uri.getLastPathSegment() != null) {
				fileName.append(uri.getLastPathSegment());
			}
			return bitmap;
		} catch (Exception e) {
			// Any failure, including an unreadable uri, is logged and gives null.
			SWAGLogger.Error(e);
			return null;
		}
	}
}
