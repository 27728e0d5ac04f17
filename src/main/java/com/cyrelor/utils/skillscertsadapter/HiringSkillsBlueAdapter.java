package com.cyrelor.utils.skillscertsadapter;

import android.content.Context;

/**
 * The skills to be hired for, checked in the blue style of the sign-up screens.
 */
public class HiringSkillsBlueAdapter extends EditSkillsBlueAdapter {

	public HiringSkillsBlueAdapter(Context context) {
		super(context);
	}
}
