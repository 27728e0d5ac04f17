/*
 * A bar with a drawer button and two function buttons. The two shared listeners forward clicks to
 * the container and ignore them while none is set. The setters use the button fields directly, so
 * those fields are assigned before any setter is called.
 */
package com.cyrelor.utils.controls.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * The screens' own action bar: a drawer button, a labelled left button and a right button, whose
 * clicks go to the container.
 */
public class SWAGActionBar extends RelativeLayout {

	/**
	 * Public and assigned by the host after inflation, as BaseBadgeDialogFragment does.
	 */
	public IActionBarContainer container;
	protected Button drawerButton;
	protected Button leftFuncButton;
	protected Button rightFuncButton;

	protected View.OnClickListener leftButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (container != null) {
				container.onLeftButtonClicked();
			}
		}
	};

	protected View.OnClickListener rightButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (container != null) {
				container.onRightButtonClicked();
			}
		}
	};

	public SWAGActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawerButtonVisible(boolean visible) {
		// INVISIBLE keeps the drawer button's space, so the other views do not shift; the left
		// button uses GONE instead.
		drawerButton.setVisibility(visible ? VISIBLE : INVISIBLE);
	}

	public void setLeftButtonVisible(boolean visible) {
		leftFuncButton.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setLeftButtonText(int textId) {
		// A labelled left button takes the drawer button's place.
		drawerButton.setVisibility(INVISIBLE);
		leftFuncButton.setVisibility(VISIBLE);
		leftFuncButton.setText(textId);
	}

	public void enableRightButton(boolean enable) {
		rightFuncButton.setEnabled(enable);
	}
}
