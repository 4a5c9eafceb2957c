package com.tortator.model;

/**
 * An online-training course category.
 */
public class CourseEntity {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
