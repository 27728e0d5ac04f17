package com.cyrelor.utils.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.cyrelor.utils.R;

/**
 * An EditText with a clear button (the "X") at its end while it holds text: a tap on it empties
 * the field.
 */
public class ClearableEditText extends EditText {

	private final ClearButton clearButton;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearButton = new ClearButton(this);
	}

	public void hideImageX(boolean hide) {
		clearButton.hide(hide);
	}

	/**
	 * The X of a field: shown as the field's end drawable while the field is enabled and not
	 * empty, unless hidden.
	 */
	static class ClearButton implements TextWatcher, View.OnTouchListener {
		private final EditText field;
		private int imageId = R.drawable.clear_button;
		private boolean hidden;

		ClearButton(EditText field) {
			this.field = field;
			field.addTextChangedListener(this);
			field.setOnTouchListener(this);
		}

		void setImage(int drawableId) {
			imageId = drawableId;
			update();
		}

		void hide(boolean hide) {
			hidden = hide;
			update();
		}

		private void update() {
			Drawable[] drawables = field.getCompoundDrawables();
			Drawable x = hidden || !field.isEnabled() || field.length() == 0 ? null
					: field.getResources().getDrawable(imageId);
			field.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], x, drawables[3]);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Drawable x = field.getCompoundDrawables()[2];
			if (x != null && event.getAction() == MotionEvent.ACTION_UP
					&& event.getX() > field.getWidth() - field.getPaddingRight() - x.getIntrinsicWidth()) {
				field.setText("");
				return true;
			}
			return false;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			update();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
}
