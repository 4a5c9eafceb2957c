package com.tortator.model;

/**
 * Release notes attached to a document.
 */
public class Note {
	private String url;

	public String getUrl() {
		return url;
	}
}
