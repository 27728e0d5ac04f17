package com.cyrelor.utils.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.cyrelor.utils.Utils;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;

/**
 * A server call off the UI thread. A null response (doInBackground caught an exception) goes to
 * onFail, an error code to handleError, anything else to onSuccess; onFinish follows each.
 */
public abstract class MyAsyncTask<T1, T3> extends AsyncTask<T1, Void, ServerResponse<T3>> {

	public interface IWebServiceExceptionHandler {
		boolean isAvailable();

		Activity getActivity();

		void onLockedException();
	}

	protected static String TAG = "MyAsyncTask";
	protected Context context;
	protected IWebServiceExceptionHandler iExceptionHandler;
	protected String exceptionType;
	protected String exceptionMessage;

	public MyAsyncTask(IWebServiceExceptionHandler handler) {
		iExceptionHandler = handler;
	}

	public IWebServiceExceptionHandler getIWebServiceExceptionHandler() {
		return iExceptionHandler;
	}

	@Override
	protected void onPostExecute(ServerResponse<T3> response) {
		super.onPostExecute(response);
		if (response == null) {
			onFail(exceptionMessage, exceptionType);
		} else if (response.ErrorCode != null) {
			handleError(response);
		} else {
			onSuccess(response.Data);
		}
		onFinish();
	}

	public void handleError(ServerResponse<T3> response) {
		onFail(response.ErrorMessage, null);
	}

	public abstract void onSuccess(T3 data);

	/**
	 * Shows the message when there is one and the handler's screen is still there.
	 */
	public void onFail(String message, String type) {
		if (message != null && iExceptionHandler != null && iExceptionHandler.isAvailable() && iExceptionHandler.getActivity() != null) {
			Utils.showWarningDialog(iExceptionHandler.getActivity(), message, type, null);
		}
	}

	public void onFinish() {
	}
}
