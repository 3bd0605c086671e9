package cn.peltetia.aresbook.fragment.campaign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.utils.DownloadPic;

/**
 * Banner carousel at the head of the hot campaign list. It pages through the banners given to
 * setImageUris, moves on by itself every few seconds while it is on screen, and a tap on a banner
 * opens that campaign's detail screen, as a tap on a list row does.
 */
public class SlideShowView extends FrameLayout {
	private static final int INTERVAL = 4000;

	private final ViewPager viewPager;
	private final ArrayList<String> imageUris = new ArrayList<String>();
	private final ArrayList<Long> eventIds = new ArrayList<Long>();
	private String sessionCode = "";
	private final Handler handler = new Handler();
	private final Runnable slide = new Runnable() {
		@Override
		public void run() {
			int count = imageUris.size();
			if (count > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
				handler.postDelayed(this, INTERVAL);
			}
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		viewPager.setAdapter(new BannerAdapter());
	}

	/**
	 * Shows the given banners; eventIds.get(i) is the campaign opened by banner i. The lists are
	 * copied, so later changes to the caller's lists do not reach the carousel.
	 */
	public void setImageUris(ArrayList<String> bannerUrls, ArrayList<Long> eventIds, String sessionCode) {
		this.imageUris.clear();
		this.imageUris.addAll(bannerUrls);
		this.eventIds.clear();
		this.eventIds.addAll(eventIds);
		this.sessionCode = sessionCode;
		viewPager.getAdapter().notifyDataSetChanged();
		viewPager.setCurrentItem(0, false);
		restartSlide();
	}

	public void clearImage() {
		imageUris.clear();
		eventIds.clear();
		handler.removeCallbacks(slide);
		viewPager.getAdapter().notifyDataSetChanged();
	}

	private void restartSlide() {
		handler.removeCallbacks(slide);
		if (imageUris.size() > 1) {
			handler.postDelayed(slide, INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		restartSlide();
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(slide);
		super.onDetachedFromWindow();
	}

	/**
	 * A list header is measured with an open height; the banner then takes half its width.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = MeasureSpec.getSize(widthMeasureSpec) / 2;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void openCampaign(int position) {
		if (position >= eventIds.size()) {
			return;
		}
		Intent intent = new Intent(getContext(), CampaignDetailTabActivity.class);
		Bundle info = new Bundle();
		info.putString("sessionCode", sessionCode);
		if (sessionCode != null && !sessionCode.equals("")) {
			info.putBoolean("isLogin", true);
		}
		info.putLong("campaignId", eventIds.get(position));
		intent.putExtras(info);
		getContext().startActivity(intent);
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUris.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			DownloadPic.loadHotCampaignBannerIMG(getContext(), imageView, imageUris.get(position));
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openCampaign(position);
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is rebuilt when the banners change.
			return POSITION_NONE;
		}
	}
}
