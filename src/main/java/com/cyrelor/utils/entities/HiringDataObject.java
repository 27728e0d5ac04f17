package com.cyrelor.utils.entities;

import java.util.ArrayList;

/**
 * The geek's hiring answers as the server keeps them. The lists are never null.
 */
public class HiringDataObject {

	/**
	 * Where the resume comes from; sent as its ordinal.
	 */
	public enum HiringResumeType {
		EMPTY, FILE, LINK, LINKED_IN
	}

	public ArrayList<Long> Skills = new ArrayList<Long>();
	public ArrayList<Long> RelocationCities = new ArrayList<Long>();
	public ArrayList<String> CustomRelocationCities = new ArrayList<String>();
	/** Expected salary, dollars a year. */
	public int SalaryLevel;
	public ArrayList<Long> DesignFactors = new ArrayList<Long>();
	public ArrayList<String> CustomFactors = new ArrayList<String>();
	/** True when Resume holds a newly picked file. */
	public boolean UpdateResume;
	/** Hex MD5 of the resume file. */
	public String MD5;
	/** Extension of the resume file. */
	public String Ext;
	/** The file as Base64, the link, or the LinkedIn profile URL, by ResumeType. */
	public String Resume;
	private int ResumeType;

	public HiringResumeType getHiringResumeType() {
		HiringResumeType[] types = HiringResumeType.values();
		return ResumeType > 0 && ResumeType < types.length ? types[ResumeType] : HiringResumeType.EMPTY;
	}

	public void setHiringResumeType(HiringResumeType type) {
		ResumeType = type.ordinal();
	}
}
