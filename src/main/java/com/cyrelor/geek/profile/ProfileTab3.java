/*
 * Certificates version of the profile list tab: isSkill returns false and the texts come from the
 * certificate strings. The right button loads the full list in View mode and saves the selection
 * in Edit mode, and it does nothing while offline.
 */
package com.cyrelor.geek.profile;

import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.entities.GeekSkillCert;

import java.util.ArrayList;

public class ProfileTab3 extends ProfileSkillsCerts {

    @Override
    public void onRightButtonClicked() {
        SWAGLogger.LogDebug("ProfileTab3 : onRightButtonClicked mode = " + mode);
        if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
            if (mode != FragmentBase.ProfileFragmentMode.View) {
                // Unlike the skills tab, an empty selection is sent as it is, with no error shown,
                // so saving with nothing checked submits an empty id list.
                ArrayList<Long> selected = GeekSkillCert.getSelectedSkillsCertsIds(geekSkillsCertsListAdapter.getRootSkillsCerts());
                runSetSkillsCertsTask(selected);
                SWAGUtilsApp.logger.logEvent("Update Certs");
            } else {
                getAllSkillsCertsList();
            }
        }
    }

    @Override
    public String getNoSkillsCertsText() {
        return getResources().getString(R.string.no_certs);
    }

    @Override
    public String getAddSkillsCertsText() {
        return getResources().getString(R.string.add_certs);
    }

    @Override
    public String getChangeSkillsCertsText() {
        return getResources().getString(R.string.change_certs);
    }

    @Override
    public String getHintSkillCertNameText() {
        return getResources().getString(R.string.cert_name);
    }

    @Override
    public String getApprovedSkillsCertsHeader() {
        return getResources().getString(R.string.approved_certs_);
    }

    @Override
    public boolean isSkill() {
        return false;
    }
}
