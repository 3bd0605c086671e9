/*
 * A small stand-in for the Umeng social share library (com.umeng.socialize), written for this
 * project; it is not the library. It shares nothing and opens nothing: it keeps what would be
 * shared.
 */
package com.umeng.socialize.media;

import android.content.Context;

/** An image to share: a drawable resource or a file path or URL. */
public class UMImage {

	private final int resId;
	private final String path;

	public UMImage(Context context, int resId) {
		this.resId = resId;
		this.path = null;
	}

	public UMImage(Context context, String path) {
		this.resId = 0;
		this.path = path;
	}

	/** The drawable resource, or 0 when the image is a path. */
	public int getResId() {
		return resId;
	}

	/** The file path or URL, or null when the image is a resource. */
	public String getPath() {
		return path;
	}
}
