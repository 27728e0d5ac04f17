package com.cyrelor.utils.webserviceinteraction;

import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.params;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.post;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.responseType;

import com.cyrelor.utils.entities.Request;
import com.cyrelor.utils.entities.RequestStatus;

/**
 * Calls about the geek's requests, from the offer to the finished work, and the device that gets
 * the pushes about them.
 */
public class OrderModule {

	/**
	 * The geek's current request; Data is null when there is none.
	 */
	public static ServerResponse<Request> getCurrentRequest() {
		return post("Order/GetCurrentRequest", null, responseType(Request.class));
	}

	public static ServerResponse<Boolean> accept(long requestId) throws Exception {
		return post("Order/Accept", params("RequestId", requestId), responseType(Boolean.class));
	}

	/**
	 * Declines an offered request or cancels an accepted one.
	 */
	public static ServerResponse<Boolean> reject(long requestId, String reason) throws Exception {
		return post("Order/Reject", params("RequestId", requestId, "Reason", reason), responseType(Boolean.class));
	}

	/**
	 * The geek has arrived: the work starts.
	 */
	public static ServerResponse<Boolean> start(long requestId) throws Exception {
		return post("Order/Start", params("RequestId", requestId), responseType(Boolean.class));
	}

	public static ServerResponse<Boolean> setOrderStatus(long requestId, RequestStatus status) {
		return post("Order/SetStatus", params("RequestId", requestId, "Status", status.getValue()),
				responseType(Boolean.class));
	}

	public static ServerResponse<Boolean> sendOrderCompletionParameters(long requestId,
			boolean isCompletedWithinOneIteration, int hours) throws Exception {
		return post("Order/SetCompletionParameters", params("RequestId", requestId, "IsCompletedWithinOneIteration",
				isCompletedWithinOneIteration, "Hours", hours), responseType(Boolean.class));
	}

	/**
	 * Tells the server this device's push registration, for the signed-in user.
	 */
	public static ServerResponse<Boolean> registerDevice(String registrationId) {
		return post("Order/RegisterDevice", params("RegistrationId", registrationId), responseType(Boolean.class));
	}
}
