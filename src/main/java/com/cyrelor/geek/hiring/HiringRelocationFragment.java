/*
 * Shows a checkable list of relocation cities fetched in the background and reports choices to the
 * host activity through mHiringInteraction. onViewCreated installs an empty
 * HiringCitiesListAdapter whose listener forwards the selected ids and the ticked custom city
 * names. It then starts the fetch when a connection is present. onCitiesUploaded fills the adapter
 * and only then wires the add button, which opens InputCityDialogFragment. That dialog takes a
 * city from place suggestions, limited to cities worldwide, and commits it when a suggestion is
 * chosen.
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
import android.widget.ListView;
import android.widget.ProgressBar;

import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.controls.PlacePredictionsAutoComplete;
import com.cyrelor.utils.places.PlacesAutoCompleteAdapter;
import com.cyrelor.utils.tasks.HiringTask;
import com.cyrelor.utils.tasks.MyAsyncTask;

import java.util.ArrayList;

public class HiringRelocationFragment extends HiringFragment implements
        HiringTask.CitiesCallbacks,
        MyAsyncTask.IWebServiceExceptionHandler {

    public static final String TAG = HiringRelocationFragment.class.getSimpleName();

    private ProgressBar mProgressBar;
    /**
     * Its adapter is a HiringCitiesListAdapter; the callbacks and the dialog cast it to that type.
     */
    private ListView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SWAGLogger.Log(HiringActivity.LOG_TAG, TAG);
        return inflater.inflate(R.layout.hiring_relocation_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress);
        mList = (ListView) getView().findViewById(R.id.list);
        final HiringCitiesListAdapter adapter = new HiringCitiesListAdapter();
        adapter.setOnItemCheckedListener(new HiringCitiesListAdapter.OnItemCheckedListener() {
            @Override
            public void onItemChecked() {
                // Sends the whole current selection of fetched cities each time any row changes.
                mHiringInteraction.setCities(adapter.getSelectedItemIds());
            }

            @Override
            public void onCustomItemChecked(String name, boolean isChecked) {
                // Custom cities are sent by name: only the ticked ones stay on the host.
                if (isChecked) mHiringInteraction.addCustomCity(name);
                else mHiringInteraction.removeCustomCity(name);
            }
        });
        mList.setAdapter(adapter);
        // Runs after the adapter is set, since onCitiesUploaded casts mList's adapter.
        cityListRequest();
    }

    /**
     * Wired only from onCitiesUploaded, so the add button does nothing until the cities arrive.
     */
    private void initAddButton() {
        getView().findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askForNewCity();
            }
        });
    }

    private void askForNewCity() {
        InputCityDialogFragment df = new InputCityDialogFragment();
        df.show(getChildFragmentManager(), "InputCityDialogFragment");
    }

    private void cityListRequest() {
        // Without a connection nothing is fetched, the progress bar never shows and the list stays
        // empty.
        if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
            // The city list comes from getCitiesTaskInstance, and its result arrives through the
            // CitiesCallbacks methods.
            HiringTask.getCitiesTaskInstance(this, this, getActivity()).execute();
        }
    }

    @Override
    public void onCitiesUploadStart() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCitiesUploaded(ArrayList<HiringTask.RelocationCity> cities) {
        mProgressBar.setVisibility(View.INVISIBLE);
        // Filling the list before wiring the add button stops a custom city from being added to
        // the adapter's list before setList replaces that list.
        initCitiesList(cities);
        initAddButton();
    }

    private void initCitiesList(ArrayList<HiringTask.RelocationCity> cities) {
        mList.setVisibility(View.VISIBLE);
        ((HiringCitiesListAdapter) mList.getAdapter()).setList(cities);
    }

    @Override
    public boolean isAvailable() {
        // True only while the fragment is resumed.
        return isResumed();
    }

    /**
     * There is no positive button. A city is committed when a place suggestion is selected.
     * Static, so the framework can recreate it; it reaches the fragment that shows it as its parent.
     */
    public static class InputCityDialogFragment extends DialogFragment {

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Shows the soft keyboard together with the dialog.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog is shown via the parent's child fragment manager, so the parent is this
            // fragment. Reaching the host's fields depends on that.
            final HiringRelocationFragment host = (HiringRelocationFragment) getParentFragment();
            final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            View customView = LayoutInflater.from(getActivity()).inflate(R.layout.hiring_relocation_add_city_layout, null, false);
            final PlacePredictionsAutoComplete cityTextView = (PlacePredictionsAutoComplete) customView.findViewById(R.id.value);
            // The drop-down height comes from a dimension resource, and suggestions are limited to
            // cities anywhere in the world.
            cityTextView.setDropDownHeight(getResources().getDimensionPixelSize(R.dimen.hiring_custom_city_popup_max_drop_down));
            cityTextView.setAreaType(PlacesAutoCompleteAdapter.AreaType.WORLDWIDE);
            cityTextView.setContentType(PlacesAutoCompleteAdapter.ContentType.JUST_CITY);
            cityTextView.setIPlaceSuggestionsListener(new PlacePredictionsAutoComplete.IPlaceSuggestionsListener() {
                @Override
                public void displaySelectedLocation(String mode) {
                    String city = cityTextView.getText().toString();
                    // Unlike the factor dialog, the text is not trimmed, so a non-blank name keeps
                    // any surrounding spaces. A blank name only shows a toast, and the dialog
                    // stays open.
                    if (city == null || city.trim().isEmpty()) {
                        Utils.displayToastOnScreenCenter(getActivity(), getString(R.string.name_required));
                        Utils.hideKeyboardForEditText(getActivity(), cityTextView);
                    } else {
                        // The host gets the name directly, since the new ticked row will not
                        // report it again when it is bound.
                        host.mHiringInteraction.addCustomCity(city);
                        ((HiringCitiesListAdapter) host.mList.getAdapter()).addCustomCity(city);
                        Utils.hideKeyboardForEditText(getActivity(), cityTextView);
                        // Dismissed by hand, because no dialog button triggered this close.
                        InputCityDialogFragment.this.dismiss();
                    }
                }

                @Override
                public void searchForLocation(String text) {
                }

                @Override
                public void onLocationTextChange(CharSequence s) {

                }
            });

            // Cancel is the only button: it hides the keyboard and the dialog closes.
            alert.setView(customView).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.hideKeyboardForEditText(getActivity(), cityTextView);
                }
            });

            Dialog alertDialog = alert.create();
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A touch outside leaves the dialog open.
            alertDialog.setCanceledOnTouchOutside(false);
            return alertDialog;
        }
    }

    @Override
    public void onLockedException() {

    }
}
