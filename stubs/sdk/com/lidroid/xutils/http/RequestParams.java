/*
 * A small stand-in for the xUtils 2 library (com.lidroid.xutils), written for this project; it is
 * not the library. Only what the app uses is here.
 */
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The fields of a request body, in the order added; a name may repeat. A File value makes the body
 * multipart/form-data, otherwise it is a UTF-8 url-encoded form.
 */
public class RequestParams {

	/** One body field: value is a String (null is sent as empty) or a File. */
	public static final class BodyParam {
		public final String name;
		public final Object value;

		BodyParam(String name, Object value) {
			this.name = name;
			this.value = value;
		}
	}

	private final List<BodyParam> bodyParams = new ArrayList<BodyParam>();
	private List<NameValuePair> queryStringParams;

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BodyParam(name, value));
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new BodyParam(name, file));
	}

	public List<BodyParam> getBodyParams() {
		return Collections.unmodifiableList(bodyParams);
	}

	/**
	 * The URL query parameters. The app adds none (all its fields go in the body), so this is
	 * null, which the callers test for.
	 */
	public List<NameValuePair> getQueryStringParams() {
		return queryStringParams;
	}
}
