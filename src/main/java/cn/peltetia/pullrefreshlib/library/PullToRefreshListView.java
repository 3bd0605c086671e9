package cn.peltetia.pullrefreshlib.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh ListView. Its loading views sit inside the list as its first header row and
 * a footer row, so the app's own rows start at list position 1.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	private TextView mHeaderLoadingView;
	private TextView mFooterLoadingView;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ListView list = getRefreshableView();
		mHeaderLoadingView = newLoadingView(context);
		list.addHeaderView(wrap(context, mHeaderLoadingView), null, false);
		mFooterLoadingView = newLoadingView(context);
		list.addFooterView(wrap(context, mFooterLoadingView), null, false);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The XML attributes (divider, selector, ...) are meant for the list itself.
		ListView list = new ListView(context, attrs);
		list.setId(android.R.id.list);
		return list;
	}

	@Override
	protected void showLoadingLayout(boolean atStart, String text) {
		TextView view = atStart ? mHeaderLoadingView : mFooterLoadingView;
		view.setText(text);
		view.setVisibility(View.VISIBLE);
		if (atStart) {
			getRefreshableView().setSelection(0);
		} else {
			getRefreshableView().setSelection(getRefreshableView().getCount() - 1);
		}
	}

	@Override
	protected void hideLoadingLayouts() {
		mHeaderLoadingView.setVisibility(View.GONE);
		mFooterLoadingView.setVisibility(View.GONE);
	}

	private static TextView newLoadingView(Context context) {
		TextView view = new TextView(context);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.DKGRAY);
		view.setVisibility(View.GONE);
		return view;
	}

	/** A row that keeps its place in the list while its loading view is hidden. */
	private static FrameLayout wrap(Context context, View child) {
		FrameLayout frame = new FrameLayout(context);
		frame.addView(child, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		return frame;
	}
}
