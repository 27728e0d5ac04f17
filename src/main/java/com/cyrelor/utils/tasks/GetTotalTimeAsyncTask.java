/*
 * Posts a request id to the Order/GetTotalTime endpoint and parses the answer as TotalTime.
 * Results and server errors are passed on only while the listener is available and still has an
 * activity. A successful answer with a null TotalTime is dropped without any callback.
 */
package com.cyrelor.utils.tasks;

import android.app.Activity;

import com.cyrelor.utils.entities.TotalTime;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.WebServiceInteraction;

/**
 * Asks the server how long the geek has worked on a request.
 */
public class GetTotalTimeAsyncTask extends MyAsyncTask<Void, TotalTime> {

	public interface ITotalTimeListener extends MyAsyncTask.IWebServiceExceptionHandler {
		void TotalTimeReceived(TotalTime totalTime);

		void handleError(MyAsyncTask<?, ?> task, ServerResponse<?> response);
	}

	private final ITotalTimeListener listener;
	private final long requestId;

	public GetTotalTimeAsyncTask(ITotalTimeListener listener, Activity activity, long requestId) {
		super(listener);
		this.listener = listener;
		// Fills the base class's context field with the activity, since the base constructor does
		// not set it.
		this.context = activity;
		this.requestId = requestId;
	}

	@Override
	protected ServerResponse<TotalTime> doInBackground(Void... params) {
		// The id is sent as the RequestId parameter, and responseType tells the parser which class
		// to build from the answer.
		return WebServiceInteraction.post("Order/GetTotalTime", WebServiceInteraction.params("RequestId", requestId),
				WebServiceInteraction.responseType(TotalTime.class));
	}

	@Override
	public void handleError(ServerResponse<TotalTime> response) {
		if (isListenerShown()) {
			// Replaces the base dialog with the listener's own handling, and does nothing once the
			// screen is gone.
			listener.handleError(this, response);
		}
	}

	@Override
	public void onSuccess(TotalTime totalTime) {
		// A success with no body reaches no callback, so the listener cannot tell it apart from an
		// answer that never came.
		if (totalTime != null && isListenerShown()) {
			listener.TotalTimeReceived(totalTime);
		}
	}

	/**
	 * The answer goes only to a screen that is still in its activity.
	 */
	private boolean isListenerShown() {
		return listener.isAvailable() && listener.getActivity() != null;
	}
}
