/*
 * Builds the certificate tasks on top of MyAsyncTask: loading the catalogue or one geek's
 * certificates, adding a certificate, and saving the geek's chosen ids. Each one passes false as
 * the module's first argument, where the skills tasks pass true. The start callbacks fire in
 * onPreExecute on the UI thread, and the module call runs in doInBackground. onSuccess passes
 * results on only while handler.isAvailable() is true; errors follow MyAsyncTask's handling.
 */
package com.cyrelor.utils.tasks;

import android.content.Context;

import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.webserviceinteraction.GeekModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks for the certificates lists: the catalogue or the geek's certificates, add one by name,
 * set the geek's certificates. Results reach the listener only while the handler's screen is available.
 */
public class GetCertsTask {

	public interface ICertsUploaded {
		void onStartAllCertsUpload();

		void onStartGeekCertsUpload();

		void onStartGeekCertsSet();

		void onAllCertsUploaded(List<GeekSkillCert> certs);

		void onCertsUploaded(List<GeekSkillCert> certs);

		void onCertsSeted(Boolean result);

		void onCertsAdded(Long id);
	}

	public static MyAsyncTask<Void, ArrayList<GeekSkillCert>> getCertsTaskInstance(
			final MyAsyncTask.IWebServiceExceptionHandler handler, final ICertsUploaded listener, final boolean geekOnly,
			final Long geekId, Context context) {
		return new MyAsyncTask<Void, ArrayList<GeekSkillCert>>(handler) {
			@Override
			protected void onPreExecute() {
				// geekOnly chooses both which list the server returns and which start and done
				// callbacks fire.
				if (geekOnly) {
					listener.onStartGeekCertsUpload();
				} else {
					listener.onStartAllCertsUpload();
				}
			}

			@Override
			protected ServerResponse<ArrayList<GeekSkillCert>> doInBackground(Void... params) {
				// false selects certificates rather than skills in the shared module call.
				return GeekModule.getSkillsCerts(false, geekOnly, geekId);
			}

			@Override
			public void onSuccess(ArrayList<GeekSkillCert> data) {
				if (handler.isAvailable()) {
					// A null list becomes an empty one, so listeners never receive null.
					ArrayList<GeekSkillCert> list = data == null ? new ArrayList<GeekSkillCert>() : data;
					if (geekOnly) {
						listener.onCertsUploaded(list);
					} else {
						listener.onAllCertsUploaded(list);
					}
				}
			}
		};
	}

	public static MyAsyncTask<GeekSkillCert, Long> addCertsTaskInstance(final MyAsyncTask.IWebServiceExceptionHandler handler,
			final ICertsUploaded listener, Context context) {
		return new MyAsyncTask<GeekSkillCert, Long>(handler) {
			@Override
			protected ServerResponse<Long> doInBackground(GeekSkillCert... certs) {
				// Only the first certificate passed to execute is sent.
				return GeekModule.addSkillCert(false, certs[0]);
			}

			@Override
			public void onSuccess(Long data) {
				if (handler.isAvailable()) {
					// A null id from the server reaches the listener as 0.
					listener.onCertsAdded(data == null ? 0L : data);
				}
			}
		};
	}

	public static MyAsyncTask<ArrayList<Long>, Boolean> setCertsTaskInstance(
			final MyAsyncTask.IWebServiceExceptionHandler handler, final ICertsUploaded listener, Context context) {
		return new MyAsyncTask<ArrayList<Long>, Boolean>(handler) {
			@Override
			protected void onPreExecute() {
				listener.onStartGeekCertsSet();
			}

			@Override
			protected ServerResponse<Boolean> doInBackground(ArrayList<Long>... ids) {
				// Only the first id list passed to execute is sent.
				return GeekModule.setSkillsCerts(false, ids[0]);
			}

			@Override
			public void onSuccess(Boolean data) {
				if (handler.isAvailable()) {
					// A null answer counts as false.
					listener.onCertsSeted(Boolean.TRUE.equals(data));
				}
			}

			@Override
			public void onFail(String message, String type) {
				// The base class first shows the warning dialog, when there is a message and the
				// screen is still there.
				super.onFail(message, type);
				// A failed save counts as refused, so the step gets its controls back.
				if (handler.isAvailable()) {
					listener.onCertsSeted(false);
				}
			}
		};
	}
}
