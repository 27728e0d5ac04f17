/*
 * Shows skills and certifications as a two-tab screen inside the drawer framework, with a Back
 * button in place of the drawer button. The tab host holds ViewSkillsTab and ViewSkillsTab2 as
 * child fragments, and both receive this fragment's arguments. Pressing Back looks up the nearest
 * enclosing IDrawerFragment and passes the back press to it.
 */
package com.cyrelor.geek.map;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelor.geek.R;
import com.cyrelor.utils.DrawerFragmentBase;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.IDrawerFragment;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.controls.actionbar.IActionBarContainer;
import com.cyrelor.utils.controls.actionbar.SWAGActionBar;
import com.cyrelor.utils.controls.map.ViewSkillsTab;
import com.cyrelor.utils.controls.map.ViewSkillsTab2;

public class ViewSkillsFragment extends DrawerFragmentBase implements IActionBarContainer {

    FragmentTabHost skillsTabHost;
    /**
     * Set to View and never changed anywhere in this class.
     */
    protected FragmentBase.ProfileFragmentMode mode = FragmentBase.ProfileFragmentMode.View;
    SWAGActionBar actionBar;

    @Override
    public void onStart() {
        // After the base start, the screen name is sent to the application's tracker, which
        // requires the hosting application to be a SWAGUtilsApp.
        super.onStart();
        ((SWAGUtilsApp) getActivity().getApplication()).sendTracker("Geek skills & certifications");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_skills, container, false);
        skillsTabHost = (FragmentTabHost)view.findViewById(R.id.profile_tabs);
        // The tab fragments are nested children managed by getChildFragmentManager inside the
        // realtabcontent container.
        skillsTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);
        
        skillsTabHost.addTab(skillsTabHost.newTabSpec("tab1")
                .setIndicator("Skills"), ViewSkillsTab.class, getArguments());
        skillsTabHost.addTab(skillsTabHost.newTabSpec("tab2")
                .setIndicator("Certifications"), ViewSkillsTab2.class, getArguments());
        
        return view;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        // Kept in a field, unlike the local action bar in the request filter dialog.
        actionBar = (SWAGActionBar) rootView.findViewById(com.cyrelor.utils.R.id.action_bar);

        actionBar.container = this;
        actionBar.setDrawerButtonVisible(false);
        actionBar.setLeftButtonVisible(true);
        // The left button is shown with the back label, and its clicks arrive in
        // onLeftButtonClicked.
        actionBar.setLeftButtonText(com.cyrelor.utils.R.string.back_button);
        
        super.onViewCreated(rootView, savedInstanceState);
    }
    
	@Override
	public void onLeftButtonClicked() {
		// getParent searches for an enclosing IDrawerFragment; when none is found, the click does
		// nothing.
		IDrawerFragment drawerFragment = getParent(IDrawerFragment.class);
		if (drawerFragment != null){
			drawerFragment.onBackPressed();
		}
	}

	@Override
	public void onRightButtonClicked() {
		
	}
	
    @Override
    public void onDetach() {
        super.onDetach();
    }
}
