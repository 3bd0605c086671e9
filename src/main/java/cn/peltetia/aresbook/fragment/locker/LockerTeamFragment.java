/*
 * Hosts four team sub-pages (intro, members, honors, record) in a LazyViewPager under a row of
 * four tab labels. init builds the pages in a fixed order that matches the tab indexes 0 to 3.
 * Tapping a label moves the pager; the page change listener then resets the previous label through
 * changeColor and highlights the new one. currIndex and lastIndex carry the selection between
 * calls. onCreateView also copies LockerMainFragment.currTeamId into the application when it is
 * nonzero.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.custom.locker.LazyViewPager;
import cn.peltetia.aresbook.fragment.SuperFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * locker球队页面与各成员页面
 *         
 */
public class LockerTeamFragment extends SuperFragment {

	private View mainView;
	private TextView tvIntro, tvMember, tvHonor, tvRecord;
	private LazyViewPager vpTeam;
	/**
	 * Starts at 0 to match setCurrentItem(0), so the first page change resets the intro label.
	 */
	private int currIndex = 0;
	private int lastIndex = 0;

	private FragmentManager fm;
	private List<Fragment> fragmentList;

	private Fragment inroFragment;
	private Fragment memberFragment;
	private Fragment honorFragment;
	private Fragment recordFragment;

	public LockerTeamFragment() {

	}
	public LockerTeamFragment(Context context) {
		this.mContext = context;
	}

	public static LockerTeamFragment newInstance() {
		LockerTeamFragment fragment = new LockerTeamFragment();
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// The child fragment manager nests the sub-pages inside this fragment; it is set here
		// because init, run from onCreateView, hands fm to the adapter.
		fm = getChildFragmentManager();
		// The application context stored here is the one passed to the member, honor and record
		// fragments' constructors.
		mContext = activity.getApplicationContext();
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_locker_team, container,
				false);
		baseApplication = (BaseApplication) getActivity().getApplication();
		vpTeam = (LazyViewPager) mainView.findViewById(R.id.locker_team_vp);
		init();
		// A team id of zero leaves the application's current team id unchanged.
		if(LockerMainFragment.currTeamId != 0){
			baseApplication.setTeamId(LockerMainFragment.currTeamId);
		}		
		return mainView;
	}
	/**
	 * 初始化四个fragment
	 */
	private void init() {
		inroFragment = new LockerIntroFragment();
		memberFragment = new LockerMemberFragment(mContext);
		honorFragment = new LockerHonorFragment(mContext);
		recordFragment = new LockerRecordFragment(mContext);

		// Insertion order fixes each page's index, which must match the MyOnClickListener indexes
		// and the switch cases in onPageSelected and changeColor.
		fragmentList = new ArrayList<>();
		fragmentList.add(inroFragment);
		fragmentList.add(memberFragment);
		fragmentList.add(honorFragment);
		fragmentList.add(recordFragment);

		vpTeam.setAdapter(new MyViewPagerAdapter(fragmentList, fm));
		vpTeam.setCurrentItem(0);
		vpTeam.setOnPageChangeListener(new MyOnPageChangeListener());
		vpTeam.setOffscreenPageLimit(0);

		tvIntro = (TextView) mainView.findViewById(R.id.locker_tv_intro);
		tvMember = (TextView) mainView.findViewById(R.id.locker_tv_member);
		tvHonor = (TextView) mainView.findViewById(R.id.locker_tv_honor);
		tvRecord = (TextView) mainView.findViewById(R.id.locker_tv_record);
		// Each label carries the index of its page; a click only moves the pager, and the
		// restyling is done by the page change listener.
		tvIntro.setOnClickListener(new MyOnClickListener(0));
		tvMember.setOnClickListener(new MyOnClickListener(1));
		tvHonor.setOnClickListener(new MyOnClickListener(2));
		tvRecord.setOnClickListener(new MyOnClickListener(3));
	}
	/**
	 * 顶部的textview点击事件
	 *
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			vpTeam.setCurrentItem(index);
		}
	}
	/**
	 * viewpager事件监听
	 *
	 */
	public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Moving from members to record gives lastIndex 1 and currIndex 3, so the members
			// label goes back to black and transparent while the record label turns blue with the
			// underline background. Positions outside 0 to 3 change no label.
			lastIndex = currIndex;
			currIndex = position;
			changeColor(lastIndex);
			switch (currIndex) {
			case 0:
				tvIntro.setTextColor(getResources().getColor(R.color.blue));
				tvIntro.setBackgroundResource(R.drawable.link_blueline_h);
				break;
			case 1:
				tvMember.setTextColor(getResources().getColor(R.color.blue));
				tvMember.setBackgroundResource(R.drawable.link_blueline_h);
				break;
			case 2:
				tvHonor.setTextColor(getResources().getColor(R.color.blue));
				tvHonor.setBackgroundResource(R.drawable.link_blueline_h);
				break;
			case 3:
				tvRecord.setTextColor(getResources().getColor(R.color.blue));
				tvRecord.setBackgroundResource(R.drawable.link_blueline_h);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * viewpager适配器
	 *
	 */
	public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> mListViews;

		public MyViewPagerAdapter(List<Fragment> mListViews, FragmentManager fm) {
			super(fm);

			this.mListViews = mListViews;
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mListViews.get(position);
		}
	}
	/**
	 * 将上一个选中的标签恢复为未选中样式
	 *
	 * @param i 标签位置
	 */
	private void changeColor(int i) {
		switch (i) {
		case 0:
			tvIntro.setTextColor(getResources().getColor(R.color.black));
			tvIntro.setBackgroundResource(R.color.transparent);
			break;
		case 1:
			tvMember.setTextColor(getResources().getColor(R.color.black));
			tvMember.setBackgroundResource(R.color.transparent);
			break;
		case 2:
			tvHonor.setTextColor(getResources().getColor(R.color.black));
			tvHonor.setBackgroundResource(R.color.transparent);
			break;
		case 3:
			tvRecord.setTextColor(getResources().getColor(R.color.black));
			tvRecord.setBackgroundResource(R.color.transparent);
			break;
		default:
			break;
		}

	}

	/**
	 * Empty overrides of SuperFragment's callbacks; this page takes no action on them.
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
