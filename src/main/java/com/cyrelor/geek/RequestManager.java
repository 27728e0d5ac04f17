package com.cyrelor.geek;

import com.cyrelor.utils.entities.Request;

/**
 * Holds the request the geek is offered or working on, the same object for every screen, from the
 * offer until the review is sent.
 */
public class RequestManager {

	private volatile Request pendingRequest;

	/**
	 * @return the pending request, or null when there is none.
	 */
	public Request getPendingRequest() {
		return pendingRequest;
	}

	/**
	 * Keeps the request the server gave; null means there is none.
	 */
	public void onRequestMade(Request request) {
		pendingRequest = request;
	}

	public void onRequestFinished() {
		pendingRequest = null;
	}
}
