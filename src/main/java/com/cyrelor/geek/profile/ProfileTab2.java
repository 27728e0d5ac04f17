/*
 * Skills version of the profile list tab: isSkill returns true and the texts come from the skill
 * strings. The right button loads the full list in View mode and saves the selected ids in Edit
 * mode; it does nothing while offline.
 */
package com.cyrelor.geek.profile;

import android.view.View;

import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.entities.GeekSkillCert;

import java.util.ArrayList;

public class ProfileTab2 extends ProfileSkillsCerts {

    @Override
    public void onRightButtonClicked() {
        SWAGLogger.LogDebug("ProfileTab2 : onRightButtonClicked mode = " + mode);
        if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
            if (mode != FragmentBase.ProfileFragmentMode.View) {
                // The ids are collected from the adapter's root entries, so they reflect what is
                // currently checked in the edit list.
                ArrayList<Long> selected = GeekSkillCert.getSelectedSkillsCertsIds(geekSkillsCertsListAdapter.getRootSkillsCerts());
                SWAGLogger.Log(ProfileTab2.class.getSimpleName(), "selected " + selected.size() + " skills");
                // An empty selection is not sent: the no-items text is shown with an error. A
                // non-empty selection clears that error, starts the save and logs the event.
                if (selected.isEmpty()) {
                    noSkillsCertsTv.setError(getString(R.string.no_skills));
                    noSkillsCertsTv.setVisibility(View.VISIBLE);
                } else {
                    noSkillsCertsTv.setError(null);
                    noSkillsCertsTv.setVisibility(View.GONE);
                    runSetSkillsCertsTask(selected);
                    SWAGUtilsApp.logger.logEvent("Update Skills");
                }
            } else {
                getAllSkillsCertsList();
            }
        }
    }

    public String getNoSkillsCertsText() {
        return getResources().getString(R.string.no_skills);
    }

    @Override
    public String getAddSkillsCertsText() {
        return getResources().getString(R.string.add_skills);
    }


    @Override
    public String getChangeSkillsCertsText() {
        return getResources().getString(R.string.change_skills);
    }

    @Override
    public String getHintSkillCertNameText() {
        return getResources().getString(R.string.skill_name);
    }

    @Override
    public String getApprovedSkillsCertsHeader() {
        return getResources().getString(R.string.approved_skills_);
    }

    @Override
    public boolean isSkill() {
        return true;
    }
}
