/*
 * Resume screen with its own layout and its own done button. The parent class's onViewCreated
 * still wires the upload, link and LinkedIn buttons and highlights the stored resume type, so this
 * layout must hold those ids and buttons_layout. The done button then calls
 * onDoneJustResumeButtonClicked.
 */
package com.cyrelor.geek.hiring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelor.geek.R;
import com.cyrelor.utils.SWAGLogger;

public class HiringJustResumeFragment extends HiringResumeFragment {

    public static final String TAG = HiringJustResumeFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SWAGLogger.Log(HiringActivity.LOG_TAG, TAG);
        return inflater.inflate(R.layout.hiring_just_resume_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHiringInteraction.onDoneJustResumeButtonClicked();
            }
        });
    }
}
