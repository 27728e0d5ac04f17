// Stand-in for agimind's SlideHolder (not served by Maven Central): a slide-out menu. The first
// child is the menu, the second the content; open, the content moves aside by the menu's width and
// a tap on it closes the menu. While touch interception is allowed, a swipe from the left edge
// opens the menu.
package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlideHolder extends FrameLayout {

	private boolean allowInterceptTouch = true;
	private boolean opened;
	private float downX = -1;
	private final int edge;
	private final int touchSlop;

	public SlideHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		edge = (int) (20 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		menu().setVisibility(View.GONE);
	}

	public void setAllowInterceptTouch(boolean allow) {
		allowInterceptTouch = allow;
	}

	public boolean isOpened() {
		return opened;
	}

	/** @return true when the menu was closed and opens now. */
	public boolean open() {
		if (opened) {
			return false;
		}
		opened = true;
		menu().setVisibility(View.VISIBLE);
		content().setTranslationX(menu().getLayoutParams().width);
		return true;
	}

	/** @return true when the menu was open and closes now. */
	public boolean close() {
		if (!opened) {
			return false;
		}
		opened = false;
		menu().setVisibility(View.GONE);
		content().setTranslationX(0);
		return true;
	}

	public boolean toggle() {
		return opened ? close() : open();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (opened) {
			return event.getX() > menu().getLayoutParams().width;
		}
		if (!allowInterceptTouch) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX() < edge ? event.getX() : -1;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && downX >= 0 && event.getX() - downX > touchSlop) {
			downX = -1;
			open();
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (opened && event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() > menu().getLayoutParams().width) {
			close();
		}
		return opened;
	}

	private View menu() {
		return getChildAt(0);
	}

	private View content() {
		return getChildAt(1);
	}
}
