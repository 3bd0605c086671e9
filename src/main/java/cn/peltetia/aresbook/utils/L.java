package cn.peltetia.aresbook.utils;

import android.util.Log;

/** Log shortcuts; the one-argument forms use the app's tag. */
public class L {

	private static final String TAG = "aresbook";

	public static void v(String msg) {
		Log.v(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
