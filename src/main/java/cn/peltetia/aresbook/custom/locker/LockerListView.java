package cn.peltetia.aresbook.custom.locker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The list inside LockerPopupWindow's menus. Unless told its size, it measures to the height of
 * all its rows and to the width of its widest row, so the popup fits the menu texts.
 */
public class LockerListView extends ListView {

	public LockerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			heightMeasureSpec = expandSpec;
		}
		ListAdapter adapter = getAdapter();
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && adapter != null) {
			int widest = 0;
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			for (int i = 0; i < adapter.getCount(); i++) {
				View item = adapter.getView(i, null, this);
				item.measure(unspecified, unspecified);
				widest = Math.max(widest, item.getMeasuredWidth());
			}
			int width = widest + getPaddingLeft() + getPaddingRight();
			if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST) {
				width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
			}
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
