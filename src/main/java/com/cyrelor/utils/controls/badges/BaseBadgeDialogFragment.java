/*
 * A dialog that loads one badge from the server and shows its name, description and icon.
 * onViewCreated points the action bar at this fragment and checks the connection. It then starts a
 * MyAsyncTask that shows the progress view, fetches the badge, fills the views on success and
 * hides progress at the end. onDestroyView cancels the task. The fragment is also the task's
 * exception handler: isAvailable answers with isAdded, and a locked session logs out through the
 * main activity.
 */
package com.cyrelor.utils.controls.badges;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.utils.R;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.activities.SWAGMainActivity;
import com.cyrelor.utils.controls.actionbar.IActionBarContainer;
import com.cyrelor.utils.controls.actionbar.SWAGActionBar;
import com.cyrelor.utils.entities.Badge;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.UserModule;
import com.squareup.picasso.Picasso;

/**
 * Dialog showing the badge named by the argument "badgeId" of the geek "geekId" (0: the user),
 * loaded from the server. The action bar's left button closes it. The layout holds the action
 * bar, badge_icon, badge_name, badge_description and progress.
 */
public abstract class BaseBadgeDialogFragment extends DialogFragment implements IActionBarContainer,
		MyAsyncTask.IWebServiceExceptionHandler {

	private MyAsyncTask<Void, Badge> loadTask;

	/**
	 * The layout holds the action bar, progress, badge_name, badge_description and badge_icon,
	 * since each is looked up by id and cast.
	 */
	public abstract int getIdLayout();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No title bar; the layout's own action bar stands in for it.
		setStyle(STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getIdLayout(), container, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((SWAGActionBar) view.findViewById(R.id.action_bar)).container = this;
		if (!((SWAGUtilsApp) getActivity().getApplication()).checkInternetConnection(getActivity())) {
			// When offline, no task is created, so the dialog shows the bare layout and loadTask
			// stays null.
			return;
		}
		final long badgeId = getArguments().getLong("badgeId");
		// getLong gives 0 for a missing key, which selects the current user.
		final long geekId = getArguments().getLong("geekId");
		final View progress = view.findViewById(R.id.progress);
		loadTask = new MyAsyncTask<Void, Badge>(this) {
			@Override
			protected void onPreExecute() {
				progress.setVisibility(View.VISIBLE);
			}

			@Override
			protected ServerResponse<Badge> doInBackground(Void... params) {
				return UserModule.getBadge(badgeId, geekId);
			}

			@Override
			public void onSuccess(Badge badge) {
				((TextView) view.findViewById(R.id.badge_name)).setText(badge.name);
				((TextView) view.findViewById(R.id.badge_description)).setText(badge.description);
				Picasso.with(getActivity()).load(badge.icon).into((ImageView) view.findViewById(R.id.badge_icon));
			}

			@Override
			public void onFinish() {
				progress.setVisibility(View.GONE);
			}
		};
		loadTask.execute();
	}

	@Override
	public void onDestroyView() {
		// Cancels before the views go away, because the callbacks write into them; loadTask is
		// null if the offline branch returned early.
		Utils.cancelTask(loadTask);
		super.onDestroyView();
	}

	@Override
	public void onLeftButtonClicked() {
		dismiss();
	}

	@Override
	public void onRightButtonClicked() {
	}

	@Override
	public boolean isAvailable() {
		return isAdded();
	}

	@Override
	public void onLockedException() {
		// Only the main activity can log out; hosted elsewhere, a locked session is ignored here.
		if (getActivity() instanceof SWAGMainActivity) {
			((SWAGMainActivity) getActivity()).logout();
		}
	}
}
