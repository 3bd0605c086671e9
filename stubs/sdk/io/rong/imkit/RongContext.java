/*
 * A small stand-in for the RongCloud IM kit 2.x (io.rong.imkit, io.rong.imlib, io.rong.message),
 * written for this project; it is not the library. There is no IM server: messages live in this
 * process only.
 */
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

/** The kit's context: the application context given to RongIM.init. */
public class RongContext extends ContextWrapper {

	private static RongContext instance;

	private RongContext(Context base) {
		super(base);
	}

	static synchronized void init(Context context) {
		if (instance == null) {
			instance = new RongContext(context);
		}
	}

	/** Null until RongIM.init has run. */
	public static synchronized RongContext getInstance() {
		return instance;
	}
}
