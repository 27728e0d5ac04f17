package com.cyrelor.utils.entities;

import java.util.ArrayList;

/**
 * A customer's request for a geek, as the server gives it while it is the geek's current one.
 */
public class Request {
	public long requestId;
	public int Status;
	/** Seconds left to accept while Requested; the offer counts it down. */
	public int TimeToAccept;
	public long CustomerId;
	public CustomerDetails CustomerDetails;
	public String description;
	/** The WorkOptions value of the work asked for. */
	public int WorkPlace;
	/** The customer's place. */
	public MapPlace sourcePlace;
	/** Minutes the geek needs to get to the customer. */
	public int TimeToArrive;
	public ArrayList<GeekSkillCert> Skills;
	public ArrayList<GeekSkillCert> Certificates;

	public RequestStatus getRequestStatus() {
		return RequestStatus.fromInt(Status);
	}

	public int getArrivalTime() {
		return TimeToArrive;
	}
}
