package com.cyrelor.utils.entities;

import java.util.ArrayList;

/**
 * The user's personal data as the app sends it to the server on sign-up.
 */
public class UserProfile {
	public String Email;
	public String Password;
	public String FirstName;
	public String LastName;
	public boolean IsPhoneMobile;
	public String Phone;
	public int RoleId;
	public boolean MailList;
	public double PriceRate;
	public String referralCode;
	public String Description;
	public Integer WorkPlace;
	public String Address;
	public ArrayList<GeekSocialLink> Links;
}
