/*
 * Hosts the event screen: a two-page ViewPager with a "my" page at 0 and a "hot" page at 1, a tab
 * header, a city picker and a create button. Tab taps, swipes and the COM.CAMPAIGN.CHANGE
 * broadcast each pair handlerFilter, which restyles the tabs, with setCurrentItem, which moves the
 * pager, so the header and pager stay in step. The "my" page and event creation need a stored
 * user, read from UserController at each use into abUser; without one, the tap sends the user to
 * the login screen. Creation first asks the canCreateEvent endpoint and opens the create screen
 * only when it answers true.
 */
package cn.peltetia.aresbook.fragment.campaign;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignCreateActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignCurrentCityActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.dialog.PopuDialog;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use the {@link CampaignMainFragment#newInstance} factory method to
 * create an instance of this fragment.
 * <p/>
 * 赛事主页面,分为我参加的和热门列表
 */
public class CampaignMainFragment extends SuperFragment implements View.OnClickListener {

    private SectionsPagerAdapter pagerAdapter;
    /** ViewPager */
    private ViewPager viewPager;
    /**
     * Tab labels for page 0 and page 1; handlerFilter sets which one looks pressed.
     */
    private TextView myTv,hotTv;
    
	/**
	 * Last user read from UserController, refreshed on resume, on the "my" and create taps and on
	 * the broadcast; it is null when no one is signed in.
	 */
	AbUser abUser=null;
	private LinearLayout mainBarAddressLl;
	private TextView mainBarAddressTv;
	private ImageView campaignCreateAddIv;

    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CampaignMainFragment.
     */
    public static CampaignMainFragment newInstance() {
    	CampaignMainFragment fragment = new CampaignMainFragment();
        return fragment;
    }
    public CampaignMainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_campaign_main, container, false);

		View headFilter = view.findViewById(R.id.head_filter);
		myTv = (TextView) headFilter.findViewById(R.id.my_tv);
		hotTv = (TextView) headFilter.findViewById(R.id.hot_tv);
		mainBarAddressLl = (LinearLayout) headFilter.findViewById(R.id.mainBarAddressLl);
		mainBarAddressTv = (TextView) headFilter.findViewById(R.id.mainBarAddressTv);
		campaignCreateAddIv = (ImageView) headFilter.findViewById(R.id.campaignCreateAddIv);
		
		// 给ViewPager设置适配器
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// The child fragment manager is used so the two page fragments are nested under this
		// fragment.
		pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

		viewPager.setAdapter(pagerAdapter);
		// ViewPager raises limits below 1 to 1, so the page next to the current one is still
		// created.
		viewPager.setOffscreenPageLimit(0);
		
		// The tabs are styled directly because the page-change listener is attached only
		// afterwards, so this first move to page 1 does not go through onClick.
		handlerFilter(1);
		viewPager.setCurrentItem(1);
		// A swipe runs the tap's code. A signed-out user who swipes to "my" is sent back to "hot"
		// and to the login screen, as a tap would leave the pager put.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// onClick also re-reads abUser, and the check below depends on that fresh value.
				onClick(position == 0 ? myTv : hotTv);
				if (position == 0 && abUser == null) {
					viewPager.setCurrentItem(1);
				}
			}
		});
		
		// The receiver is registered on the host activity rather than on this view, so it must be
		// removed in onDestroy.
		receiver = new ChangeBroadcastReceiver();

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("COM.CAMPAIGN.CHANGE");
		// 注册广播
		getActivity().registerReceiver(receiver, myIntentFilter);
		
        return view;
    }


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDatas();//初始化数据
		initEvents();//初始化界面
	}
	@Override
	public void onResume() {
		super.onResume();
		abUser = UserController.getInstance(getActivity()).getUserInfo();
		// The city is shared through a static field on MainActivity, so a choice stored there
		// shows here on return; an empty value keeps the current label.
		String city = MainActivity.currentCity;
		 if(!city.equals("")){
			 mainBarAddressTv.setText(city);
		 }
		
	}
    
	/**
	 * 初始化数据
	 */
	protected void initDatas() {
	}


	/**
	 * 初始化界面
	 */
	protected void initEvents() {
		myTv.setOnClickListener(this);
		hotTv.setOnClickListener(this);
		mainBarAddressLl.setOnClickListener(this);
		campaignCreateAddIv.setOnClickListener(this);
	}
	

    /**
     * Page 0 is the "my" list and page 1 the hot list. FragmentPagerAdapter calls getItem only
     * when the child fragment manager does not already hold that page, so new instances are made
     * just when a page is first needed.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

    	public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
        public Fragment getItem(int position) {
			return  position==0?MyCampaignFragment.newInstance(null, null):HotCampaignFragment.newInstance(null, null);
        }

		@Override
		public int getCount() {
			// Show 2 total pages.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return null;
			case 1:
				return null;
			}
			return null;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
    }

    

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mainBarAddressLl:
			Intent intent = new Intent(getActivity(), CampaignCurrentCityActivity.class);
			intent.putExtra("HotCampaign", "HotCampaign");
			// Request code 99 must match the check in onActivityResult, which also expects result
			// code 99 and a "city" extra.
			startActivityForResult(intent, 99);
			getActivity().overridePendingTransition(R.anim.activity_open_up2down, R.anim.activity_normal);
			break;
		case R.id.my_tv:
			// The user is read again at tap time, so a login made since the last resume is seen.
			abUser = UserController.getInstance(getActivity()).getUserInfo();
			if(abUser!=null){
				handlerFilter(0);
				viewPager.setCurrentItem(0);
			}else{
				T.showShort(getActivity(), "您尚未登录！");
				Intent login = new Intent(getActivity(), LoginActivity.class);
				startActivity(login);
			}
			break;
		case R.id.hot_tv:
			handlerFilter(1);
			viewPager.setCurrentItem(1);
			break;
			
		case R.id.campaignCreateAddIv:
			abUser = UserController.getInstance(getActivity()).getUserInfo();
			if(abUser!=null){
				// The session code is passed on so the permission check and the create screen both
				// act for this user.
				canCreateEvent(abUser.getSessionCode());
			}else{
				T.showShort(getActivity(), "您尚未登录！");
				Intent login = new Intent(getActivity(), LoginActivity.class);
				startActivity(login);
			}
			break;
		}
	}
	/**
	 * 0 highlights "my" and hides the city picker, whose city applies only to the hot list; 1
	 * highlights "hot" and shows the picker again. Any other value only logs.
	 */
	private void handlerFilter(int position){
		switch (position) {
		case 0:
			myTv.setTextColor(getResources().getColor(R.color.blue));
			myTv.setBackgroundResource(R.drawable.nofinish_filter_pressed_bg);
			hotTv.setTextColor(getResources().getColor(R.color.white));
			hotTv.setBackgroundResource(R.drawable.finished_filter_normal_bg);
			mainBarAddressLl.setVisibility(View.GONE);
			break;
		case 1:
			myTv.setTextColor(getResources().getColor(R.color.white));
			myTv.setBackgroundResource(R.drawable.nofinish_filter_normal_bg);
			hotTv.setTextColor(getResources().getColor(R.color.blue));
			hotTv.setBackgroundResource(R.drawable.finished_filter_pressed_bg);
			mainBarAddressLl.setVisibility(View.VISIBLE);
			break;

		default:
			System.out.println("------------->default");
			break;
		}
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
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
	
	/** 
	 * 创建赛事前的权限校验
	 */
	private void canCreateEvent(final String sessionCode) {
		String url = AbConstants.BASE_API_ROOT+"/api/abEvent/canCreateEvent.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
			}
			@Override
	        public void onSuccess(int code, Header[] headers, JSONObject response) {
				try {
	                String status = response.getString("status");
	                // Status "0" with data true opens the create screen, and data false shows a
	                // one-button dialog listing the conditions. getActivity is checked before UI
	                // work because the reply can arrive after the fragment has left its activity.
	                if("0".equals(status)){
	                	boolean data = response.getBoolean("data");
	                	//是否具备创建赛事的条件
	                	if(data){
	                		Intent intent = new Intent(mContext, CampaignCreateActivity.class);
	                		intent.putExtra("sessionCode", sessionCode);
	                		startActivity(intent);
	                	}else if(getActivity()!=null){
	                		PopuDialog myDialog = new PopuDialog(getActivity());
	                        myDialog.setCancel(View.GONE);// 设置取消按钮是否显示
	                        myDialog.setContent("创建赛事必须具备条件", "1.您是至少一支球队的球队管理员;\n2.您所在的该支球队球员数不少于5。");// 设置显示数据
	                        myDialog.setDialogCallback(dialogcallback);//调用自定义接口
	                        myDialog.show();
	                	}
	                	
	                	
	                }else{
	                	// Any other status shows data.errorMsg, and a body that fails to parse
	                	// shows a parse-error toast instead.
	                	String errorMsg = response.getJSONObject("data").getString("errorMsg");
	                	if(getActivity()!=null){
	                		T.showShort(getActivity(), errorMsg);
	                	}
	                }
	                
	            } catch (JSONException e) {
	                e.printStackTrace();
	                if(getActivity()!=null){
	                    T.showShort(getActivity(), "解释错误");
	                }
	            }
			}
			@Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
				throwable.printStackTrace();
				// A ConnectException gets a fixed network-error toast; other failures show
				// data.errorMsg only when a JSON body came back and the fragment is still
				// attached.
				if(throwable instanceof ConnectException){
					if(getActivity()!=null){
						T.showShort(getActivity(), "网络连接错误");
					}
				}else{
					try {
						if(errorResponse!=null){
							String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
							if(getActivity()!=null){
								T.showShort(getActivity(), errorMsg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	  /**
	   * Receives the dialog's button result; an "ok" result leads to no further step here.
	   */
	  private PopuDialog.DialogCallback dialogcallback = new PopuDialog.DialogCallback() {//接口实列化
			@Override
			public void dialogdo(String string) {
				if("ok".equals(string)){
				}
			}
		};		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 99: the request code comes from the city tap, the result code from
		// the picker. An empty city is replaced by a placeholder label before it is shown and
		// stored in MainActivity.currentCity.
		if (requestCode == 99 && resultCode == 99) {
			String address = data.getStringExtra("city");
			if(address.equals("")){
				address = "城市";
			}
			mainBarAddressTv.setText(address);
			MainActivity.currentCity=address;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	   
	/**
	 * 收到广播时切换到"我参加的"赛事列表
	 */
	public ChangeBroadcastReceiver receiver;

	public class ChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The user is read afresh. Only a signed-in user is moved to page 0 with the "my" tab
			// highlighted; otherwise the broadcast changes nothing but the log line.
			abUser = UserController.getInstance(getActivity()).getUserInfo();
			if(abUser!=null){
				handlerFilter(0);
				viewPager.setCurrentItem(0);
			}
			Log.d("MainActivity","模拟点击");
		}

	}
	 @Override
		public void onDestroy() {
			// The receiver is unregistered from the same activity it was registered on in
			// onCreateView.
			super.onDestroy();
			//注销广播
			getActivity().unregisterReceiver(receiver); 
		}
}
