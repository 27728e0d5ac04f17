/*
 * Shows the badge dialog with the geek layout and labels its action bar's left button Back.
 */
package com.cyrelor.geek.badges;

import android.os.Bundle;
import android.view.View;

import com.cyrelor.geek.R;
import com.cyrelor.geek.controls.SWAGGeekActionBar;
import com.cyrelor.utils.controls.badges.BaseBadgeDialogFragment;

public class BadgeGeekDialogFragment extends BaseBadgeDialogFragment {

    public static final String TAG = BadgeGeekDialogFragment.class.getSimpleName();

    @Override
    public int getIdLayout() {
        return R.layout.badge_dialog_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The action bar id comes from the shared utils resources, and the cast expects the geek
        // layout to hold a SWAGGeekActionBar there.
        SWAGGeekActionBar actionBar = (SWAGGeekActionBar) view.findViewById(com.cyrelor.utils.R.id.action_bar);
        actionBar.setLeftButtonText("Back");
    }
}
