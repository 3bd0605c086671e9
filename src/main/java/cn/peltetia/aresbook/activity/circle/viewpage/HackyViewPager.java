package cn.peltetia.aresbook.activity.circle.viewpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * ViewPager for the full-screen image pager. ViewPager can throw IllegalArgumentException
 * ("pointerIndex out of range") from onInterceptTouchEvent during multi-touch; that touch is
 * dropped instead of crashing the screen.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
