/*
 * Second step after rating: shows the customer's name and prefills the stars from the "Geek"
 * argument. It lets the user type an optional review, then submits the rating and text for the
 * pending request on a background task. The Submit label switches between skip and submit
 * depending on whether the text is empty, but both labels trigger the same call. A true result
 * notifies the parent IGeekReviewContainer and logs an analytics event with the rating. A false
 * result or a failure brings the Submit button back.
 */
package com.cyrelor.geek.map;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.geek.SWAGGeekAsyncTask;
import com.cyrelor.geek.controls.SWAGGeekActionBar;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;
import com.cyrelor.utils.webserviceinteraction.UserModule;
import com.cyrelor.utils.webserviceinteraction.WebException;

public class GeekReviewFragment extends FragmentBase
{
	public static final String TAG = "GeekReviewFragment";
	
	public GeekReviewFragment()
	{

	}
	
	public void onStart()
	{
		super.onStart();
		((SWAGUtilsApp)getActivity().getApplication()).sendTracker("Writing Review Client");
	}

	Button submit;
	RatingBar ratingBar;
	EditText review;
	ProgressBar progress;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_map_geek_review, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		String clientName = SWAGGeekApp.Instance.RequestManager.getPendingRequest().CustomerDetails.ShortName;
		TextView name = (TextView)view.findViewById(R.id.geek_name);
		name.setText(clientName);
		
		submit = (Button)view.findViewById(R.id.submit_btn);
		submit.setOnClickListener(onSubmitClickListener);
		
		progress = (ProgressBar)view.findViewById(R.id.progress_submit);
		
		ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
		//initializing ratingBar...
		float rate = Float.valueOf(getArguments().getString("Geek"));
		ratingBar.setRating(rate);
		
		SWAGGeekActionBar actionbar = (SWAGGeekActionBar)view.findViewById(R.id.action_bar);
		actionbar.setText(getString(R.string.thanks_for_your_rating));
		actionbar.setLeftButtonVisible(false);
		actionbar.setDrawerButtonVisible(false);
		
		review = (EditText)view.findViewById(R.id.review);
		// Together with unlimited max lines, this lets the review wrap onto as many lines as
		// needed.
		review.setHorizontallyScrolling(false);
		review.setMaxLines(Integer.MAX_VALUE);
		review.addTextChangedListener(watcher);
		
		super.onViewCreated(view, savedInstanceState);
	}

	private TextWatcher watcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count){}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		
		@Override
		public void afterTextChanged(Editable s)
		{
			// Guards against the text changing while the fragment is detached, when getActivity
			// returns null.
			if (getActivity() != null)
				submit.setText(getActivity().getString(s.length() == 0 ? R.string.skip : R.string.submit_Feedback));
			else
				SWAGLogger.Log(GeekReviewFragment.class.getSimpleName(), "afterTextChanged activity null");
		}
	};
	
	private View.OnClickListener onSubmitClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			if (SWAGGeekApp.Instance.checkInternetConnection(getActivity()))
			{
				progress.setVisibility(View.VISIBLE);
				// Submit is hidden while the request runs so it cannot be tapped again; it returns
				// only through onFail.
				submit.setVisibility(View.INVISIBLE);
					
				new SWAGGeekAsyncTask<Void, Boolean>(GeekReviewFragment.this)
				{
					@Override
					protected void onPreExecute()
					{
						super.onPreExecute();
					}
					
					@Override
					protected ServerResponse<Boolean> doInBackground(Void... params)
					{
						ServerResponse<Boolean> response = null;
						// Exceptions are caught here: the message and, for a WebException, its
						// type go into the task's fields, and null is returned.
						try
						{
							response = UserModule.submitGeekReview(SWAGGeekApp.Instance.RequestManager.getPendingRequest().requestId,
									ratingBar.getRating(),
									review.getText().toString(),
									null
									);
						}
						catch (Exception e)
						{
							if (e instanceof WebException)
							{
								WebException webException = (WebException)e;
								exceptionType = webException.type;
							}
							exceptionMessage = e.getMessage();
							e.printStackTrace();
						}
						
						return response;
					}
					
					@Override
					public void onFinish()
					{ 
						super.onFinish();
						// Hides the progress bar on every outcome; restoring Submit is left to
						// onFail.
						progress.setVisibility(View.INVISIBLE);
					}
					
					@Override
					public void onSuccess(Boolean result)
					{
						if (result)
						{
							IGeekReviewContainer container = getParent(IGeekReviewContainer.class);
							if (container != null)
							{
								container.onFeedbackSubmited();
							}
							Bundle bundle = new Bundle();
							// The rating is logged as a float, e.g. 4.0 for four stars.
							bundle.putFloat("Rating", ratingBar.getRating());
							SWAGUtilsApp.logger.logEvent("Review Geek",
									bundle);
						}
						else
						{
							SWAGLogger.Log(GeekReviewFragment.class.getSimpleName(),"SubmitGeekReview failed");
							// A false result is routed through onFail with null arguments so
							// Submit becomes visible again.
							onFail(null,null);
						}
					}
					
					@Override
					public void onFail(String exception, String type)
					{
						super.onFail(exception, type);
						submit.setVisibility(View.VISIBLE);
					};
				}.execute();
					
			}
		}
	};
	
	public interface IGeekReviewContainer
	{
		public void onFeedbackSubmited();
	}
}
