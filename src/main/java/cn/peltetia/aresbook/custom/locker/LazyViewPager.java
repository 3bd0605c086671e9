package cn.peltetia.aresbook.custom.locker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Page container of the locker room and team pages. It is a ViewPager, so
 * LazyViewPager.OnPageChangeListener is ViewPager's listener type. ViewPager keeps at least one
 * page on each side of the current one, so setOffscreenPageLimit(0) acts as 1.
 */
public class LazyViewPager extends ViewPager {

	public LazyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
