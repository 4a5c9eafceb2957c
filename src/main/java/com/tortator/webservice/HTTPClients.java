package com.tortator.webservice;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holds the one HTTP client of the app; its cookie store keeps the session that login starts, and
 * logout drops the client by setting _defaultClient to null.
 */
public class HTTPClients {

	public static DefaultHttpClient _defaultClient;

	public static synchronized DefaultHttpClient getDefaultHttpClient() {
		if (_defaultClient == null) {
			_defaultClient = new DefaultHttpClient();
		}
		return _defaultClient;
	}
}
