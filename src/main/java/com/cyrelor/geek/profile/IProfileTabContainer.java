/*
 * Lets a profile tab ask its container to open the reviews of a geek by id.
 */
package com.cyrelor.geek.profile;

public interface IProfileTabContainer {
    void onReviewClicked(Long geekId);
}
