/*
 * Wraps the HiringModule calls used by the hiring wizard in HiringCall tasks. Each factory fires
 * its start callback in onPreExecute and runs one module call on a worker thread. HiringCall turns
 * the outcome into a ServerResponse: the value on success, a code and text parsed from a
 * WebException, or null typed as a server error for anything else. Nothing is delivered once the
 * handler is unavailable, and some error codes also trigger the handler's onLockedException before
 * the usual error handling.
 */
package com.cyrelor.utils.tasks;

import android.content.Context;

import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.entities.HiringDataObject;
import com.cyrelor.utils.webserviceinteraction.HiringModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.WebException;

import java.util.ArrayList;

/**
 * The hiring wizard's server tasks: its saved answers, sending them, and the lists of skills,
 * relocation cities and design factors it offers. Results reach the callbacks only while the
 * handler is available.
 */
public class HiringTask {

	public interface HiringGettingCallbacks {
		void onGettingStart();

		/**
		 * null when the answers could not be loaded.
		 */
		void onGettingDone(HiringDataObject result);
	}

	public interface HiringSendingCallbacks {
		void onUploadStart();

		void onsUploaded(boolean result);
	}

	public interface DesignFactorCallbacks {
		void onFactorsUploadStart();

		void onFactorsUploaded(ArrayList<DesignFactor> factors);
	}

	public interface CitiesCallbacks {
		void onCitiesUploadStart();

		void onCitiesUploaded(ArrayList<RelocationCity> cities);
	}

	/**
	 * "What matters to you in a job"; IsSelected marks the geek's saved choice.
	 */
	public static class DesignFactor {
		public long Id;
		public String Name;
		public boolean IsSelected;
	}

	/**
	 * A city the geek would move to; IsSelected marks the geek's saved choice.
	 */
	public static class RelocationCity {
		public long Id;
		public String Name;
		public boolean IsSelected;
	}

	public static MyAsyncTask<Void, HiringDataObject> getHiringOptions(MyAsyncTask.IWebServiceExceptionHandler handler,
			final HiringGettingCallbacks callbacks, Context context) {
		return new HiringCall<HiringDataObject>(handler, context) {
			@Override
			protected void onPreExecute() {
				callbacks.onGettingStart();
			}

			@Override
			HiringDataObject call() throws Exception {
				return HiringModule.getHiringOptions();
			}

			@Override
			public void onSuccess(HiringDataObject data) {
				// Any value the module returns, null included, is passed on as it is.
				callbacks.onGettingDone(data);
			}

			@Override
			public void onFail(String message, String type) {
				// Shows the warning first, then reports null, the same value the callback uses for
				// a failed load.
				super.onFail(message, type);
				callbacks.onGettingDone(null);
			}
		};
	}

	public static MyAsyncTask<Void, Boolean> sendHiringOptions(MyAsyncTask.IWebServiceExceptionHandler handler,
			final HiringSendingCallbacks callbacks, final HiringDataObject data, Context context) {
		return new HiringCall<Boolean>(handler, context) {
			@Override
			protected void onPreExecute() {
				callbacks.onUploadStart();
			}

			@Override
			Boolean call() throws Exception {
				return HiringModule.sendHiringOptions(data);
			}

			@Override
			public void onSuccess(Boolean result) {
				// A null result counts as not sent.
				callbacks.onsUploaded(Boolean.TRUE.equals(result));
			}

			/**
			 * The caller tells the user itself.
			 */
			@Override
			public void onFail(String message, String type) {
				// Does not call super, so no warning dialog appears for this task.
				callbacks.onsUploaded(false);
			}
		};
	}

	public static MyAsyncTask<Void, ArrayList<DesignFactor>> getDesignFactorTaskInstance(
			MyAsyncTask.IWebServiceExceptionHandler handler, final DesignFactorCallbacks callbacks, Context context) {
		return new HiringCall<ArrayList<DesignFactor>>(handler, context) {
			@Override
			protected void onPreExecute() {
				callbacks.onFactorsUploadStart();
			}

			@Override
			ArrayList<DesignFactor> call() throws Exception {
				return HiringModule.getDesignFactors();
			}

			@Override
			public void onSuccess(ArrayList<DesignFactor> factors) {
				callbacks.onFactorsUploaded(factors);
			}
		};
	}

	/**
	 * The relocation cities on offer.
	 */
	public static MyAsyncTask<Void, ArrayList<RelocationCity>> getCitiesTaskInstance(
			MyAsyncTask.IWebServiceExceptionHandler handler, final CitiesCallbacks callbacks, Context context) {
		return new HiringCall<ArrayList<RelocationCity>>(handler, context) {
			@Override
			protected void onPreExecute() {
				callbacks.onCitiesUploadStart();
			}

			@Override
			ArrayList<RelocationCity> call() throws Exception {
				return HiringModule.getRelocationCities();
			}

			@Override
			public void onSuccess(ArrayList<RelocationCity> cities) {
				callbacks.onCitiesUploaded(cities);
			}
		};
	}

	/**
	 * The skill tree with the geek's hiring skills selected.
	 */
	public static MyAsyncTask<Void, ArrayList<GeekSkillCert>> getSkillsTask(MyAsyncTask.IWebServiceExceptionHandler handler,
			final GetSkillsTask.ISkillsUploaded callbacks, Context context) {
		return new HiringCall<ArrayList<GeekSkillCert>>(handler, context) {
			@Override
			protected void onPreExecute() {
				// Reuses the skills listener's catalogue callbacks, so a screen handles this list
				// the same way as the full catalogue.
				callbacks.onStartAllSkillsUpload();
			}

			@Override
			ArrayList<GeekSkillCert> call() throws Exception {
				return HiringModule.getSkills();
			}

			@Override
			public void onSuccess(ArrayList<GeekSkillCert> skills) {
				// Unlike GetSkillsTask, a null list is passed on as null.
				callbacks.onAllSkillsUploaded(skills);
			}
		};
	}

	/**
	 * Runs one module call; a server error keeps its code, so a locked account reaches
	 * onLockedException.
	 */
	private abstract static class HiringCall<T> extends MyAsyncTask<Void, T> {

		HiringCall(IWebServiceExceptionHandler handler, Context context) {
			super(handler);
			// Fills the base class's context field, since the base constructor does not set it.
			this.context = context;
		}

		abstract T call() throws Exception;

		@Override
		protected ServerResponse<T> doInBackground(Void... params) {
			try {
				// A successful value, even null, is wrapped without an error code, so it always
				// reaches onSuccess.
				return new ServerResponse<T>(call());
			} catch (WebException e) {
				// Splits the message at the first '#': "423#Locked" gives code "423" and text
				// "Locked", and a message with no '#' becomes the code alone with no text.
				String[] codeAndText = e.getMessage().split("#", 2);
				ServerResponse<T> response = new ServerResponse<T>();
				response.ErrorCode = codeAndText[0];
				response.ErrorMessage = codeAndText.length > 1 ? codeAndText[1] : null;
				return response;
			} catch (Exception e) {
				// Returning null makes the base class call onFail with this message, typed as a
				// server error.
				exceptionMessage = e.getMessage();
				exceptionType = WebException.SERVER_ERROR;
				return null;
			}
		}

		@Override
		protected void onPostExecute(ServerResponse<T> response) {
			// Once the handler's screen is gone nothing is delivered at all: no success, no error
			// handling and no onFinish.
			if (iExceptionHandler.isAvailable()) {
				super.onPostExecute(response);
			}
		}

		@Override
		public void handleError(ServerResponse<T> response) {
			// The listed codes first tell the handler the account is locked; every code then goes
			// on to the default handling, which shows the message.
			switch (response.ErrorCode) {
			case "410":
			case "414":
			case "421":
			case "423":
				iExceptionHandler.onLockedException();
				break;
			default:
				break;
			}
			super.handleError(response);
		}
	}
}
