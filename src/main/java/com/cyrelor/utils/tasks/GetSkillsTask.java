/*
 * Builds the skill tasks on top of MyAsyncTask: loading the catalogue or one geek's skills, adding
 * a skill, and saving the geek's chosen ids. Each one passes true as the module's first argument,
 * where the certificate tasks pass false. The start callbacks fire in onPreExecute on the UI
 * thread, and the module call runs in doInBackground. onSuccess passes results on only while
 * handler.isAvailable() is true; errors follow MyAsyncTask's handling.
 */
package com.cyrelor.utils.tasks;

import android.content.Context;

import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.webserviceinteraction.GeekModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Tasks for the skills lists: the catalogue or the geek's skills, add one by name, set the geek's
 * skills. Results reach the listener only while the handler's screen is available.
 */
public class GetSkillsTask {

	public interface ISkillsUploaded {
		void onStartAllSkillsUpload();

		void onStartGeekSkillsUpload();

		void onStartGeekSkillsSet();

		void onAllSkillsUploaded(List<GeekSkillCert> skills);

		void onGeekSkillsUploaded(List<GeekSkillCert> skills);

		void onGeekSkillsSeted(Boolean result);

		void onGeekSkillsAdded(Long id);
	}

	public static MyAsyncTask<Void, ArrayList<GeekSkillCert>> getSkillsTaskInstance(
			final MyAsyncTask.IWebServiceExceptionHandler handler, final ISkillsUploaded listener, final boolean geekOnly,
			final Long geekId, Context context) {
		return new MyAsyncTask<Void, ArrayList<GeekSkillCert>>(handler) {
			@Override
			protected void onPreExecute() {
				// geekOnly chooses both which list the server returns and which start and done
				// callbacks fire.
				if (geekOnly) {
					listener.onStartGeekSkillsUpload();
				} else {
					listener.onStartAllSkillsUpload();
				}
			}

			@Override
			protected ServerResponse<ArrayList<GeekSkillCert>> doInBackground(Void... params) {
				// true selects skills rather than certificates in the shared module call.
				return GeekModule.getSkillsCerts(true, geekOnly, geekId);
			}

			@Override
			public void onSuccess(ArrayList<GeekSkillCert> data) {
				if (handler.isAvailable()) {
					// A null list becomes an empty one, so listeners never receive null.
					ArrayList<GeekSkillCert> list = data == null ? new ArrayList<GeekSkillCert>() : data;
					if (geekOnly) {
						listener.onGeekSkillsUploaded(list);
					} else {
						listener.onAllSkillsUploaded(list);
					}
				}
			}
		};
	}

	public static MyAsyncTask<GeekSkillCert, Long> addSkillsTaskInstance(final MyAsyncTask.IWebServiceExceptionHandler handler,
			final ISkillsUploaded listener, Context context) {
		return new MyAsyncTask<GeekSkillCert, Long>(handler) {
			@Override
			protected ServerResponse<Long> doInBackground(GeekSkillCert... skills) {
				// Only the first skill passed to execute is sent.
				return GeekModule.addSkillCert(true, skills[0]);
			}

			@Override
			public void onSuccess(Long data) {
				if (handler.isAvailable()) {
					// A null id from the server reaches the listener as 0.
					listener.onGeekSkillsAdded(data == null ? 0L : data);
				}
			}
		};
	}

	public static MyAsyncTask<ArrayList<Long>, Boolean> setSkillsTaskInstance(
			final MyAsyncTask.IWebServiceExceptionHandler handler, final ISkillsUploaded listener, Context context) {
		return new MyAsyncTask<ArrayList<Long>, Boolean>(handler) {
			@Override
			protected void onPreExecute() {
				listener.onStartGeekSkillsSet();
			}

			@Override
			protected ServerResponse<Boolean> doInBackground(ArrayList<Long>... ids) {
				// Only the first id list passed to execute is sent.
				return GeekModule.setSkillsCerts(true, ids[0]);
			}

			@Override
			public void onSuccess(Boolean data) {
				if (handler.isAvailable()) {
					// A null answer counts as false.
					listener.onGeekSkillsSeted(Boolean.TRUE.equals(data));
				}
			}

			@Override
			public void onFail(String message, String type) {
				// The base class first shows the warning dialog, when there is a message and the
				// screen is still there.
				super.onFail(message, type);
				// A failed save counts as refused, so the step gets its controls back.
				if (handler.isAvailable()) {
					listener.onGeekSkillsSeted(false);
				}
			}
		};
	}
}
