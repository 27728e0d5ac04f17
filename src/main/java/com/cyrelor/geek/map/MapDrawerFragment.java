/*
 * Drives the geek's main screen by swapping child fragments in and out according to the status of
 * the pending request, which is read from SWAGGeekApp.Instance.RequestManager. setStatus is the
 * request-status listener callback: it picks the map, the new-request overlay, the riding map or
 * the rating screen. Callbacks from child fragments and dialogs (accept, decline, ride, contact,
 * price, rate, review) mostly end in a status refresh. Finishing a job runs in a fixed chain:
 * confirm dialog, project-price question, PriceDialog, the completion upload, the Finished status
 * upload, onConfirmClicked, the rating screen, the review screen and onFeedbackSubmited. Steps
 * pass state through Prefs keys such as "lastStatus", "shouldOfferToRateCustomer", "ridePaused"
 * and "shouldOfferToContactClient".
 */
package com.cyrelor.geek.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.geek.SWAGGeekAsyncTask;
import com.cyrelor.geek.controls.ContactDialog;
import com.cyrelor.geek.controls.EmptyGeekMapFragment;
import com.cyrelor.geek.controls.OnTheWayDialog;
import com.cyrelor.geek.controls.RideDialog;
import com.cyrelor.utils.FragmentArgs;
import com.cyrelor.utils.NotificationsUtils;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.controls.TransparentMessageFragment;
import com.cyrelor.utils.controls.dialogs.CustomDialogFragment;
import com.cyrelor.utils.controls.dialogs.EmailDialog;
import com.cyrelor.utils.controls.dialogs.SWAGDialog;
import com.cyrelor.utils.controls.map.BaseMapDrawerFragment;
import com.cyrelor.utils.controls.map.SelectedGeekFragment;
import com.cyrelor.utils.controls.reviewlist.ClientReviewListFragment;
import com.cyrelor.utils.controls.reviewlist.ReviewListFragment;
import com.cyrelor.utils.entities.GeekOnMap;
import com.cyrelor.utils.entities.GeekReadyState;
import com.cyrelor.utils.entities.GetGeekStatusResponse;
import com.cyrelor.utils.entities.PushType;
import com.cyrelor.utils.entities.Request;
import com.cyrelor.utils.entities.RequestStatus;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.tasks.GetCurrentRequestAsyncTask;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.GeekModule;
import com.cyrelor.utils.webserviceinteraction.OrderModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.WebException;

import java.util.Locale;

/**
 * One fragment serves as the container for every child screen and dialog below, so each callback
 * interface it implements is answered here by swapping child fragments or starting a server task.
 */
public class MapDrawerFragment extends BaseMapDrawerFragment
        implements
        MapFragment.IMapContainer,
        GetCurrentRequestAsyncTask.IRequestStatusListener,
        NewRequestFragment.INewRequestFragmentListener,
        OnTheWayDialog.OnTheWayDialogContainer,
        ContactDialog.ContactDialogContainer,
        RideDialog.RideDialogContainer,
        SelectedGeekFragment.IGeekDetailsContainer,
        CustomDialogFragment.ICustomDialogHolder,
        GeekRatesFragment.IGeekRatesScreenHolder,
        GeekReviewFragment.IGeekReviewContainer,
        TransparentMessageFragment.ITransparentMessageContainer {

    /**
     * Argument key under which onSkillsButtonClicked passes the geek id to ViewSkillsFragment.
     */
    public static final String EXTRA_GEEK_ID = "EXTRA_GEEK_ID";
    /**
     * Read on the background thread of the task built in initStartRequestTask to send Finished
     * instead of Failed. finishWork sets it to true before starting that task.
     */
    boolean solved;
    /**
     * Kept in a field so that onDetach can cancel the status upload if the fragment goes away
     * while it runs.
     */
    SWAGGeekAsyncTask<Void, Boolean> startRequestTask;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean isAvailable() {
        // Requiring the resumed state keeps setStatus from committing child fragment transactions
        // when the fragment is paused or its state has been saved, where commit throws.
        return super.isAvailable() && isResumed();
    }

    //indicar el status de un request
    @Override
    public void setStatus(RequestStatus status) {
        // status must not be null, because it is formatted before any check.
        SWAGLogger.Log(TAG, String.format("setStatus <-- (%s)", status.toString()));
        // When the fragment is not available, the status is dropped, not queued. A later refresh
        // or onMessageClose has to apply it again.
        if (isAvailable()) {
            switch (status) {
                case Undefined:
                    // Back to the plain map, then a one-time message left by the last push is
                    // shown. Both "lastStatus" keys are cleared after use, so the message appears
                    // only once. Other push types leave the keys untouched.
                    ReplaceFragment(new MapFragment(), "MapFragment");
                    int notificationType = Prefs.getIntProperty(getActivity(), "lastStatus");
                    if(PushType.fromInteger(notificationType)== PushType.OrderCanceledByUser){
                        Log.i(TAG, "setStatus PushType.OrderCanceledByUser");
                        showTransparentMessage(Prefs.getStringProperty(getActivity(), "lastStatusText"));
                        Prefs.clearPreferences(getActivity(), "lastStatus");
                        Prefs.clearPreferences(getActivity(), "lastStatusText");
                    }else if(PushType.fromInteger(notificationType)== PushType.GeekStatusActivated) {
                        Log.i(TAG, "setStatus PushType.GeekStatusActivated");
                        showTransparentMessage(Prefs.getStringProperty(getActivity(), "lastStatusText"));
                        Prefs.clearPreferences(getActivity(), "lastStatus");
                        Prefs.clearPreferences(getActivity(), "lastStatusText");
                    }else if(PushType.fromInteger(notificationType)== PushType.OrderRequestTimeoutByGeek){
                        Log.i(TAG, "setStatus PushType.OrderRequestTimeoutByGeek");
                        // A geek timeout gets a modal dialog, while the two branches above get the
                        // transparent overlay message.
                        dialogMissedRequest(Prefs.getStringProperty(getActivity(), "lastStatusText"));
                        Prefs.clearPreferences(getActivity(), "lastStatus");
                        Prefs.clearPreferences(getActivity(), "lastStatusText");
                    }
                    break;

                case Requested:
                    // A request is only shown while at least 2 remain in TimeToAccept. With 1, for
                    // example, the call recurses as Undefined and the plain map appears. The
                    // pending request must not be null here.
                    if (SWAGGeekApp.Instance.RequestManager.getPendingRequest().TimeToAccept >= 2) {
                        askForGeekStatus();
                        // With no map present, the map is replaced and the overlay added. With the
                        // map but no overlay, only the overlay is added. With both present nothing
                        // changes, so repeated Requested statuses do not stack duplicate overlays.
                        if (getChildFragmentManager().findFragmentByTag("MapFragment") == null) {
                            ReplaceFragment(new MapFragment(), "MapFragment");
                            AddFragment(new NewRequestFragment(), "NewRequestFragment", false);
                        } else if (getChildFragmentManager().findFragmentByTag("NewRequestFragment") == null) {
                            AddFragment(new NewRequestFragment(), "NewRequestFragment", false);
                        }
                    }else setStatus(RequestStatus.Undefined);
                    break;

                // All four in-progress statuses share one screen, which is replaced anew on each
                // call.
                case Accepted:
                case Started:
                case Paused:
                case Resumed:
                    askForGeekStatus();
                    ReplaceFragment(new RidingToClientMap(), "RidingToClientMap");
                    break;

                case Finished:
                    // onConfirmClicked sets this flag and onRateSubmited clears it, so a Finished
                    // status opens rating only once per job.
                    if (Prefs.getBooleanProperty(SWAGGeekApp.Instance, "shouldOfferToRateCustomer")) { //flujo de rate
                        askForGeekStatus();
                        ReplaceFragment(new GeekRatesFragment(), "GeekRatesFragment"); //rate
                    } else { //regreso al mapa
                        ReplaceFragment(new MapFragment(), "MapFragment");
                    }
                    break;
                default:
                    // Recursing with Undefined ends after one step, since Undefined has its own
                    // case.
                    setStatus(RequestStatus.Undefined);
                    break;
            }
        }
    }

    //Pregunta el status del geek
    private void askForGeekStatus() {
        // Does nothing when offline. A fetched state is applied only through
        // SWAGGeekApp.onGeekStatusChanged, never to this fragment directly.
        if (SWAGGeekApp.Instance.checkInternetConnection(this.getActivity())) {
            new SWAGGeekAsyncTask<Void, GetGeekStatusResponse>(MapDrawerFragment.this) {
                @Override
                protected ServerResponse<GetGeekStatusResponse> doInBackground(Void... arg0) {
                    ServerResponse<GetGeekStatusResponse> result;
                    try {
                        result = new ServerResponse<>(GeekModule.getStatus());
                    } catch (Exception e) {
                        // Failure details are stored on the task's own fields and a null response
                        // is returned instead of throwing out of the background thread.
                        if (e instanceof WebException) {
                            this.exceptionType = ((WebException) e).type;
                        }
                        this.exceptionMessage = e.getMessage();
                        e.printStackTrace();
                        result = null;
                    }
                    return result;
                }

                @Override
                public void onSuccess(GetGeekStatusResponse result) {
                    // Guards against a null status body before reading IsReadyState.
                    if (result != null) {
                        SWAGLogger.LogDebug(TAG + " askForGeekStatus() + result " + result.toString());
                        SWAGGeekApp.Instance.onGeekStatusChanged(GeekReadyState.fromInt(result.IsReadyState));
                    }
                }
            }.execute();
        }
    }

    /**
     * The text goes into the dialog's arguments rather than a field, so the recreated dialog still
     * has it.
     */
    void dialogMissedRequest(final String text) {
        DialogFragment dialog = new MissedRequestDialog();
        FragmentArgs.setFragmentArguments(dialog, "text", text);
        dialog.show(getChildFragmentManager(), "dialogMissedRequest");
    }

    /**
     * A static class with its text in the arguments, so the fragment manager can create it again
     * after a rotation.
     */
    public static class MissedRequestDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // A null listener means OK only dismisses the dialog.
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setMessage(getArguments().getString("text"));
            Dialog alert = builder.create();
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return alert;
        }
    }

    @Override
    public void handleError(MyAsyncTask<?, ?> task, ServerResponse<?> response) {
        // Server errors from every task started here are handled by the shared geek error routine.
        SWAGGeekAsyncTask.handleGeekError(task, response);
    }

    private void removeFragment(Fragment fView) {
        // Removal happens only while the child is resumed. Otherwise the call logs and the
        // fragment stays where it is.
        if (fView != null && fView.isResumed()) {
            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.remove(fView);
            ft.commit();
        } else {
            SWAGLogger.Log(MapDrawerFragment.class.getSimpleName(), "MapDrawerFragment not resumed");
        }
    }

    @Override
    public void onAccept(long id) {
        // The overlay is removed before the map, so the screen is empty until the status refresh
        // puts the next child in place.
        removeFragment(getChildFragmentManager().findFragmentByTag("NewRequestFragment"));
        removeFragment(getChildFragmentManager().findFragmentByTag("MapFragment"));
        // The request id is narrowed to int, the same cast used in onNegativeButtonClicked and
        // onFeedbackSubmited, so all three dismiss the same notification.
        NotificationsUtils.dismissNotification(getActivity(), (int) id);
        // After accepting, a flag is set that tells later screens to offer contact with the
        // client. onDecline clears it again.
        Prefs.setBooleanProperty(getActivity(), "shouldOfferToContactClient", true);
        updateRequestStatus();
    }

    @Override
    public boolean onBackPressed() {

        SWAGDialog dialog = (SWAGDialog) getChildFragmentManager().findFragmentByTag("SWAGDialog");
        boolean result;

        // A SWAGDialog that cannot be canceled swallows back. Otherwise the base class decides,
        // and if it does not handle back, the press is still consumed while the rating screen is
        // shown, so back cannot leave the rating flow.
        if ((dialog != null && !dialog.canBeCanceled())) {
            result = true;
        } else {
            result = super.onBackPressed();
            if (!result) {
                result = (getChildFragmentManager()
                        .findFragmentByTag("GeekRatesFragment") != null);
            }
        }
        return result;
    }

    /**
     * A decline runs the same cleanup and status refresh as an accept, without the offer to
     * contact the client.
     */
    @Override
    public void onDecline(long id) {
        // onAccept runs first and sets the contact flag. Clearing it afterwards leaves a decline
        // with the same cleanup and refresh but no contact offer.
        this.onAccept(id);
        Prefs.clearPreferences(getActivity(), "shouldOfferToContactClient");
    }

    @Override
    public void onShowDirectionsClicked() {
        // A destination exists only for an Accepted request, and it is the client's place.
        LatLng destLocation = null;

        if (SWAGGeekApp.Instance.RequestManager.getPendingRequest().getRequestStatus() == RequestStatus.Accepted) {
            destLocation = SWAGGeekApp.Instance.RequestManager.getPendingRequest().sourcePlace.getLatLng();
        }

        LatLng sourceLocation = null;

        // For Accepted, the start is the device location from the riding map, which stays null
        // without a location fix. For any other status, the start is the client's place and there
        // is no destination.
        if (SWAGGeekApp.Instance.RequestManager.getPendingRequest().getRequestStatus() == RequestStatus.Accepted) {
            SupportMapFragment map = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("RidingToClientMap");
            if (map != null) {
                Location location = map.getMap().getMyLocation();
                if (location != null) {
                    sourceLocation = new LatLng(location.getLatitude(), location.getLongitude());
                }
            }
        } else {
            sourceLocation = SWAGGeekApp.Instance.RequestManager.getPendingRequest().sourcePlace.getLatLng();
        }

        String uri = "http://maps.google.com/maps";

        // "?" is added only if at least one part exists, and "&" only if both exist. A destination
        // with a zero latitude or longitude counts as missing.
        if (sourceLocation != null || (destLocation != null && destLocation.latitude != 0 && destLocation.longitude != 0)) {
            uri += "?";
        }

        if (sourceLocation != null) {
            // %f prints six decimals and Locale.US forces a dot as separator. For example, start
            // (1.5, 2.25) and end (3, 4) give saddr=1.500000,2.250000&daddr=3.000000,4.000000.
            uri += String.format(Locale.US, "saddr=%f,%f", sourceLocation.latitude, sourceLocation.longitude);
            if (destLocation != null && destLocation.latitude != 0 && destLocation.longitude != 0) {
                uri += "&";
            }
        }

        if (destLocation != null && destLocation.latitude != 0 && destLocation.longitude != 0) {
            uri += String.format(Locale.US, "daddr=%f,%f", destLocation.latitude, destLocation.longitude);
        }

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse(uri));
        getActivity().startActivity(intent);
    }

    @Override
    public void onRideCanceled() {
        updateRequestStatus();
    }

    @Override
    public void onRideStarted() {
        updateRequestStatus();
    }

    @Override
    public void onCallClicked() {
        Intent callIntent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL only fills in the customer's number in the dialer. The call itself is left
        // to the user.
        callIntent.setData(Uri.parse("tel:" + SWAGGeekApp.Instance.RequestManager.getPendingRequest().CustomerDetails.Phone));
        startActivity(callIntent);
    }

    @Override
    public void onTextClicked() {
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // Opens a message to the customer's number through the sms: scheme.
        sendIntent.setData(Uri.parse("sms:" + SWAGGeekApp.Instance.RequestManager.getPendingRequest().CustomerDetails.Phone));
        startActivity(sendIntent);
    }

    @Override
    public void onEmailClicked() {
        Fragment f = EmailDialog.instantiate(getActivity(), EmailDialog.class.getName());
        AddFragment(f, "EmailDialog", true);
    }

    @Override
    public void onProfileClicked() {
        Fragment f = UserProfile.instantiate(getActivity(), UserProfile.class.getName());
        AddFragment(f, "UserProfile", true);
    }

    @Override
    public void onSolvedClicked() {
        // Confirms that the job is done. Cancel does nothing, and OK moves on to the project-price
        // question when online.
        AlertDialog.Builder builder = new AlertDialog.Builder(getView().getContext());
        builder.setMessage(R.string.all_done_)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
                            startRequestForProjectPrice();
                        }
                    }
                });
        Dialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.show();
    }

    private void startRequestForProjectPrice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Yes and No both open the price dialog, each with its own question text. The answer is
        // passed on as isCompletedWithinoneIteration.
        builder.setMessage(R.string.ask_for_project_price)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
                            showPriceDialog(getString(R.string.ask_for_project_price_yes_answer), true);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
                            showPriceDialog(getString(R.string.ask_for_project_price_no_answer), false);
                        }
                    }
                });
        Dialog alert = builder.create();
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside does not close this question, so it has to be answered with yes or no or
        // dismissed with back.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    private void showPriceDialog(final String message, final boolean isCompletedWithinoneIteration) {
        // The dialog is shown through the child manager, which is what lets PriceDialog reach this
        // fragment through getParentFragment.
        DialogFragment dialog = new PriceDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putBoolean("isCompletedWithinoneIteration", isCompletedWithinoneIteration);
        dialog.setArguments(args);
        dialog.show(getChildFragmentManager(), "price_dialog");
    }

    /**
     * The price question. A static class with its message and answer in the arguments, so the
     * fragment manager can create it again after a rotation; the price goes to the parent
     * MapDrawerFragment.
     */
    public static class PriceDialog extends DialogFragment {

        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The keyboard is shown together with the dialog, so the price can be typed at once.
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String message = getArguments().getString("message");
            final boolean isCompletedWithinoneIteration = getArguments().getBoolean("isCompletedWithinoneIteration");
            // This cast holds only because showPriceDialog shows the dialog through this
            // fragment's child manager.
            final MapDrawerFragment parent = (MapDrawerFragment) getParentFragment();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater li = LayoutInflater.from(getActivity());
            View promptsView = li.inflate(R.layout.price_dialog_layout, null, false);
            final EditText price = (EditText) promptsView.findViewById(R.id.price);
            final TextView question = (TextView) promptsView.findViewById(R.id.question);

            question.setText(message);

            builder.setView(promptsView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // When offline, nothing is sent, but the dialog still closes, because
                            // it is an AlertDialog button.
                            if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
                                InputMethodManager imm =
                                        (InputMethodManager) getActivity().getSystemService(
                                                Context.INPUT_METHOD_SERVICE);
                                // The keyboard is hidden both from the price field's window and
                                // from the parent's view.
                                imm.hideSoftInputFromWindow(price.getWindowToken(), 0);
                                Utils.hideKeyboard(getActivity(), parent.getView());
                                Request request = SWAGGeekApp.Instance.RequestManager.getPendingRequest();
                                // The typed price arrives at sendOrderCompletionParameters as
                                // hours. Text that cannot be parsed is sent as 0.
                                parent.sendOrderCompletionParameters(request.requestId,
                                        isCompletedWithinoneIteration,
                                        parent.parseIntPrice(price.getText().toString()));
                            }
                        }
                    });

            Dialog alert = builder.create();
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alert.setCanceledOnTouchOutside(false);
            return alert;
        }
    }

    /**
     * "12" gives 12 and "-3" gives -3. "", "1.5", "abc" and anything past int range, such as
     * "99999999999", all give 0.
     */
    private int parseIntPrice(String price) {
        int result = 0;
        try {
            result = Integer.parseInt(price);
        } catch (Exception e) {
        }
        return result;
    }

    private void sendOrderCompletionParameters(final long requestId, final boolean isCompletedWithinoneIteration, final int hours) {
        // A progress dialog covers the upload. onSuccess goes on to finishWork whatever the
        // Boolean holds, as long as the device is online.
        new SWAGGeekAsyncTask<Void, Boolean>(MapDrawerFragment.this) {

            ProgressDialog progress;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progress = Utils.createProgressDialog(MapDrawerFragment.this.getActivity());
                progress.show();
            }

            protected ServerResponse<Boolean> doInBackground(Void... arg0) {
                ServerResponse<Boolean> result;
                try {
                    result = OrderModule.sendOrderCompletionParameters(requestId,
                            isCompletedWithinoneIteration,
                            hours);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception becomes a response holding false, not null.
                    result = new ServerResponse<Boolean>(false);
                }
                return result;
            }

            @Override
            public void onSuccess(Boolean result) {
                progress.dismiss();
                if (SWAGGeekApp.Instance.checkInternetConnection(MapDrawerFragment.this.getActivity())) {
                    Request request = SWAGGeekApp.Instance.RequestManager.getPendingRequest();
                    finishWork(request);
                }
            }
        }.execute();
    }

    /**
     * solved must be set before the task starts, because its background step reads it.
     */
    private void finishWork(final Request request) {
        solved = true;
        initStartRequestTask(request);
    }

    private void initStartRequestTask(final Request request) {
        startRequestTask = new SWAGGeekAsyncTask<Void, Boolean>(MapDrawerFragment.this) {

            ProgressDialog progress;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progress = Utils.createProgressDialog(MapDrawerFragment.this.getActivity());
                progress.show();
            }

            protected ServerResponse<Boolean> doInBackground(Void... voids) {
                Log.i("FinishClicked", "initStartRequestTask");
                // The upload sends Finished when solved is true and Failed otherwise.
                return MapDrawerFragment.this.solved ? OrderModule.setOrderStatus(request.requestId, RequestStatus.Finished)
                        : OrderModule.setOrderStatus(request.requestId, RequestStatus.Failed);
            }

            public void onSuccess(Boolean result) {
                progress.dismiss();
                // On success, the ride timing prefs are cleared and "rideFinish" is marked.
                // onConfirmClicked then sets the rating flag and refreshes, so a Finished status
                // opens GeekRatesFragment. getView() must still exist at this point.
                if (result) {
                    Prefs.clearPreferences(MapDrawerFragment.this.getView().getContext(), "rideStartTime");
                    Prefs.clearPreferences(MapDrawerFragment.this.getView().getContext(), "ridePaused");
                    Prefs.clearPreferences(MapDrawerFragment.this.getView().getContext(), "workTime");
                    Prefs.setBooleanProperty(MapDrawerFragment.this.getActivity(), "rideFinish", true);
                    MapDrawerFragment.this.onConfirmClicked();
                } else {
                    Log.i("FinishClicked", "Failed");
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(String ExceptionClass, String ExceptionMessage) {
                super.onFail(ExceptionClass, ExceptionMessage);
            }
        };
        startRequestTask.execute();
    }

    @Override
    public void onPauseResumeOrderClicked() {
        SWAGLogger.LogDebug(this.TAG + " " + Prefs.getBooleanProperty(SWAGGeekApp.Instance, "ridePaused"));
        // The paused flag is toggled locally before anything is sent. When offline, the toggle
        // stays but no current-request fetch follows.
        Prefs.setBooleanProperty(SWAGGeekApp.Instance, "ridePaused", !Prefs.getBooleanProperty(SWAGGeekApp.Instance, "ridePaused"));
        SWAGLogger.LogDebug(this.TAG + " " + Prefs.getBooleanProperty(SWAGGeekApp.Instance, "ridePaused"));
        if (((SWAGUtilsApp) getActivity().getApplicationContext()).checkInternetConnection(getActivity())) {
            // The fetch reports back to this fragment as its status listener.
            new GetCurrentRequestAsyncTask(this, getActivity()).execute();
        }
        SWAGLogger.Log(TAG, "updateRequestStatus without loading-->");
    }

    public void onConfirmClicked() {
        // Sets the flag that the Finished case of setStatus checks, then refreshes the status.
        Prefs.setBooleanProperty(SWAGGeekApp.Instance, "shouldOfferToRateCustomer", true);
        updateRequestStatus();
    }


    //-- CUSTOMER INFO
    @Override
    public void onOptionsButtonClicked(String tag, int id) {
        // Only the "ToGetStartedDialog" menu is handled, with options 0 to 3. Option 2 sends a
        // text to a mobile phone and falls back to email otherwise. Any other id is ignored.
        if (tag.equals("ToGetStartedDialog")) {
            boolean customerPhoneIsMobile = SWAGGeekApp.Instance.RequestManager.getPendingRequest().CustomerDetails.IsPhoneMobile;
            switch (id) {
                case 0: //View profile
                    onProfileClicked();
                    break;
                case 1: //user's phone call
                    onCallClicked();
                    break;
                case 2: //user's message text
                    if (!customerPhoneIsMobile)
                        onEmailClicked();
                    else
                        onTextClicked();
                    break;
                case 3: //email
                    onEmailClicked();
                    break;
            }
        }
    }

    @Override
    public void onNegativeButtonClicked(String tag) {
        // For "ToGetStartedDialog", the dialog is removed only while resumed. Any other tag
        // dismisses the request notification and jumps straight to the rating screen.
        if (tag.equals("ToGetStartedDialog")) {
            Fragment f = this.getChildFragmentManager().findFragmentByTag("ToGetStartedDialog");

            if (f != null && f.isResumed()) {
                FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
                ft.remove(f);
                ft.commit();
            } else {
                SWAGLogger.Log(MapDrawerFragment.class.getSimpleName(), "MapDrawerFragment not resumed");
            }
        } else {
            NotificationsUtils.dismissNotification(getActivity(), (int) SWAGGeekApp.Instance.RequestManager.getPendingRequest().requestId);
            ReplaceFragment(new GeekRatesFragment(), "GeekRatesFragment");
        }
    }

    @Override
    public void onCancel() {
    }


    @Override
    public void onRateSubmited(float rate) {
        // The rating goes to the review screen as a string under "Geek", so 4.5f arrives as "4.5".
        // Clearing the flag makes a later Finished status show the map instead.
        if (!this.isDetached()) {
            GeekReviewFragment f = new GeekReviewFragment();
            FragmentArgs.setFragmentArguments(f, "Geek", String.valueOf(rate));
            AddFragment(f, "GeekReviewFragment", true);
            Prefs.setBooleanProperty(SWAGGeekApp.Instance, "shouldOfferToRateCustomer", false);
        }
    }

    @Override
    public void onFeedbackSubmited() {
        NotificationsUtils.dismissNotification(getActivity(), (int) SWAGGeekApp.Instance.RequestManager.getPendingRequest().requestId);
        SWAGLogger.LogDebug(TAG + " onFeedbackSubmited()");
        // The request is closed and "lastStatus" is cleared before setStatus, so the Undefined
        // case shows no stale push message. "lastStatusText" is left in place.
        SWAGGeekApp.Instance.RequestManager.onRequestFinished();
        Prefs.clearPreferences(getActivity(), "lastStatus");
        setStatus(RequestStatus.Undefined);
        Utils.hideKeyboard(getActivity(), getView());
    }

    @Override
    public Class emptyFragmentClass() {
        // Tells the base drawer which fragment to show when no screen is chosen.
        return EmptyGeekMapFragment.class;
    }

    @Override
    public boolean onMessageClose() {
        Fragment transparentMessage = getChildFragmentManager().findFragmentByTag("TransparentMessageFragment");
        boolean transparent = (transparentMessage != null);
        if (transparent) {
            // Pops the back stack down to and including the entry named
            // "TransparentMessageFragment", then reapplies the pending request's status so the
            // screen below matches it.
            getChildFragmentManager().popBackStackImmediate("TransparentMessageFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (SWAGGeekApp.Instance.RequestManager.getPendingRequest() != null)
                setStatus(SWAGGeekApp.Instance.RequestManager.getPendingRequest().getRequestStatus());
        }
        // Returns true only if a message was present to close.
        return transparent;
    }

    //-- RECEIVED PUSH
    @Override
    public void onPushReceived(int notificationType) {
        // Every push type gets the same handling: a full status refresh.
        updateRequestStatus();
    }

    @Override
    public void onRequestGeek(GeekOnMap geek) {
    }

    @Override
    public void onContactGeek() {
    }

    @Override
    public void onDetach() {
        // Cancels the pending status upload before detaching, so its onSuccess does not run
        // against a detached fragment.
        Utils.cancelTask(startRequestTask);
        super.onDetach();
    }

    @Override
    public void onSkillsButtonClicked(Long geekId, Integer certificatesCount) {
        // A null id is logged and no screen opens.
        if (geekId == null) {
            SWAGLogger.LogDebug("MapDrawerFragment : selectedSkills == null");
            return;
        }
        Bundle args = new Bundle();
        args.putLong(EXTRA_GEEK_ID, geekId);
        SWAGLogger.LogDebug("MapDrawerFragment : args == " + args);

        ViewSkillsFragment fragment = new ViewSkillsFragment();
        fragment.setArguments(args);
        // The skills screen slides in from the bottom and slides out to the bottom when popped.
        AddFragment(fragment, "ViewSkillsFragment", true, R.anim.slide_in_from_bottom, 0, 0, R.anim.slide_out_to_bottom);
    }


    @Override
    public void onReviewsButtonClicked(Long selectedUser) {
        if (selectedUser == null) {
            SWAGLogger.LogDebug("MapDrawerFragment : selectedSkills == null");
            return;
        }
        Bundle args = new Bundle();
        args.putLong("User", selectedUser);
        SWAGLogger.LogDebug("MapDrawerFragment : args == " + args);

        // The client review list receives the user id under "User" and is added under the tag it
        // reports for itself.
        ReviewListFragment fragment = new ClientReviewListFragment();
        fragment.setArguments(args);
        AddFragment(fragment, fragment.getFragmentTag(), true, R.anim.slide_in_from_bottom, 0, 0, R.anim.slide_out_to_bottom);
    }

}
