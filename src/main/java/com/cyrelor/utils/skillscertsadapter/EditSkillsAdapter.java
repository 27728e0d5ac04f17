package com.cyrelor.utils.skillscertsadapter;

import android.content.Context;

/**
 * The catalogue with a check box on each entry, for changing the geek's selection.
 */
public class EditSkillsAdapter extends GeekSkillsCertsListAdapter {

	public EditSkillsAdapter(Context context) {
		super(context);
	}

	@Override
	protected boolean isCheckable() {
		return true;
	}
}
