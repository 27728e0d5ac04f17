/*
 * Loads the geek's skills (or, in the certificates subclass, certificates) from the server in the
 * background and shows them as a flat read-only list. onCreateView builds the adapter, starts the
 * task and returns the ListFragment's own view. The task's onSuccess fills the adapter, and
 * onDetach cancels the task so a late answer does not reach a detached screen.
 */
package com.cyrelor.utils.controls.map;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.skillscertsadapter.ViewSkillsAdapter;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.GeekModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;

import java.util.ArrayList;

/**
 * The skills of the geek whose id is the long argument "EXTRA_GEEK_ID", read-only.
 */
public class ViewSkillsTab extends ListFragment {

	private MyAsyncTask<Void, ArrayList<GeekSkillCert>> task;

	/**
	 * @return true for skills, false for certificates
	 */
	protected boolean isSkill() {
		// The certificates subclass overrides this, and doInBackground reads it on each load, so
		// the same screen lists certificates instead.
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewSkillsAdapter adapter = new ViewSkillsAdapter(getActivity());
		setListAdapter(adapter);
		final long geekId = getArguments().getLong("EXTRA_GEEK_ID");
		// Server errors go to the nearest parent that implements IWebServiceExceptionHandler,
		// found through FragmentBase.getParent.
		task = new MyAsyncTask<Void, ArrayList<GeekSkillCert>>(
				FragmentBase.getParent(this, MyAsyncTask.IWebServiceExceptionHandler.class)) {
			@Override
			protected ServerResponse<ArrayList<GeekSkillCert>> doInBackground(Void... params) {
				return GeekModule.getSkillsCerts(isSkill(), true, geekId);
			}

			@Override
			public void onSuccess(ArrayList<GeekSkillCert> list) {
				// A null answer becomes an empty list, so the adapter always gets a list and the
				// screen shows no rows rather than failing.
				if (list == null) {
					list = new ArrayList<GeekSkillCert>();
				}
				GeekSkillCert.setParents(list);
				// Flattens the trees so that every group row is followed by all its descendants,
				// and every entry is shown at once.
				GeekSkillCert.expandAll(list);
				adapter.setSkillsCerts(list);
			}
		};
		task.execute();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDetach() {
		Utils.cancelTask(task);
		super.onDetach();
	}
}
