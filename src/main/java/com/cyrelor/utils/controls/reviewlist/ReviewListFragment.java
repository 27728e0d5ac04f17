/*
 * Shows one user's reviews, loaded from the server, in a list laid over the current screen.
 * onViewCreated wires the close button to pop the back stack, sets the empty view, reads the user
 * id under the argument name the subclass gives, and starts the task. The task's onSuccess
 * installs an adapter that draws each review as its rating and author above its text. onDetach
 * cancels the task.
 */
package com.cyrelor.utils.controls.reviewlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.R;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.entities.Review;
import com.cyrelor.utils.tasks.MyAsyncTask;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.UserModule;

import java.util.ArrayList;

/**
 * The reviews of one user, over the screen it is added to; Back closes it. The user's id is the
 * long argument named by getUserArgument().
 */
public abstract class ReviewListFragment extends FragmentBase {

	private MyAsyncTask<Void, ArrayList<Review>> task;

	/**
	 * @return the name of the argument that holds the user's id
	 */
	protected abstract String getUserArgument();

	/**
	 * Returns the class's simple name, so each subclass gets its own tag, for example
	 * "ClientReviewListFragment".
	 */
	public String getFragmentTag() {
		return getClass().getSimpleName();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_review_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		final ListView list = (ListView) view.findViewById(R.id.reviews);
		// The no_reviews view shows while the list has no adapter or no rows, including while
		// loading.
		list.setEmptyView(view.findViewById(R.id.no_reviews));
		// Bundle.getLong returns 0 when the key is missing, so a wrong argument name loads the
		// reviews of id 0.
		final long userId = getArguments().getLong(getUserArgument());
		task = new MyAsyncTask<Void, ArrayList<Review>>(this) {
			@Override
			protected ServerResponse<ArrayList<Review>> doInBackground(Void... params) {
				return UserModule.getReviews(userId);
			}

			@Override
			public void onSuccess(ArrayList<Review> reviews) {
				list.setAdapter(new ArrayAdapter<Review>(getActivity(), android.R.layout.simple_list_item_2,
						android.R.id.text1, reviews) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						View row = super.getView(position, convertView, parent);
						// The first line is the rating to one decimal, then a star, then the
						// author; a Rate of 4.47 shows as "4.5 ★" followed by two spaces and the
						// name.
						Review review = getItem(position);
						((TextView) row.findViewById(android.R.id.text1)).setText(
								String.format("%.1f \u2605  %s", review.Rate, review.AuthorName));
						((TextView) row.findViewById(android.R.id.text2)).setText(review.Text);
						return row;
					}
				});
			}
		};
		task.execute();
	}

	@Override
	public void onDetach() {
		Utils.cancelTask(task);
		super.onDetach();
	}
}
