package com.cyrelor.utils.entities;

/**
 * One link of the user's public profiles.
 */
public class GeekSocialLink {

	public enum LinkTypes {
		LinkedIn(0), GitHub(1), StackOverflow(2), Other(3);

		public final int index;

		LinkTypes(int index) {
			this.index = index;
		}
	}

	public int LinkType;
	public String Url;
}
