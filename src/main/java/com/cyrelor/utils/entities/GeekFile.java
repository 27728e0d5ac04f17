package com.cyrelor.utils.entities;

/**
 * A file the geek has on the profile (resume, certificate scan ...), of a given type.
 */
public class GeekFile {
	public int Type;
	public String Name;
	public String Description;
	public String FileUrl;
}
