package com.cyrelor.utils.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The geek's profile as the server keeps it: the sign-up data plus what the service adds.
 */
public class GeekProfile extends UserProfile implements Cloneable {
	public long Id;
	public String ImageHash;
	public String ConfirmPassword;
	public boolean ChangePassword;
	public boolean HasExternalLogin;
	public String VideoUrl;
	public boolean IsVideoPublic;
	public int CompletedRidesCount;
	public int CanceledRidesCount;
	public float Rate;
	public Integer PeopleRated;
	public List<Badge> badges = new ArrayList<Badge>();
	public List<GeekFile> GeekFiles;
	public boolean AvatarExists;
	public boolean SkillsExists;

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
