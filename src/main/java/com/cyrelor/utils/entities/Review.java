package com.cyrelor.utils.entities;

/**
 * One review of a user: the stars given, the text and who wrote it.
 */
public class Review {
	public float Rate;
	public String Text;
	public String AuthorName;
}
