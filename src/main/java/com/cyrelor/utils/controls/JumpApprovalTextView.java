package com.cyrelor.utils.controls;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

/**
 * A message in which one part of the text is a link to a web page, e.g. the approval portal.
 */
public class JumpApprovalTextView extends TextView {

	public JumpApprovalTextView(Context context) {
		super(context);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);
		setTextSize(16);
	}

	/**
	 * Shows text with its first occurrence of linkText opening url; without one the text is plain.
	 */
	public void setTextAndUrl(String text, String linkText, String url) {
		SpannableString spannable = new SpannableString(text);
		int start = text.indexOf(linkText);
		if (start >= 0) {
			spannable.setSpan(new URLSpan(url), start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		setText(spannable);
		setMovementMethod(LinkMovementMethod.getInstance());
	}
}
