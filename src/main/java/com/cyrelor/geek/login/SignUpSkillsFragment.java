/*
 * Lets a signing-up user pick skills from a list fetched by GetSkillsTask, add new skills and save
 * the choice before moving on. getSkillsList starts the fetch. The task callbacks (the onStart
 * methods, onAllSkillsUploaded, onGeekSkillsAdded, onGeekSkillsSeted) toggle the controls and
 * progress bar and rebuild the adapter. Adding a skill runs the add task, and its completion
 * triggers a full refetch; that reload reapplies earlier selections and marks the new skill.
 * Saving sends the selected ids, and either a true result or an emptied child back stack advances
 * through nextStep. groupSkillsList and newSkill carry state between these asynchronous callbacks.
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
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.login.SignUpFragmentBase;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.skillscertsadapter.EditSkillsBlueAdapter;
import com.cyrelor.utils.skillscertsadapter.GeekSkillsCertsListAdapter;
import com.cyrelor.utils.tasks.GetSkillsTask;
import com.cyrelor.utils.tasks.MyAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class SignUpSkillsFragment extends SignUpFragmentBase implements MyAsyncTask.IWebServiceExceptionHandler,
        GetSkillsTask.ISkillsUploaded

{

    public static final String TAG = SignUpSkillsFragment.class.getSimpleName();

    ListView geekSkillsListView;
    Button saveSkillsBtn;
    EditSkillsBlueAdapter geekSkillsListAdapter;
    /**
     * Skill tree from the last fetch. It is null until the first onAllSkillsUploaded, and is read
     * there before being replaced so that earlier selections survive a reload.
     */
    List<GeekSkillCert> groupSkillsList;
    /**
     * Last skill submitted from the add dialog. It is never cleared here, so every later reload
     * marks and scrolls to entries with the same name.
     */
    GeekSkillCert newSkill;
    Button addSkillBtn;
    /**
     * Search box. Its text filters the adapter and also pre-fills the add dialog, so a searched
     * term carries straight into a new skill's name.
     */
    EditText filter;

    /**
     * Builds a fresh dialog on each click, with a single-line name field pre-filled from the
     * filter text.
     */
    private View.OnClickListener onAddClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext());
            final EditText name = new EditText(getView().getContext());
            name.setHint(R.string.skill_name);
            name.setText(filter.getText().toString());
            name.setSingleLine(true);
            name.setImeOptions(EditorInfo.IME_ACTION_DONE);
            builder.setTitle(R.string.add_skills).setView(name)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // An empty name only shows a toast. The dialog still closes and
                            // nothing is sent.
                            if (name.getText().length() == 0) {
                                Utils.displayToastOnScreenCenter(getActivity(),  "Name is required");
                            } else {
                                // Built with id 0, no extra data and an empty child list. It is
                                // pre-selected and kept in newSkill so the reload after the add
                                // can find it by name.
                                newSkill = new GeekSkillCert(0L, name.getText().toString(), 0, null, false,
                                        new ArrayList<GeekSkillCert>());
                                newSkill.setSelected(true);
                                SignUpSkillsFragment.this.addSkillsForGeekTask(newSkill);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            // The dismiss listener is attached to the dialog returned by show(). On any close (OK,
            // cancel or back) it hides the keyboard through the filter field.
            AlertDialog alertDialog = builder.show();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Utils.hideKeyboardForEditText(SWAGGeekApp.Instance, filter);
                }
            });
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate( R.layout.fragment_signup_skills, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        geekSkillsListView = (ListView) view.findViewById(R.id.SkillsListView);
        saveSkillsBtn = (Button) view.findViewById(R.id.next_btn);
        saveSkillsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects ids of selected skills across the adapter's root list. If none are
                // selected, an inline error is shown instead of calling the server.
                ArrayList<Long> selectedSkills = GeekSkillCert.getSelectedSkillsCertsIds(geekSkillsListAdapter.getRootSkillsCerts());
                if (selectedSkills.isEmpty()) {
                    TextView error = (TextView)getView().findViewById(R.id.skills_error_tv);
                    error.setError(getString(R.string.no_skills));
                    error.setVisibility(View.VISIBLE);
                } else {
                    runSetSkillsForGeekTask(selectedSkills);
                }
            }
        });

        addSkillBtn = (Button) view.findViewById(R.id.add_btn);
        addSkillBtn.setOnClickListener(onAddClicked);
        progressBar = (ProgressBar)view.findViewById(com.cyrelor.utils.R.id.progress);
        filter = (EditText)view.findViewById(R.id.filter);
        filter.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // The adapter exists only after the first fetch completes, so typing before then
                // filters nothing.
                if (geekSkillsListAdapter != null) {
                    geekSkillsListAdapter.getFilter().filter(cs);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        super.onViewCreated(view, savedInstanceState);
        ((ActionBarActivity)getActivity()).getSupportActionBar().hide();

        // When the child back stack becomes empty, the flow advances the same way a successful
        // save does.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (SignUpSkillsFragment.this.getChildFragmentManager().getBackStackEntryCount() == 0) {
                    nextStep();
                }
            }
        });
        getSkillsList(view);
    }

    public void getSkillsList(View view) {
        // Without a connection nothing is fetched and the list stays empty.
        if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
            // The fragment is passed both as the exception handler and as the skills callback
            // listener, so all results come back to the methods below.
            MyAsyncTask<Void, ArrayList<GeekSkillCert>> getSkillsTask = GetSkillsTask.getSkillsTaskInstance(this, this, false, null, SWAGGeekApp.Instance);
            getSkillsTask.execute();
        }
    }

    /**
     * Replaces the adapter wholesale with groupSkillsList. Any check change hides the no-skills
     * error that the save button may have shown.
     */
    void setGeekSkillsList() {
        geekSkillsListAdapter = new EditSkillsBlueAdapter(getActivity());
        geekSkillsListAdapter.setSkillsCerts(groupSkillsList);
        geekSkillsListAdapter.setOnItemCheckedListener(new GeekSkillsCertsListAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked(boolean isChecked) {
                getView().findViewById(R.id.skills_error_tv).setVisibility(View.GONE);
            }
        });
        geekSkillsListView.setAdapter(geekSkillsListAdapter);
    }

    private void addSkillsForGeekTask(GeekSkillCert geekCert) {
        // Completion arrives in onGeekSkillsAdded, which refetches the whole list rather than
        // inserting the skill locally.
        MyAsyncTask<GeekSkillCert, Long> addSkillsForGeekTask = GetSkillsTask.addSkillsTaskInstance(this, this, SWAGGeekApp.Instance);
        addSkillsForGeekTask.execute(geekCert);
    }

    private void runSetSkillsForGeekTask(ArrayList<Long> geekSelectedSkillsList) {
        // The result arrives in onGeekSkillsSeted.
        MyAsyncTask<ArrayList<Long>, Boolean> setSkillsForGeekTask = GetSkillsTask.setSkillsTaskInstance(this, this, SWAGGeekApp.Instance);
        setSkillsForGeekTask.execute(geekSelectedSkillsList);
    }

    @Override
    public void onLockedException() {
    }

    public void nextStep() {
        // Looks up a hosting parent that implements ISignUpEventsGeek. If the lookup returns null,
        // nothing happens.
        ISignUpEventsGeek events = FragmentBase.getParent(this, ISignUpEventsGeek.class);
        if (events != null) {
            events.onSignUpSkillsPassed();
        }
    }

    public boolean isAvailable(){ return this.isResumed();}

    @Override
    public void onStartAllSkillsUpload() {
        setEnable(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the other start callbacks, this one leaves the progress bar untouched.
     */
    @Override
    public void onStartGeekSkillsUpload() {
        setEnable(false);
    }

    @Override
    public void onStartGeekSkillsSet() {
        setEnable(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the list from a fresh fetch. Selected leaves are collected from the old tree first
     * and handed to setSelectedSkillsCerts on the new adapter. Example: with A and B checked,
     * adding C refetches, passes the old A and B objects on, and then the loop below checks the
     * entry named C.
     */
    @Override
    public void onAllSkillsUploaded(List<GeekSkillCert> skillsCertsListAll) {

        SWAGLogger.LogDebug("SignUpSkillsFragment onAllSkillsCertsUploaded");
        setVisibleAll(true);
        setEnable(true);
        progressBar.setVisibility(View.INVISIBLE);
        //save selected skills
        ArrayList<GeekSkillCert> selected = getSelected(groupSkillsList);
        groupSkillsList = skillsCertsListAll;
        setGeekSkillsList();
        geekSkillsListAdapter.setSelectedSkillsCerts(selected);

        if (newSkill != null) {
            // Scans the top-level entries from the end. When several share the new skill's name,
            // the final scroll lands on the lowest index. Children are not compared.
            for (int i = skillsCertsListAll.size() - 1; i >= 0; --i)
            {
                if (skillsCertsListAll.get(i).Name.equals(newSkill.Name)) {
                    skillsCertsListAll.get(i).setSelected(true);
                    geekSkillsListView.smoothScrollToPosition(i);
                }
            }
        }
    }

    /**
     * Depth-first collection of selected leaves. A node with children contributes only its
     * selected descendants, never itself. Example: a selected group G with children X (selected)
     * and Y yields [X]. A null or empty level yields an empty list.
     */
    private ArrayList<GeekSkillCert> getSelected(List<GeekSkillCert> level) {
        ArrayList<GeekSkillCert> selected = new ArrayList<>();
        if (level == null || level.isEmpty())
            return selected;
        for (GeekSkillCert skillCert: level) {
            if (skillCert.Children != null && !skillCert.Children.isEmpty()) {
                selected.addAll(getSelected(skillCert.Children));
            } else {
                if (skillCert.isSelected()) {
                    selected.add(skillCert);
                }
            }
        }
        return selected;
    }

    @Override
    public void onGeekSkillsUploaded(List<GeekSkillCert> groupSkillsList) {
        setEnable(true);
    }


    @Override
    public void onGeekSkillsSeted(Boolean result) {
        setEnable(true);
        if (result) {
            nextStep();
        }
        progressBar.setVisibility(View.INVISIBLE);
        Prefs.setBooleanProperty(getActivity(), "pref_set_skills", result);
    }

    @Override
    public void onGeekSkillsAdded(Long result) {
        getSkillsList(getView());
    }

    private void setVisibleAll(boolean visible) {
        // Does nothing when the view is gone, for example when a callback arrives after the view
        // was destroyed.
        final View view = getView();
        if (view != null) {
            view.findViewById(R.id.profile_content).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setEnable(boolean enable) {
        final View view = getView();
        if (view != null) {
            // setEnabled on the container does not propagate to its children, so the two buttons
            // are toggled explicitly. The list and the filter stay enabled.
            view.findViewById(R.id.profile_content).setEnabled(enable);
            saveSkillsBtn.setEnabled(enable);
            addSkillBtn.setEnabled(enable);
        }
    }
}
