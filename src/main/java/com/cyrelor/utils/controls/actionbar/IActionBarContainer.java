/*
 * Receives the clicks of SWAGActionBar's left and right buttons.
 */
package com.cyrelor.utils.controls.actionbar;

public interface IActionBarContainer {
	void onRightButtonClicked();

	void onLeftButtonClicked();
}
