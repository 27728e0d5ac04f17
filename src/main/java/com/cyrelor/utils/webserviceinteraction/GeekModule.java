package com.cyrelor.utils.webserviceinteraction;

import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.params;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.post;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.postData;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.responseType;

import com.cyrelor.utils.entities.GeekStatus;
import com.cyrelor.utils.entities.GetGeekStatusResponse;

/**
 * Calls about the geek: ready state, availability, location.
 */
public class GeekModule {

	public static GetGeekStatusResponse getStatus() throws Exception {
		return postData("Geek/GetStatus", null, GetGeekStatusResponse.class);
	}

	public static ServerResponse<Boolean> setStatus(GeekStatus status) throws Exception {
		return post("Geek/SetStatus", params("Status", status.getValue()), responseType(Boolean.class));
	}

	public static Boolean setGeekLocation(double latitude, double longitude, float speed) throws Exception {
		return postData("Geek/SetLocation", params("Latitude", latitude, "Longitude", longitude, "Speed", speed),
				Boolean.class);
	}
}
