/*
 * Builds loaders that each make one skills-or-certificates server call through GeekModule and
 * report the outcome to an ISkillsCertsUploaded listener. Each loader's loadInBackground returns
 * GeekModule's ServerResponse envelope. Its onSuccess turns a null Data into a neutral value (an
 * empty list, false or 0) before it calls back, so listeners never receive null.
 */
package com.cyrelor.utils.tasks;

import android.content.Context;

import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.webserviceinteraction.GeekModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Loaders for the skills (isSkill) or certificates lists: get, set, add. Each reports to its
 * listener, and the handler hears of the start and the end of the load.
 */
public class SkillsTasks {

	/**
	 * One listener type serves all three loaders, so an implementer must supply every callback
	 * even when it uses only one loader.
	 */
	public interface ISkillsCertsUploaded {
		void onAllSkillsCertsUploaded(List<GeekSkillCert> skillsCerts);

		void onGeekSkillsCertsUploaded(List<GeekSkillCert> skillsCerts);

		void onGeekSkillsCertsSeted(Boolean result);

		void onGeekSkillsCertsAdded(Long id);
	}

	/**
	 * The catalogue tree, or with geekOnly the geek's own entries (geekId null: the signed-in
	 * geek).
	 */
	public static MyAsyncLoader<ArrayList<GeekSkillCert>> getSkillsCertsTaskInstance(MyAsyncLoader.ILoaderHandler handler,
			final ISkillsCertsUploaded listener, final boolean geekOnly, final Long geekId, final boolean isSkill,
			Context context) {
		return new MyAsyncLoader<ArrayList<GeekSkillCert>>(context, handler) {
			@Override
			public ServerResponse<ArrayList<GeekSkillCert>> loadInBackground() {
				// retry is a field inherited from MyAsyncLoader, set again before the call on each
				// load.
				retry = true;
				return GeekModule.getSkillsCerts(isSkill, geekOnly, geekId);
			}

			@Override
			public void onSuccess(ArrayList<GeekSkillCert> data) {
				// A null Data becomes an empty list; for example, a geek with no entries still
				// gets a callback with a list of size 0.
				ArrayList<GeekSkillCert> list = data == null ? new ArrayList<GeekSkillCert>() : data;
				// The same geekOnly flag that shaped the request picks the callback, so catalogue
				// and own-entry results never share a handler.
				if (geekOnly) {
					listener.onGeekSkillsCertsUploaded(list);
				} else {
					listener.onAllSkillsCertsUploaded(list);
				}
			}
		};
	}

	public static MyAsyncLoader<Boolean> setSkillsCertsTaskInstance(MyAsyncLoader.ILoaderHandler handler,
			final ArrayList<Long> ids, final ISkillsCertsUploaded listener, final boolean isSkill, Context context) {
		return new MyAsyncLoader<Boolean>(context, handler) {
			@Override
			public ServerResponse<Boolean> loadInBackground() {
				retry = true;
				return GeekModule.setSkillsCerts(isSkill, ids);
			}

			@Override
			public void onSuccess(Boolean data) {
				// Boolean.TRUE.equals maps both null and false to false.
				listener.onGeekSkillsCertsSeted(Boolean.TRUE.equals(data));
			}
		};
	}

	public static MyAsyncLoader<Long> addSkillsCertsTaskInstance(MyAsyncLoader.ILoaderHandler handler,
			final GeekSkillCert skillCert, final ISkillsCertsUploaded listener, final boolean isSkill, Context context) {
		return new MyAsyncLoader<Long>(context, handler) {
			@Override
			public ServerResponse<Long> loadInBackground() {
				retry = true;
				return GeekModule.addSkillCert(isSkill, skillCert);
			}

			@Override
			public void onSuccess(Long data) {
				// A null id reaches the listener as 0.
				listener.onGeekSkillsCertsAdded(data == null ? 0L : data);
			}
		};
	}
}
