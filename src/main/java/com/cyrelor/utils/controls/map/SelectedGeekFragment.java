package com.cyrelor.utils.controls.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrelor.utils.FragmentBase;
import com.cyrelor.utils.R;
import com.cyrelor.utils.Utils;
import com.cyrelor.utils.controls.SWAGRatingBar;
import com.cyrelor.utils.entities.GeekOnMap;
import com.google.gson.Gson;

/**
 * The panel of a geek picked on the map: name, rating, distance and time to arrive, with buttons
 * for the geek's skills and reviews. The geek comes as Gson JSON in the argument "Geek".
 */
public class SelectedGeekFragment extends FragmentBase {

	public enum FragmentMode {
		Geek
	}

	/**
	 * The parent that acts on the panel's buttons.
	 */
	public interface IGeekDetailsContainer {
		void onSkillsButtonClicked(Long geekId, Integer certificatesCount);

		void onReviewsButtonClicked(Long geekId);

		void onRequestGeek(GeekOnMap geek);

		void onContactGeek();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_selected_geek, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final GeekOnMap geek = new Gson().fromJson(getArguments().getString("Geek"), GeekOnMap.class);

		((TextView) view.findViewById(R.id.geek_name)).setText(geek.ShortName);
		((SWAGRatingBar) view.findViewById(R.id.swag_ratingBar)).setRating(geek.Rate);
		((TextView) view.findViewById(R.id.people_rated)).setText(String.format("(%d)", geek.PeopleRated));
		((TextView) view.findViewById(R.id.distance)).setText(getString(R.string.geek_distance,
				geek.DistanceToArrive / 1000, Utils.formatMinToHoursString(geek.TimeToArrive)));

		view.findViewById(R.id.skills_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IGeekDetailsContainer container = getParent(IGeekDetailsContainer.class);
				if (container != null) {
					// The lists themselves are loaded by the skills screen, so no count is known here.
					container.onSkillsButtonClicked(geek.Id, null);
				}
			}
		});
		view.findViewById(R.id.reviews_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IGeekDetailsContainer container = getParent(IGeekDetailsContainer.class);
				if (container != null) {
					container.onReviewsButtonClicked(geek.Id);
				}
			}
		});
	}
}
