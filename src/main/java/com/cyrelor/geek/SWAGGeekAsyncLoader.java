/*
 * Turns a failed server response into callbacks for loaders, with a static twin that does the same
 * for any MyAsyncTask. Codes 410, 414, 421 and 423 first call onLockedException on the handler and
 * then fail with the server message. Code 413 fails with no message or title, and any other code
 * fails with the message.
 */
package com.cyrelor.geek;

import android.content.Context;

import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.tasks.MyAsyncLoader;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;

public abstract class SWAGGeekAsyncLoader<T1>
		extends
		MyAsyncLoader<T1> {

	public SWAGGeekAsyncLoader(Context context, ILoaderHandler exceptionHandler) {
		super(context, exceptionHandler);

	}

	@Override
	public void handleError(ServerResponse<T1> result) {
		SWAGLogger.Log(TAG, String.format("onPostExecute : onFail with %1$s : %2$s", result.ErrorCode, result.ErrorMessage));
		switch (Integer.valueOf(result.ErrorCode)) {
		case 410:
		case 414:
		case 421:
		case 423:
			iLoaderHandler.onLockedException();
			onFail(result.ErrorMessage, "Server error message");
			break;
		case 413:
			onFail(null, null);
			break;
		default:
			onFail(result.ErrorMessage, "Server error message");
			break;
		}

	}

	/**
	 * Applies the same mapping as handleError, through the task's own exception handler and
	 * onFail.
	 */
	public static void handleClientError(MyAsyncTask<?, ?> source, ServerResponse<?> result) {
		SWAGLogger.Log(TAG, String.format("onPostExecute : onFail with %1$s : %2$s", result.ErrorCode, result.ErrorMessage));
		switch (Integer.valueOf(result.ErrorCode)) {
		case 410:
		case 414:
		case 421:
		case 423:
			source.getIWebServiceExceptionHandler().onLockedException();
			source.onFail(result.ErrorMessage, "Server error message");
			break;
		case 413:
			source.onFail(null, null);
			break;
		default:
			source.onFail(result.ErrorMessage, "Server error message");
			break;
		}
	}

}
