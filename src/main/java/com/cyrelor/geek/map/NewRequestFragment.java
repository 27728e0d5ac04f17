/*
 * Shows the pending job offer held by SWAGGeekApp.Instance.RequestManager and lets the user accept
 * or decline it before a countdown runs out. The offer shows the customer's name, company, rating,
 * description and arrival estimate. onStart launches GetCurrentRequestAsyncTask, whose
 * RequestReceived callback stores the request and starts a one-second Timer. Each tick lowers
 * TimeToAccept, and at zero the timer dismisses the notification and declines through the
 * INewRequestFragmentListener parent. Accept and decline both go through onButtonClick, which
 * stops the timer, calls OrderModule in the background and passes the outcome to that parent. The
 * avatar is loaded in two steps, a hash lookup and then a Picasso load, and onDetach stops the
 * static timer and both tasks.
 */
package com.cyrelor.geek.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.geek.SWAGGeekAsyncTask;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.NotificationsUtils;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.activities.ImageZoomActivity;
import com.cyrelor.utils.controls.SWAGRatingBar;
import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.entities.Request;
import com.cyrelor.utils.entities.WorkOptions;
import com.cyrelor.utils.prefs.Prefs;
import com.cyrelor.utils.tasks.GetCurrentRequestAsyncTask;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.ImageModule;
import com.cyrelor.utils.webserviceinteraction.OrderModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.WebException;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class NewRequestFragment extends FragmentBase implements GetCurrentRequestAsyncTask.IRequestStatusListener {

    public static final String TAG = "NewRequestFragment";

    TextView timerTextView;
    Button accept;
    Button decline;
    SWAGRatingBar ratingBar;
    View filters;
    ProgressBar progressBarPhoto;
    ProgressBar progressBarButton;
    ImageView userAvatarImageView;

    /**
     * Static, so one timer serves every instance: RequestReceived cancels whatever timer is
     * running, even one started by another instance. It is null before the first request and after
     * onDetach.
     */
    static Timer myTimer;

    /**
     * Replaced on each onStart after the previous one is cancelled, so only one status lookup runs
     * per fragment.
     */
    GetCurrentRequestAsyncTask task;
    SWAGGeekAsyncTask<Void, String> getAvatarTask;

    /**
     * Found through getParent rather than held, so the fragment works only while it is nested
     * under a parent that implements this. isAvailable is checked before onAccept or onDecline is
     * called, both after a server reply and on timeout.
     */
    public interface INewRequestFragmentListener {
        boolean isAvailable();
        void onAccept(long requestId);
        void onDecline(long requestId);
        void onReviewsButtonClicked(Long clientId);

    }

    /**
     * Attached to the rating bar only when at least one person has rated the customer. The pending
     * request is checked again because it can be cleared after the view was built.
     */
    public View.OnClickListener onReviewsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            INewRequestFragmentListener container = getParent(INewRequestFragmentListener.class);
            SWAGLogger.LogDebug("SelectedGeekFragment : onReviewsClickListener");
            SWAGLogger.LogDebug("SelectedGeekFragment : parent " + container);
            if (container != null && SWAGGeekApp.Instance.RequestManager.getPendingRequest() != null) {
                SWAGLogger.LogDebug("SelectedGeekFragment : parent " + container.getClass().getName());
                container.onReviewsButtonClicked(SWAGGeekApp.Instance.RequestManager.getPendingRequest().CustomerId);
            }
        }
    };

    /**
     * Image
     */
    private View.OnClickListener onImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The bitmap reaches ImageZoomActivity through a static field, and only the customer
            // id travels in the intent, as the "id" string extra. This listener is attached only
            // after Picasso loads the image successfully.
            ImageZoomActivity.thumbnail = (((BitmapDrawable) ((ImageView)v).getDrawable()).getBitmap());
            Intent i = new Intent(getActivity(), ImageZoomActivity.class);
            i.putExtra("id", String.valueOf(SWAGGeekApp.Instance.RequestManager.getPendingRequest().CustomerId));
            getActivity().startActivity(i);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SWAGLogger.LogDebug("NewRequestFragment : onCreateView");
        return inflater.inflate(R.layout.fragment_new_request_dialog, container, false);
    }

    /**
     * Builds every view from the pending request, read once, so a request must be pending when the
     * view is created: its fields are dereferenced without a null check.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBarPhoto = (ProgressBar) view.findViewById(R.id.progress_client_photo);
        progressBarButton = (ProgressBar) view.findViewById(R.id.progress);
        userAvatarImageView = (ImageView) view.findViewById(R.id.client_avatar);
        final Request currentRequest = SWAGGeekApp.Instance.RequestManager.getPendingRequest();
        TextView userNameTextView = (TextView) view.findViewById(R.id.clientName);
        userNameTextView.setText(currentRequest.CustomerDetails.ShortName);

        // The description and its header are hidden when the text holds nothing but line breaks.
        // INVISIBLE keeps their space in the layout, so the other views do not shift.
        if (isShownText(currentRequest.description)) {
            TextView description = (TextView) view.findViewById(R.id.description);
            description.setMovementMethod(new ScrollingMovementMethod());
            description.setText(currentRequest.description);
        }
        else {
            view.findViewById(R.id.description).setVisibility(View.INVISIBLE); //description
            view.findViewById(R.id.description_title).setVisibility(View.INVISIBLE); //invisible header
        }

        TextView userCompanyTextView = (TextView) view.findViewById(R.id.clientCompany);
        userCompanyTextView.setText(currentRequest.CustomerDetails.CompanyName);

        final TextView estimatedTimeTextView = (TextView) view.findViewById(R.id.estimated_time);
        final View estimatedTimeTitle = view.findViewById(R.id.estimated_time_title);

        // Remote work has no arrival, so the estimate and its title are hidden. Otherwise
        // getArrivalTime is formatted with Utils.formatMinToHoursString.
        if (WorkOptions.isRemoteWork(currentRequest.WorkPlace)) {
            TextView remote_work = (TextView) view.findViewById(R.id.remote_work);
            remote_work.setText(R.string.remote_work);
            estimatedTimeTextView.setVisibility(View.INVISIBLE);
            estimatedTimeTitle.setVisibility(View.INVISIBLE);
        }
        else
            estimatedTimeTextView.setText(Utils.formatMinToHoursString(currentRequest.getArrivalTime()));

        ratingBar = (SWAGRatingBar) view.findViewById(R.id.swag_ratingBar);
        ratingBar.setRating(currentRequest.CustomerDetails.Rate);

        // The reviews listener is attached only when someone has rated the customer, but the count
        // is always shown, e.g. "(0)".
        if (currentRequest.CustomerDetails.PeopleRated > 0) {
            ratingBar.setOnClickListener(onReviewsClickListener);
        }

        TextView peopleRated = (TextView) view.findViewById(R.id.people_rated);
        peopleRated.setText(String.format("(%d)", currentRequest.CustomerDetails.PeopleRated));

        filters = view.findViewById(R.id.view_skills_and_certs);
        filters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter dialog opens only if the request has at least one skill or
                // certificate; otherwise a plain message dialog appears instead.
                if (hasFilteredSkillsOrCerts()) {
                    ViewRequestFilterFragment frag = new ViewRequestFilterFragment();
                    frag.show(getChildFragmentManager(), ViewRequestFilterFragment.TAG);
                }
                else {
                    showNoSkillsMessage();
                }
            }
        });

        timerTextView = (TextView) view.findViewById(R.id.timer);
        accept = (Button) view.findViewById(R.id.accept);
        decline = (Button) view.findViewById(R.id.decline);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 means accept, with no reason. The event is logged even when nothing
                // is pending and no request is sent.
                if(SWAGGeekApp.Instance.RequestManager.getPendingRequest() != null) {
                    onButtonClick(0, null);
                }
                SWAGUtilsApp.logger.logEvent("Accept Job");
            }
        });

        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SWAGGeekApp.Instance.RequestManager.getPendingRequest() != null) {
                    // The negative button keeps the dialog open. The positive listener passed to
                    // the builder is replaced once the dialog is shown.
                    final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                            .setCancelable(true)
                            .setTitle(R.string.confirm_cancel)
                            .setNegativeButton(R.string.oops_, null)
                            .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog1, int which) {
                                    // Sends an empty reason.
                                    onButtonClick(1,"");
                                }
                            }).setView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_reason_cancel, null)).create();
                    // getButton returns the buttons only after show, so the dialog must be shown
                    // before the positive and negative listeners below can be replaced.
                    dialog.show();

                    // Replacing the button's own listener stops the dialog from closing on its
                    // own. The reason is read first, the decline is sent, and then the keyboard is
                    // hidden and the dialog dismissed by hand.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EditText reasonEt = (EditText) dialog.findViewById(R.id.et_reason);

                                    // The reason is trimmed and may be empty; it is passed to
                                    // OrderModule.reject as is.
                                    final String reason = reasonEt.getText().toString().trim();
                                    onButtonClick(1, reason);
                                    SWAGUtilsApp.logger.logEvent("Declines Job");

                                    Utils.hideKeyboardForEditText(getActivity(), reasonEt);

                                    dialog.dismiss();
                                }
                            });

                    // Cancelling the confirmation sends nothing; it only hides the keyboard and
                    // closes the dialog.
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EditText reasonEt = (EditText) dialog.findViewById(R.id.et_reason);

                                    Utils.hideKeyboardForEditText(getActivity(), reasonEt);

                                    dialog.dismiss();
                                }
                            });
                }
            }
        });

        // Started last, because displayAvatar uses progressBarPhoto and userAvatarImageView, which
        // are assigned earlier in this method.
        getUserAvatar(currentRequest.CustomerId);
    }

    private void showNoSkillsMessage() {
        DialogFragment frag = new NoSkillsMessage();

        frag.show(getChildFragmentManager(), "NoSkillsMessage");
    }

    /**
     * A static class, so the fragment manager can create it again after a rotation.
     */
    public static class NoSkillsMessage extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog dlg = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.no_skills_dialog_text))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
            // Called on the built but not yet shown dialog, before its content is set, which
            // requestFeature needs.
            dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return dlg;
        }
    }

    /**
     * True when either list is non-null and non-empty. For example, null Skills with one
     * certificate gives true, and two empty lists give false. Expects a pending request.
     */
    private boolean hasFilteredSkillsOrCerts() {
        Request currentRequest = SWAGGeekApp.Instance.RequestManager.getPendingRequest();
        ArrayList<GeekSkillCert> skillsList = currentRequest.Skills;
        ArrayList<GeekSkillCert> certsList = currentRequest.Certificates;
        return (skillsList != null && !skillsList.isEmpty()) || (certsList != null && !certsList.isEmpty());
    }

    /**
     * Only line breaks are stripped, so "\r\n\n" gives false while " " gives true because spaces
     * count as text.
     */
    private boolean isShownText(String text) {
        boolean isShown = false;
        if (text != null && !text.isEmpty()) {
           isShown = !text.replace("\n","").replace("\r","").isEmpty();
        }
        return isShown;
    }

    /**
     * Position 0 accepts and position 1 declines. The timer is cancelled first so that a timeout
     * decline cannot fire while the server call is in flight.
     */
    private void onButtonClick(final int position,final String reason) {
        if(myTimer != null) {
            myTimer.cancel();
        }

        new SWAGGeekAsyncTask<Void, Boolean>(this) {
            // Set in doInBackground and read in onSuccess, so the parent is told about the same id
            // that was sent to the server.
            long OrderId;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBarButton.setVisibility(View.VISIBLE);
                // Hiding the buttons stops a second accept or decline while this one runs.
                setAllEnabled(false);
            }

            @Override
            public void onSuccess(Boolean result) {
                INewRequestFragmentListener container = getParent(INewRequestFragmentListener.class);
                // With no available parent the controls stay hidden and nothing is reported. The
                // result value is never read, so onFail can reuse this path with false.
                if (container == null || !container.isAvailable()) {
                    setAllEnabled(false);
                } else {
                    switch(position) {
                        case 0:
                            container.onAccept(OrderId);
                            break;

                        case 1:
                            container.onDecline(OrderId);
                            SWAGLogger.LogDebug("NewRequestFragment : container.onDecline(OrderId)");
                            break;

                    }
                }
            }

            @Override
            public void onFail(String exception, String type) {
                super.onFail(exception, type);
                setAllEnabled(true);
                // A failed decline is still reported to the parent as a decline. A failed accept
                // brings the controls and, while the offer is shown, the countdown back, so the
                // user can try again.
                if (position == 1) {
                    onSuccess(false);
                } else if (isAdded()) {
                    // Restarts the countdown from the request's current TimeToAccept. Because
                    // earlier ticks lowered it in place, the time does not reset to its first
                    // value.
                    RequestReceived(SWAGGeekApp.Instance.RequestManager.getPendingRequest());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Hides the spinner that onPreExecute showed.
                progressBarButton.setVisibility(View.INVISIBLE);
            }

            @Override
            protected ServerResponse<Boolean> doInBackground(Void... params) {
                // Nothing is sent to the server when no request is pending.
                if (SWAGGeekApp.Instance.RequestManager.getPendingRequest() == null) {
                    return null;
                }

                // The id is read once and used for both the server call and the parent callback.
                OrderId = SWAGGeekApp.Instance.RequestManager.getPendingRequest().requestId;
                ServerResponse<Boolean> res = null;
                switch(position) {
                    case 0:
                        try {
                            res = OrderModule.accept(OrderId);
                            // The stored last status is cleared only when the accept call returns
                            // without throwing.
                            Prefs.clearPreferences(getActivity(), "lastStatus");
                            Prefs.clearPreferences(getActivity(), "lastStatusText");
                        } catch (Exception e) {
                            // The error type is kept only for a WebException, but the message is
                            // kept for any exception. Both go into fields the task inherits, for
                            // its failure handling.
                            if (e instanceof WebException)
                                exceptionType = ((WebException) e).type;
                            exceptionMessage = e.getMessage();
                            e.printStackTrace();
                            return null;
                        }
                        break;
                    case 1:
                        SWAGLogger.LogDebug("NewRequestFragment : OrderModule.reject(OrderId)");
                        try {
                            res = OrderModule.reject(OrderId, reason);
                            Prefs.clearPreferences(getActivity(), "lastStatus");
                            Prefs.clearPreferences(getActivity(), "lastStatusText");
                        } catch (Exception e) {
                            if (e instanceof WebException)
                                exceptionType = ((WebException) e).type;
                            exceptionMessage = e.getMessage();
                            e.printStackTrace();
                            return null;
                        }
                        break;

                    // Any other position sends nothing and returns null.
                    default:
                        break;
                }

                return res;
            }

        }.execute();
    }

    @Override
    public void onDetach() {
        // Nulling the static timer lets the next RequestReceived start a fresh one.
        if (NewRequestFragment.myTimer != null) {
            NewRequestFragment.myTimer.cancel();
            NewRequestFragment.myTimer = null;
        }

        // Also stops the status task started in onStart and the avatar lookup, whose result
        // needs the activity.
        Utils.cancelTask(task);
        Utils.cancelTask(getAvatarTask);
        super.onDetach();
    }

    /**
     * The background step fetches only the image hash. onSuccess builds the URL with
     * ImageModule.getPhotoUrl(userId, false, hash), and a failure passes null so the default
     * avatar shows.
     */
    private void getUserAvatar(final long userId) {
        getAvatarTask = new SWAGGeekAsyncTask<Void, String>(this) {
            @Override
            public void onSuccess(String result) {
                String url = ImageModule.getPhotoUrl(userId, false, result);
                displayAvatar(url);
            }

            @Override
            public void onFail(String exception, String type) {
                displayAvatar(null);
            }

            @Override
            protected ServerResponse<String> doInBackground(Void... params) {
                return ImageModule.getImageHash(userId);
            }
        };
        getAvatarTask.execute();
    }

    /**
     * The spinner stays up until Picasso reports either outcome. Both callbacks swap it back for
     * the image view, so it never stays up once loading ends. A failed hash lookup passes null
     * here, which shows the default avatar at once.
     */
    private void displayAvatar(String url) {
        progressBarPhoto.setVisibility(View.VISIBLE);
        userAvatarImageView.setVisibility(View.INVISIBLE);
        // Picasso calls no callback for a null url, so the default avatar is shown here.
        if (url == null) {
            userAvatarImageView.setImageResource(R.drawable.ic_no_avatar);
            progressBarPhoto.setVisibility(View.INVISIBLE);
            userAvatarImageView.setVisibility(View.VISIBLE);
            return;
        }

        // Picasso shows ic_no_avatar on error. Only a successful load makes the image zoomable, so
        // the default avatar never opens ImageZoomActivity.
        Picasso.with(getActivity())
                .load(url)
                .error(R.drawable.ic_no_avatar)
                .into(userAvatarImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBarPhoto.setVisibility(View.INVISIBLE);
                        userAvatarImageView.setVisibility(View.VISIBLE);
                        userAvatarImageView.setOnClickListener(onImageClickListener);
                    }

                    @Override
                    public void onError() {
                        progressBarPhoto.setVisibility(View.INVISIBLE);
                        userAvatarImageView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // A restart cancels the old status task before starting a new one, so two lookups never
        // race to call RequestReceived.
        Utils.cancelTask(task);

        task = new GetCurrentRequestAsyncTask(this, getActivity());
        task.execute();

        // Report the screen to the tracker
        ((SWAGUtilsApp)getActivity().getApplication()).sendTracker("Request");
    }

    /**
     * Called by the status task and again after a failed accept. It stores the request in the
     * manager and replaces any running timer.
     */
    @Override
    public void RequestReceived(Request request) {

        SWAGGeekApp.Instance.RequestManager.onRequestMade(request);

        if(myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }
        myTimer = new Timer();
        // The first tick runs at once (delay 0) and then every 1000 ms, so the shown time drops by
        // one straight away. For example, TimeToAccept 90 is first shown as 1:29.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Both are read once: the fragment can be detached, and the request cleared on the
                // UI thread, while this tick runs. A detached fragment's tick is skipped.
                final FragmentActivity activity = getActivity();
                final Request pending = SWAGGeekApp.Instance.RequestManager.getPendingRequest();
                if(activity != null && pending != null) {
                    // The count is lowered in place on the shared request object from the timer
                    // thread, which is why a later RequestReceived with the same object carries on
                    // from here.
                    pending.TimeToAccept--;
                    final int time = pending.TimeToAccept;
                    // Because the test is <= rather than ==, any tick that finds the count at or
                    // below zero dismisses the notification. The notification id is requestId cast
                    // to int.
                    if(time <= 0) {
                        SWAGLogger.LogDebug("NewRequestFragment : Timeout. dismissNotification");
                        NotificationsUtils.dismissNotification(activity, (int) pending.requestId);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The text is updated only while the fragment is attached. The timeout
                            // decline below runs either way, while the request is still pending.
                            if (isAdded() && !isDetached()) {
                                // Splits seconds into minutes and two-digit seconds, e.g. 125
                                // gives 2:05 followed by the min string.
                                int min = time / 60;
                                int sec = time % 60;
                                timerTextView.setText(String.format("%1$d:%2$02d %3$s", min, sec, getString(R.string.min)));
                            }

                            // The pending request is checked again on the UI thread, since it may
                            // have been cleared after the tick read it.
                            if (time <= 0 && SWAGGeekApp.Instance.RequestManager.getPendingRequest() != null) {
                                INewRequestFragmentListener container = getParent(INewRequestFragmentListener.class);
                                if (container != null && container.isAvailable()) {
                                    container.onDecline(SWAGGeekApp.Instance.RequestManager.getPendingRequest().requestId);
                                    SWAGLogger.LogDebug("NewRequestFragment : Timeout. Container.onDecline(OrderId)");
                                }
                            }
                        }
                    });
                }
            }
        }, 0, 1000);
    }

    /**
     * Errors reported by the status task are ignored.
     */
    @Override
    public void handleError(MyAsyncTask<?, ?> task, ServerResponse<?> response) {

    }

    /**
     * INVISIBLE rather than GONE keeps the layout steady. The rating bar and avatar are disabled
     * rather than hidden.
     */
    private void setAllEnabled(final boolean enabled) {
        accept.setVisibility(enabled ? View.VISIBLE: View.INVISIBLE);
        decline.setVisibility(enabled ? View.VISIBLE: View.INVISIBLE);
        filters.setVisibility(enabled ? View.VISIBLE: View.INVISIBLE);
        ratingBar.setEnabled(enabled);
        userAvatarImageView.setClickable(enabled);
    }

}
