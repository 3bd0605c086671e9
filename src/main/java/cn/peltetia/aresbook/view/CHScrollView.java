package cn.peltetia.aresbook.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import java.util.List;

import cn.peltetia.aresbook.fragment.campaign.CampaignRankPlayerFragment;

/**
 * Horizontal scroller of the player rank table (the header and every row hold one). The one the
 * user touches becomes the fragment's mTouchView, and its scrolling is handed to the fragment's
 * onScrollChanged, which moves all the other registered scrollers to the same offset.
 */
public class CHScrollView extends HorizontalScrollView {
	private CampaignRankPlayerFragment mFragment;

	public CHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		CampaignRankPlayerFragment fragment = getFragment();
		if (fragment != null) {
			fragment.mTouchView = this;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		CampaignRankPlayerFragment fragment = getFragment();
		if (fragment != null && fragment.mTouchView == this) {
			fragment.onScrollChanged(l, t, oldl, oldt);
		}
	}

	/**
	 * The rank fragment whose view holds this scroller, looked up once through the activity's
	 * fragments and their child fragments.
	 */
	private CampaignRankPlayerFragment getFragment() {
		if (mFragment == null && getContext() instanceof FragmentActivity) {
			mFragment = findIn(((FragmentActivity) getContext()).getSupportFragmentManager());
		}
		return mFragment;
	}

	private CampaignRankPlayerFragment findIn(FragmentManager fm) {
		List<Fragment> fragments = fm.getFragments();
		if (fragments == null) {
			return null;
		}
		for (Fragment f : fragments) {
			if (f == null) {
				continue;
			}
			if (f instanceof CampaignRankPlayerFragment && isInside(f.getView())) {
				return (CampaignRankPlayerFragment) f;
			}
			if (f.getView() != null) {
				CampaignRankPlayerFragment found = findIn(f.getChildFragmentManager());
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private boolean isInside(View root) {
		if (root == null) {
			return false;
		}
		ViewParent p = getParent();
		while (p != null) {
			if (p == root) {
				return true;
			}
			p = p.getParent();
		}
		return false;
	}
}
