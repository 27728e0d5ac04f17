/*
 * Shows the skills and certifications of the app's pending request in a frameless dialog with two
 * tabs. onCreate sets the dialog style, onCreateDialog removes the title and blocks dismissal by
 * outside touches, and onCreateView builds a FragmentTabHost whose two nested ListFragment tabs
 * each read their list from RequestManager.getPendingRequest(). onViewCreated then attaches this
 * dialog to the action bar and hides its drawer and left buttons, so the close button is the
 * visible way out.
 */
package com.cyrelor.geek.map;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.controls.actionbar.IActionBarContainer;
import com.cyrelor.utils.controls.actionbar.SWAGActionBar;
import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.entities.Request;
import com.cyrelor.utils.skillscertsadapter.GeekSkillsCertsListAdapter;
import com.cyrelor.utils.skillscertsadapter.ViewSkillsAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewRequestFilterFragment extends DialogFragment implements IActionBarContainer {
	public static final String TAG = ViewRequestFilterFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before onCreateDialog builds the dialog, for the no-frame
        // style and Holo Light theme to take effect.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        //disabled outside click
        dialog.setCanceledOnTouchOutside(false);
        // The title feature is dropped on the new dialog before the fragment's view becomes its
        // content, which is when window features can still be requested.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_skills, container, false);
        FragmentTabHost skillsTabHost = (FragmentTabHost)view.findViewById(R.id.profile_tabs);
        // The tabs are child fragments of this dialog, managed by getChildFragmentManager and
        // shown inside the realtabcontent container.
        skillsTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
        
        // Both tabs receive this dialog's arguments, but the tab classes below take their data
        // from the pending request, not from the arguments.
        skillsTabHost.addTab(skillsTabHost.newTabSpec("tab1")
                .setIndicator("Skills"), SkillsTab.class, getArguments());
        
        skillsTabHost.addTab(skillsTabHost.newTabSpec("tab2")
                .setIndicator("Certifications"), CertificationsTab.class, getArguments());
        
        //close button
        view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
        return view;
    }
 
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
    	// The action bar id comes from the utils library's R class, not from this app's R.
    	SWAGActionBar actionBar = (SWAGActionBar) rootView.findViewById(com.cyrelor.utils.R.id.action_bar);

        // Setting the container routes the action bar's button clicks to onLeftButtonClicked and
        // onRightButtonClicked below.
        actionBar.container = this;
        actionBar.setDrawerButtonVisible(false);
        actionBar.setLeftButtonVisible(false);
        
        super.onViewCreated(rootView, savedInstanceState);
    }
    
    /**
     * Declared public static so FragmentTabHost can create it by class through a no-argument
     * constructor.
     */
    public static class SkillsTab extends ListFragment {
    	
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The adapter is filled before super.onCreateView returns the standard ListFragment
            // view, so the list has data as soon as it is shown.
            GeekSkillsCertsListAdapter geekListAdapter = new ViewSkillsAdapter(getActivity());
            geekListAdapter.setSkillsCerts(provideSkills());
            setListAdapter(geekListAdapter);
            return super.onCreateView(inflater, container, savedInstanceState);
        }

		/**
		 * Requires a pending request; a null Skills list gives an empty list. The adapter gets a
		 * separate list, but clone is shallow, so any change made to the GeekSkillCert items also
		 * shows on the request.
		 */
		private List<GeekSkillCert> provideSkills() {
			Request currentRequest = SWAGGeekApp.Instance.RequestManager.getPendingRequest();
			// ArrayList.clone returns Object, so the copy needs an unchecked cast back to
			// ArrayList<GeekSkillCert>.
			ArrayList<GeekSkillCert> ret = currentRequest.Skills == null ? null : (ArrayList<GeekSkillCert>) currentRequest.Skills.clone();
			
			if(ret != null && !ret.isEmpty()) {
				// setParents is called on the copied list before expandAll, and both are skipped
				// when the list is empty.
				GeekSkillCert.setParents(ret);
				GeekSkillCert.expandAll(ret);
			}
			else {
				// This branch covers both a null list and an empty copy, so setSkillsCerts always
				// receives a non-null list.
				ret =  new ArrayList<GeekSkillCert>();
			}
			
			return ret;
		}
    }
    
    /**
     * Built the same way as SkillsTab, but its list comes from the request's Certificates instead
     * of its Skills.
     */
    public static class CertificationsTab extends ListFragment {
    	
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            GeekSkillsCertsListAdapter geekListAdapter = new ViewSkillsAdapter(getActivity());
            geekListAdapter.setSkillsCerts(provideCertifications());
            setListAdapter(geekListAdapter);
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        
		/**
		 * Same as provideSkills, but for Certificates: it requires a pending request, and a null
		 * list gives an empty list.
		 */
		private List<GeekSkillCert> provideCertifications() {
			Request currentRequest = SWAGGeekApp.Instance.RequestManager.getPendingRequest();
			ArrayList<GeekSkillCert> ret = currentRequest.Certificates == null ? null : (ArrayList<GeekSkillCert>) currentRequest.Certificates.clone();
			
			if(ret != null && !ret.isEmpty()) {
				GeekSkillCert.setParents(ret);
				GeekSkillCert.expandAll(ret);
			}
			else {
				ret =  new ArrayList<GeekSkillCert>();
			}
			
			return ret;
		}
    }
    
	@Override
	public void onLeftButtonClicked() {
		// Forwards to the host activity's back handling rather than calling dismiss().
		getActivity().onBackPressed();
	}

	@Override
	public void onRightButtonClicked() {
		
	}

}
