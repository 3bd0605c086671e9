package cn.peltetia.aresbook.custom.locker;

import android.content.Context;
import android.widget.GridView;

/**
 * GridView that measures to the height of all its rows, so several of them can be stacked in
 * one scrolling layout (one grid per player in the tactics step).
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
