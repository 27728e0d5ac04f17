package com.cyrelor.utils.skillscertsadapter;

import android.content.Context;

/**
 * Read-only rows: the geek's entries under their groups, and list headers.
 */
public class ViewSkillsAdapter extends GeekSkillsCertsListAdapter {

	public ViewSkillsAdapter(Context context) {
		super(context);
	}

	@Override
	protected boolean isCheckable() {
		return false;
	}
}
