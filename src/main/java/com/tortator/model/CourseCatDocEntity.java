package com.tortator.model;

/**
 * A training document of one course category, opened by its url.
 */
public class CourseCatDocEntity {
	private String title;
	private String url;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
