/*
 * Runs the profile screen inside the drawer as three tabs (Profile, Skills, Certifications) and
 * switches it between view and edit mode. Action bar clicks, activity results and loader callbacks
 * go to whichever tab is current, looked up by its tab tag in the child fragment manager. In Edit
 * mode, tab clicks are blocked by a dialog while this fragment's flag or the current tab's
 * EditChanges reports unsaved edits. The mode comes from the "FragmentMode" argument in onCreate,
 * and setMode updates the action bar, so it needs onViewCreated to have run first. Avatar
 * selection opens SelectAvatarDialog as a child fragment, which onBackPressed checks for.
 */
package com.cyrelor.geek.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelor.geek.R;
import com.cyrelor.geek.controls.SWAGGeekActionBar;
import com.cyrelor.utils.DrawerFragmentBase;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.controls.actionbar.IActionBarContainer;
import com.cyrelor.utils.controls.dialogs.SelectAvatarDialog;
import com.cyrelor.utils.controls.reviewlist.GeekReviewListForGeekAppFragment;
import com.cyrelor.utils.controls.reviewlist.ReviewListFragment;
import com.cyrelor.utils.tasks.MyAsyncLoader;

public class ProfileDrawerFragment extends DrawerFragmentBase implements IActionBarContainer, SelectAvatarDialog.SelectAvatarDialogContainer, IProfileTabContainer, MyAsyncLoader.ILoaderHandler{

    public static final String TAG = "ProfileDrawerFragment";

    /**
     * Assigned in onViewCreated and null before it, which setMode and enableAll depend on.
     */
    SWAGGeekActionBar actionBar;

    protected ProfileFragmentMode mode = ProfileFragmentMode.View;

    FragmentTabHost profileTabHost;

    /**
     * This flag is ORed with the current tab's own report in hasChanges().
     */
    protected boolean hasChanges = false;

    /**
     * Tab fragments implement this to report unsaved edits, and hasChanges() checks it on the
     * current tab.
     */
    public static interface EditChanges {

        boolean hasChanges();

    }

    @Override
    public void onReviewClicked(Long geekId) {

        // A null id opens nothing.
        if (geekId != null) {
            Bundle args = new Bundle();
            args.putLong("Geek", geekId);
            SWAGLogger.LogDebug("MapDrawerFragment : args == " + args);

            ReviewListFragment fragment = new GeekReviewListForGeekAppFragment();
            fragment.setArguments(args);

            // The review list fragment is added with slide-in and slide-out-to-bottom animations,
            // passing 0 for the other two animation slots.
            AddFragment(fragment, fragment.getFragmentTag(), true, R.anim.slide_in_from_bottom, 0, 0, R.anim.slide_out_to_bottom);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey("FragmentMode")) {
            // The string must match a constant name exactly, such as "Edit"; any other value makes
            // valueOf throw IllegalArgumentException.
            mode = FragmentBase.ProfileFragmentMode.valueOf(args.getString("FragmentMode"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        ((SWAGUtilsApp) getActivity().getApplication()).sendTracker("Profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        profileTabHost = (FragmentTabHost)view.findViewById(R.id.profile_tabs);
        profileTabHost.setup(getActivity(), getChildFragmentManager(), R.id.realtabcontent);

        profileTabHost.addTab(profileTabHost.newTabSpec("tab1")
                .setIndicator("Profile"), ProfileTab1.class, null);
        profileTabHost.addTab(profileTabHost.newTabSpec("tab2")
                .setIndicator("Skills"), ProfileTab2.class, null);
        profileTabHost.addTab(profileTabHost.newTabSpec("tab3")
                .setIndicator("Certifications"), ProfileTab3.class, null);
        // Child index 2 exists only after all three addTab calls, so the third indicator's width
        // is replaced here.
        profileTabHost.getTabWidget().getChildAt(2).getLayoutParams().width = 45;

        // These listeners replace the tab widget's normal switching so a switch can be blocked. In
        // Edit mode with changes the dialog shows and the tab stays put; in View mode the tab
        // always switches.
        profileTabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == ProfileFragmentMode.Edit && hasChanges()) {
                    dialog();
                } else {
                    profileTabHost.setCurrentTab(0);
                }
            }
        });
        profileTabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == ProfileFragmentMode.Edit && hasChanges()) {
                    dialog();
                } else {
                    profileTabHost.setCurrentTab(1);
                }
            }
        });
        profileTabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == ProfileFragmentMode.Edit && hasChanges()) {
                    dialog();
                } else {
                    profileTabHost.setCurrentTab(2);
                }
            }
        });

        return view;
    }

    /**
     * Tells the user to save first; the OK handler is empty, so the dialog only closes and the
     * current tab stays.
     */
    void dialog() {
        // Uses getView() for its context, so it is only reached once the view exists, which holds
        // for the tab click path.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getView().getContext());
        dialog.setTitle(R.string.editing_mode).setMessage(R.string.save_changes)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog al = dialog.create();
        al.show();
    }

    public boolean hasChanges() {
        // FragmentTabHost uses the tab spec tag ("tab1" to "tab3") as the fragment tag, so this
        // finds the current tab's fragment. For example, with the flag false and the current tab
        // reporting true, the result is true.
        Fragment fr = getChildFragmentManager().findFragmentByTag(profileTabHost.getCurrentTabTag());
        if (fr != null && fr instanceof EditChanges) {
            return hasChanges || ((EditChanges) fr).hasChanges();
        } else {
            return hasChanges;
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Cast to the app's own SWAGGeekActionBar, found by this app's R id.
        actionBar = (SWAGGeekActionBar) rootView.findViewById(R.id.action_bar);

        actionBar.container = this;

        super.onViewCreated(rootView, savedInstanceState);
    }

    @Override
    public boolean onBackPressed() {
        SWAGLogger.LogDebug("ProfileDrawerFragment : onBackPressed() mode = " + mode);
        boolean ret = true;

        // While the avatar dialog is attached, Back clears the back stack and the method returns
        // true.
        if (getChildFragmentManager().findFragmentByTag(SelectAvatarDialog.TAG) != null) {
            clearBackStack();
        } else if (mode == ProfileFragmentMode.View) {
            ret = super.onBackPressed();
        } else {
            onLeftButtonClicked();
        }

        return ret;
    }

    @Override
    public void onLeftButtonClicked() {

        // The current tab fragment must implement IActionBarContainer, since the cast has no
        // check.
        IActionBarContainer fragment = (IActionBarContainer) getChildFragmentManager().findFragmentByTag(profileTabHost.getCurrentTabTag());
        fragment.onLeftButtonClicked();
    }

    @Override
    public void onRightButtonClicked() {
        SWAGLogger.LogDebug("ProfileDrawerFragment : onRightButtonClicked() mode = " + mode);

        // In Edit mode this is the Save button, forwarded to the current tab in the same way as
        // the left button.
        IActionBarContainer fragment = (IActionBarContainer) getChildFragmentManager().findFragmentByTag(profileTabHost.getCurrentTabTag());
        fragment.onRightButtonClicked();
    }

    /**
     * Requires actionBar to be set. View shows only the drawer button; Edit hides it and shows
     * Cancel on the left and Save on the right.
     */
    protected void setMode(final ProfileFragmentMode mode) {
        this.mode = mode;
        SWAGLogger.LogDebug("ProfileDrawerFragment : setMode mode = " + mode);
        switch (mode) {
            case View:
                actionBar.setDrawerButtonVisible(true);
                actionBar.setLeftButtonVisible(false);
                actionBar.setRightButtonVisible(false);
                break;
            case Edit:
                actionBar.setDrawerButtonVisible(false);
                actionBar.setLeftButtonVisible(true);
                actionBar.setLeftButtonText(R.string.cancel);
                actionBar.setRightButtonVisible(true);
                actionBar.setRightButtonText(R.string.save);
                break;
        }
    }

    public void onSelectNewAvatar() {
        // Added under SelectAvatarDialog.TAG, the tag onBackPressed searches for to clear it.
        Fragment dialog = SelectAvatarDialog.instantiate(getActivity(), SelectAvatarDialog.class.getName());
        AddFragment(dialog, SelectAvatarDialog.TAG, true);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        SWAGLogger.Log(TAG, "onActivityResult : requestCode = " + requestCode);
        // Every result goes to the current tab, which must be attached, since fr is used without a
        // null check.
        Fragment fr = getChildFragmentManager().findFragmentByTag(profileTabHost.getCurrentTabTag());
        fr.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onSelectFromGallery() {
        // The request code comes from ProfileTab1, so the profile tab can recognise the result
        // forwarded by onActivityResult.
        Utils.selectImageFromGallery(getActivity(), ProfileTab1.SELECT_PICTURE);
    }

    @Override
    public void onTakePhoto() {
        Utils.takePhoto(getActivity(), ProfileTab1.TAKE_PICTURE);
    }

    /**
     * The parent view is only checked for null; the only thing toggled is the action bar's right
     * button.
     */
    protected void enableAll(View parent, boolean enable) {
        if (parent != null) {
            actionBar.enableRightButton(enable);
        }
    }

    protected void enableAllButMenuButton(View parent, boolean enable) {
        if (parent != null) {
            actionBar.enableRightButton(enable);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /* MyAsyncLoader Handler */

    @Override
    public void forbidClose() {
        // not used here
    }

    @Override
    public void onFinished() {
        SWAGLogger.Log(TAG, "onFinished()");
        // Loader callbacks go to the current tab, which must implement
        // MyAsyncLoader.ILoaderHandler, since the cast has no check.
        MyAsyncLoader.ILoaderHandler fragment = (MyAsyncLoader.ILoaderHandler) getChildFragmentManager().findFragmentByTag(profileTabHost.getCurrentTabTag());
        fragment.onFinished();
    }

    @Override
    public void onConnectionRecovered() {
        SWAGLogger.Log(TAG, "onConnectionRecovered()");
        // The same lookup and cast as onFinished, applied to a recovered connection.
        MyAsyncLoader.ILoaderHandler fragment = (MyAsyncLoader.ILoaderHandler) getChildFragmentManager().findFragmentByTag(profileTabHost.getCurrentTabTag());
        fragment.onConnectionRecovered();
    }

}
