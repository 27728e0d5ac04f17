/*
 * Shows the customer of the pending request by name and photo and lets the user pick a star rating
 * that is passed to a parent holder. onViewCreated reads the pending request from the app's
 * RequestManager. It enables Submit only for a non-zero rating and then starts an async lookup of
 * the customer's image hash. The URL built from that hash is loaded with Picasso, and every
 * failure path falls back to the default avatar. The photo is fetched only when an internet
 * connection is available.
 */
package com.cyrelor.geek.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.geek.SWAGGeekAsyncTask;
import com.cyrelor.geek.controls.SWAGGeekActionBar;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.PicassoCache;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.webserviceinteraction.ImageModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;

public class GeekRatesFragment extends FragmentBase
{
	public static final String TAG = "GeekRatesFragment";

	ImageView geekPhoto;
	Button submit;
	ProgressBar progress_geek_photo;
	RatingBar ratingBar;
	public GeekRatesFragment()
	{

	}

	
	public void onStart()
	{
		super.onStart();
		((SWAGUtilsApp)getActivity().getApplication()).sendTracker("Rate Client");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_map_geek_rates, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		String dirverName = SWAGGeekApp.Instance.RequestManager.getPendingRequest().CustomerDetails.ShortName;
		TextView name = (TextView) view.findViewById(R.id.geek_name);
		name.setText(dirverName);
		
		// Splits the short name on runs of whitespace and keeps the first token, e.g. "Ann Lee"
		// gives "Ann"; an empty name gives "".
		String clientFirstName = dirverName.split("\\s+")[0];
		
		TextView underRateText = (TextView)view.findViewById(R.id.under_rate);
		underRateText.setText(getString(R.string.rate_undertext, clientFirstName));
		
		submit = (Button)view.findViewById(R.id.submit_btn);
		submit.setOnClickListener(onSubmitClickListener);
		
		progress_geek_photo = (ProgressBar)view.findViewById(R.id.progress_geek_photo);
		geekPhoto = (ImageView) view.findViewById(R.id.geek_photo);
		
		ratingBar = (RatingBar)view.findViewById(R.id.ratingBar);
		ratingBar.setOnRatingBarChangeListener(onRatingBarChangeListener);
		
		// Submit stays disabled until the rating listener sees a value above zero.
		submit.setEnabled(false);
		SWAGGeekActionBar actionbar = (SWAGGeekActionBar) view.findViewById(R.id.action_bar);
		actionbar.setText(getString((R.string.rate_customer2)));
		actionbar.setLeftButtonVisible(false);
		actionbar.setDrawerButtonVisible(false);
		
		super.onViewCreated(view, savedInstanceState);
		
		runGetGeekPhotoTask();
	}

	private RatingBar.OnRatingBarChangeListener onRatingBarChangeListener = new RatingBar.OnRatingBarChangeListener()
	{
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
		{
			submit.setEnabled(rating > 0);
		}
	};

	private View.OnClickListener onSubmitClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// If no parent implements the holder interface, the click does nothing.
			IGeekRatesScreenHolder container = getParent(IGeekRatesScreenHolder.class);
			if (container != null)
			{
				container.onRateSubmited(ratingBar.getRating());
			}
		}
	};

	private void runGetGeekPhotoTask()
	{
		// Without a connection no task runs and displayCustomerPhoto is never called, so the photo
		// views keep their layout state.
		if (SWAGGeekApp.Instance.checkInternetConnection(getActivity()))
		{
			new SWAGGeekAsyncTask<Void, String>(this)
			{
				@Override
				protected ServerResponse<String> doInBackground(Void... arg0)
				{
					return ImageModule.getImageHash(SWAGGeekApp.Instance.RequestManager.getPendingRequest().CustomerId);
				}

				@Override
				public void onSuccess(String result)
				{
					// The hash returned by the server is combined with the customer id to build
					// the photo URL.
					String url = ImageModule.getPhotoUrl(SWAGGeekApp.Instance.RequestManager.getPendingRequest().CustomerId, true, result);
					displayCustomerPhoto(url);
				}
				
				@Override
				public void onFail(String exception, String type)
				{
					// A failed hash lookup shows the default avatar.
					displayCustomerPhoto(null);
				}
			}.execute();
		}
	}

	/**
	 * Shows the spinner and hides the image until loading ends; the null branch and both Picasso
	 * callbacks each hide the spinner and show the image again.
	 */
	private void displayCustomerPhoto(String url)
	{
		progress_geek_photo.setVisibility(View.VISIBLE);
		geekPhoto.setVisibility(View.INVISIBLE);
		// Picasso calls no callback for a null url, so the default avatar is shown here.
		if (url == null)
		{
			geekPhoto.setImageResource(R.drawable.ic_no_avatar_yellow);
			progress_geek_photo.setVisibility(View.INVISIBLE);
			geekPhoto.setVisibility(View.VISIBLE);
			return;
		}

		PicassoCache.getPicassoInstance(getActivity()).load(url).into(geekPhoto, new Callback()
		{
			@Override
			public void onSuccess()
			{
				progress_geek_photo.setVisibility(View.INVISIBLE);
				geekPhoto.setVisibility(View.VISIBLE);
			}

			@Override
			public void onError()
			{
				// A failed image load falls back to the same default avatar as a failed hash
				// lookup.
				geekPhoto.setImageResource(R.drawable.ic_no_avatar_yellow);
				progress_geek_photo.setVisibility(View.INVISIBLE);
				geekPhoto.setVisibility(View.VISIBLE);
			}
		});
	}

	public interface IGeekRatesScreenHolder
	{
		public void onRateSubmited(float rating);
	}
}
