/*
 * Base for the hiring screens: onAttach keeps the host activity as mHiringInteraction, which the
 * subclasses use to reach it, and rejects any activity that does not implement IHiringInteraction.
 */
package com.cyrelor.geek.hiring;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.cyrelor.utils.SWAGLogger;

abstract class HiringFragment extends Fragment {
    protected IHiringInteraction mHiringInteraction;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mHiringInteraction = (IHiringInteraction) activity;
        } catch (ClassCastException e) {
            String msg = "activity(" + activity.getClass() + ") must implement IHiringInteraction";
            SWAGLogger.Log(HiringActivity.LOG_TAG, msg);
            SWAGLogger.Error(e);
            throw new ClassCastException(msg);
        }
    }
}
