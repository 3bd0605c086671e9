/*
 * A small stand-in for the Tencent XG push library (com.tencent.android.tpush), written for this
 * project; it is not the library. No push server is reached.
 *
 * A push click is an Intent extra on the activity being started: XGPushManager.EXTRA_CUSTOM_CONTENT
 * ("tpush.custom_content", a String: the custom content of the push, JSON in this app). An intent
 * with that extra is a click; one without it is a plain start.
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Push registration and the push click that started an activity. */
public class XGPushManager {

	/** The Intent extra (String) carrying a clicked push's custom content. */
	public static final String EXTRA_CUSTOM_CONTENT = "tpush.custom_content";

	private XGPushManager() {
	}

	/** Registers this device; its token is XGPushConfig.getToken. */
	public static void registerPush(Context context) {
		XGPushConfig.getToken(context);
	}

	/**
	 * The push click that the activity's intent carries, or null for a plain start. A click is
	 * reported once: its extra is taken off the intent.
	 */
	public static XGPushClickedResult onActivityStarted(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null || !intent.hasExtra(EXTRA_CUSTOM_CONTENT)) {
			return null;
		}
		String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		intent.removeExtra(EXTRA_CUSTOM_CONTENT);
		return new XGPushClickedResult(customContent);
	}

	public static void onActivityStoped(Activity activity) {
	}
}
