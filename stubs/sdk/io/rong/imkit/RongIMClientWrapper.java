/*
 * A small stand-in for the RongCloud IM kit 2.x (io.rong.imkit, io.rong.imlib, io.rong.message),
 * written for this project; it is not the library. There is no IM server: messages live in this
 * process only.
 */
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

/** The kit's view of the client. */
public class RongIMClientWrapper {

	RongIMClientWrapper() {
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		RongIMClient.setOnReceiveMessageListener(listener);
	}
}
