package com.tortator.model;

/**
 * One row of the menu table shown in the navigation drawer.
 */
public class MenuEntity {
	private int id;
	private String name;
	private String imageIconFileName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setImageIconFileName(String imageIconFileName) {
		this.imageIconFileName = imageIconFileName;
	}
}
