// Stand-in for the Facebook SDK's GraphResponse (not served): the answer to one Graph API request.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject graphObject;
	private final FacebookException error;

	GraphResponse(JSONObject graphObject, FacebookException error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + graphObject + ", error: " + (error == null ? null : error.getMessage()) + "}";
	}
}
