package com.cyrelor.utils.entities;

/**
 * A geek shown on the map: where the geek is and how far, and, once asked for, the details shown
 * in the selected-geek panel.
 */
public class GeekOnMap {
	public long Id;
	public MapPlace location;
	/** Metres from the point the geeks were asked around. */
	public double DistanceToArrive;
	/** Minutes to get there. */
	public int TimeToArrive;
	public String ShortName;
	public float Rate;
	public int PeopleRated;
}
