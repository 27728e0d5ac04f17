package com.cyrelor.utils.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Five stars showing a rating, rounded to whole stars. It does not change the rating itself; a
 * click goes to its click listener (e.g. to open the reviews).
 */
public class SWAGRatingBar extends TextView {
	private static final int STARS = 5;

	public SWAGRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(0xffe6a800);
		setRating(0);
	}

	public void setRating(float rating) {
		int full = Math.max(0, Math.min(STARS, Math.round(rating)));
		StringBuilder stars = new StringBuilder();
		for (int i = 0; i < STARS; i++) {
			stars.append(i < full ? '\u2605' : '\u2606');
		}
		setText(stars);
	}
}
