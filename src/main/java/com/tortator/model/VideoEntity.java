package com.tortator.model;

/**
 * A video of one playlist, played from its embed url.
 */
public class VideoEntity {
	private String title;
	private String embedURL;

	public String getTitle() {
		return title;
	}

	public String getEmbedURL() {
		return embedURL;
	}
}
