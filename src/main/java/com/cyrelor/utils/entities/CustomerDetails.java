package com.cyrelor.utils.entities;

/**
 * The customer of a request as the geek sees them.
 */
public class CustomerDetails {
	public String ShortName;
	public String CompanyName;
	public String Phone;
	public boolean IsPhoneMobile;
	public float Rate;
	public int PeopleRated;
}
