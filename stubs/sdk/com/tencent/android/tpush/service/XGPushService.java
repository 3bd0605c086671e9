/*
 * A small stand-in for the Tencent XG push library (com.tencent.android.tpush), written for this
 * project; it is not the library. No push server is reached.
 *
 * A push click is an Intent extra on the activity being started: XGPushManager.EXTRA_CUSTOM_CONTENT
 * ("tpush.custom_content", a String: the custom content of the push, JSON in this app). An intent
 * with that extra is a click; one without it is a plain start.
 */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The push service: with no push server, it does nothing. */
public class XGPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
