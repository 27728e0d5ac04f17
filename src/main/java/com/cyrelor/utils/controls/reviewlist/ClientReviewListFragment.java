package com.cyrelor.utils.controls.reviewlist;

/**
 * The reviews of a customer (argument "User"), written by the geeks who worked for the customer.
 */
public class ClientReviewListFragment extends ReviewListFragment {

	@Override
	protected String getUserArgument() {
		return "User";
	}
}
