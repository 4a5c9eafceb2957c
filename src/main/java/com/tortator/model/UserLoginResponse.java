package com.tortator.model;

/**
 * Reply of the login call; status is "200" or "401", and error holds the server's message on failure.
 */
public class UserLoginResponse {
	private String status;
	private String error;

	public String getStatus() {
		return status;
	}

	public String getError() {
		return error;
	}
}
