package com.cyrelor.utils.tasks;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.widget.Toast;

import com.cyrelor.utils.webserviceinteraction.ServerResponse;

/**
 * A server call as a support loader. The result is handed to onSuccess, handleError or onFail
 * inside deliverResult; retry stays set only while the call has not succeeded.
 */
public abstract class MyAsyncLoader<T> extends AsyncTaskLoader<ServerResponse<T>> {

	public interface ILoaderHandler {
		void forbidClose();

		void onFinished();

		void onConnectionRecovered();

		void onLockedException();

		void onStartLoad();
	}

	protected static String TAG = "MyAsyncLoader";
	public boolean retry;
	public int loaderId;
	public String exceptionType;
	public String exceptionMessage;
	protected ILoaderHandler iLoaderHandler;

	public MyAsyncLoader(Context context, ILoaderHandler handler) {
		super(context);
		iLoaderHandler = handler;
	}

	@Override
	protected void onForceLoad() {
		super.onForceLoad();
		if (iLoaderHandler != null) {
			iLoaderHandler.onStartLoad();
		}
	}

	/**
	 * A loader whose screen has gone stops its call, so no result reaches a screen that is no
	 * longer there.
	 */
	@Override
	protected void onReset() {
		cancelLoad();
	}

	@Override
	public void deliverResult(ServerResponse<T> response) {
		super.deliverResult(response);
		if (response == null) {
			onFail(exceptionMessage, exceptionType);
		} else if (response.ErrorCode != null) {
			handleError(response);
		} else {
			retry = false;
			onSuccess(response.Data);
		}
		if (iLoaderHandler != null) {
			iLoaderHandler.onFinished();
		}
	}

	public void handleError(ServerResponse<T> response) {
		onFail(response.ErrorMessage, null);
	}

	public abstract void onSuccess(T data);

	/**
	 * Tells the user the message, when there is one.
	 */
	public void onFail(String exceptionMessage, String type) {
		if (exceptionMessage != null) {
			Toast.makeText(getContext(), exceptionMessage, Toast.LENGTH_LONG).show();
		}
	}
}
