/*
 * A small stand-in for the Tencent XG push library (com.tencent.android.tpush), written for this
 * project; it is not the library. No push server is reached.
 *
 * A push click is an Intent extra on the activity being started: XGPushManager.EXTRA_CUSTOM_CONTENT
 * ("tpush.custom_content", a String: the custom content of the push, JSON in this app). An intent
 * with that extra is a click; one without it is a plain start.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The device token: made once per install and kept in SharedPreferences. */
public class XGPushConfig {

	private static final String PREFS = "tpush";
	private static final String KEY_TOKEN = "token";

	private XGPushConfig() {
	}

	public static synchronized String getToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}
}
