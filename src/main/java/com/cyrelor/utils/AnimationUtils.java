package com.cyrelor.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Opens a view by growing it to its natural height and closes it by shrinking it to nothing.
 */
public class AnimationUtils {

	private static final int DURATION = 300;

	/**
	 * Makes the view VISIBLE and grows it from nothing to its full height.
	 */
	public static void expandAnimation(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		animateHeight(view, 0, view.getMeasuredHeight(), View.VISIBLE);
	}

	/**
	 * Shrinks the view to nothing, then makes it GONE.
	 */
	public static void collapseAnumation(View view) {
		animateHeight(view, view.getHeight(), 0, View.GONE);
	}

	private static void animateHeight(final View view, int from, int to, final int endVisibility) {
		ValueAnimator animator = ValueAnimator.ofInt(from, to);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
				view.requestLayout();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(endVisibility);
				view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				view.requestLayout();
			}
		});
		animator.start();
	}
}
