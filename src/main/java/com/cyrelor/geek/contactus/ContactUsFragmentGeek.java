/*
 * Geek version of the contact form. Its send listener checks the subject and body, then posts the
 * message with the last known location in a background task, swapping the send button for a
 * progress view while it runs. The call listener opens the dialer with the support number.
 * onViewCreated wires the geek action bar before the base setup.
 */
package com.cyrelor.geek.contactus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.geek.SWAGGeekAsyncTask;
import com.cyrelor.geek.controls.SWAGGeekActionBar;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.controls.contactus.ContactUsFragment;
import com.cyrelor.utils.entities.MapPlace;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.UserModule;

public class ContactUsFragmentGeek extends ContactUsFragment {
    @Override
    public void setOnSendClickListener() {
        onSend = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position 0 of the subject list counts as no choice, so the geek must pick
                // another entry.
                if (subjects.getSelectedItemPosition() == 0) {
                    Utils.displayToastOnScreenCenter(getActivity(),getString(R.string.subject_required));
                } else if (bodyEditText.getText() == null || bodyEditText.getText().toString().trim().isEmpty()) {
                    Utils.displayToastOnScreenCenter(getActivity(),getString(R.string.body_required));
                } else {

                    // When offline, the click does nothing further here.
                    if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {



                        new SWAGGeekAsyncTask<Void, Boolean>(ContactUsFragmentGeek.this) {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                // Hiding send while the request runs stops a second submission.
                                // onSuccess or onFail shows the button again.
                                progress.setVisibility(View.VISIBLE);
                                send.setVisibility(View.INVISIBLE);
                                if (ContactUsFragmentGeek.this.getActivity() != null){
                                    Utils.hideKeyboard(ContactUsFragmentGeek.this.getActivity(), bodyEditText);
                                }
                            }

                            @Override
                            protected ServerResponse<Boolean> doInBackground(Void... params) {
                                    // The location is wrapped in a MapPlace with an empty second
                                    // argument.
                                    return UserModule.sendEmailToContactUs(subjects.getSelectedItem().toString(), bodyEditText.getText().toString(), new MapPlace(getLastLocation(),""));

                            }

                            @Override
                            public void onSuccess(Boolean result) {
                                // On true, the form resets: the subject goes back to position 0
                                // and the body is cleared. A false result goes through onFail with
                                // null details, so send reappears just as it does on an error.
                                if (result) {
                                    send.setVisibility(View.VISIBLE);
                                    subjects.setSelection(0);
                                    bodyEditText.setText("");
                                    showTransparentMessage(getString(R.string.we_received_your_request));
                                } else {
                                    SWAGLogger.Log(ContactUsFragmentGeek.class.getSimpleName(), "send Email failed");
                                    onFail(null, null);
                                }
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                    // The progress view is hidden here whether the send succeeded
                                    // or failed.
                                    progress.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onFail(String exceptionClass, String exceptionMessage) {
                                super.onFail(exceptionClass, exceptionMessage);
                                send.setVisibility(View.VISIBLE);
                            }
                        }.execute();
                    }
                }
            }

        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The geek action bar and its container are set before super.onViewCreated, so they are
        // already in place during the base setup.
        actionBar = (SWAGGeekActionBar) view.findViewById(R.id.action_bar);
        actionBar.container = this;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void setOncallClickListener() {

        onCall = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + getString(R.string.geek_care_number)));
                startActivity(intent);
            }
        };

    }

}
