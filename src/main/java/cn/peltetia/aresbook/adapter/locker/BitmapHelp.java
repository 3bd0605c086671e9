/*
 * Creates one BitmapUtils lazily on first request and returns that same instance to every later
 * caller, whatever context they pass.
 */
package cn.peltetia.aresbook.adapter.locker;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {
	private static BitmapUtils bitmapUtils;

	private BitmapHelp() {
	}

	/**
	 * 得到BitmapUtils
	 * @return bitmapUtils
	 */
	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext);
		}
		return bitmapUtils;
	}

}
