package com.cyrelor.utils.controls.reviewlist;

/**
 * The reviews of a geek (argument "Geek"), written by the geek's customers.
 */
public class GeekReviewListForGeekAppFragment extends ReviewListFragment {

	@Override
	protected String getUserArgument() {
		return "Geek";
	}
}
