/*
 * Wraps View.postOnAnimation, which needs API 16, so callers can run a Runnable on the next
 * animation frame.
 */
package cn.peltetia.aresbook.activity.circle.viewpage;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * Description:    VERSION_CODES.JELLY_BEAN需要API 16
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public  static void postOnAnimation(View view, Runnable action){
		view.postOnAnimation(action);
	}

}
