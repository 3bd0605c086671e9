/*
 * Hosts a two-page ViewPager for one campaign, a schedule list page and a grouping page, and keeps
 * the two tab labels styled to match the current page whether the user taps a label or swipes. The
 * campaign id, session code and login flag come from CampaignDetailTabActivity's static fields. An
 * add button opens CampaignScheduleAddActivity and is shown only to a manager: onCreateView asks
 * the server through loadIsMenage when logged in, and each onResume applies the activity's static
 * isManager flag. A back button finishes the host activity.
 */
package cn.peltetia.aresbook.fragment.campaign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignScheduleAddActivity;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignScheduleFragment extends SuperFragment implements View.OnClickListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private String mParam2;

	private OnFragmentInteractionListener mListener;

	private ViewPager viewPager; // the view pager
	/**
	 * Built on the child fragment manager in onCreateView, so both pages are fragments nested
	 * inside this one.
	 */
	private CampaignScheduleSectionsPagerAdapter pagerAdapter; // the adapter of
																// the
																// viewpager

	private TextView scheduleTv;
	private TextView groupingTv;

	private ImageView campaignDetailBarBack; // back button
	/**
	 * Visibility is written by onCreateView, onResume and the loadIsMenage reply; whichever runs
	 * last decides whether it shows.
	 */
	private TextView campaignDetailBarAdd; // add button

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 */
	public static CampaignScheduleFragment newInstance(String param1, String param2) {
		CampaignScheduleFragment fragment = new CampaignScheduleFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	AbUser abUser = null;

	public CampaignScheduleFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}

		// These are copied here and again in onResume, so values changed on the activity while
		// this fragment was paused are picked up.
		campaignId = CampaignDetailTabActivity.campaignId;
		sessionCode = CampaignDetailTabActivity.sessionCode;
		isLogin = CampaignDetailTabActivity.isLogin;
	}

	private String sessionCode = "";
	private long campaignId = -1;
	private boolean isLogin = false;
	/**
	 * Set by onResume from the activity and by the loadIsMenage reply; the reply does not write
	 * back to the activity's static, so the next onResume applies the static value again.
	 */
	private boolean isManager = false;

	@Override
	public void onResume() {
		super.onResume();
		campaignId = CampaignDetailTabActivity.campaignId;
		sessionCode = CampaignDetailTabActivity.sessionCode;
		isLogin = CampaignDetailTabActivity.isLogin;
		isManager = CampaignDetailTabActivity.isManager;
		if (isManager) {
			campaignDetailBarAdd.setVisibility(View.VISIBLE);

		} else {
			campaignDetailBarAdd.setVisibility(View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		System.out.println("--------------------> campaign schedule fragment ： ");
		View view = inflater.inflate(R.layout.fragment_campaign_schedule, container, false);
		scheduleTv = (TextView) view.findViewById(R.id.schedule_tv);
		groupingTv = (TextView) view.findViewById(R.id.grouping_tv);
		campaignDetailBarBack = (ImageView) view.findViewById(R.id.campaignDetailBarBack);
		campaignDetailBarAdd = (TextView) view.findViewById(R.id.campaignDetailBarAdd);

		viewPager = (ViewPager) view.findViewById(R.id.campaign_schedule_vp);
		pagerAdapter = new CampaignScheduleSectionsPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// Swiping selects a page without a tab click, so this listener restyles the tabs for the
		// new position.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				handlerFilter(position);
			}
		});

		// Manager status is fetched only for a logged-in user; otherwise the add button starts
		// hidden.
		if (isLogin) {
			loadIsMenage();
		} else {
			campaignDetailBarAdd.setVisibility(View.GONE);
		}

		// Listeners are set after the views are found above, since initEvents dereferences all
		// four.
		initEvents();

		return view;
	}

	protected void initEvents() {
		scheduleTv.setOnClickListener(this);
		groupingTv.setOnClickListener(this);
		campaignDetailBarBack.setOnClickListener(this);
		campaignDetailBarAdd.setOnClickListener(this);
	}

	/**
	 * 0 highlights the schedule tab and 1 the grouping tab. Any other value changes nothing. It
	 * runs from clicks and from the page change listener, so swiping updates the tabs too.
	 */
	private void handlerFilter(int position) {
		switch (position) {
			case 0: {
				scheduleTv.setTextColor(getResources().getColor(R.color.blue));
				scheduleTv.setBackgroundResource(R.drawable.link_blueline_h);
				groupingTv.setTextColor(getResources().getColor(R.color.black));
				// Resource 0 removes the underline background from the tab that is not selected.
				groupingTv.setBackgroundResource(0);
			}
			break;
			case 1: {
				groupingTv.setTextColor(getResources().getColor(R.color.blue));
				groupingTv.setBackgroundResource(R.drawable.link_blueline_h);
				scheduleTv.setTextColor(getResources().getColor(R.color.black));
				scheduleTv.setBackgroundResource(0);
			}
			break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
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

	public class CampaignScheduleSectionsPagerAdapter extends FragmentPagerAdapter {

		public CampaignScheduleSectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 gives the schedule list; every other position, in practice 1 since
			// getCount returns 2, gives the grouping page. FragmentPagerAdapter calls this only
			// when the page's fragment is not already held by the fragment manager.
			return (position == 0) ? CampaignScheduleListFragment.newInstance(null, null) : CampaignScheduleGroupingFragment.newInstance(null, null);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// No titles are supplied; the two TextViews above the pager act as the tab labels.
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.campaignDetailBarBack:
				getActivity().finish();
				break;
			case R.id.campaignDetailBarAdd: {
				// 启动赛程添加界面
				Intent intent = new Intent(getActivity(), CampaignScheduleAddActivity.class);
				// The add screen receives the same session code and campaign id this fragment
				// copied from the host activity.
				intent.putExtra("sessionCode", sessionCode);
				intent.putExtra("campaignId", campaignId);
				startActivity(intent);
			}
			break;
			case R.id.schedule_tv:
				// Restyling directly updates the tabs at once; when the page actually changes, the
				// page listener calls handlerFilter again with the same position, which repeats
				// the same styling.
				handlerFilter(0);
				viewPager.setCurrentItem(0);
				break;
			case R.id.grouping_tv:
				handlerFilter(1);
				viewPager.setCurrentItem(1);
				break;

		}
	}

	private void loadIsMenage() {
		RequestParams params = new RequestParams();
		// Posts to loadEvent.do and reads only data.isManager from a successful reply.
		params.put("abEventId", campaignId);
		params.put("sessionCode", sessionCode);
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/loadEvent.do";
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			//start load
			@Override
			public void onStart() {
			}

			//end load
			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
				try {

					String status = jsonObject.getString("status");
					if ("0".equals(status)) {
						JSONObject data = jsonObject.getJSONObject("data");
						// getBoolean throws when isManager is absent, which lands in the catch
						// below with a toast and leaves the button as it was.
						isManager = data.getBoolean("isManager");
						if (isManager) {
							campaignDetailBarAdd.setVisibility(View.VISIBLE);
						} else {
							campaignDetailBarAdd.setVisibility(View.GONE);
						}
						System.out.println("------------------------>campaign schedule fragment current user is campaign manager : " + isManager);
					} else {
						JSONObject dataErrorObj = jsonObject.getJSONObject("data");
						String errorMsg = dataErrorObj.getString("errorMsg");
						// Checked because the reply can arrive after the fragment is detached,
						// when getActivity() returns null.
						if (getActivity() != null) {
							T.showShort(getActivity(), "" + errorMsg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (getActivity() != null) {
						T.showShort(getActivity(), "解释错误");
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// Connection failure and timeout get fixed messages; otherwise a JSON error body's
				// data.errorMsg is shown, and a body without it is only logged.
				if (throwable instanceof ConnectException) {
					T.showShort(mContext, "亲，断网了吗？网络连接错误哦");
				} else if (throwable instanceof ConnectTimeoutException) {
					T.showShort(mContext, "亲，连接超时，检查一下网络吧");
				} else if (errorResponse != null) {
					try {
						JSONObject dataErrorObj = errorResponse.getJSONObject("data");
						String errorMsg = dataErrorObj.getString("errorMsg");
						T.showShort(mContext, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});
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
