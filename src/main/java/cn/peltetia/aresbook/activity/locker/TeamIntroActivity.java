/*
 * Shows one team's page as four swipeable pages (intro, members, honors, records) in a ViewPager,
 * with a row of four labels that jump to a page when tapped and are recoloured when a page is
 * selected. onCreate builds the pager and labels through init and then listens for the
 * "COM.LOCKER.UPDATETEAMTITLE" broadcast, whose "title" extra replaces the header text; onDestroy
 * unregisters that receiver. Leaving through the title back button or the hardware back key first
 * copies a nonzero LockerMainFragment.currTeamId into the application object.
 */
package cn.peltetia.aresbook.activity.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.fragment.locker.LockerHonorFragment;
import cn.peltetia.aresbook.fragment.locker.LockerIntroFragment;
import cn.peltetia.aresbook.fragment.locker.LockerMainFragment;
import cn.peltetia.aresbook.fragment.locker.LockerMemberFragment;
import cn.peltetia.aresbook.fragment.locker.LockerRecordFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 球队主页
 *
 */
public class TeamIntroActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton lBackBtn;
	private TextView tvIntro, tvMember, tvHonor, tvRecord, tvTitle;

	private ViewPager vpTeam;
	private List<Fragment> fragmentList;

	private Fragment inroFragment, memberFragment, honorFragment, recordFragment;

	/**
	 * Index of the selected page, starting at 0 to match setCurrentItem(0); onPageSelected moves
	 * it into lastIndex before overwriting it so the old label can be reset.
	 */
	private int currIndex = 0;
	// 上一个页面位置
	private int lastIndex = 0;

	private BaseApplication baseApplication;

	private UpdateTitleBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locker_teamintro);

		baseApplication = (BaseApplication) this.getApplication();

		vpTeam = (ViewPager) findViewById(R.id.locker_teamintro_vp);
		init();
		
		// Registered after init so tvTitle is already assigned when the first broadcast is
		// delivered.
		receiver = new UpdateTitleBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("COM.LOCKER.UPDATETEAMTITLE");
		registerReceiver(receiver, intentFilter);
	}
	
	private class UpdateTitleBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a "title" extra are ignored, leaving the current header text.
			if(intent.getStringExtra("title") != null){
				tvTitle.setText(intent.getStringExtra("title"));
			}
		}

	}

	private void init() {
		inroFragment = new LockerIntroFragment();
		memberFragment = new LockerMemberFragment();
		honorFragment = new LockerHonorFragment();
		recordFragment = new LockerRecordFragment();

		// List order fixes page positions: 0 intro, 1 members, 2 honors, 3 records; the label
		// indexes below and the cases in onPageSelected and changeColor rely on this order.
		fragmentList = new ArrayList<Fragment>();
		fragmentList.add(inroFragment);
		fragmentList.add(memberFragment);
		fragmentList.add(honorFragment);
		fragmentList.add(recordFragment);

		vpTeam.setAdapter(new MyViewPagerAdapter(fragmentList, getSupportFragmentManager()));
		vpTeam.setCurrentItem(0);
		vpTeam.setOnPageChangeListener(new MyOnPageChangeListener());
		vpTeam.setOffscreenPageLimit(0);

		tvIntro = (TextView) findViewById(R.id.locker_tv_intro);
		tvMember = (TextView) findViewById(R.id.locker_tv_member);
		tvHonor = (TextView) findViewById(R.id.locker_tv_honor);
		tvRecord = (TextView) findViewById(R.id.locker_tv_record);
		// Each listener only moves the pager; the colour change follows from the resulting
		// onPageSelected call.
		tvIntro.setOnClickListener(new MyOnClickListener(0));
		tvMember.setOnClickListener(new MyOnClickListener(1));
		tvHonor.setOnClickListener(new MyOnClickListener(2));
		tvRecord.setOnClickListener(new MyOnClickListener(3));

		tvTitle = (TextView) findViewById(R.id.locker_teamintro_title_name);

		lBackBtn = (ImageButton) findViewById(R.id.locker_teamintro_title_back);
		lBackBtn.setOnClickListener(this);

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the title back button is handled here; the four labels have their own listeners.
		case R.id.locker_teamintro_title_back:
			// 从球队信息返回时，传入teamid给主activity的baseapplication
			if (LockerMainFragment.currTeamId != 0) {
				((BaseApplication) getApplication()).setTeamId(LockerMainFragment.currTeamId);
			}
			this.finish();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 从球队信息返回时，传入teamid给主activity的baseapplication
		if (keyCode == KeyEvent.KEYCODE_BACK && LockerMainFragment.currTeamId != 0) {
			((BaseApplication) getApplication()).setTeamId(LockerMainFragment.currTeamId);
		}
		// The back key is not consumed, so the default handling still closes the activity after
		// the team id has been stored.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Hands the prebuilt fragment instances to the pager by position instead of creating one per
	 * call, so getCount is the list size, 4 here.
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
		public Fragment getItem(int paramInt) {
			return mListViews.get(paramInt);
		}

	}

	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Fixed page position this label selects, given once at construction.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			vpTeam.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Example: moving from page 1 to page 3 sets lastIndex to 1 and currIndex to 3,
			// changeColor(1) returns the members label to black on transparent, and case 3 turns
			// the records label blue with the underline drawable.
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
	 * Restores the unselected look (black text, transparent background) for the label at pos;
	 * positions outside 0 to 3 change nothing.
	 */
	private void changeColor(int pos) {
		switch (pos) {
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
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Pairs with the registerReceiver call in onCreate.
	    unregisterReceiver(receiver);
	}

}
