package com.cyrelor.utils.outresourcedlibraries;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Shows a short text in a bubble beside a view, built with a chain:
 * create(id).anchor(view, gravity).closePolicy(policy, ms).text(res).withStyleId(style).show(). The
 * style is a TextView style (background, text colour, padding).
 */
public class TooltipManager {

	public enum Gravity {
		TOP
	}

	public enum ClosePolicy {
		TouchOutside
	}

	private final Activity activity;

	private TooltipManager(Activity activity) {
		this.activity = activity;
	}

	public static TooltipManager getInstance(Activity activity) {
		return new TooltipManager(activity);
	}

	public Builder create(int id) {
		return new Builder();
	}

	public class Builder {
		private View anchor;
		private ClosePolicy closePolicy;
		private long showDuration;
		private int textId;
		private int styleId;

		/**
		 * The bubble shows above the anchor (TOP, the only place offered).
		 */
		public Builder anchor(View view, Gravity gravity) {
			anchor = view;
			return this;
		}

		public Builder closePolicy(ClosePolicy policy, long milliseconds) {
			closePolicy = policy;
			showDuration = milliseconds;
			return this;
		}

		public Builder text(int resId) {
			textId = resId;
			return this;
		}

		/**
		 * The bubble always points at its anchor; kept for the chain.
		 */
		public Builder toggleArrow(boolean show) {
			return this;
		}

		public Builder withStyleId(int styleId) {
			this.styleId = styleId;
			return this;
		}

		/**
		 * Shows the bubble above the anchor; it closes after the duration, and on a touch outside
		 * with TouchOutside.
		 */
		public PopupWindow show() {
			TextView text = new TextView(activity, null, 0, styleId);
			text.setText(textId);
			text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			final PopupWindow popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setBackgroundDrawable(new ColorDrawable(0));
			popup.setOutsideTouchable(closePolicy == ClosePolicy.TouchOutside);
			int[] location = new int[2];
			anchor.getLocationInWindow(location);
			popup.showAtLocation(anchor, android.view.Gravity.NO_GRAVITY, location[0], location[1] - text.getMeasuredHeight());
			if (showDuration > 0) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						if (popup.isShowing()) {
							popup.dismiss();
						}
					}
				}, showDuration);
			}
			return popup;
		}
	}
}
