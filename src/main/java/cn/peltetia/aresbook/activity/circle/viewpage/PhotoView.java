package cn.peltetia.aresbook.activity.circle.viewpage;

import android.content.Context;
import android.widget.ImageView;

/**
 * One full-screen picture of the image pager. It shows the whole image centred inside the view;
 * it does not zoom.
 */
public class PhotoView extends ImageView {

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
