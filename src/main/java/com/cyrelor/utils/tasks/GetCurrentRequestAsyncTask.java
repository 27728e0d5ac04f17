/*
 * Fetches the geek's current request from OrderModule on a worker thread and hands it to a
 * listener that is also the task's exception handler. Any successful answer, including a null
 * request, goes to RequestReceived. Server error codes go to the listener's handleError along with
 * this task, in place of the default dialog.
 */
package com.cyrelor.utils.tasks;

import android.content.Context;

import com.cyrelor.utils.entities.Request;
import com.cyrelor.utils.webserviceinteraction.OrderModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;

/**
 * Fetches the geek's current request and hands it (null when there is none) to the listener.
 */
public class GetCurrentRequestAsyncTask extends MyAsyncTask<Void, Request> {

	public interface IRequestStatusListener extends MyAsyncTask.IWebServiceExceptionHandler {
		void RequestReceived(Request request);

		void handleError(MyAsyncTask<?, ?> task, ServerResponse<?> response);
	}

	private final IRequestStatusListener listener;

	public GetCurrentRequestAsyncTask(IRequestStatusListener listener, Context context) {
		super(listener);
		this.listener = listener;
		// Fills the base class's context field, which the base constructor does not set.
		this.context = context;
	}

	@Override
	protected ServerResponse<Request> doInBackground(Void... params) {
		return OrderModule.getCurrentRequest();
	}

	@Override
	public void onSuccess(Request request) {
		// Called without checking isAvailable, so the listener must cope with calls that arrive
		// after its screen is gone.
		listener.RequestReceived(request);
	}

	@Override
	public void handleError(ServerResponse<Request> response) {
		// Passes this task along with the response; the base class's warning dialog is not shown
		// for error codes.
		listener.handleError(this, response);
	}
}
