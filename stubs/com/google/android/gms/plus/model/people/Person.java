// Stand-in for Google Play services' Person (not served): the Google+ profile of the signed-in
// account, as the Google replacement's people/me answer gives it.
package com.google.android.gms.plus.model.people;

public class Person {

	public static class Name {
		private String givenName;
		private String familyName;

		public String getGivenName() {
			return givenName;
		}

		public String getFamilyName() {
			return familyName;
		}
	}

	public static class Image {
		private String url;

		public String getUrl() {
			return url;
		}
	}

	private Name name;
	private Image image;

	public boolean hasName() {
		return name != null;
	}

	public Name getName() {
		return name;
	}

	public boolean hasImage() {
		return image != null && image.url != null;
	}

	public Image getImage() {
		return image;
	}
}
