/*
 * Shows a checkable list of design factors fetched in the background and reports the user's
 * choices to the host activity through mHiringInteraction. onViewCreated wires the done button,
 * installs an empty HiringFactorsListAdapter whose listener forwards selections, and starts the
 * fetch only when a connection is present. The task reports back through onFactorsUploadStart and
 * onFactorsUploaded, which fill the adapter and only then enable the add button. Fetched factors
 * reach the host as a list of ids. Typed-in factors, kept with Id -1, reach it by name, either
 * from InputFactorDialogFragment or from the row's checkbox.
 */
package com.cyrelor.geek.hiring;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.tasks.HiringTask;
import com.cyrelor.utils.tasks.MyAsyncTask;

import java.util.ArrayList;

public class HiringDesignFactorFragment extends HiringFragment implements HiringTask.DesignFactorCallbacks,
        MyAsyncTask.IWebServiceExceptionHandler {

    /**
     * Logged as the screen name under the hiring log tag when the view is created.
     */
    public static final String TAG = HiringDesignFactorFragment.class.getSimpleName();

    private ProgressBar mProgressBar;
    private ListView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SWAGLogger.Log(HiringActivity.LOG_TAG, TAG);
        return inflater.inflate(R.layout.hiring_design_factor_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getView().findViewById(R.id.done_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHiringInteraction.onDoneButtonClicked();
            }
        });

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The adapter is set here with no rows, and setList fills it once the factors arrive, so
        // until then the list shows nothing.
        mList = (ListView) getView().findViewById(R.id.list);
        final HiringFactorsListAdapter adapter = new HiringFactorsListAdapter();
        adapter.setOnItemCheckedListener(new HiringFactorsListAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked() {
                // Sends the whole current selection, not the single row that changed. Custom
                // factors (Id -1) never appear in it; they go by name below.
                mHiringInteraction.setFactors(adapter.getSelectedItemIds());
            }

            @Override
            public void onCustomItemChecked(String name, boolean isChecked) {
                // Custom factors are sent by name: only the ticked ones stay on the host.
                if (isChecked) mHiringInteraction.addCustomFactor(name);
                else mHiringInteraction.removeCustomFactor(name);
            }
        });
        mList.setAdapter(adapter);
        // Runs after the adapter is in place, because onFactorsUploaded casts mList's adapter.
        factorsListRequest();
    }

    /**
     * Called only from onFactorsUploaded, so the add button does nothing until a fetch succeeds.
     */
    private void initAddButton() {
        getView().findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForNewFactor();
            }
        });
    }

    private void askForNewFactor() {
        InputFactorDialogFragment df = new InputFactorDialogFragment();
        df.show(getChildFragmentManager(), "InputFactorDialogFragment");
    }

    private void factorsListRequest() {
        // Without a connection no task starts: the progress bar is never shown and the add button
        // stays unwired.
        if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
            // The fragment is passed as both the factor callbacks and the web-service exception
            // handler.
            HiringTask.getDesignFactorTaskInstance(this, this, getActivity()).execute();
        }
    }

    @Override
    public void onFactorsUploadStart() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFactorsUploaded(ArrayList<HiringTask.DesignFactor> factors) {
        mProgressBar.setVisibility(View.INVISIBLE);
        // The list is filled before the add button is wired. setList swaps in the fetched list, so
        // a custom row added before that would be dropped from the adapter.
        initFactorsList(factors);
        initAddButton();
    }

    private void initFactorsList(ArrayList<HiringTask.DesignFactor> factors) {
        mList.setVisibility(View.VISIBLE);
        ((HiringFactorsListAdapter) mList.getAdapter()).setList(factors);
    }

    /**
     * True only between onResume and onPause.
     */
    @Override
    public boolean isAvailable() {
        return isResumed();
    }

    /**
     * A static class, so the framework can recreate it; it reaches mHiringInteraction and mList
     * through the fragment that shows it.
     */
    public static class InputFactorDialogFragment extends DialogFragment {

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Opens the soft keyboard with the dialog. getDialog is already set here, since
            // onCreateDialog runs before onActivityCreated.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog is shown through the parent's child fragment manager, so the parent is
            // this fragment type. The cast fails if the dialog is shown any other way.
            final HiringDesignFactorFragment host = (HiringDesignFactorFragment) getParentFragment();
            final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            View customView = LayoutInflater.from(getActivity()).inflate(R.layout.hiring_add_factor_layout, null, false);
            final EditText factorTextView = (EditText) customView.findViewById(R.id.value);
            alert.setView(customView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    String factor = factorTextView.getText().toString().trim();
                    // An empty or blank name only shows a toast. The dialog still closes, because
                    // AlertDialog buttons dismiss it by default.
                    if (factor == null || factor.trim().isEmpty()) {
                        Utils.displayToastOnScreenCenter(getActivity(), getString(R.string.name_required));
                        Utils.hideKeyboardForEditText(getActivity(), factorTextView);
                    } else {
                        // The name goes to the host here because the new row starts ticked. When
                        // that row is bound, its checkbox already matches IsSelected, so it does
                        // not report the name again.
                        host.mHiringInteraction.addCustomFactor(factor);
                        ((HiringFactorsListAdapter) host.mList.getAdapter()).addCustomFactor(factor);
                        Utils.hideKeyboardForEditText(getActivity(), factorTextView);
                    }
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.hideKeyboardForEditText(getActivity(), factorTextView);
                }
            });

            Dialog alertDialog = alert.create();
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A touch outside does not close the dialog; only its buttons or the back key do.
            alertDialog.setCanceledOnTouchOutside(false);
            return alertDialog;
        }
    }

    @Override
    public void onLockedException() {

    }
}
