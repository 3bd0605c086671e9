/*
 * A small stand-in for the xUtils 2 library (com.lidroid.xutils), written for this project; it is
 * not the library. Only what the app uses is here.
 */
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * Debug logging through android.util.Log, tagged with the calling class. allowD is one switch for
 * the whole process.
 */
public class LogUtils {

	public static boolean allowD = true;

	private LogUtils() {
	}

	public static void d(String content) {
		if (!allowD) {
			return;
		}
		StackTraceElement caller = new Throwable().getStackTrace()[1];
		String className = caller.getClassName();
		Log.d(className.substring(className.lastIndexOf('.') + 1), content);
	}
}
