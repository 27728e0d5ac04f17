package com.cyrelor.geek.hiring;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * Wraps a left compound drawable so it is drawn level with the first line of a multi-line text,
 * not centred on the whole text as TextView does.
 */
class TopGravityCompoundDrawable extends Drawable {

    private final Drawable mInner;

    TopGravityCompoundDrawable(Drawable inner) {
        mInner = inner;
    }

    @Override
    public void draw(Canvas canvas) {
        int height = getBounds().height();
        // TextView has moved the canvas to centre the drawable in its content height; move it
        // back up to the first line, then centre it on that line.
        int contentHeight;
        int firstLineHeight = height;
        if (getCallback() instanceof TextView) {
            TextView textView = (TextView) getCallback();
            contentHeight = textView.getHeight() - textView.getCompoundPaddingTop()
                    - textView.getCompoundPaddingBottom();
            if (textView.getLayout() != null && textView.getLayout().getLineCount() > 0) {
                firstLineHeight = textView.getLayout().getLineBottom(0) - textView.getLayout().getLineTop(0);
            }
        } else {
            contentHeight = canvas.getClipBounds().height();
        }
        int shift = -(contentHeight - height) / 2 + Math.max(0, (firstLineHeight - height) / 2);
        canvas.save();
        canvas.translate(0, shift);
        mInner.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return mInner.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mInner.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mInner.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mInner.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return mInner.getOpacity();
    }
}
