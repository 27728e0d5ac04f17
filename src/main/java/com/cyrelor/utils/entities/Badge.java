package com.cyrelor.utils.entities;

/**
 * A badge a geek has earned: its icon on the profile and its details in the badge dialog.
 */
public class Badge {
	public long id;
	/** URL of the badge's picture. */
	public String icon;
	public String name;
	public String description;
}
