/*
 * Shows the hiring flow's skills checklist, narrowed as the user types into a filter box.
 * onViewCreated builds the adapter, links the filter field to it and, if the device is online,
 * starts a skills request through HiringTask. The task reports progress through the callback
 * methods below, which show or hide the list and the progress bar and finally pass the fetched
 * list to the adapter. Every check change sends the full set of selected skill IDs to
 * mHiringInteraction. mList and mProgressBar are assigned in onViewCreated, and the callbacks use
 * them, so the request must not report back before that point.
 */
package com.cyrelor.geek.hiring;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.skillscertsadapter.GeekSkillsCertsListAdapter;
import com.cyrelor.utils.skillscertsadapter.HiringSkillsBlueAdapter;
import com.cyrelor.utils.tasks.GetSkillsTask;
import com.cyrelor.utils.tasks.HiringTask;
import com.cyrelor.utils.tasks.MyAsyncTask;

import java.util.List;

public class HiringSkillsFragment extends HiringFragment implements MyAsyncTask.IWebServiceExceptionHandler,
        GetSkillsTask.ISkillsUploaded
{
    /**
     * Passes each text change to the adapter's filter, so the list narrows with every keystroke;
     * the before and after hooks do nothing.
     */
    private class FilteredTextWatcher implements TextWatcher
    {
        private HiringSkillsBlueAdapter adapter;

        public FilteredTextWatcher(HiringSkillsBlueAdapter adapter)
        {
            this.adapter = adapter;
        }

        @Override
        public void afterTextChanged(Editable arg0)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
        {
        }

        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3)
        {
            // The adapter is given once in the constructor, so this guard only matters if null was
            // passed there.
            if (adapter != null)
            {
                adapter.getFilter().filter(cs);
            }
        }
    }

    public final static String TAG = HiringSkillsFragment.class.getSimpleName();

    private ListView mList;
    private ProgressBar mProgressBar;
    private List<GeekSkillCert> mSkillsList;

    /**
     * Counts as available only while the fragment is resumed.
     */
    @Override
    public boolean isAvailable()
    {
        return this.isResumed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        SWAGLogger.Log(HiringActivity.LOG_TAG, TAG);
        return inflater.inflate(R.layout.hiring_skills_fragment, container, false);
    }

    /**
     * Final callback of the skills request: shows the list again, hides the spinner, keeps the
     * full list and loads it into the adapter.
     */
    @Override
    public void onAllSkillsUploaded(List<GeekSkillCert> groupSkillsListAll)
    {
        setEnable(true);
        mProgressBar.setVisibility(View.INVISIBLE);
        mSkillsList = groupSkillsListAll;
        initSkillsListView();
    }

    /**
     * Assumes the list's adapter is the HiringSkillsBlueAdapter set in onViewCreated, and passes
     * mSkillsList as it stands, which is null until onAllSkillsUploaded has run;
     * notifyDataSetChanged makes the ListView redraw with the new data.
     */
    @SuppressWarnings("unchecked")
    private void initSkillsListView()
    {
        mList.setVisibility(View.VISIBLE);
        ((HiringSkillsBlueAdapter) mList.getAdapter()).setSkillsCerts(mSkillsList);
        ((HiringSkillsBlueAdapter) mList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mList = (ListView) getView().findViewById(R.id.list);

        final HiringSkillsBlueAdapter adapter = new HiringSkillsBlueAdapter(getActivity());
        // Rebuilds the whole selection from the adapter's root entries on each check change, so
        // the host always receives the complete current ID list rather than a single added or
        // removed ID.
        adapter.setOnItemCheckedListener(new GeekSkillsCertsListAdapter.OnItemCheckedListener()
        {
            @Override
            public void onItemChecked(boolean isChecked)
            {
                mHiringInteraction.setSkills(GeekSkillCert
                        .getSelectedSkillsCertsIdsForHiring(adapter.getRootSkillsCerts()));
            }
        });

        mList.setAdapter(adapter);
        // The filter field's ID comes from the shared utils library's resources, not this app's R.
        EditText filter = (EditText) view.findViewById(com.cyrelor.utils.R.id.filter);
        filter.addTextChangedListener(new FilteredTextWatcher(adapter));
        // Runs last so that the adapter and views already exist when the task's callbacks arrive.
        skillsListRequest();
    }

    public void skillsListRequest()
    {
        // When offline no request is sent, and the list stays empty with no further callback.
        if (SWAGGeekApp.Instance.checkInternetConnection(getActivity()))
        {
            HiringTask.getSkillsTask(this, this, getActivity()).execute();
        }
    }

    /**
     * A locked-account exception from the task is ignored here.
     */
    @Override
    public void onLockedException()
    {
    }

    @Override
    public void onStartAllSkillsUpload()
    {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the list while the geek's own skills are loading; onGeekSkillsUploaded shows it again.
     */
    @Override
    public void onStartGeekSkillsUpload()
    {
        setEnable(false);
    }

    /**
     * Hides the list while skills are being saved; onGeekSkillsSeted shows it again.
     */
    @Override
    public void onStartGeekSkillsSet()
    {
        setEnable(false);
    }

    @Override
    public void onGeekSkillsUploaded(List<GeekSkillCert> groupSkillsList)
    {
        setEnable(true);
    }

    @Override
    public void onGeekSkillsSeted(Boolean result)
    {
        setEnable(true);
    }

    /**
     * Only redraws the list with mSkillsList; the returned ID is not used.
     */
    @Override
    public void onGeekSkillsAdded(Long result)
    {
        initSkillsListView();
    }

    /**
     * Despite the name, this controls the list's visibility through Utils, not its enabled state.
     */
    public void setEnable(boolean enable)
    {
        mList.setVisibility(Utils.provideVisibilityByBoolean(enable));
    }
}
