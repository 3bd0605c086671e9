/*
 * Shows three circle pages in a ViewPager (hot posts, all circles and followed circles) under
 * three text tabs. A tab click and a page swipe both end in handlerFilter, which paints the chosen
 * tab, so the tabs and the pager stay in step whichever one the user touches. The pages are child
 * fragments built by SectionsPagerAdapter. The tab order in handlerFilter, the case numbers in
 * onClick and the positions in getItem must all agree.
 */
package cn.peltetia.aresbook.fragment.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.fragment.SuperFragment;

/**
 * 圈子主页面，分为热帖、全部圈子和关注的圈子三页
 */
public class CircleMainFragment extends SuperFragment implements View.OnClickListener {

	private ViewPager viewPager;
	private TextView hotTv;
	private TextView allTv;
	private TextView attentionTv;

	public static CircleMainFragment newInstance() {
		CircleMainFragment fragment = new CircleMainFragment();
		return fragment;
	}

	public CircleMainFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_circle_main, container, false);
		hotTv = (TextView) view.findViewById(R.id.circle_hot_tv);
		allTv = (TextView) view.findViewById(R.id.circle_all_tv);
		attentionTv = (TextView) view.findViewById(R.id.circle_attention_tv);

		viewPager = (ViewPager) view.findViewById(R.id.circle_vp);
		// 三个页面嵌在本Fragment里，所以用子FragmentManager
		viewPager.setAdapter(new SectionsPagerAdapter(getChildFragmentManager()));
		// The limit of 3 is more than the two other pages, so all three child fragments stay alive
		// once built.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				handlerFilter(position);
			}
		});
		// Paints the hot tab directly, so the tabs are right at start whether or not
		// setCurrentItem(0) reports a page change.
		handlerFilter(0);
		viewPager.setCurrentItem(0);

		hotTv.setOnClickListener(this);
		allTv.setOnClickListener(this);
		attentionTv.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// 页码与getItem的顺序一致：0热帖，1全部，2关注
		switch (v.getId()) {
		// When the page really changes, onPageSelected calls handlerFilter again with the same
		// index, which only repaints the same state.
		case R.id.circle_hot_tv:
			handlerFilter(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.circle_all_tv:
			handlerFilter(1);
			viewPager.setCurrentItem(1);
			break;
		case R.id.circle_attention_tv:
			handlerFilter(2);
			viewPager.setCurrentItem(2);
			break;
		}
	}

	/**
	 * 选中的标签蓝字加下划线，其余黑字无背景
	 */
	private void handlerFilter(int position) {
		// Index i here is a page position, so tab i must be the tab for getItem(i).
		TextView[] tabs = {hotTv, allTv, attentionTv};
		for (int i = 0; i < tabs.length; i++) {
			if (i == position) {
				tabs[i].setTextColor(getResources().getColor(R.color.blue));
				tabs[i].setBackgroundResource(R.drawable.link_blueline_h);
			} else {
				tabs[i].setTextColor(getResources().getColor(R.color.black));
				// Resource 0 removes the background, which clears the underline from the tab that
				// was chosen before.
				tabs[i].setBackgroundResource(0);
			}
		}
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return CircleHotPostFragment.newInstance();
			case 1:
				return CircleListAllFragment.newInstance();
			// Every position other than 0 and 1 gives the followed-circles page; getCount of 3
			// keeps positions to 0..2.
			default:
				return CircleListAttentionFragment.newInstance();
			}
		}

		@Override
		public int getCount() {
			return 3;
		}
	}

	/**
	 * Left empty: this screen sends no request of its own.
	 */
	@Override
	public void pwdError() {

	}

	@Override
	public void retry() {

	}

	@Override
	public void netError() {

	}
}
