/*
 * Collects optional LinkedIn, GitHub, Stack Overflow and other profile links, validates them and
 * forwards the updated user profile to the sign-up activity. The profile arrives as JSON under the
 * "User" argument key and leaves as JSON through ISignUpGeekActivity. The next button drives the
 * flow: it disables itself, clears errors and validates, then fills and sends. It re-enables only
 * when validation fails.
 */
package com.cyrelor.geek.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyrelor.geek.R;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.entities.GeekSocialLink;
import com.cyrelor.utils.entities.UserProfile;
import com.cyrelor.utils.login.ISignUpGeekActivity;
import com.cyrelor.utils.login.SignUpFragmentBase;

import java.util.ArrayList;

public class SignUpWithEmailSocialLinksFragment extends SignUpFragmentBase {

    public static final String TAG = SignUpWithEmailSocialLinksFragment.class.getSimpleName();

    private TextView linkedIn;
    private TextView gitHub;
    private TextView stackOverflow;
    private TextView others;

    protected Button next;

    /**
     * Deserialized from the arguments in onCreateView. It stays null if no "User" key was
     * supplied.
     */
    protected UserProfile user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_signup_social_links, container, false);
        // Arguments are read on every view creation. user is therefore rebuilt from the original
        // JSON, and links set on it earlier are discarded.
        if (getArguments() != null) {
            initDataFromBundle(getArguments());
        }
        return v;
    }

    protected void initDataFromBundle(Bundle bundle) {
        if (bundle.containsKey("User")) {
            user = new Gson().fromJson(bundle.getString("User"), UserProfile.class);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        next = (Button) view.findViewById(R.id.next_btn);
        next.setOnClickListener(nextClickListener);

        linkedIn = (TextView) view.findViewById(R.id.linked_in_field);
        gitHub = (TextView) view.findViewById(R.id.git_hub_field);
        stackOverflow = (TextView) view.findViewById(R.id.stack_overflow_field);
        others = (TextView) view.findViewById(R.id.other_social_link_field);
    }

    public void onResume() {
        super.onResume();
        removeErrorsForFields();
    }


    public void setEnable(boolean enable) {
        // Only the next button is toggled; the link fields stay editable.
        next.setEnabled(enable);
    }

    View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabled before validating to block repeated taps. After a successful send it stays
            // disabled.
            setEnable(false);
            removeErrorsForFields();
            if (isFieldsValid()) {
                fillUserData();
                sendUserData();
            } else {
                setEnable(true);
            }
        }
    };

    protected void sendUserData() {
        ((ISignUpGeekActivity) iSignUpActivity).onEmailSocialLinksSignUpNextClicked(new Gson().toJson(user));
    }

    private void removeErrorsForFields(){
        linkedIn.setError(null);
        gitHub.setError(null);
        stackOverflow.setError(null);
        others.setError(null);
    }

    /**
     * Builds links in the fixed order LinkedIn, GitHub, Stack Overflow, Other, skipping blank
     * fields and storing trimmed URLs. user.Links is replaced only when at least one link was
     * entered, so an all-blank form leaves any links already in the profile. Example: a form with
     * only GitHub filled yields a one-element list of GitHub type.
     */
    private void fillUserData() {
        ArrayList<GeekSocialLink> links = new ArrayList<>();
        if (!linkedIn.getText().toString().trim().isEmpty()) {
            GeekSocialLink link = new GeekSocialLink();
            link.LinkType = GeekSocialLink.LinkTypes.LinkedIn.index;
            link.Url = linkedIn.getText().toString().trim();
            links.add(link);
        }
        if (!gitHub.getText().toString().trim().isEmpty()) {
            GeekSocialLink link = new GeekSocialLink();
            link.LinkType = GeekSocialLink.LinkTypes.GitHub.index;
            link.Url = gitHub.getText().toString().trim();
            links.add(link);
        }
        if (!stackOverflow.getText().toString().trim().isEmpty()) {
            GeekSocialLink link = new GeekSocialLink();
            link.LinkType = GeekSocialLink.LinkTypes.StackOverflow.index;
            link.Url = stackOverflow.getText().toString().trim();
            links.add(link);
        }
        if (!others.getText().toString().trim().isEmpty()) {
            GeekSocialLink link = new GeekSocialLink();
            link.LinkType = GeekSocialLink.LinkTypes.Other.index;
            link.Url = others.getText().toString().trim();
            links.add(link);
        }
        if (!links.isEmpty()) {
            user.Links = links;
        }
    }

    /**
     * Blank fields are optional and pass. A filled site field must pass the generic link check and
     * then its site-specific check, and each failure sets its own message. The other field gets
     * only the generic check. Every field is checked, so all errors show at once instead of
     * stopping at the first.
     */
    private boolean isFieldsValid() {
        boolean isValid = true;
        String linkedInLink = linkedIn.getText().toString().trim();
        String gitHubLink = gitHub.getText().toString().trim();
        String stackOverflowLink = stackOverflow.getText().toString().trim();
        String othersLink = others.getText().toString().trim();

        String linkNotValidMessage = getString(R.string.social_links_not_valid);
        String linkedInLinkNotValidMessage = getString(R.string.social_links_linkedin_not_valid);
        String gitHubLinkNotValidMessage = getString(R.string.social_links_github_not_valid);
        String srackOverflowLinkNotValidMessage = getString(R.string.social_links_stackoverflow_not_valid);

        if (!linkedInLink.isEmpty()) {
            if (!Utils.isLinkValid(linkedInLink)) {
                linkedIn.setError(linkNotValidMessage);
                isValid = false;
            } else if (!Utils.isLinkedInLinkValid(linkedInLink)) {
                linkedIn.setError(linkedInLinkNotValidMessage);
                isValid = false;
            }
        }
        if (!gitHubLink.isEmpty()) {
            if (!Utils.isLinkValid(gitHubLink)) {
                gitHub.setError(linkNotValidMessage);
                isValid = false;
            } else if (!Utils.isGitHubLinkValid(gitHubLink)) {
                gitHub.setError(gitHubLinkNotValidMessage);
                isValid = false;
            }
        }
        if (!stackOverflowLink.isEmpty()) {
            if (!Utils.isLinkValid(stackOverflowLink)) {
                stackOverflow.setError(linkNotValidMessage);
                isValid = false;
            } else if (!Utils.isStackOverflowLinkValid(stackOverflowLink)) {
                stackOverflow.setError(srackOverflowLinkNotValidMessage);
                isValid = false;
            }
        }
        if (!othersLink.isEmpty() && !Utils.isLinkValid(othersLink)) {
            others.setError(linkNotValidMessage);
            isValid = false;
        }

        return isValid;
    }
}
