package cn.peltetia.aresbook.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Area of the hot-post page that holds an error hint. The page only looks it up; what it shows
 * is whatever the layout puts inside it.
 */
public class ErrorHintView extends LinearLayout {

	public ErrorHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
