/*
 * Hosts a five-tab pager for a match record with vote, data, method, event and score pages, each a
 * fragment built with this activity. init builds the fragments and tab labels, and afterwards
 * onCreate copies the launch extras into public static fields. Tapping a tab label moves the pager
 * to that index, and the page-change listener then restyles the labels, so the label indices and
 * the fragmentList order must agree. The title's right button opens NewFightRecordActivity.
 */
package cn.peltetia.aresbook.activity.career;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.fragment.career.DataFragment;
import cn.peltetia.aresbook.fragment.career.EventFragment;
import cn.peltetia.aresbook.fragment.career.MethodFragment;
import cn.peltetia.aresbook.fragment.career.ScoreFragment;
import cn.peltetia.aresbook.fragment.career.VoteFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 赛事记录
 **/
public class FightRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static fields belong to the class rather than to this instance: they outlive the activity,
     * and each onCreate overwrites them from the new intent, with -1 and false as the defaults
     * when an extra is missing.
     */
    public static String sessionCode = "";
    public static long scheduledId = -1;
    public static long abTeamTacticsId = -1;
    public static boolean isOpen = false;
    public static boolean isManager = false;

	private ImageButton lBackBtn;
	private ImageButton addRecordBtn;
	private ViewPager vpFightRecord;

	private TextView tvFacts;
	private TextView tvInformation;
	private TextView tvMethod;
    private TextView tvEvent;
    private TextView tvScore;

	private Fragment factsFragment;
	private Fragment informationFragment;
	private Fragment careerMethodFragment;
	private Fragment evenFragment;
	private Fragment scoreFragment;

	private List<Fragment> fragmentList;

	/**
	 * currIndex is the page shown now and lastIndex the one before it; onPageSelected needs both
	 * to unstyle the old tab and style the new one.
	 */
	private int currIndex = 0;
	private int lastIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_career_fightrecord);

		vpFightRecord = (ViewPager) findViewById(R.id.career_fightrecord_vp);
		lBackBtn = (ImageButton) findViewById(R.id.career_fightrecord_title_back);
		addRecordBtn = (ImageButton) findViewById(R.id.career_fightrecord_title_rt);
		lBackBtn.setOnClickListener(this);
		addRecordBtn.setOnClickListener(this);

		// init runs before the intent extras are copied into the static fields below.
		init();

        Intent intent = getIntent();
        sessionCode = intent.getStringExtra("sessionCode");
        scheduledId = intent.getLongExtra("abBallTeamScheduleId", -1);
        abTeamTacticsId = intent.getLongExtra("abTeamTacticsId", -1);
        isOpen = intent.getBooleanExtra("isOpen", false);
        isManager = intent.getBooleanExtra("isManager", false);
        System.out.println("---------------------------> scheduledId : " + scheduledId);
        System.out.println("---------------------------> abTeamTacticsId : " + abTeamTacticsId);
        System.out.println("---------------------------> isOpen : " + isOpen);
        System.out.println("---------------------------> isManager : " + isManager);
	}

	private void init() {

		factsFragment = new VoteFragment(this);
		informationFragment = new DataFragment(this);
		careerMethodFragment = new MethodFragment(this);
		evenFragment = new EventFragment(this);
        scoreFragment = new ScoreFragment(this);

		fragmentList = new ArrayList<>();
		// The adding order sets each page index (0 vote, 1 data, 2 method, 3 event, 4 score),
		// which matches the MyOnClickListener indices and the switch cases below.
		fragmentList.add(factsFragment);
		fragmentList.add(informationFragment);
		fragmentList.add(careerMethodFragment);
		fragmentList.add(evenFragment);
        fragmentList.add(scoreFragment);

		vpFightRecord.setAdapter(new MyViewPagerAdapter(fragmentList, getSupportFragmentManager()));
		vpFightRecord.setCurrentItem(0);
		// The listener is set after setCurrentItem(0), so that initial selection triggers no
		// restyling.
		vpFightRecord.setOnPageChangeListener(new MyOnPageChangeListener());
		// ViewPager raises an offscreen limit below 1 to 1, so the pages next to the shown one are
		// still kept.
		vpFightRecord.setOffscreenPageLimit(0);

		tvFacts = (TextView) findViewById(R.id.career_tv_facts);
		tvInformation = (TextView) findViewById(R.id.career_tv_information);
		tvMethod = (TextView) findViewById(R.id.career_tv_method);
		tvEvent = (TextView) findViewById(R.id.career_tv_event);
		tvScore = (TextView) findViewById(R.id.career_tv_score);

		tvFacts.setOnClickListener(new MyOnClickListener(0));
		tvInformation.setOnClickListener(new MyOnClickListener(1));
		tvMethod.setOnClickListener(new MyOnClickListener(2));
		tvEvent.setOnClickListener(new MyOnClickListener(3));
		tvScore.setOnClickListener(new MyOnClickListener(4));
	}

	/**
	 * Each label gets its own listener with a fixed page index; the click only moves the pager,
	 * and the color change comes from onPageSelected.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			this.index = i;
		}

		public void onClick(View v) {
			vpFightRecord.setCurrentItem(index);
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int paramInt) {

		}

		@Override
		public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2) {

		}

		@Override
		public void onPageSelected(int paramInt) {
			// For a move from page 0 to page 2, lastIndex becomes 0 and changeColor(0) turns the
			// vote label black on a transparent background; case 2 then makes the method label
			// blue with the underline drawable.
			lastIndex = currIndex;
			currIndex = paramInt;
			changeColor(lastIndex);
			switch (currIndex) {
			case 0:
				tvFacts.setTextColor(getResources().getColor(R.color.blue));
				tvFacts.setBackgroundResource(R.drawable.link_blueline_h);
				break;
			case 1:
				tvInformation.setTextColor(getResources().getColor(R.color.blue));
				tvInformation.setBackgroundResource(R.drawable.link_blueline_h);
				break;
			case 2:
				tvMethod.setTextColor(getResources().getColor(R.color.blue));
				tvMethod.setBackgroundResource(R.drawable.link_blueline_h);
				break;
			case 3:
				tvEvent.setTextColor(getResources().getColor(R.color.blue));
				tvEvent.setBackgroundResource(R.drawable.link_blueline_h);
				break;
            case 4:
                tvScore.setTextColor(getResources().getColor(R.color.blue));
                tvScore.setBackgroundResource(R.drawable.link_blueline_h);
                break;
			}
		}
	}

	/**
	 * Resets one label to the unselected look; an index outside 0 to 4 changes nothing.
	 */
	private void changeColor(int paramInt) {
		switch (paramInt) {
		case 0:
			tvFacts.setTextColor(getResources().getColor(R.color.black));
			tvFacts.setBackgroundResource(R.color.transparent);
			break;
		case 1:
			tvInformation.setTextColor(getResources().getColor(R.color.black));
			tvInformation.setBackgroundResource(R.color.transparent);
			break;
		case 2:
			tvMethod.setTextColor(getResources().getColor(R.color.black));
			tvMethod.setBackgroundResource(R.color.transparent);
			break;
		case 3:
			tvEvent.setTextColor(getResources().getColor(R.color.black));
			tvEvent.setBackgroundResource(R.color.transparent);
			break;
        case 4:
            tvScore.setTextColor(getResources().getColor(R.color.black));
            tvScore.setBackgroundResource(R.color.transparent);
            break;
		}
	}

	/**
	 * getItem hands back the instances built in init rather than creating new ones, so the page
	 * count and order follow fragmentList.
	 */
	public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
		private List<Fragment> mListViews;

		public MyViewPagerAdapter(List<Fragment> fragmentList, FragmentManager fm) {
			super(fm);
			this.mListViews = fragmentList;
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

	public void onClick(View v) {
		if (v.getId() == R.id.career_fightrecord_title_back) {
			finish();
		} else if (v.getId() == R.id.career_fightrecord_title_rt) {
            // The new record screen is started without extras.
            startActivity(new Intent(this, NewFightRecordActivity.class));
		}
	}

    @Override
    protected void initViews() {

    }

    @Override
    protected void initEvents() {

    }
}
