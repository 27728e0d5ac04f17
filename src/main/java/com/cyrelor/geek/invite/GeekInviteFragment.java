/*
 * Geek app's invite screen: supplies its layout and context to AbstractInviteFragment and links
 * the action bar back to this fragment.
 */
package com.cyrelor.geek.invite;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.controls.actionbar.SWAGActionBar;
import com.cyrelor.utils.controls.invite.AbstractInviteFragment;

public class GeekInviteFragment extends AbstractInviteFragment
{
    public final static String TAG = "GeekInviteFragment";

    @Override
    public int getIdLayout()
    {
        return R.layout.invite_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The action bar and its container are set before super.onViewCreated, so the base class
        // setup finds them assigned.
        actionBar = (SWAGActionBar) view.findViewById(R.id.action_bar);
        actionBar.container = this;
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns the app-wide instance instead of the attached activity.
     */
    @Override
    public Context getContext()
    {
        return SWAGGeekApp.Instance;
    }
}
