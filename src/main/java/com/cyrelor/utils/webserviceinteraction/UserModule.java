package com.cyrelor.utils.webserviceinteraction;

import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.params;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.post;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.postData;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.responseType;

/**
 * Calls about the user's account and session.
 */
public class UserModule {

	/**
	 * Whether the saved session token is still good; it becomes the token of later calls.
	 */
	public static boolean checkToken(String token) throws Exception {
		WebServiceInteraction.token = token;
		Boolean valid = postData("User/CheckToken", null, Boolean.class);
		return valid != null && valid;
	}

	public static ServerResponse<Boolean> logout() throws Exception {
		ServerResponse<Boolean> response = post("User/Logout", null, responseType(Boolean.class));
		WebServiceInteraction.token = null;
		return response;
	}
}
