/*
 * A small stand-in for the xUtils 2 library (com.lidroid.xutils), written for this project; it is
 * not the library. Only what the app uses is here.
 */
package com.lidroid.xutils.http.client;

/**
 * Holds the request methods. The app sends POST only.
 */
public class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		POST
	}
}
