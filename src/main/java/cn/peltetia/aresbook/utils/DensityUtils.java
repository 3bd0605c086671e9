/*
 * Converts between dp and pixels using the display metrics of the given context's resources.
 */
package cn.peltetia.aresbook.utils;

import android.content.Context;
import android.util.TypedValue;

/** dp/px conversion with the screen's density. */
public class DensityUtils {

	public static int dp2px(Context context, float dpVal) {
		// The cast truncates: 1.3 dp at density 2.0 is 2.6 px, which gives 2.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal,
				context.getResources().getDisplayMetrics());
	}

	public static float px2dp(Context context, float pxVal) {
		return pxVal / context.getResources().getDisplayMetrics().density;
	}
}
