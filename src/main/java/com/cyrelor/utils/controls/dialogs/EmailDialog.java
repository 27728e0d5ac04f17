/*
 * Sends a message from the geek to the customer of the request that RequestManager holds as
 * pending, using UserModule.sendEmailToCustomer on a background MyAsyncTask. A send click first
 * checks that the body isn't blank and that there is a connection. It then disables the button and
 * shows the spinner until onFinish restores them. A true result shows a toast and pops this
 * dialog's back stack entry; any other result goes to onFail with the not-sent message. A send
 * still running when the fragment detaches is cancelled.
 */
package com.cyrelor.utils.controls.dialogs;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.R;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.entities.Request;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.UserModule;

/**
 * Lets the geek write to the customer of the pending request; the service sends the email. Shown
 * over the screen it is added to; sent or cancelled, it closes.
 */
public class EmailDialog extends FragmentBase {

	private MyAsyncTask<Void, Boolean> sendTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The pending request is read once, when the view is built, and must already be set, since
		// its customer's short name fills the title at once.
		final Request request = SWAGGeekApp.Instance.RequestManager.getPendingRequest();
		View view = inflater.inflate(R.layout.email_dialog, container, false);
		((TextView) view.findViewById(R.id.email_title)).setText(getString(R.string.email_to_customer,
				request.CustomerDetails.ShortName));
		final EditText subject = (EditText) view.findViewById(R.id.email_subject);
		final EditText body = (EditText) view.findViewById(R.id.email_body);
		final View send = view.findViewById(R.id.email_send);
		final View progress = view.findViewById(R.id.email_progress);

		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the body is required; the subject may be blank and is sent trimmed, so "
				// " goes as an empty string.
				if (body.getText().toString().trim().isEmpty()) {
					body.setError(getString(R.string.email_body_required));
				} else if (SWAGGeekApp.Instance.checkInternetConnection(getActivity())) {
					Utils.hideKeyboard(getActivity(), body);
					// Locking the button stops a second tap from starting another send while one
					// runs; onFinish unlocks it.
					send.setEnabled(false);
					progress.setVisibility(View.VISIBLE);
					sendTask = new MyAsyncTask<Void, Boolean>(EmailDialog.this) {
						@Override
						protected ServerResponse<Boolean> doInBackground(Void... params) {
							return UserModule.sendEmailToCustomer(request.requestId, subject.getText().toString().trim(),
									body.getText().toString().trim());
						}

						@Override
						public void onSuccess(Boolean sent) {
							// Boolean.TRUE.equals counts a null result as not sent instead of
							// failing on unboxing.
							if (Boolean.TRUE.equals(sent)) {
								Toast.makeText(getActivity(), R.string.email_sent, Toast.LENGTH_LONG).show();
								close();
							} else {
								// A false or null result is reported through onFail with the
								// not-sent message, and the dialog stays open for another try.
								onFail(getString(R.string.email_not_sent), null);
							}
						}

						@Override
						public void onFinish() {
							send.setEnabled(true);
							progress.setVisibility(View.INVISIBLE);
						}
					};
					sendTask.execute();
				}
			}
		});
		view.findViewById(R.id.email_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideKeyboard(getActivity(), body);
				// Cancel closes the dialog without sending anything.
				close();
			}
		});
		return view;
	}

	/**
	 * Pops the back stack up to and including the entry named by this fragment's tag, so the
	 * dialog must have been added to the back stack under that tag to be removed.
	 */
	private void close() {
		getFragmentManager().popBackStackImmediate(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onDetach() {
		// sendTask is still null if the user never sent anything.
		Utils.cancelTask(sendTask);
		super.onDetach();
	}
}
