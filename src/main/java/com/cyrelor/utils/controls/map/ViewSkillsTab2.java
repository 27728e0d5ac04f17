package com.cyrelor.utils.controls.map;

/**
 * The certificates of the geek whose id is the long argument "EXTRA_GEEK_ID", read-only.
 */
public class ViewSkillsTab2 extends ViewSkillsTab {

	@Override
	protected boolean isSkill() {
		return false;
	}
}
