package com.cyrelor.utils.skillscertsadapter;

import android.content.Context;

import com.cyrelor.utils.R;

/**
 * The check box list in the blue style of the sign-up screens.
 */
public class EditSkillsBlueAdapter extends EditSkillsAdapter {

	public EditSkillsBlueAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getRowLayout() {
		return R.layout.skill_cert_row_blue;
	}
}
