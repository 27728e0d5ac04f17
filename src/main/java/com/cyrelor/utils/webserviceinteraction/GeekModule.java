package com.cyrelor.utils.webserviceinteraction;

import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.params;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.post;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.postData;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.responseType;

import com.cyrelor.utils.entities.GeekProfile;
import com.cyrelor.utils.entities.GeekOnMap;
import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.entities.GeekStatus;
import com.cyrelor.utils.entities.GetGeekStatusResponse;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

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

	/**
	 * The signed-in geek's profile.
	 */
	public static ServerResponse<GeekProfile> getUserProfile() throws Exception {
		return post("Geek/GetUserProfile", null, responseType(GeekProfile.class));
	}

	/**
	 * Stores the profile's editable fields; the password only when ChangePassword is set.
	 */
	public static ServerResponse<Boolean> sendGeekProfile(GeekProfile profile) throws Exception {
		return post("Geek/SendGeekProfile", profile, responseType(Boolean.class));
	}

	/**
	 * The skills (isSkill) or certificates tree: the whole catalogue, or with geekOnly the
	 * geek's own entries (of geekId, null for the signed-in geek) with their statuses.
	 */
	public static ServerResponse<ArrayList<GeekSkillCert>> getSkillsCerts(boolean isSkill, boolean geekOnly, Long geekId) {
		return post("Geek/GetSkillsCerts", params("IsSkill", isSkill, "GeekOnly", geekOnly, "GeekId", geekId),
				responseType(new TypeToken<ArrayList<GeekSkillCert>>() {
				}.getType()));
	}

	/**
	 * Replaces the geek's skills or certificates with the entries of these ids.
	 */
	public static ServerResponse<Boolean> setSkillsCerts(boolean isSkill, ArrayList<Long> ids) {
		return post("Geek/SetSkillsCerts", params("IsSkill", isSkill, "Ids", ids), responseType(Boolean.class));
	}

	/**
	 * Proposes a new skill or certificate by name and gives it to the geek; answers its id.
	 */
	public static ServerResponse<Long> addSkillCert(boolean isSkill, GeekSkillCert skillCert) {
		return post("Geek/AddSkillCert", params("IsSkill", isSkill, "Name", skillCert.Name), responseType(Long.class));
	}

	/**
	 * The available geeks within radius metres of center (0: the server's own radius), nearest
	 * first.
	 */
	public static ArrayList<GeekOnMap> getNearbyGeeks(LatLng center, float radius) throws Exception {
		return postData("Geek/GetNearbyGeeks", params("Latitude", center.latitude, "Longitude", center.longitude,
				"Radius", radius), new TypeToken<ArrayList<GeekOnMap>>() {
				}.getType());
	}

	/**
	 * One geek's details for the selected-geek panel.
	 */
	public static GeekOnMap getGeekDetails(long geekId) throws Exception {
		return postData("Geek/GetGeekDetails", params("GeekId", geekId), GeekOnMap.class);
	}
}
