/*
 * Shows the user's skills or certificates as a list and lets them switch to an edit mode, where
 * the full list can be selected from and saved, or a new named item can be added. Three loaders do
 * the network work: get, set (save selection) and add. Their results come back through the
 * ISkillsCertsUploaded callbacks, which switch the mode between View and Edit and refill the list.
 * The shared state is the mode, the current adapter (replaced on every setMode) and the approved
 * and waiting lists from the last View load, which cancel reuses without a reload. Subclasses
 * supply isSkill, the texts and the right-button action.
 */
package com.cyrelor.geek.profile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.DrawerFragmentBase;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.controls.actionbar.IActionBarContainer;
import com.cyrelor.utils.controls.dialogs.SelectAvatarDialog;
import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.skillscertsadapter.EditSkillsAdapter;
import com.cyrelor.utils.skillscertsadapter.GeekSkillsCertsListAdapter;
import com.cyrelor.utils.skillscertsadapter.ViewSkillsAdapter;
import com.cyrelor.utils.tasks.MyAsyncLoader;
import com.cyrelor.utils.tasks.MyLoaderCallback;
import com.cyrelor.utils.tasks.SkillsTasks;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileSkillsCerts
        extends DrawerFragmentBase
        implements IActionBarContainer, SkillsTasks.ISkillsCertsUploaded, MyAsyncLoader.ILoaderHandler,
                ProfileDrawerFragment.EditChanges {

    public static final String GET_LOADER_TAG = "GetAsyncLoader";
    /**
     * Each operation has its own loader id, so restarting one operation never replaces a pending
     * result of another; onConnectionRecovered looks loaders up by these same ids.
     */
    public final static int GET_ASYNC_LOADER = 1;
    public static final String SET_LOADER_TAG = "SetAsyncLoader";
    public final static int SET_ASYNC_LOADER = 2;
    public static final String ADD_LOADER_TAG = "AddAsyncLoader";
    public final static int ADD_ASYNC_LOADER = 3;
    /**
     * The callback and loader pairs are rebuilt on each request, so they always refer to the most
     * recent request of that kind.
     */
    MyLoaderCallback<ArrayList<GeekSkillCert>> getLoaderCallback;
    MyAsyncLoader<ArrayList<GeekSkillCert>> getLoader;
    MyLoaderCallback<Boolean> setLoaderCallback;
    MyAsyncLoader<Boolean> setLoader;
    MyLoaderCallback<Long> addLoaderCallback;
    MyAsyncLoader<Long> addLoader;
    /**
     * The full list from the last Edit-mode load; it is assigned in onAllSkillsCertsUploaded and
     * cleared in onDetach.
     */
    List<GeekSkillCert> skillsCertsListAll;
    /**
     * Rebuilt on every View load; when non-empty, each list holds its section header at index 0.
     * Cancel joins them to restore the display, and Edit mode uses them to preselect items.
     */
    List<GeekSkillCert> skillsCertsListApproved = new ArrayList<>();
    List<GeekSkillCert> skillsCertsListWait = new ArrayList<>();
    GeekSkillsCertsListAdapter geekSkillsCertsListAdapter;
    ListView geekSkillsCertsListView;
    TextView noSkillsCertsTv;
    Button save;
    Button add;
    Button change;
    FragmentBase.ProfileFragmentMode mode;
    ProgressBar progressBar;
    private EditText filter;
    /**
     * Save and change both lead to the subclass's onRightButtonClicked, which decides by mode
     * whether to save the selection or to load the full list.
     */
    private View.OnClickListener onSaveClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRightButtonClicked();
        }
    };
    private View.OnClickListener onChangeClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRightButtonClicked();
        }
    };
    private View.OnClickListener onAddClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog is shown through the child fragment manager so that getParentFragment
            // inside the dialog returns this tab.
            new AddSkillDialog().show(getChildFragmentManager(), "AddSkillDialog");
        }
    };

    /**
     * The add dialog. Static so that it can be recreated; it reaches its tab through
     * getParentFragment().
     */
    public static class AddSkillDialog extends DialogFragment {
        private EditText editText;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The cast holds only while the dialog is shown from a ProfileSkillsCerts child
            // manager, as onAddClicked does.
            final ProfileSkillsCerts tab = (ProfileSkillsCerts) getParentFragment();
            // setup the alert builder
            editText = new EditText(getActivity());
            editText.setFocusable(true);
            editText.setHint(tab.getHintSkillCertNameText());
            // The dialog is prefilled with the current filter text, so a search that finds nothing
            // can be turned straight into a new entry.
            editText.setText(tab.filter.getText().toString());

            return new AlertDialog.Builder(getActivity())
                    .setTitle(tab.getAddSkillsCertsText())
                    .setView(editText)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Blank or whitespace-only input is refused with a toast; otherwise
                            // the text is sent untrimmed.
                            if (editText.getText() != null && !editText.getText().toString().trim().isEmpty()) {
                                // The new entry is built with id 0L and an empty child list; the
                                // add loader's Long result reaches onGeekSkillsCertsAdded.
                                GeekSkillCert skill = new GeekSkillCert(0L, editText.getText().toString(), 0, null, false, new ArrayList<GeekSkillCert>());
                                tab.addSkillsCertsTask(skill);
                            } else {
                                Utils.displayToastOnScreenCenter(getActivity(), getString(R.string.name_required));
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        @Override
        public void onDestroy() {
            // Focus is cleared and the soft keyboard hidden so the keyboard opened for the dialog
            // does not stay on screen after it closes.
            editText.clearFocus();
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            super.onDestroy();
        }
    }

    /**
     * Each text change goes straight to the current adapter's filter; the null check covers the
     * adapter being cleared in onDetach.
     */
    TextWatcher filerWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (geekSkillsCertsListAdapter != null)
                geekSkillsCertsListAdapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_skill_cert_tab, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        SWAGLogger.Log(ProfileSkillsCerts.class.getSimpleName(), "onResume");
        // In Edit mode, initLoader reattaches to an existing save or add loader with the same id,
        // so its result is still delivered after a pause. View mode reloads from the server on
        // every resume.
        if (mode == FragmentBase.ProfileFragmentMode.Edit) {
            if (setLoaderCallback != null)
                getLoaderManager().initLoader(SET_ASYNC_LOADER, null, setLoaderCallback);
            if (addLoaderCallback != null)
                getLoaderManager().initLoader(ADD_ASYNC_LOADER, null, addLoaderCallback);
        } else if (mode == FragmentBase.ProfileFragmentMode.View) {
            getGeekSkillsCertsList();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        geekSkillsCertsListView = (ListView) view.findViewById(R.id.CertsListView);
        // The tab always starts in View mode. setMode needs the list, change button, no-items text
        // and filter found above, so it must run after all of them are looked up.
        mode = FragmentBase.ProfileFragmentMode.View;

        save = (Button) view.findViewById(R.id.save_btn);
        save.setOnClickListener(onSaveClicked);

        change = (Button) view.findViewById(R.id.change_btn);
        change.setOnClickListener(onChangeClicked);
        change.setText(getChangeSkillsCertsText());

        add = (Button) view.findViewById(R.id.add_btn);
        add.setOnClickListener(onAddClicked);
        add.setText(getAddSkillsCertsText());

        noSkillsCertsTv = (TextView) view.findViewById(R.id.no_skills_certs_tv);
        noSkillsCertsTv.setText(getNoSkillsCertsText());

        filter = (EditText) view.findViewById(R.id.filter);
        filter.addTextChangedListener(filerWatcher);
        setMode(mode);

        super.onViewCreated(view, savedInstanceState);

        // The progress bar is looked up last; only the load callbacks and cancel use it.
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

    }

    /**
     * Cancel destroys pending save and add loaders so that their results cannot arrive later, then
     * returns to View mode. It rebuilds the list from the stored approved and waiting lists
     * without a server call.
     */
    public void onCancelPressed() {
        getLoaderManager().destroyLoader(SET_ASYNC_LOADER);
        getLoaderManager().destroyLoader(ADD_ASYNC_LOADER);
        progressBar.setVisibility(View.INVISIBLE);
        setMode(FragmentBase.ProfileFragmentMode.View);
        enableAll(true);
        // A clone is used so that appending the waiting items does not grow
        // skillsCertsListApproved itself.
        List<GeekSkillCert> skillCertsList = (List<GeekSkillCert>) ((ArrayList<GeekSkillCert>) skillsCertsListApproved).clone();
        skillCertsList.addAll(skillsCertsListWait);
        fillSkillsCertsData(skillCertsList);
    }

    @Override
    public boolean onBackPressed() {
        boolean onBackPressed = true;
        SWAGLogger.LogDebug("ProfilSkillsCerts : onBackPressed() mode = " + mode);
        // While the avatar dialog is open, Back only clears the back stack and reports the event
        // as handled.
        Fragment avatarDialog = getChildFragmentManager().findFragmentByTag(SelectAvatarDialog.TAG);
        if (avatarDialog != null) {
            clearBackStack();
        } else {
            // In View mode the base class decides; in Edit mode Back acts like cancel and is
            // always reported as handled.
            if (mode == FragmentBase.ProfileFragmentMode.View) {
                onBackPressed = super.onBackPressed();
            } else {
                onCancelPressed();
            }
        }
        return onBackPressed;
    }

    /**
     * A null or empty list hides the list view and shows the no-items text instead.
     */
    void fillSkillsCertsData(List<GeekSkillCert> certsList) {
        if (certsList != null && !certsList.isEmpty()) {
            SWAGLogger.LogDebug("ProfilSkillsCerts : certsList != null");
            geekSkillsCertsListAdapter.setSkillsCerts(certsList);
            geekSkillsCertsListView.setVisibility(View.VISIBLE);
        } else {
            setNoSkillsCertsVisibility();
        }
    }

    @Override
    public void onLeftButtonClicked() {
        if (mode == FragmentBase.ProfileFragmentMode.View) {
            onDrawerButtonPressed();
        } else {
            onCancelPressed();
        }
    }

    @Override
    public void onStartLoad() {
        progressBar.setVisibility(View.VISIBLE);
        enableAll(false);
    }

    @Override
    public void onAllSkillsCertsUploaded(List<GeekSkillCert> groupSkillsCertsListAll) {
        // Results that arrive after the view is gone are dropped, since the handlers below touch
        // views.
        if (isDetached() || getView() == null)
            return;
        // setMode comes first because it installs a new adapter; filling the list before it would
        // fill an adapter that is about to be replaced.
        setMode(FragmentBase.ProfileFragmentMode.Edit);
        skillsCertsListAll = groupSkillsCertsListAll;
        fillSkillsCertsData(groupSkillsCertsListAll);
        // The stored approved and waiting entries, headers included, are passed as the
        // preselection for the edit adapter.
        ArrayList<GeekSkillCert> selected = new ArrayList<>();
        if (skillsCertsListApproved != null && !skillsCertsListApproved.isEmpty())
            selected.addAll(skillsCertsListApproved);
        if (skillsCertsListWait != null && !skillsCertsListWait.isEmpty())
            selected.addAll(skillsCertsListWait);
        geekSkillsCertsListAdapter.setSelectedSkillsCerts(selected);
    }

    @Override
    public void onGeekSkillsCertsUploaded(List<GeekSkillCert> groupSkillsCertsList) {
        if (isDetached() || getView() == null)
            return;
        // The mode is switched before the lists are rebuilt so that the data goes into the new
        // view adapter.
        setMode(FragmentBase.ProfileFragmentMode.View);
        SWAGLogger.LogDebug("ProfilSkillsCerts : onGeekSkillsCertsUploaded");
        // Fresh lists on every load keep repeated loads from accumulating entries, and an empty
        // load from keeping the old ones.
        skillsCertsListApproved = new ArrayList<>();
        skillsCertsListWait = new ArrayList<>();
        if (groupSkillsCertsList != null && !groupSkillsCertsList.isEmpty()) {
            // Only entries that are not subgroups and have Approved or Waiting status are sorted
            // into the two lists; entries with any other status are left out.
            GeekSkillCert.expandAll(groupSkillsCertsList);
            for (GeekSkillCert skillCert : groupSkillsCertsList) {
                if (!skillCert.IsSubGroup && (skillCert.getGeekStatus() == GeekSkillCert.CertGeekStatus.Approved)) {
                    GeekSkillCert.addSkillCertWithParents(skillsCertsListApproved, skillCert);
                } else if (!skillCert.IsSubGroup && (skillCert.getGeekStatus() == GeekSkillCert.CertGeekStatus.Waiting)) {
                    GeekSkillCert.addSkillCertWithParents(skillsCertsListWait, skillCert);
                }
            }

            // A header entry is inserted at index 0 only when its section has entries, so an empty
            // section shows no header.
            if (!skillsCertsListApproved.isEmpty()) {
                skillsCertsListApproved = GeekSkillCert.cloneExpandedList(skillsCertsListApproved);
                skillsCertsListApproved.add(0, new GeekSkillCert(getApprovedSkillsCertsHeader(), true));
            }
            if (!skillsCertsListWait.isEmpty()) {
                skillsCertsListWait = GeekSkillCert.cloneExpandedList(skillsCertsListWait);
                skillsCertsListWait.add(0, new GeekSkillCert(getResources().getString(com.cyrelor.utils.R.string.waitang_for_approval_), true));
            }
            // The display is the approved section followed by the waiting section. The clone keeps
            // skillsCertsListApproved free of the waiting entries.
            List<GeekSkillCert> skillCertsList = (List<GeekSkillCert>) ((ArrayList<GeekSkillCert>) skillsCertsListApproved).clone();
            skillCertsList.addAll(skillsCertsListWait);
            fillSkillsCertsData(skillCertsList);
        } else {
            setNoSkillsCertsVisibility();
        }
    }

    @Override
    public void onGeekSkillsCertsSeted(Boolean result) {
        // A successful save triggers a fresh View load. The verification dialog is shown whatever
        // the result.
        if (result)
            getGeekSkillsCertsList();
        dialogAllowToVerify();
    }

    @Override
    public void onGeekSkillsCertsAdded(Long result) {
        // A result above 0 counts as a successful add and triggers a reload; the verification
        // dialog is shown either way.
        if (result > 0)
            getGeekSkillsCertsList();
        dialogAllowToVerify();
    }

    @Override
    public void onFinished() {
        // This is the end of the onStartLoad pairing; the bar is set to GONE here, while cancel
        // uses INVISIBLE.
        progressBar.setVisibility(View.GONE);
        enableAll(true);
    }

    void dialogAllowToVerify() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.allow_verify_cert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // nothing to do
                    }
                });
        Dialog dialog = builder.create();
        // requestWindowFeature has to be called before show, which is why the dialog is created
        // first and shown afterwards.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    public void getAllSkillsCertsList() {
        // This differs from getGeekSkillsCertsList only in the third argument (false here). When
        // offline, the fields are still replaced but no loader starts.
        getLoader = SkillsTasks.getSkillsCertsTaskInstance(this, this, false, null, isSkill(), SWAGGeekApp.Instance);
        getLoaderCallback = new MyLoaderCallback<ArrayList<GeekSkillCert>>(getLoader, GET_LOADER_TAG);
        if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
            // restartLoader drops any earlier loader with this id, and forceLoad starts the new
            // one at once instead of waiting for a content change.
            Loader loader = getLoaderManager().restartLoader(GET_ASYNC_LOADER, null, getLoaderCallback);
            loader.forceLoad();
        }
    }

    private void getGeekSkillsCertsList() {
        getLoader = SkillsTasks.getSkillsCertsTaskInstance(this, this, true, null, isSkill(), SWAGGeekApp.Instance);
        getLoaderCallback = new MyLoaderCallback<ArrayList<GeekSkillCert>>(getLoader, GET_LOADER_TAG);
        if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
            Loader loader = getLoaderManager().restartLoader(GET_ASYNC_LOADER, null, getLoaderCallback);
            loader.forceLoad();
        }
    }

    // Set All skills of Geek
    public void runSetSkillsCertsTask(ArrayList<Long> geekSelectedSkillsCertsList) {
        // The selected ids are sent under SET_ASYNC_LOADER; the Boolean result reaches
        // onGeekSkillsCertsSeted.
        setLoader = SkillsTasks.setSkillsCertsTaskInstance(this, geekSelectedSkillsCertsList, this, isSkill(), SWAGGeekApp.Instance);
        setLoaderCallback = new MyLoaderCallback<Boolean>(setLoader, SET_LOADER_TAG);
        if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
            Loader loader = getLoaderManager().restartLoader(SET_ASYNC_LOADER, null, setLoaderCallback);
            loader.forceLoad();
        }
    }

    // add new skill
    private void addSkillsCertsTask(GeekSkillCert geekSkillCert) {
        // This is called from AddSkillDialog through its parent-fragment reference; the result
        // reaches onGeekSkillsCertsAdded.
        addLoader = SkillsTasks.addSkillsCertsTaskInstance(this, geekSkillCert, this, isSkill(), SWAGGeekApp.Instance);
        addLoaderCallback = new MyLoaderCallback<Long>(addLoader, ADD_LOADER_TAG);
        if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
            Loader loader = getLoaderManager().restartLoader(ADD_ASYNC_LOADER, null, addLoaderCallback);
            loader.forceLoad();
        }
    }

    public abstract boolean isSkill();

    public abstract String getNoSkillsCertsText();

    public abstract String getAddSkillsCertsText();

    public abstract String getChangeSkillsCertsText();

    public abstract String getHintSkillCertNameText();

    public abstract String getApprovedSkillsCertsHeader();

    /**
     * Every call builds a new adapter, which drops the items shown before and resets hasChanges.
     * Callers must therefore fill the list after this call.
     */
    private void setMode(FragmentBase.ProfileFragmentMode mode) {
        SWAGLogger.LogDebug("ProfileTab2 : setMode mode = " + mode);
        this.mode = mode;
        ((ProfileDrawerFragment) getParentFragment()).setMode(mode);
        if (mode == FragmentBase.ProfileFragmentMode.Edit) {
            geekSkillsCertsListAdapter = new EditSkillsAdapter(getActivity());
        } else {
            geekSkillsCertsListAdapter = new ViewSkillsAdapter(getActivity());
        }
        geekSkillsCertsListView.setAdapter(geekSkillsCertsListAdapter);
        // The filter is shown only in Edit mode, and the keyboard is hidden on every switch.
        filter.setVisibility(Utils.provideVisibilityByBoolean(mode.equals(FragmentBase.ProfileFragmentMode.Edit)));
        Utils.hideKeyboard(getActivity(), getView());
        // The add/save row appears only in Edit mode and the change button only in View mode, so
        // exactly one of them is visible.
        getView().findViewById(R.id.btn_add_save_ll).setVisibility(mode == FragmentBase.ProfileFragmentMode.Edit ? View.VISIBLE : View.GONE);
        change.setVisibility(mode == FragmentBase.ProfileFragmentMode.Edit ? View.GONE : View.VISIBLE);
        // The no-items text is always hidden here; fillSkillsCertsData shows it again if the next
        // list is empty.
        noSkillsCertsTv.setVisibility(View.GONE);
    }

    private void enableAll(boolean enable) {
        View view = getView();
        if (view != null) {
            // While disabled, the list is INVISIBLE rather than GONE, so the layout does not jump
            // during a load.
            geekSkillsCertsListView.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
            // The filter comes back only when enabling in Edit mode; it stays GONE in every other
            // case.
            if (mode.equals(FragmentBase.ProfileFragmentMode.Edit) && enable)
                filter.setVisibility(View.VISIBLE);
            else {
                filter.setVisibility(View.GONE);
            }
            save.setEnabled(enable);
            add.setEnabled(enable);
            change.setEnabled(enable);
            ((ProfileDrawerFragment) getParentFragment()).enableAll(view, enable);
        }
    }

    private void setNoSkillsCertsVisibility() {
        View view = getView();
        if (view != null) {
            geekSkillsCertsListView.setVisibility(View.GONE);
            noSkillsCertsTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDetach() {
        SWAGLogger.LogDebug(" ProfileSkillsCerts : onDetach()");
        // The adapter and full list are released on detach; the filter watcher's null check
        // depends on this.
        this.geekSkillsCertsListAdapter = null;
        this.skillsCertsListAll = null;
        super.onDetach();
    }

    @Override
    public boolean hasChanges() {
        // The flag belongs to the adapter installed by the last setMode, so each mode switch
        // starts it afresh.
        return geekSkillsCertsListAdapter.hasChanges;
    }

    @Override
    public void onConnectionRecovered() {
        // Loaders are checked in the order get, set, add, and only the first one with retry set is
        // restarted. At most one loader is retried per call, and its flag is cleared first so it
        // is not retried twice.
        MyAsyncLoader<?> loader = (MyAsyncLoader) getLoaderManager().getLoader(GET_ASYNC_LOADER);
        if (loader != null && loader.retry) {
            SWAGLogger.Log(ProfileSkillsCerts.class.getSimpleName(), hashCode() + " loader.retry");
            loader.retry = false;
            loader.forceLoad();
        } else {
            loader = (MyAsyncLoader) getLoaderManager().getLoader(SET_ASYNC_LOADER);
            if (loader != null && loader.retry) {
                SWAGLogger.Log(ProfileSkillsCerts.class.getSimpleName(), hashCode() + " loader.retry");
                loader.retry = false;
                loader.forceLoad();
            } else {
                loader = (MyAsyncLoader) getLoaderManager().getLoader(ADD_ASYNC_LOADER);
                if (loader != null && loader.retry) {
                    SWAGLogger.Log(ProfileSkillsCerts.class.getSimpleName(), hashCode() + " loader.retry");
                    loader.retry = false;
                    loader.forceLoad();
                }
            }
        }

    }
}
