/*
 * Hosts three campaign lists in a ViewPager under a row of three text tabs. The pages are child
 * fragments created once in onCreateView and served by a FragmentPagerAdapter. Tapping a tab
 * highlights it and moves the pager; swiping moves the highlight through onPageSelected; both go
 * through handlerFilter. The tab order is join, attention, create, and the pages come in that same
 * order.
 */
package cn.peltetia.aresbook.fragment.campaign;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;

/**
 * 我的活动Fragment
 */
public class MyCampaignFragment extends SuperFragment implements View.OnClickListener{
	
	private android.support.v4.view.ViewPager viewPager;
	private SectionsPagerAdapter pagerAdapter;
	
	private OnFragmentInteractionListener mListener;
	/**
	 * Built once and reused, so the child fragments, adapter and listeners are set up only the
	 * first time a view is requested.
	 */
	View view = null;

	/**
	 * The field names differ from their contents: this field holds the "J" list shown at position
	 * 0, createFragment holds the "A" list at position 1 and joinFragment holds the create list at
	 * position 2.
	 */
	private Fragment attentionFragment;
	private Fragment createFragment;
	private Fragment joinFragment;
	
	// 最上方筛选部分的容器
	private TextView joinTv;
	private TextView attentionTv;
	private TextView createTv;
	private ImageView campaignCreateAddIv;
	
	// Fragment参数args
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private String mParam2;

	public static MyCampaignFragment newInstance(String param1, String param2) {
		MyCampaignFragment fragment = new MyCampaignFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public MyCampaignFragment() {
		// 必须有一个构造器
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view == null) {
			view =  inflater.inflate(R.layout.fragment_my_campaign, container, false);
			LinearLayout linear = (LinearLayout) view.findViewById(R.id.head_filter);
			joinTv = (TextView) linear.findViewById(R.id.join_tv);
			attentionTv = (TextView) linear.findViewById(R.id.attention_tv);
			createTv = (TextView) linear.findViewById(R.id.create_tv);
			
			//实例化三个Fragment
			attentionFragment = CampaignListJoinFragment.newInstance("J");
			
			createFragment = CampaignListAttentionFragment.newInstance("A");
			
			joinFragment = CampaignListCreateFragment.newInstance();
			
			viewPager = (android.support.v4.view.ViewPager) view.findViewById(R.id.campaing_list_vp);
			// The child fragment manager makes the pages children of this fragment. The offscreen
			// limit of 3 keeps all three pages in memory, so switching tabs does not recreate
			// them.
			pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
			
			viewPager.setAdapter(pagerAdapter);
			// Swiping changes the page, and this listener repaints the tab row to match it.
			viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					handlerFilter(position);
				}
			});
			//三个页面都保留在缓存中
			viewPager.setOffscreenPageLimit(3);
			
			//设置按钮事件
			initEvents();
		}
		return view;
	}

	/**
	 * 	按钮事件监听
	 */
	private void initEvents() {
		joinTv.setOnClickListener(this);
		attentionTv.setOnClickListener(this);
		createTv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.join_tv://加入
			// The tab is highlighted directly as well as through setCurrentItem, so a tap repaints
			// even when that page is already shown; when the page does change, onPageSelected
			// applies the same highlight again.
			handlerFilter(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.attention_tv://关注
			handlerFilter(1);
			viewPager.setCurrentItem(1);
			break;
		case R.id.create_tv://创建
			handlerFilter(2);
			viewPager.setCurrentItem(2);
			break;
		}
	}
	

	/**
	 * @param position
	 *            筛选条件选择处理
	 */
	private void handlerFilter(int position) {
		// Exactly one tab gets blue text and the underline drawable, and the others get black text
		// and no background; a resource id of 0 clears the background. Positions outside 0–2
		// change nothing.
		switch (position) {
		case 0: //加入的
			joinTv.setTextColor(getResources().getColor(R.color.blue));
			joinTv.setBackgroundResource(R.drawable.link_blueline_h);
			attentionTv.setTextColor(getResources().getColor(R.color.black));
			attentionTv.setBackgroundResource(0);
			createTv.setTextColor(getResources().getColor(R.color.black));
			createTv.setBackgroundResource(0);
			break;
		case 1://关注的
			joinTv.setTextColor(getResources().getColor(R.color.black));
			joinTv.setBackgroundResource(0);
			attentionTv.setTextColor(getResources().getColor(R.color.blue));
			attentionTv.setBackgroundResource(R.drawable.link_blueline_h);
			createTv.setTextColor(getResources().getColor(R.color.black));
			createTv.setBackgroundResource(0);
			break;
		case 2: //创建的
			joinTv.setTextColor(getResources().getColor(R.color.black));
			joinTv.setBackgroundResource(0);
			attentionTv.setTextColor(getResources().getColor(R.color.black));
			attentionTv.setBackgroundResource(0);
			createTv.setTextColor(getResources().getColor(R.color.blue));
			createTv.setBackgroundResource(R.drawable.link_blueline_h);
			break;
		}
	}
	
	/**
	 * Passes id to the host only while attached; after onDetach the call does nothing.
	 */
	public void onButtonPressed(String id) {
		if (mListener != null) {
			mListener.onFragmentInteraction(id);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement OnFragmentInteractionListener, or attaching throws
			// a ClassCastException.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}
	
	/**
	 * 适配器
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			// Position 0 returns the join list, 1 the attention list and any other position the
			// create list; getCount keeps positions within 0–2.
			return position==0 ? attentionFragment : (position==1 ? createFragment : joinFragment);
		}

		@Override
		public int getCount() {
			// Must match the three cases in getItem and the three tabs in handlerFilter.
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// No titles are given; the tab row in the layout labels the pages.
			return null;
		}
	}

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
