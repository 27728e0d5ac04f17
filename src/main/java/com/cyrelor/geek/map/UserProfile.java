/*
 * Shows the customer of the pending request, with name, company, rating and rater count, read from
 * SWAGGeekApp.Instance.RequestManager when the view is created. Tapping the rating or the count
 * opens reviews through a ContactDialog.ContactDialogContainer parent when someone has rated the
 * customer, and shows a toast otherwise. The avatar loads in two steps: a background hash lookup,
 * then a Picasso load into a Target kept in a field. Tapping the view itself pops the parent
 * fragment's child back stack, and onDetach cancels the avatar task.
 */
package com.cyrelor.geek.map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.cyrelor.geek.R;
import com.cyrelor.geek.SWAGGeekApp;
import com.cyrelor.geek.SWAGGeekAsyncTask;
import com.cyrelor.geek.controls.ContactDialog;
import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.SWAGLogger;
import com.cyrelor.utils.SWAGUtilsApp;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.activities.ImageZoomActivity;
import com.cyrelor.utils.controls.SWAGRatingBar;
import com.cyrelor.utils.entities.Request;
import com.cyrelor.utils.webserviceinteraction.ImageModule;
import com.cyrelor.utils.webserviceinteraction.ServerResponse;

public class UserProfile extends FragmentBase {

    ImageView userAvatarImageView;
    ProgressBar progressBar;
    SWAGGeekAsyncTask<Void, String> getAvatarTask;
    /**
     * Held here because Picasso keeps only a weak reference to its Target.
     */
    Target avatarTarget;
    /**
     * Stays -1 until onViewCreated copies PeopleRated, so taps before then, and at zero raters,
     * show the toast.
     */
    private int cntRated = -1;

    public View.OnClickListener onReviewsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(cntRated > 0) {
                ContactDialog.ContactDialogContainer container = getParent(ContactDialog.ContactDialogContainer.class);
                SWAGLogger.LogDebug("SelectedGeekFragment : onReviewsClickListener");
                SWAGLogger.LogDebug("SelectedGeekFragment : parent " + container);
                if (container != null) {
                    SWAGLogger.LogDebug("SelectedGeekFragment : parent " + container.getClass().getName());
                    // Dereferences the pending request without a check, so one must still be
                    // pending when the reviews are opened.
                    container.onReviewsButtonClicked(SWAGGeekApp.Instance.RequestManager.getPendingRequest().CustomerId);
                }
            }
            else {
               Toast.makeText(getActivity(), getString(R.string.client_not_rated_yet), Toast.LENGTH_LONG).show();
            }
        }
    };

    private View.OnClickListener onImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageZoomActivity.thumbnail = (((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap());
            Intent i = new Intent(getActivity(), ImageZoomActivity.class);
            i.putExtra("id", String.valueOf(SWAGGeekApp.Instance.RequestManager.getPendingRequest().CustomerId));
            getActivity().startActivity(i);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        ((SWAGUtilsApp)getActivity().getApplication()).sendTracker("Customer's Profile");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Request request = SWAGGeekApp.Instance.RequestManager.getPendingRequest();

        TextView userNameTextView = (TextView) view.findViewById(R.id.clientName);
        userNameTextView.setText(request.CustomerDetails.ShortName);

        TextView userCompanyTextView = (TextView) view.findViewById(R.id.clientCompany);
        userCompanyTextView.setText(request.CustomerDetails.CompanyName);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_client_photo);
        userAvatarImageView = (ImageView) view.findViewById(R.id.client_avatar);

        SWAGRatingBar ratingBar = (SWAGRatingBar) view.findViewById(R.id.swag_ratingBar);
        ratingBar.setRating(request.CustomerDetails.Rate);

        TextView peopleRated = (TextView) view.findViewById(R.id.people_rated);
        cntRated = request.CustomerDetails.PeopleRated;
        peopleRated.setText(String.format("(%d)", cntRated));

        // Both views share one listener, so either one opens reviews or shows the toast.
        ratingBar.setOnClickListener(onReviewsClickListener);
        peopleRated.setOnClickListener(onReviewsClickListener);

        getUserAvatar(request.CustomerId);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a parent fragment; the tap closes this profile by popping that parent's
                // child back stack.
                getParentFragment().getChildFragmentManager().popBackStackImmediate();
            }
        });
    }

    @Override
    public void onDetach() {
        // Stops the avatar lookup so its callbacks do not run after the fragment leaves its
        // activity.
        Utils.cancelTask(getAvatarTask);
        super.onDetach();
    }

    /**
     * On failure, null is passed on and the placeholder stays.
     */
    private void getUserAvatar(final long userId) {
        getAvatarTask = new SWAGGeekAsyncTask<Void, String>(this) {
            @Override
            public void onSuccess(String result) {
                String url = ImageModule.getPhotoUrl(userId, false, result);
                displayAvatar(url);
            }

            @Override
            public void onFail(String exception, String type) {
                displayAvatar(null);
            }

            @Override
            protected ServerResponse<String> doInBackground(Void... params) {
                return ImageModule.getImageHash(userId);
            }
        };
        getAvatarTask.execute();
    }

    private void displayAvatar(final String url) {
        // The placeholder is set before loading, so a null url or a failed load both end with
        // ic_no_avatar showing.
        userAvatarImageView.setImageResource(R.drawable.ic_no_avatar);
        progressBar.setVisibility(View.VISIBLE);

        userAvatarImageView.setVisibility(View.INVISIBLE);
        // Picasso calls no callback for a null url, so the placeholder is shown here.
        if (url == null) {
            progressBar.setVisibility(View.INVISIBLE);
            userAvatarImageView.setVisibility(View.VISIBLE);
            return;
        }
        // Stored in avatarTarget before Picasso takes it, so the Target is not collected before a
        // callback arrives.
        Picasso.with(getActivity()).load(url).into(avatarTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                if (bitmap != null) {
                    userAvatarImageView.setImageBitmap(bitmap);
                }
                progressBar.setVisibility(View.INVISIBLE);
                userAvatarImageView.setVisibility(View.VISIBLE);
                // Only a loaded bitmap makes the avatar zoomable.
                userAvatarImageView.setOnClickListener(onImageClickListener);
            }
            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                userAvatarImageView.setImageResource(R.drawable.ic_no_avatar);
                progressBar.setVisibility(View.INVISIBLE);
                userAvatarImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {}
        });
    }
}
