package com.cyrelor.geek.hiring;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelor.geek.R;
import com.cyrelor.utils.SWAGLogger;

/**
 * The hiring wizard: its pages side by side in a pager, moved between by swiping. The design
 * factor page, which holds Done, is the last one. Every page is kept alive, so the choices shown
 * stay those made in this session.
 */
public class HiringPagerFragment extends Fragment {

    public static final String TAG = HiringPagerFragment.class.getSimpleName();

    /**
     * Index of the design factor page.
     */
    public static final int DESIGN_FACTOR_PAGE = 4;

    private ViewPager mPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SWAGLogger.Log(HiringActivity.LOG_TAG, TAG);
        return inflater.inflate(R.layout.hiring_pager_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mPager.setOffscreenPageLimit(DESIGN_FACTOR_PAGE);
        mPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new HiringSkillsFragment();
                    case 1:
                        return new HiringRelocationFragment();
                    case 2:
                        return new HiringSalaryFragment();
                    case 3:
                        return new HiringResumeFragment();
                    default:
                        return new HiringDesignFactorFragment();
                }
            }

            @Override
            public int getCount() {
                return DESIGN_FACTOR_PAGE + 1;
            }
        });
    }

    void jumpToPage(int page) {
        if (mPager != null) {
            mPager.setCurrentItem(page);
        }
    }
}
