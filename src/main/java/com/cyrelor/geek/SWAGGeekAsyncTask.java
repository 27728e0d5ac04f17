/*
 * Applies the same server error mapping to tasks: 410, 414, 421 and 423 call onLockedException and
 * then fail with the server message, 413 fails with nulls, and any other code fails with the
 * message. handleGeekError does the same for any MyAsyncTask through that task's handler.
 */
package com.cyrelor.geek;

import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;

public abstract class SWAGGeekAsyncTask<T1, T3> extends
		MyAsyncTask<T1, T3> {

	public SWAGGeekAsyncTask(IWebServiceExceptionHandler exceptionHandler) {
		super(exceptionHandler);
		// Uses the application singleton as the context, so a task built before
		// SWAGGeekApp.onCreate runs gets a null context.
		this.context = SWAGGeekApp.Instance;
	}

	@Override
	public void handleError(ServerResponse<T3> result) {
		SWAGLogger.Log(TAG, String.format("onPostExecute : onFail with %1$s : %2$s", result.ErrorCode, result.ErrorMessage));
		switch (Integer.valueOf(result.ErrorCode)) {
		case 410:
		case 414:
		case 421:
		case 423:
			iExceptionHandler.onLockedException();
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

	public static void handleGeekError(MyAsyncTask<?, ?> source,
			ServerResponse<?> result) {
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
