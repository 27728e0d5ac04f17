/*
 * Runs the sign-up step where the user picks certifications from a downloaded list, adds a custom
 * one, and then saves the choice or skips. onViewCreated wires the buttons and the filter box,
 * then getCertsList starts a fetch through GetCertsTask, which reports back through the callback
 * methods below. Each start callback disables the controls, and each finish callback re-enables
 * them and rebuilds the adapter or moves on. Adding a certification runs an add task and then
 * refetches the list, where the new entry is found by name and checked. selectedCertsCount decides
 * whether the save button reads skip or next.
 */
package com.cyrelor.geek.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.login.SignUpFragmentBase;
import com.cyrelor.utils.skillscertsadapter.EditSkillsBlueAdapter;
import com.cyrelor.utils.skillscertsadapter.GeekSkillsCertsListAdapter;
import com.cyrelor.utils.tasks.GetCertsTask;
import com.cyrelor.utils.tasks.MyAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Both callback interfaces are implemented here, so every task gets this fragment passed twice,
 * once as exception handler and once as result listener.
 */
public class SignUpCertsFragment extends SignUpFragmentBase implements MyAsyncTask.IWebServiceExceptionHandler, GetCertsTask.ICertsUploaded {

    public static final String TAG = "SignUpCertsFragment";

    ListView geekCertsListView;
    EditSkillsBlueAdapter geekCertsListAdapter;
    List<GeekSkillCert> certList;
    Button saveCertsBtn;
    GeekSkillCert newCert;
    /**
     * Running number of checked certifications, changed only through countSelectedCerts and reset
     * to 0 each time the full list is rebuilt.
     */
    int selectedCertsCount;
    Button addCertsBtn;
    EditText filter;

    @Override
    public void onStart() {
        super.onStart();
        ((SWAGUtilsApp) getActivity().getApplication()).sendTracker("Certification List");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup_certs, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        geekCertsListView = (ListView) view.findViewById(R.id.Certs1ListView);

        saveCertsBtn = (Button) view.findViewById(R.id.next_btn);
        saveCertsBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty selection skips the save task and advances straight away, so skipping
                // the step needs no network call.
                ArrayList<Long> selectedCerts = GeekSkillCert.getSelectedSkillsCertsIds(geekCertsListAdapter.getRootSkillsCerts());
                if (selectedCerts.isEmpty())
                    nextStep();
                else
                    runSetCertsForGeekTask(selectedCerts);
            }
        });
        addCertsBtn = (Button) view.findViewById(R.id.add_btn);
        addCertsBtn.setOnClickListener(onAddClicked);


        super.onViewCreated(view, savedInstanceState);

        ((ActionBarActivity) getActivity()).getSupportActionBar().hide();

        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                // Advances when the child back stack empties, for example when the last child
                // fragment is popped and the count drops from 1 to 0.
                if (getChildFragmentManager().getBackStackEntryCount() == 0)
                    nextStep();
            }
        });

        // Assigns the inherited progressBar from the utils resources; the upload callbacks use it,
        // so it must be set before getCertsList starts a task.
        progressBar = (ProgressBar) view.findViewById(com.cyrelor.utils.R.id.progress);

        filter = (EditText) view.findViewById(R.id.filter);
        filter.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is null until the first list arrives, so typing before then filters
                // nothing.
                if (geekCertsListAdapter != null)
                    geekCertsListAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        getCertsList(view);
    }

    public void getCertsList(View view) {
        // When offline no task starts, so no callback fires and the list stays empty.
        if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
            MyAsyncTask<Void, ArrayList<GeekSkillCert>> getCertsTask = GetCertsTask.getCertsTaskInstance(this, this, false, null, SWAGGeekApp.Instance);
            getCertsTask.execute();
        }
    }

    private View.OnClickListener onAddClicked = new View.OnClickListener() {

        @SuppressWarnings("unchecked")
        public void onClick(View v) {

            final AlertDialog.Builder alert = new AlertDialog.Builder(SignUpCertsFragment.this.getView().getContext());
            final EditText name = new EditText(SignUpCertsFragment.this.getView().getContext());
            name.setHint(R.string.cert_name);
            // The dialog is pre-filled with the current filter text, so a search that matched
            // nothing can become the new certification's name.
            name.setText(filter.getText().toString());

            alert.setTitle(R.string.add_certs)
                    .setView(name)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // A blank name only shows a toast, and nothing is sent.
                            if (name.getText().length() == 0)
                                Utils.displayToastOnScreenCenter(getActivity(), "Name is required");
                            else {
                                // The new certification gets id 0 and an empty child list, and is
                                // marked selected before the add task runs.
                                newCert = new GeekSkillCert(0L, name.getText().toString(), 0, null, false, new ArrayList<GeekSkillCert>());
                                newCert.setSelected(true);
                                addCertsForGeekTask(newCert);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alertDialog = alert.show();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The keyboard is hidden for both OK and cancel, since this runs on any
                    // dismissal.
                    Utils.hideKeyboardForEditText(SWAGGeekApp.Instance, filter);
                }
            });
        }
    };

    private void addCertsForGeekTask(final GeekSkillCert geekCert) {
        MyAsyncTask<GeekSkillCert, Long> addCertsForGeekTask = GetCertsTask.addCertsTaskInstance(this, this, SWAGGeekApp.Instance);
        addCertsForGeekTask.execute(geekCert);
    }

    void setGeekCertsList() {
        // A new adapter is built on every list load, and its check listener turns each toggle into
        // +1 or -1 on the running count.
        geekCertsListAdapter = new EditSkillsBlueAdapter(getActivity());
        geekCertsListAdapter.setSkillsCerts(certList);
        geekCertsListAdapter.setOnItemCheckedListener(new GeekSkillsCertsListAdapter.OnItemCheckedListener() {

            @Override
            public void onItemChecked(boolean isChecked) {
                countSelectedCerts(isChecked ? 1 : -1);
            }
        });
        geekCertsListView.setAdapter(geekCertsListAdapter);
    }

    private void runSetCertsForGeekTask(ArrayList<Long> geekSelectedCertsList) {
        MyAsyncTask<ArrayList<Long>, Boolean> setCertsForGeekTask = GetCertsTask.setCertsTaskInstance(this, this, SWAGGeekApp.Instance);
        setCertsForGeekTask.execute(geekSelectedCertsList);
    }

    public void nextStep() {
        // The step only advances if an enclosing parent implements ISignUpEventsGeek; otherwise
        // the call does nothing.
        ISignUpEventsGeek events = FragmentBase.getParent(this, ISignUpEventsGeek.class);
        if (events != null)
            events.onSignUpCertsPassed();
    }

    // IWebServiceExceptionHandler
    @Override
    public boolean isAvailable() {
        // Tells the task's exception handler that this fragment is available only while it is
        // resumed.
        return isResumed();
    }

    @Override
    public void onLockedException() {
        setEnable(false);
    }

    // ICertsUploaded
    @Override
    public void onStartAllCertsUpload() {
        setEnable(false);
        progressBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onStartGeekCertsUpload() {
        setEnable(false);
    }

    @Override
    public void onStartGeekCertsSet() {
        setEnable(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAllCertsUploaded(List<GeekSkillCert> certsListAll) {
        setVisibleAll(true);
        setEnable(true);
        progressBar.setVisibility(View.INVISIBLE);
        // Selections are read from the old list before it is replaced, so checks survive a reload
        // such as the one after adding a certification. On the first load certList is null and
        // nothing is carried over.
        ArrayList<GeekSkillCert> selected = getSelected(certList);
        certList = certsListAll;
        setGeekCertsList();
        geekCertsListAdapter.setSelectedSkillsCerts(selected);
        // The count restarts from the carried-over selections, for example two preserved leaves
        // give a count of 2 and the label reads next.
        selectedCertsCount = 0;
        countSelectedCerts(selected.size());

        if (newCert != null) {
            // The search runs from the end, so when several entries share the new name, the last
            // one is checked, counted and scrolled to.
            for (int i = certsListAll.size() - 1; i >= 0; i--) {
                if (certsListAll.get(i).Name.equals(newCert.Name)) {
                    certsListAll.get(i).setSelected(true);
                    countSelectedCerts(1);
                    geekCertsListView.smoothScrollToPosition(i);
                    break;
                }
            }
        }
    }

    /**
     * Collects selected leaves recursively. A node with children contributes only its selected
     * descendants and its own flag is ignored, so a parent whose two children are checked yields
     * those two children.
     */
    private ArrayList<GeekSkillCert> getSelected(List<GeekSkillCert> level) {
        ArrayList<GeekSkillCert> selected = new ArrayList<GeekSkillCert>();
        if (level != null && !level.isEmpty()) {
            for (GeekSkillCert skillCert : level) {
                if (skillCert.Children != null && !skillCert.Children.isEmpty()) {
                    selected.addAll(getSelected(skillCert.Children));
                } else if (skillCert.isSelected()) {
                    selected.add(skillCert);
                }
            }
        }
        return selected;
    }

    @Override
    public void onCertsUploaded(List<GeekSkillCert> certsList) {
        setEnable(true);
    }

    @Override
    public void onCertsSeted(Boolean result) {
        setEnable(true);
        // Only a successful save advances. On false the user stays here with the controls enabled
        // again.
        if (result) {
            nextStep();
        }
        progressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCertsAdded(Long result) {
        // After an add, the whole list is reloaded, and onAllCertsUploaded then finds and checks
        // the new entry by name.
        getCertsList(getView());
    }

    private void setVisibleAll(boolean visible) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.profile_content).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setEnable(boolean enable) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.profile_content).setEnabled(enable);
            // The buttons are enabled one by one because calling setEnabled on a container does
            // not change its child views.
            saveCertsBtn.setEnabled(enable);
            addCertsBtn.setEnabled(enable);
        }
    }

    private void countSelectedCerts(int addCert) {
        selectedCertsCount += addCert;
        // Below 1 the label becomes skip, and rising to exactly 1 makes it next. Other changes
        // leave it as it is, for example 0→1 gives next, 1→2 keeps next, and 1→0 gives skip.
        if (selectedCertsCount < 1) {
            saveCertsBtn.setText(R.string.skip);
        } else if (addCert > 0 && selectedCertsCount == 1) {
            saveCertsBtn.setText(R.string.next);
        }
        SWAGLogger.Log(SignUpCertsFragment.class.getSimpleName(), "onItemChecked selectedCertsCount: " + selectedCertsCount);
    }
}
