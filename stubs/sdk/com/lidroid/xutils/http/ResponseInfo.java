/*
 * A small stand-in for the xUtils 2 library (com.lidroid.xutils), written for this project; it is
 * not the library. Only what the app uses is here.
 */
package com.lidroid.xutils.http;

/**
 * A successful reply: result holds the body.
 */
public final class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
