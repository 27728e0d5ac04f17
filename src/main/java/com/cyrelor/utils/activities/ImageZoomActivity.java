/*
 * Shows a picture full screen on a black background and finishes on a tap. The static thumbnail is
 * drawn at once. When the intent carries an "id" extra, a background task asks the server for that
 * image's hash, builds the full-size photo URL from it, and loads that URL into the same view with
 * the thumbnail as the placeholder. onDestroy cancels a pending task.
 */
package com.cyrelor.utils.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyrelor.utils.PicassoCache;
import com.cyrelor.utils.webserviceinteraction.ImageModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;

/**
 * Shows a user's photo over the whole screen: first the picture the caller had (thumbnail), then,
 * given the user's id (extra "id"), the full-size photo. A tap closes it.
 */
public class ImageZoomActivity extends Activity {

	/**
	 * Static, so the caller assigns it before starting the activity. It is read twice: in
	 * onCreate, and later as the Picasso placeholder.
	 */
	public static Bitmap thumbnail;

	private ImageView image;
	private AsyncTask<Void, Void, String> photoTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(thumbnail);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(image);

		// Without the extra, only the thumbnail is ever shown.
		final String id = getIntent().getStringExtra("id");
		if (id != null) {
			photoTask = new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... params) {
					ServerResponse<String> hash = ImageModule.getImageHash(Long.parseLong(id));
					// A non-null ErrorCode means the hash lookup failed; the null URL then leaves
					// the thumbnail in place.
					return hash.ErrorCode == null ? ImageModule.getPhotoUrl(Long.parseLong(id), true, hash.Data) : null;
				}

				@Override
				protected void onPostExecute(String url) {
					if (url != null) {
						PicassoCache.getPicassoInstance(ImageZoomActivity.this).load(url)
								.placeholder(new BitmapDrawable(getResources(), thumbnail)).into(image);
					}
				}
			}.execute();
		}
	}

	@Override
	protected void onDestroy() {
		if (photoTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so nothing is loaded into the view of a
			// destroyed activity.
			photoTask.cancel(true);
		}
		super.onDestroy();
	}
}
