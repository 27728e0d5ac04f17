package com.cyrelor.utils.entities;

import java.io.Serializable;

/**
 * A geek's file as it is passed between screens in a Bundle.
 */
public class GeekFileHolder implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String description;
	public String fileUrl;

	public GeekFileHolder(String name, String description, String fileUrl) {
		this.name = name;
		this.description = description;
		this.fileUrl = fileUrl;
	}
}
