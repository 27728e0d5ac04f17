/*
 * Lets the user pick where the resume comes from: an uploaded file, a link or a LinkedIn profile.
 * Each of the three buttons tells the host activity, then the matching button in buttons_layout
 * gets the yellow background and every other child gets the login one. The highlight starts from
 * the host's getHiringResumeType.
 */
package com.cyrelor.geek.hiring;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelor.geek.R;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.entities.HiringDataObject;

public class HiringResumeFragment extends HiringFragment implements View.OnClickListener {

    public static final String TAG = HiringResumeFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SWAGLogger.Log(HiringActivity.LOG_TAG, TAG);
        return inflater.inflate(R.layout.hiring_resume_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // All three buttons share this fragment's onClick, which tells them apart by view id.
        getView().findViewById(R.id.upload_btn).setOnClickListener(this);
        getView().findViewById(R.id.link_btn).setOnClickListener(this);
        getView().findViewById(R.id.linked_in_btn).setOnClickListener(this);

        // Restores the highlight from the host's stored type each time the view is created.
        initBtnState();
    }

    private void initBtnState() {
        switchBtns(mHiringInteraction.getHiringResumeType());
    }

    @Override
    public void onClick(View v) {
        HiringDataObject.HiringResumeType type;
        switch (v.getId()) {
            case R.id.upload_btn:
                mHiringInteraction.onUploadCVButtonClicked();
                type = HiringDataObject.HiringResumeType.FILE;
                break;
            case R.id.link_btn:
                mHiringInteraction.onCVLinkButtonClicked();
                type = HiringDataObject.HiringResumeType.LINK;
                break;
            case R.id.linked_in_btn:
                mHiringInteraction.onLinkedInButtonClicked();
                type = HiringDataObject.HiringResumeType.LINKED_IN;
                break;
            // Any other view id clears every highlight, since EMPTY maps to no button, and then
            // throws.
            default:
                type = HiringDataObject.HiringResumeType.EMPTY;
                switchBtns(type);
                throw new IllegalArgumentException("Not supported operation.");
        }
        switchBtns(type);
    }

    private void switchBtns(HiringDataObject.HiringResumeType type) {
        // Walks every child of buttons_layout, so any non-button child there also gets a
        // background.
        ViewGroup btnsLayout = (ViewGroup) getView().findViewById(R.id.buttons_layout);
        for (int i = 0; i < btnsLayout.getChildCount(); i++) {
            View v = btnsLayout.getChildAt(i);
            if (v.getId() == getBtnIdFromType(type)) {
                v.setBackgroundResource(R.drawable.selector_button_yellow);
            } else {
                v.setBackgroundResource(R.drawable.selector_button_login);
            }
        }
    }

    private int getBtnIdFromType(HiringDataObject.HiringResumeType type) {
        // EMPTY, and any type not listed, keep 0, which matches no child, so every button gets the
        // plain background.
        int btnId = 0;
        switch (type) {
            case FILE:
                btnId = R.id.upload_btn;
                break;
            case LINK:
                btnId = R.id.link_btn;
                break;
            case LINKED_IN:
                btnId = R.id.linked_in_btn;
                break;
        }
        return btnId;
    }
}
