package com.cyrelor.utils.webserviceinteraction;

import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.params;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.post;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.postData;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.responseType;

import com.cyrelor.utils.entities.Badge;
import com.cyrelor.utils.entities.MapPlace;
import com.cyrelor.utils.entities.Order;
import com.cyrelor.utils.entities.AuthMethod;
import com.cyrelor.utils.entities.LoginResponce;
import com.cyrelor.utils.entities.Review;
import com.cyrelor.utils.entities.UserProfile;
import com.cyrelor.utils.entities.UserRole;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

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

	/**
	 * Sends a message to the service's support, with where the user is.
	 */
	public static ServerResponse<Boolean> sendEmailToContactUs(String subject, String body, MapPlace location) {
		return post("User/SendEmailToContactUs", params("Subject", subject, "Body", body, "Location", location),
				responseType(Boolean.class));
	}

	/**
	 * The user's past orders, newest first.
	 */
	public static ServerResponse<ArrayList<Order>> getOrdersHistory() {
		return post("User/GetOrdersHistory", null, responseType(new TypeToken<ArrayList<Order>>() {
		}.getType()));
	}

	/**
	 * One badge's details; geekId 0 means the user's own.
	 */
	public static ServerResponse<Badge> getBadge(long badgeId, long geekId) {
		return post("User/GetBadge", params("BadgeId", badgeId, "GeekId", geekId), responseType(Badge.class));
	}

	/**
	 * The geek's rating (1 to 5) and review (may be empty) of the customer of a finished request.
	 */
	public static ServerResponse<Boolean> submitGeekReview(long requestId, float rating, String review,
			ArrayList<String> tags) throws Exception {
		return post("User/SubmitGeekReview", params("RequestId", requestId, "Rating", rating, "Review", review,
				"Tags", tags), responseType(Boolean.class));
	}

	/**
	 * An email from the geek to the customer of the request, sent by the service.
	 */
	public static ServerResponse<Boolean> sendEmailToCustomer(long requestId, String subject, String body) {
		return post("User/SendEmailToCustomer", params("RequestId", requestId, "Subject", subject, "Body", body),
				responseType(Boolean.class));
	}

	/**
	 * Logs in the account linked to the social network account the token belongs to; its session
	 * token becomes the token of later calls.
	 */
	public static LoginResponce socialLogin(UserRole role, String socialToken, AuthMethod method, String uuid) throws Exception {
		LoginResponce response = postData("User/SocialLogin", params("RoleId", UserRole.toInt(role), "SocialToken", socialToken,
				"AuthMethod", method, "UUID", uuid), LoginResponce.class);
		WebServiceInteraction.token = response.AuthenticationToken;
		return response;
	}

	/**
	 * Creates the account of the user, linked to the social network account the token belongs to,
	 * and logs it in.
	 */
	public static LoginResponce socialSignUp(String socialToken, AuthMethod method, UserProfile user, String uuid) throws Exception {
		LoginResponce response = postData("User/SocialSignUp", params("SocialToken", socialToken, "AuthMethod", method,
				"User", user, "UUID", uuid), LoginResponce.class);
		WebServiceInteraction.token = response.AuthenticationToken;
		return response;
	}

	/**
	 * The reviews written about a user (a customer or a geek), newest first.
	 */
	public static ServerResponse<ArrayList<Review>> getReviews(long userId) {
		return post("User/GetReviews", params("UserId", userId), responseType(new TypeToken<ArrayList<Review>>() {
		}.getType()));
	}

	/**
	 * Logs in with email and password for the role; the session token becomes the token of later
	 * calls.
	 */
	public static LoginResponce tryLoginWithSWAGEmail(UserRole role, String email, String password, String uuid)
			throws Exception {
		return startSession(postData("User/TryLoginWithSWAGEmail",
				params("RoleId", UserRole.toInt(role), "Email", email, "Password", password, "DeviceId", uuid),
				LoginResponce.class));
	}

	/**
	 * Creates the account of the profile (with its password) and opens its session.
	 */
	public static LoginResponce signUp(UserProfile user, String uuid) throws Exception {
		return startSession(postData("User/SignUp", params("User", user, "DeviceId", uuid), LoginResponce.class));
	}

	/**
	 * Whether the email can sign up for the role: Data true, or false with the reason's code (409:
	 * already signed up for this role) and message. A failed call throws.
	 */
	public static ServerResponse.BooleanServerResponse emailValid(String email, int roleId) throws Exception {
		ServerResponse.BooleanServerResponse response = post("User/EmailValid", params("Email", email, "RoleId", roleId),
				ServerResponse.BooleanServerResponse.class);
		if (response.Data == null) {
			throw new WebException(response.ErrorCode + "#" + response.ErrorMessage,
					WebServiceInteraction.errorType(response.ErrorCode));
		}
		return response;
	}

	/**
	 * Asks the server to mail the account of the email a way to get its password back.
	 */
	public static boolean remindPassword(String email) throws Exception {
		Boolean sent = postData("User/RemindPassword", params("Email", email), Boolean.class);
		return sent != null && sent;
	}

	/**
	 * Later calls use the session of the login's token.
	 */
	private static LoginResponce startSession(LoginResponce response) {
		if (response != null) {
			WebServiceInteraction.token = response.AuthenticationToken;
		}
		return response;
	}
}
