/*
 * A small stand-in for the Tencent XG push library (com.tencent.android.tpush), written for this
 * project; it is not the library. No push server is reached.
 *
 * A push click is an Intent extra on the activity being started: XGPushManager.EXTRA_CUSTOM_CONTENT
 * ("tpush.custom_content", a String: the custom content of the push, JSON in this app). An intent
 * with that extra is a click; one without it is a plain start.
 */
package com.tencent.android.tpush;

/** A tap on a push notification. */
public class XGPushClickedResult {

	private final String customContent;

	XGPushClickedResult(String customContent) {
		this.customContent = customContent;
	}

	/** The push's custom content, or null when it carries none. */
	public String getCustomContent() {
		return customContent;
	}
}
