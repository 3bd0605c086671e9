package cn.peltetia.pullrefreshlib.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout around one scrolling view (the refreshable view). Pulling down at its top
 * (or up at its end, as the Mode allows) past a threshold and letting go starts a refresh: the
 * loading view shows and the OnRefreshListener is called, until onRefreshComplete().
 * setRefreshing() starts the same refresh without a gesture.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends of the refreshable view may be pulled. */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener<V extends View> {
		/** Called when a refresh starts; refreshView.isHeaderShown() tells which end. */
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** Distance, in dp, a pull must pass to start a refresh on release. */
	private static final int PULL_THRESHOLD_DP = 60;

	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mRefreshing;
	private boolean mHeaderShown;

	private final int mTouchSlop;
	private final int mPullThreshold;
	private float mDownY;
	/** 0: no pull; 1: pulling at the start; -1: pulling at the end. */
	private int mPullDirection;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullThreshold = (int) (PULL_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very top, so a pull down may start. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its very end, so a pull up may start. */
	protected abstract boolean isReadyForPullEnd();

	/** Shows the loading view at the start (header) or end (footer) with the given text. */
	protected abstract void showLoadingLayout(boolean atStart, String text);

	protected abstract void hideLoadingLayouts();

	/** Text of the end loading view while refreshing. */
	protected abstract String getFooterRefreshingText();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** True while a refresh from the start (the header) is in progress. */
	public boolean isHeaderShown() {
		return mHeaderShown;
	}

	/**
	 * Starts a refresh as a completed pull would: from the start unless the Mode only allows the
	 * end. Does nothing when the Mode is DISABLED or a refresh is already running.
	 */
	public void setRefreshing() {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return;
		}
		startRefresh(mMode.permitsPullFromStart());
	}

	/** Ends the running refresh and hides the loading view. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderShown = false;
		hideLoadingLayouts();
	}

	/** Called just before the loading view of a refresh is shown. */
	protected void onPreRefreshing() {
	}

	private void startRefresh(boolean atStart) {
		mRefreshing = true;
		mHeaderShown = atStart;
		onPreRefreshing();
		showLoadingLayout(atStart, atStart ? "正在刷新..." : getFooterRefreshingText());
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPullDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mDownY;
			if (dy > mTouchSlop && mMode.permitsPullFromStart() && isReadyForPullStart()) {
				mPullDirection = 1;
			} else if (dy < -mTouchSlop && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
				mPullDirection = -1;
			}
			break;
		default:
			break;
		}
		return mPullDirection != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPullDirection == 0) {
			return super.onTouchEvent(event);
		}
		boolean atStart = mPullDirection > 0;
		boolean pastThreshold = (event.getY() - mDownY) * mPullDirection > mPullThreshold;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (atStart) {
				showLoadingLayout(true, pastThreshold ? "松开刷新" : "下拉刷新");
			} else {
				showLoadingLayout(false, pastThreshold ? "松开加载" : "上拉加载");
			}
			return true;
		case MotionEvent.ACTION_UP:
			mPullDirection = 0;
			if (pastThreshold && !mRefreshing) {
				startRefresh(atStart);
			} else if (!mRefreshing) {
				hideLoadingLayouts();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mPullDirection = 0;
			if (!mRefreshing) {
				hideLoadingLayouts();
			}
			return true;
		default:
			return true;
		}
	}
}
