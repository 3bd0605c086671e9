/*
 * Builds a three-page intro, with every page inflated up front in onCreate and coloured and
 * labelled from two parallel arrays. An inner adapter only attaches and detaches those prebuilt
 * views. Only the last page shows a button, and it opens MainActivity and closes this screen.
 */
package cn.peltetia.aresbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.peltetia.aresbook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面。首次启动时由SplashScreenActivity打开，最后一页的按钮进入主界面。
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	// 每页的背景色和文字，下标即页码
	private static final int[] PAGE_COLORS = {0xFF2E7D32, 0xFF1565C0, 0xFFE65100};
	/**
	 * PAGE_TEXTS[i] pairs with PAGE_COLORS[i]; the loop counts PAGE_TEXTS, so PAGE_COLORS needs at
	 * least as many entries.
	 */
	private static final String[] PAGE_TEXTS = {"赛事", "球队", "生涯"};

	private ViewPager guideVp;
	private List<View> pageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		guideVp = (ViewPager) findViewById(R.id.guide_vp);

		pageViews = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < PAGE_TEXTS.length; i++) {
			View page = inflater.inflate(R.layout.item_guide_page, null);
			page.setBackgroundColor(PAGE_COLORS[i]);
			((TextView) page.findViewById(R.id.guide_page_tv)).setText(PAGE_TEXTS[i]);
			// 只有最后一页显示进入按钮
			Button startBtn = (Button) page.findViewById(R.id.guide_start_btn);
			if (i == PAGE_TEXTS.length - 1) {
				startBtn.setVisibility(View.VISIBLE);
				startBtn.setOnClickListener(this);
			} else {
				startBtn.setVisibility(View.GONE);
			}
			pageViews.add(page);
		}
		guideVp.setAdapter(new GuidePagerAdapter());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_start_btn:
			startActivity(new Intent(this, MainActivity.class));
			// Finishing takes the intro off the back stack, so Back from MainActivity does not
			// return to it.
			finish();
			break;
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the page view itself, so an identity check is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is only detached; it stays in pageViews and is added again when the pager
			// comes back to that position.
			container.removeView(pageViews.get(position));
		}
	}
}
