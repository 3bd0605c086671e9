/*
 * Sends debug-level messages to the Android log under the caller's tag.
 */
package cn.peltetia.aresbook.utils;

import android.util.Log;

/** Debug log shortcut. */
public class LogUtil {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
