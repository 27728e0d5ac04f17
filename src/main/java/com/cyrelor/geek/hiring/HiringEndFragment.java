/*
 * Last page of the hiring flow: it inflates the closing layout, logs under the hiring log tag that
 * it was shown, and passes the OK tap to the interaction object it inherits from HiringFragment.
 */
package com.cyrelor.geek.hiring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelor.geek.R;
import com.cyrelor.utils.SWAGLogger;

/**
 * Closing step of hiring, shown once the answers are sent. OK closes the wizard.
 */
public class HiringEndFragment extends HiringFragment {

    public static final String TAG = HiringEndFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SWAGLogger.Log(HiringActivity.LOG_TAG, TAG);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.hiring_end_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHiringInteraction.onOkButtonClicked();
            }
        });
    }
}
