package com.cyrelor.utils.webserviceinteraction;

import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.post;
import static com.cyrelor.utils.webserviceinteraction.WebServiceInteraction.postData;

import com.cyrelor.utils.entities.GeekSkillCert;
import com.cyrelor.utils.entities.HiringDataObject;
import com.cyrelor.utils.tasks.HiringTask;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Calls about the geek's hiring answers: whether they were given, the answers themselves and the
 * lists the wizard offers (skills, relocation cities, design factors).
 */
public class HiringModule {

	/**
	 * Data is true when the geek has already saved hiring options.
	 */
	public static ServerResponse.BooleanServerResponse checkHiringOptions() throws Exception {
		ServerResponse.BooleanServerResponse response = post("Hiring/CheckHiringOptions", null,
				ServerResponse.BooleanServerResponse.class);
		if (response.ErrorCode != null) {
			throw new WebException(response.ErrorCode + "#" + response.ErrorMessage,
					WebServiceInteraction.errorType(response.ErrorCode));
		}
		return response;
	}

	public static HiringDataObject getHiringOptions() throws Exception {
		return postData("Hiring/GetHiringOptions", null, HiringDataObject.class);
	}

	public static Boolean sendHiringOptions(HiringDataObject data) throws Exception {
		return postData("Hiring/SetHiringOptions", data, Boolean.class);
	}

	/**
	 * The skill tree, with the geek's hiring skills selected.
	 */
	public static ArrayList<GeekSkillCert> getSkills() throws Exception {
		return postData("Hiring/GetSkills", null, new TypeToken<ArrayList<GeekSkillCert>>() {
		}.getType());
	}

	public static ArrayList<HiringTask.RelocationCity> getRelocationCities() throws Exception {
		return postData("Hiring/GetRelocationCities", null, new TypeToken<ArrayList<HiringTask.RelocationCity>>() {
		}.getType());
	}

	public static ArrayList<HiringTask.DesignFactor> getDesignFactors() throws Exception {
		return postData("Hiring/GetDesignFactors", null, new TypeToken<ArrayList<HiringTask.DesignFactor>>() {
		}.getType());
	}
}
