/*
 * Runs a hiring questionnaire that loads the user's hiring data, shows the matching screen, lets
 * hosted fragments fill one shared HiringDataObject, and sends it to the server. onCreate starts
 * HiringTask.getHiringOptions. Its onGettingDone callback stores the result in mDataObject and
 * calls showScreen, which asks the server whether options exist and then shows the start or pager
 * fragment. Fragments call back through IHiringInteraction, and its setters write straight into
 * mDataObject. The done buttons send the object with HiringTask.sendHiringOptions, and onsUploaded
 * opens the end fragment on success. One progress dialog is reused for every wait.
 */
package com.cyrelor.geek.hiring;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.FileUtils;
import com.cyrelor.utils.LinkedInUtils;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.entities.HiringDataObject;
import com.cyrelor.utils.tasks.HiringTask;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.ContentProviderUtils;
import com.cyrelor.utils.webserviceinteraction.HiringModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as the fragments' interaction interface, the receiver for both the getting and the
 * sending callbacks of HiringTask, and the web-service exception handler.
 */
public class HiringActivity extends FragmentActivity implements IHiringInteraction,
        HiringTask.HiringSendingCallbacks, MyAsyncTask.IWebServiceExceptionHandler, HiringTask.HiringGettingCallbacks {

    public static final String LOG_TAG = HiringActivity.class.getSimpleName();
    /**
     * Request code that links the chooser started in showFileChooser to its result in
     * onActivityResult; results with any other code go to the superclass.
     */
    private static final int FILE_UPLOAD_CODE = 5016;

    /**
     * Checked in setResumeAsFile against FileUtils.getFileSizeInMb with a strict greater-than, so
     * a file of exactly 5 passes and anything larger is rejected before it is read.
     */
    private static final int MAX_FILE_SIZE_MB = 5;

    /**
     * Bundle key under which onSaveInstanceState writes mDataObject as JSON and onCreate reads it
     * back.
     */
    private static final String DATA_KEY = "HiringData";

    /**
     * The single answer object that every fragment callback reads and writes; onGettingDone
     * replaces it as a whole.
     */
    private HiringDataObject mDataObject;
    /**
     * Shared by loading, uploading, file processing and LinkedIn steps; showProgressDialog only
     * changes the message, so a later wait reuses the same dialog.
     */
    private ProgressDialog mConnectionProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SWAGLogger.Log(LOG_TAG, "onCreate()");

        setContentView(R.layout.hiring_activity_layout);
        mConnectionProgressDialog = new ProgressDialog(this);
        // A tap outside does not dismiss it; hideProgressDialog closes it when the matching
        // operation reports back.
        mConnectionProgressDialog.setCanceledOnTouchOutside(false);

        // mDataObject stays null until onGettingDone runs. Every setter and getter below assumes
        // that has already happened, or that a rotation kept it for the pages it restores.
        if (savedInstanceState != null) {
            // Gson rebuilds the object from the saved JSON; Resume comes back null because it was
            // cleared before saving.
            mDataObject = new Gson().fromJson(savedInstanceState.getString(DATA_KEY), HiringDataObject.class);
        }
        // Runs on every creation, rotation included, so once onGettingDone runs the freshly loaded
        // object replaces whatever was restored above.
        initData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A picked resume file is left out: it may be too large for the saved state, and the
        // reload in onCreate replaces it anyway.
        if (mDataObject != null) {
            String resume = mDataObject.Resume;
            // Resume is cleared only for the serialization and put back on the next lines, so the
            // live object keeps the encoded file.
            mDataObject.Resume = null;
            outState.putString(DATA_KEY, new Gson().toJson(mDataObject));
            mDataObject.Resume = resume;
        }
    }

    /**
     * checkHiringOptions runs on a worker thread, and the fragment switch is posted back to the UI
     * thread. The progress dialog opened by onGettingStart is closed only in the posted runnables.
     */
    private void showScreen() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Network call made off the UI thread; its Data flag says whether the user
                    // already has saved hiring options.
                    final ServerResponse.BooleanServerResponse hasHiringOptions = HiringModule.checkHiringOptions();
                    // getActivity returns this activity, so this is the same runOnUiThread that
                    // the catch branch uses.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // If the activity is closing, no fragment transaction is made on it.
                            if (isFinishing()) {
                                return;
                            }

                            hideProgressDialog();

                            // With no saved options the start screen appears; with saved ones the
                            // pager opens directly for editing.
                            if (!hasHiringOptions.Data) {
                                showStartFragment();
                            } else {
                                showPagerFragment();
                            }
                        }
                    });
                } catch (Exception e) {
                    SWAGLogger.Error(e);
                    // A failed check counts as no saved options, so the progress dialog still closes.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                hideProgressDialog();
                                showStartFragment();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * This activity is passed twice, once as the receiver of the getting callbacks, and
     * onGettingStart and onGettingDone drive the rest of the loading.
     */
    private void initData() {
        HiringTask.getHiringOptions(this, this, SWAGGeekApp.Instance).execute();
    }

    /* IHiringInteraction */
    @Override
    public void onAgreeButtonClicked() {
        SWAGLogger.Log(LOG_TAG, "onAgreeButtonClicked()");
        // Agreeing opens the full pager wizard.
        showPagerFragment();
    }

    /* IHiringInteraction */
    @Override
    public void onNoButtonClicked() {
        SWAGLogger.Log(LOG_TAG, "onNoButtonClicked()");
        // Declining leads to the screen that asks only for a resume.
        showJustResumeFragment();
    }

    /* IHiringInteraction */
    @Override
    public void onSkipButtonClicked() {
        SWAGLogger.Log(LOG_TAG, "onSkipButtonClicked()");
        // Finishes without setting a result, so the caller gets the platform default of
        // RESULT_CANCELED.
        finish();
    }

    /* IHiringInteraction */
    @Override
    public void onDoneButtonClicked() {
        SWAGLogger.Log(LOG_TAG, "onDoneButtonClicked()");
        // Only the full wizard path is validated; the resume-only done button sends without this
        // check.
        if (validateData()) {
            saveWizard();
        }
    }

    /**
     * Returns true when at least one design factor or custom factor is present. With both lists
     * empty, it shows the error dialog and returns false. Example: DesignFactors [3] with
     * CustomFactors [] passes.
     */
    private boolean validateData() {
        boolean isDataValid = false;
        if (mDataObject.DesignFactors.isEmpty()
                && mDataObject.CustomFactors.isEmpty()) {
            // jump back to the pager page with the factors
            onInvalidDataToSend(getString(R.string.hiring_missed_data_factor), HiringPagerFragment.DESIGN_FACTOR_PAGE);
        } else {
            isDataValid = true;
        }

        return isDataValid;
    }

    /**
     * The message and page go into fragment arguments rather than fields, so the dialog still has
     * them if the framework recreates it.
     */
    private void onInvalidDataToSend(String message, final int pageForJump) {
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putInt("pageForJump", pageForJump);
        DialogFragment dialogFragment = new InvalidDataDialogFragment();
        dialogFragment.setArguments(args);
        dialogFragment.show(getSupportFragmentManager(), "InvalidDataFragment");
    }

    /**
     * Static, so the framework can recreate it; the message and the page come as arguments.
     */
    public static class InvalidDataDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Read up front so the click listener below can capture the page number.
            final int pageForJump = getArguments().getInt("pageForJump");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.hiring_missed_data_title)).setMessage(getArguments().getString("message")).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                // The OK click casts the host to HiringActivity and moves the pager to the page
                // named in the arguments.
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ((HiringActivity) getActivity()).jumpToPage(pageForJump);
                }
            });
            final Dialog dialog = builder.create();
            // The user has to press OK, and that press triggers the jump.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

    /**
     * Does nothing when no fragment carries the pager's tag, as on the resume-only path.
     */
    private void jumpToPage(int pageForJump) {
        Fragment pager = getSupportFragmentManager().findFragmentByTag(HiringPagerFragment.TAG);
        if (pager != null) {
            ((HiringPagerFragment) pager).jumpToPage(pageForJump);
        }
    }

    /* IHiringInteraction */
    @Override
    public void onDoneJustResumeButtonClicked() {
        SWAGLogger.Log(LOG_TAG, "onDoneJustResumeButtonClicked()");
        saveJustResume();
    }

    /* IHiringInteraction */
    @Override
    public void onOkButtonClicked() {
        SWAGLogger.Log(LOG_TAG, "onOkButtonClicked()");
        // RESULT_OK tells the caller the flow was completed, unlike the skip button.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /* IHiringInteraction */
    @Override
    public void onUploadCVButtonClicked() {
        SWAGLogger.Log(LOG_TAG, "onUploadCVButtonClicked()");
        showFileChooser();
    }

    /* IHiringInteraction */
    @Override
    public void onCVLinkButtonClicked() {
        SWAGLogger.Log(LOG_TAG, "onCVLinkButtonClicked()");
        askForCVLink();
    }

    /* IHiringInteraction */
    @Override
    public void onLinkedInButtonClicked() {
        SWAGLogger.Log(LOG_TAG, "onLinkedInButtonClicked()");
        // Stays up through authorization and the profile-link request; each branch of both
        // listeners closes it.
        showProgressDialog("Loading...");
        LinkedInUtils.connectToLinkedIn(this, getString(R.string.LINKED_IN_API_KEY),
                getString(R.string.LINKED_IN_API_SECRET), new LinkedInUtils.OnAuthListener() {

                    @Override
                    public void onAuthSuccess(String accessToken) {
                        // After authorization succeeds, a second request uses the token to fetch
                        // the public profile link.
                        getProfileUrl(accessToken);
                    }

                    @Override
                    public void onAuthFail() {
                        Toast.makeText(HiringActivity.this, "Auth fail. Try again.", Toast.LENGTH_SHORT).show();
                        hideProgressDialog();
                    }
                });
    }

    private void getProfileUrl(String accessToken) {
        LinkedInUtils.getUserProfileLink(accessToken, new LinkedInUtils.ProfileUrlRequestListener() {

            @Override
            public void onRequestSuccess(LinkedInUtils.LinkedInPublicUrl data) {
                try {
                    // A null payload counts as failure, and the finally block closes the dialog on
                    // every outcome, exceptions included.
                    if (data != null) {
                        setResumeAsLinkedIn(data.publicProfileUrl);
                    } else {
                        Toast.makeText(HiringActivity.this, "Error occurred!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    SWAGLogger.Error(e);
                    Toast.makeText(HiringActivity.this, "Error occurred!", Toast.LENGTH_SHORT).show();
                } finally {
                    hideProgressDialog();
                }

            }

            @Override
            public void onRequestFail() {
                Toast.makeText(HiringActivity.this, "Loading fail. Try again.", Toast.LENGTH_SHORT).show();
                hideProgressDialog();
            }
        });
    }

    /* HiringDataObject.HiringResumeType.FILE */
    @Override
    public void setResumeAsFile(String path) {
        // The path comes from ContentProviderUtils in onActivityResult.
        File file = new File(path);

        // The size is checked on the UI thread before any reading, so a file over the limit is
        // never hashed or encoded.
        if (FileUtils.getFileSizeInMb(file) > MAX_FILE_SIZE_MB) {
            showFileSizeErrorDialog();
        } else {
            // Hashing and Base64 encoding run on a background thread, and the results come back as
            // an array of MD5, extension and content, in that order.
            new AsyncTask<File, Void, String[]>() {

                @Override
                protected void onPreExecute() {
                    showProgressDialog("File processing...");
                }

                @Override
                protected String[] doInBackground(File... params) {
                    String md5 = FileUtils.getMd5OfFile(params[0].getPath());
                    String ext = FileUtils.getExtension(params[0].getName());
                    String base64String = FileUtils.encodeFileToBase64String(params[0]);
                    return new String[]{md5, ext, base64String};
                }

                @Override
                protected void onPostExecute(String[] strings) {
                    // Applied on the UI thread only after encoding ends, so until then mDataObject
                    // keeps its previous resume. UpdateResume is set to true together with the
                    // hash, extension and Base64 text.
                    mDataObject.setHiringResumeType(HiringDataObject.HiringResumeType.FILE);
                    mDataObject.UpdateResume = true;
                    mDataObject.MD5 = strings[0];
                    mDataObject.Ext = strings[1];
                    mDataObject.Resume = strings[2];
                    hideProgressDialog();
                }
            }.execute(file);
        }
    }

    private void showFileSizeErrorDialog() {
        // The message repeats the 5 MB limit of MAX_FILE_SIZE_MB, so the two must change together.
        Dialog dialog = new AlertDialog.Builder(HiringActivity.this)
                .setTitle("Error occurred!")
                .setMessage("File is too large. It should be less than 5 Mb.")
                .setPositiveButton(android.R.string.ok, null).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /* HiringDataObject.HiringResumeType.LINK */
    @Override
    public void setResumeAsLink(String link) {
        // A link is stored exactly as given, and MD5, Ext and UpdateResume are left untouched.
        mDataObject.setHiringResumeType(HiringDataObject.HiringResumeType.LINK);
        mDataObject.Resume = link;
    }

    /* HiringDataObject.HiringResumeType.LINKED_IN */
    @Override
    public void setResumeAsLinkedIn(String link) {
        // The LinkedIn profile URL is stored the same way as a plain link, under its own resume
        // type.
        mDataObject.setHiringResumeType(HiringDataObject.HiringResumeType.LINKED_IN);
        mDataObject.Resume = link;
    }

    @Override
    public void setSkills(ArrayList<Long> skillIds) {
        // Replaces the stored list rather than merging into it.
        mDataObject.Skills = skillIds;
    }

    @Override
    public void setCities(ArrayList<Long> cityIds) {
        mDataObject.RelocationCities = cityIds;
    }

    @Override
    public void addCustomCity(String city) {
        // The list is created on first use, so a loaded object without custom cities still accepts
        // additions.
        if (mDataObject.CustomRelocationCities == null) {
            mDataObject.CustomRelocationCities = new ArrayList<String>();
        }
        mDataObject.CustomRelocationCities.add(city);
    }

    @Override
    public void setSalaryByYear(int salary) {
        mDataObject.SalaryLevel = salary;
    }

    @Override
    public void setFactors(ArrayList<Long> factorIds) {
        mDataObject.DesignFactors = factorIds;
    }

    @Override
    public void addCustomFactor(String factor) {
        if (mDataObject.CustomFactors == null) {
            mDataObject.CustomFactors = new ArrayList<String>();
        }
        mDataObject.CustomFactors.add(factor);
    }

    @Override
    public void removeCustomFactor(String factor) {
        // Takes out one entry of the name, as each own row put in one.
        mDataObject.CustomFactors.remove(factor);
    }

    @Override
    public void removeCustomCity(String city) {
        // Removes the first equal name, if there is one.
        mDataObject.CustomRelocationCities.remove(city);
    }

    @Override
    public int getSalary() {
        return mDataObject.SalaryLevel;
    }

    @Override
    public HiringDataObject.HiringResumeType getHiringResumeType() {
        return mDataObject.getHiringResumeType();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SWAGLogger.Log(LOG_TAG, "onActivityResult() requestCode = " + requestCode + "; resultCode = " + resultCode);

        // A canceled chooser or any other request goes to the superclass.
        if (requestCode == FILE_UPLOAD_CODE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            SWAGLogger.Log(LOG_TAG, "File upload -> uri = " + uri);
            // Turns the content URI into a file path, which setResumeAsFile needs in order to open
            // the file.
            String path = ContentProviderUtils.getPath(this, uri);
            SWAGLogger.Log(LOG_TAG, "File upload -> path = " + path);
            setResumeAsFile(path);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        SWAGLogger.Log(LOG_TAG, "onBackPressed()");

        // On the pager or start screen, back closes the whole activity instead of popping the back
        // stack; on the other screens the normal back-stack step applies.
        if (isNeedToCloseActivityOnBackPress()) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private boolean isNeedToCloseActivityOnBackPress() {
        Fragment pagerFragment = getSupportFragmentManager().findFragmentByTag(HiringPagerFragment.TAG);
        Fragment startFragment = getSupportFragmentManager().findFragmentByTag(HiringStartFragment.TAG);

        // Checks visibility and not just presence, because replaced fragments stay in the manager
        // while they are on the back stack.
        return ((pagerFragment != null && pagerFragment.isVisible()) || (startFragment != null && startFragment.isVisible()));
    }

    private void askForCVLink() {
        new InputLinkDialogFragment().show(getSupportFragmentManager(), "InputLinkDialogFragment");
    }

    private void showFileChooser() {
        // Asks for any MIME type from any openable source, and the chooser lets the user pick the
        // app.
        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        target.setType("*/*");
        target.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            SWAGLogger.Log(LOG_TAG, "startActivityForResult -> FileChooser");
            startActivityForResult(Intent.createChooser(target, getString(R.string.hiring_upload_text)), FILE_UPLOAD_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(HiringActivity.this, getString(R.string.hiring_upload_no_fm_error), Toast.LENGTH_SHORT).show();
        }
    }

    private int getFragmentContainerId() {
        return R.id.container;
    }

    private void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        SWAGLogger.Log(LOG_TAG, "showFragment() - " + tag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes the fragment currently in the container, and the back-stack entry lets
        // back bring it back.
        transaction.replace(getFragmentContainerId(), fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        // Lets the commit happen from late network callbacks even after onSaveInstanceState; such
        // a change is then not part of the saved state.
        transaction.commitAllowingStateLoss();
    }

    private void showStartFragment() {
        // Like the other show methods, this reuses an instance already found by tag instead of
        // creating a new one.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HiringStartFragment.TAG);
        if (fragment == null) {
            fragment = new HiringStartFragment();
        }
        showFragment(fragment, HiringStartFragment.TAG, true);
    }

    private void showPagerFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HiringPagerFragment.TAG);
        if (fragment == null) {
            fragment = new HiringPagerFragment();
        }
        showFragment(fragment, HiringPagerFragment.TAG, true);
    }

    private void showEndFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HiringEndFragment.TAG);
        if (fragment == null) {
            fragment = new HiringEndFragment();
        }
        showFragment(fragment, HiringEndFragment.TAG, true);
    }

    private void showJustResumeFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(HiringJustResumeFragment.TAG);
        if (fragment == null) {
            fragment = new HiringJustResumeFragment();
        }
        showFragment(fragment, HiringJustResumeFragment.TAG, true);
    }

    @Override
    public void onUploadStart() {
        showProgressDialog("Sending data...");
    }

    @Override
    public void onsUploaded(boolean result) {
        // On failure the user stays on the current screen and can press done again.
        if (result) {
            showEndFragment();
        } else {
            Toast.makeText(HiringActivity.this, "Error occurred. Try again", Toast.LENGTH_SHORT).show();
        }
        hideProgressDialog();
    }

    @Override
    public boolean isAvailable() {
        // Becomes false once the activity is finishing.
        return !isFinishing();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onLockedException() {
        // Do nothing
    }

    @Override
    public void onGettingStart() {
        showProgressDialog("Receiving data...");
    }

    @Override
    public void onGettingDone(HiringDataObject result) {
        // A null result is replaced by an empty object, so the setters always have something to
        // write into.
        if (result != null) {
            mDataObject = result;
        } else {
            mDataObject = new HiringDataObject();
        }

        // The dialog opened by onGettingStart stays up until showScreen's check completes.
        showScreen();
    }

    private void saveJustResume() {
        // Sends the same object the same way as saveWizard, with whatever fields the resume-only
        // screen filled.
        HiringTask.sendHiringOptions(HiringActivity.this, HiringActivity.this, mDataObject, SWAGGeekApp.Instance).execute();
    }

    private void saveWizard() {
        HiringTask.sendHiringOptions(HiringActivity.this, HiringActivity.this, mDataObject, SWAGGeekApp.Instance).execute();
    }

    private void showProgressDialog(String message) {
        mConnectionProgressDialog.setMessage(message);
        // Calling show on a dialog that is already showing just leaves it up with the new text.
        mConnectionProgressDialog.show();
    }

    private void hideProgressDialog() {
        // The check makes repeated hides harmless when more than one path closes the same dialog.
        if (mConnectionProgressDialog.isShowing()) {
            mConnectionProgressDialog.dismiss();
        }
    }

    /**
     * Static, so the framework can recreate it; the OK button hands the link to the activity's
     * setResumeAsLink.
     */
    public static class InputLinkDialogFragment extends DialogFragment {

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Asks for the keyboard to open with the dialog so the link can be typed at once; this
            // is done here because the dialog exists only after onCreateDialog.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // Inflated without a parent because the AlertDialog provides the container.
            final View view = inflater.inflate(R.layout.hiring_upload_link_layout, null, false);

            final EditText link = (EditText) view.findViewById(R.id.value);

            builder.setView(view).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                // OK passes the typed text unchecked, empty text included, to the host's
                // setResumeAsLink and then hides the keyboard.
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    ((HiringActivity) getActivity()).setResumeAsLink(link.getText().toString());
                    Utils.hideKeyboardForEditText(getActivity(), link);
                }
            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                // Cancel only hides the keyboard and leaves the resume unchanged.
                public void onClick(DialogInterface dialog, int which) {
                    Utils.hideKeyboardForEditText(getActivity(), link);
                }
            });

            final Dialog dialog = builder.create();
            // The inflated layout carries the content, so the dialog's title bar is removed.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }
    }
}
