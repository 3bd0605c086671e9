/*
 * Shows a pull-to-refresh list of campaigns, with a banner slideshow as its list header, and fills
 * it page by page from a POST to the hot-event API. onCreateView builds the view once and wires
 * the list through setUpPullToList. onResume, pull-down refresh and the retry panel each call
 * loadCampaignList(true), which clears everything and reloads from page 1, while the last-item
 * listener calls loadCampaignList(false) to append the next page. The callbacks and the HTTP
 * response handler share pageNum, loadingPage, modify, filterCity and sessionCode; the handler
 * rebuilds the banners, appends campaigns and advances pageNum.
 */
package cn.peltetia.aresbook.fragment.campaign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.adapter.campaign.CampaignAdapter;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.model.AbCampaign;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.utils.TimeFormat;
import cn.peltetia.pullrefreshlib.library.PullToRefreshAdapterViewBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 		活动列表Fragment
 */
public class HotCampaignFragment extends SuperFragment implements View.OnClickListener{
	
	private OnFragmentInteractionListener mListener;
	/**
	 * Root view kept across onCreateView calls, so the list, adapter and loaded data survive when
	 * the fragment's view is requested again.
	 */
	private View view;
	
	private SlideShowView slideShowView = null;//放置图片的控件
	private PullToRefreshListView hotCampaignListView = null;
	private List<AbCampaign> hotCampaignList;
	private CampaignAdapter hotCampaignAdapter;
	/**
	 * Next page number to request. It starts at 1, is reset to 1 before every clean load and goes
	 * up by one after each successful non-empty page.
	 */
	private int pageNum=1;
	/**
	 * Paging stops once pageNum reaches this. Loads go 1→2 … 7→8, so scrolling fetches at most
	 * pages 1 to 7, and an empty page sets pageNum straight to 8.
	 */
	private int pageMax=8;//最大页数，暂写死
	/**
	 * Set when a campaign's detail screen is opened; onResume reads it to decide on a reload.
	 */
	private boolean modify = false;
	/**
	 * Keeps page loads from overlapping: the last-item listener sets it, and onFinish clears it
	 * only for non-clean requests.
	 */
	private boolean loadingPage = false;
	/**
	 * "No more" footer added after an empty page; the next successful response removes it before
	 * it touches the list.
	 */
	private LinearLayout footerView;
	
	/**
	 * 	需要过滤的城市
	 */
	private String filterCity = "";
	
	AbUser abUser = null;
	/**
	 * Empty means not logged in; then no sessionCode is sent and isLogin is not put in the detail
	 * extras.
	 */
	private String sessionCode = "";
	
	/**
	 * Banner image strings and their campaign ids, kept index-aligned so entry i in each list
	 * belongs to the same banner.
	 */
	ArrayList<String> bannerList = new ArrayList<String>();
	ArrayList<Long> bannerIdList = new ArrayList<Long>();
	

	// Fragment参数args
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private String mParam2;

	/**
	 * Stores both strings in the arguments Bundle, which onCreate reads back into mParam1 and
	 * mParam2.
	 */
	public static HotCampaignFragment newInstance(String param1, String param2) {
		HotCampaignFragment fragment = new HotCampaignFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public HotCampaignFragment() {
		// 必须有一个构造器
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		
		// Reads the logged-in user once at creation; onResume reads it again on every resume.
		abUser = UserController.getInstance(getActivity()).getUserInfo();
		if (abUser != null) {
			sessionCode = abUser.getSessionCode();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the first call inflates and wires the list; later calls return the same view with
		// its data.
		if(view == null) {
			System.out.println("------------------> hot campaign fragment : view is null");
			view =  inflater.inflate(R.layout.fragment_hot_campaign, container, false);
			//查询控件
			hotCampaignListView = (PullToRefreshListView)view.findViewById(R.id.hotCampaignList);
			
			// The list must exist before setUpPullToList hands this same instance to the adapter;
			// loads then clear and refill it in place rather than replace it.
			hotCampaignList = new ArrayList<AbCampaign>();
			
			loadingView = view.findViewById(R.id.loading_view);
			llLoadFail = (LinearLayout) view.findViewById(R.id.ll_load_fail);
			tvLoadFail = (TextView) view.findViewById(R.id.tv_load_fail);
			pbLoding = (ProgressBar) view.findViewById(R.id.pb_loading);
			
			setUpPullToList();//设置需要加载的数据
			
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	private void initEvents() {
		
	}

	public void onButtonPressed(String id) {
		// Does nothing before onAttach or after onDetach, while mListener is null.
		if (mListener != null) {
			mListener.onFragmentInteraction(id);
		}
	}

	protected void initDatas() {
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnFragmentInteractionListener, or attaching fails with
		// a ClassCastException that names the activity.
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
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// MainActivity.currentCity must be non-null here, since trim is called on it directly.
		filterCity = (MainActivity.currentCity).trim();
		// With a city set, every resume reloads from page 1 except one that follows opening a
		// detail screen; that case falls through to the branch below.
		if(!filterCity.equals("") && !modify) {//防止在详情页时，进入执行
			pageNum=1;
			setLastItemListener();//设置分页加载
			loadCampaignList(true);
		}

		// modify is cleared before reloading so that only the first resume after the detail screen
		// forces a reload. Only one of the two loads runs, or both replies would advance pageNum.
		else if(hotCampaignList.size()<=0 || modify){//列表为空或从详情页返回时重新加载
			modify = false;
			pageNum=1;
			setLastItemListener();//设置分页加载
			loadCampaignList(true);
			
		}
		
		//重新检查登录情况
		abUser = UserController.getInstance(getActivity()).getUserInfo();
		// A login change picked up here applies from the next request; the load started above has
		// already read sessionCode.
		if (abUser != null) {
			sessionCode = abUser.getSessionCode();
		}
	}
	
	/**
	 * 	查询活动列表
	 * @param clean:是否清空列表，在刷新时候清空
	 */
	private void loadCampaignList(final boolean clean) {
		// With clean true the response replaces banners and list starting from page 1; with false
		// it appends page pageNum. Example: after page 1 returns 10 items pageNum is 2, so the
		// next scroll load requests page 2.
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/hotEventList.do";
		RequestParams params = new RequestParams();
		// sessionCode is sent only when it is non-empty.
		if(!"".equals(sessionCode) && sessionCode != null) {//登陆了
			params.put("sessionCode", sessionCode);
		}
		// No city parameter is sent when the filter is empty or the placeholder "城市", so the
		// request carries no city restriction.
		if("".equals(filterCity) || filterCity == null || filterCity.equals("城市")) {
			//默认城市就是所有城市
		} else {
			params.put("city", filterCity);
		}
		params.put("pageNum", pageNum);
		System.out.println("-------------------------> hot campaign list params : "+params);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				
			}

			@Override
			public void onFinish() {
				// Clean loads never set loadingPage, so only page loads clear it; this runs after
				// success and failure alike.
				if (!clean) {
					loadingPage = false;
				}
			
			}

			@Override
			public void onSuccess(int code,Header[] headers, JSONObject response) {
				// Removing the earlier "no more" footer first lets a refresh after the last page
				// show the list without it.
				if (footerView != null) {
					hotCampaignListView.getRefreshableView()
					.removeFooterView(footerView);
					footerView = null;
				}
				hotCampaignListView.onRefreshComplete();
				// A clean load empties the banners, slideshow and list before parsing, even when
				// status is not "0", so an error then finds an empty list and showErrorTip shows
				// the full failure panel.
				if (clean) {
					//清除图片列表
					bannerList.clear();
					bannerIdList.clear();
					slideShowView.clearImage();
					//清除加载列表（热门活动列表）
					hotCampaignList.clear();
					hotCampaignAdapter.notifyDataSetChanged();
				}
				try {
					// "0" means success; any other status carries data.errorMsg for showErrorTip.
					// A missing key throws JSONException, which is caught below and leaves entries
					// already added, and the loading view, as they are.
					String status = response.getString("status");
					//成功的逻辑
					if("0".equals(status)) {
						//获得hotCampaignDatas
						JSONObject data = response.getJSONObject("data");
						if (clean) {
							//显示banner图片
							JSONArray bannerArray = data.getJSONArray("bannerList");
							// Banners are parsed only on clean loads; page loads skip this array.
							// Each entry needs every key read below, or getString or getLong
							// throws.
							for (int i = 0; i < bannerArray.length(); i++) {
								JSONObject jsonObject = bannerArray.getJSONObject(i);
								
								String banner = jsonObject.getString("banner");
								String city = jsonObject.getString("city");
								String createTime = jsonObject.getString("createTime");
								Long id = jsonObject.getLong("id");
								String logo = jsonObject.getString("logo");
								String name = jsonObject.getString("name");
								String sponsor = jsonObject.getString("sponsor");
								String status2 = jsonObject.getString("status");
								
								//先往list中添加一条数据
								bannerList.add(banner);
								// Added at the same index as its banner, so the slideshow can map
								// image i to campaign id i.
								bannerIdList.add(id);
							}
							//添加资源id到slideShowView，供轮播控件使用
							slideShowView.setImageUris(bannerList, bannerIdList, sessionCode);//参数一是图片list，参数二是图片活动id的list
							System.out.println("-----------------------> banner list : "+bannerList);
						}
						
						//解析到list中
						JSONArray all = data.getJSONArray("all");
						// Each entry becomes an AbCampaign added to the end of the list, so page 2
						// items follow page 1 items.
						for (int i = 0; i < all.length(); i++) {
							JSONObject jsonObject00 = all.getJSONObject(i);
							AbCampaign abCampaign = new AbCampaign();
							
							abCampaign.setName(jsonObject00.getString("name"));
							abCampaign.setBanner(jsonObject00.getString("banner"));
							abCampaign.setCity(jsonObject00.getString("city"));
							//截取指定格式的时间毫秒字符串
							abCampaign.setTime(TimeFormat.formatToYMD(jsonObject00.getString("createTime")));
							abCampaign.setId(jsonObject00.getLong("id"));
							abCampaign.setLogo(jsonObject00.getString("logo"));
							abCampaign.setSponsor(jsonObject00.getString("sponsor"));
							abCampaign.setStatus(jsonObject00.getString("status"));
							
							//添加到活动列表中
							hotCampaignList.add(abCampaign);
						}
						
						// The adapter is notified once, after the whole page has been appended.
						hotCampaignAdapter.notifyDataSetChanged();
						
						//没有下一页的数据了，不再分页添加数据
						if (all.length() <= 0) {
							// An empty page ends paging: pageNum jumps to pageMax, the last-item
							// listener is removed and the footer is added. A pull-down refresh or
							// onResume reload registers the listener again and resets pageNum.
							pageNum = pageMax;
							//移除最后一项监听器
							hotCampaignListView.setOnLastItemVisibleListener(null);
							footerView = (LinearLayout) View.inflate(mContext,
									R.layout.item_pull_to_refresh_footer, null);
							TextView footer = (TextView)footerView.findViewById(R.id.footer);
							footer.setText("没有更多");
							hotCampaignListView.getRefreshableView().addFooterView(footerView);
						}else{
							// Advanced only after a non-empty page, so a failed request asks for
							// the same page on the next scroll.
							pageNum = pageNum+1;
						}
						// dismissLoadingView runs only for status "0"; the error branch goes to
						// showErrorTip instead.
						dismissLoadingView();
					} else {
						//错误提示在数据中
						JSONObject dataJson = response.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						showErrorTip(errorMsg);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				hotCampaignListView.onRefreshComplete();
				// A connection failure gets a fixed message. Other failures use data.errorMsg from
				// the error body when there is one; with no body they only call dismissLoadingView
				// and show no tip.
				if (throwable instanceof ConnectException) {
					showErrorTip("网络连接错误");
				} else if (errorResponse!=null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						showErrorTip(errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
						dismissLoadingView();
					}
				} else {
					dismissLoadingView();
				}//其他的错误不去处理
			}
		});
		
		
	}
	
	private void showErrorTip(String errorMsg) {
		// With nothing loaded, the error goes into the full-screen failure panel, which becomes a
		// retry button handled in onClick. With items already shown, the list stays and a short
		// toast is shown instead.
		if ((hotCampaignList != null && hotCampaignList.size() <= 0)) {// 无数据时显示加载失败重试
			loadingView.setVisibility(View.VISIBLE);
			pbLoding.setVisibility(View.GONE);
			llLoadFail.setVisibility(View.VISIBLE);
			llLoadFail.setOnClickListener(this);
			tvLoadFail.setText(errorMsg);
		} else
			T.showShort(mContext, errorMsg);
		
	}
	
	private void setUpPullToList() {
		// The adapter and slideshowView must be set here before any loadCampaignList response
		// arrives, since onSuccess uses both without null checks.
		hotCampaignAdapter = new CampaignAdapter(getActivity(), hotCampaignList);
		hotCampaignListView.setAdapter(hotCampaignAdapter);
		// 加载顶部轮播图片
		RelativeLayout headView = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.include_hot_banner, null);
		slideShowView = (SlideShowView)headView.findViewById(R.id.slideShowView);
		ListView lv = hotCampaignListView.getRefreshableView();
		// Header rows shift the list positions; onItemClick below subtracts for them.
		lv.addHeaderView(headView);// 轮播图
		setLastItemListener();

		// 设置下拉刷新回调
		hotCampaignListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only a pull from the top reloads; a pull from the bottom triggers nothing in
				// this listener.
				if (refreshView.isHeaderShown()) {
					//重置网上拉取条数
					pageNum = 1;
					loadCampaignList(true);
					// Registered again because an empty last page removes the listener.
					setLastItemListener();
				}
			}
		});
		hotCampaignListView
		.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {
			@Override
			public void onPreRefreshingAnim() {
				hotCampaignListView
				.setFooterLoadingViewHeaderText("加载更多");
			}
		});
		hotCampaignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: position 2 gives location 1 and adapter item 0; positions 0 and 1 fail
				// location>0 and open nothing.
				int location = position-1;
				if(location>0 && location<=hotCampaignList.size()){
					//点击后进入活动详情
					Intent intent = new Intent(getActivity(), CampaignDetailTabActivity.class);
					
					Bundle info = new Bundle();
					//将之前的sessionCode传递
					info.putString("sessionCode", sessionCode);
					
					if(!sessionCode.equals("")){
						info.putBoolean("isLogin", true);
					}
					
					info.putLong("campaignId", ((AbCampaign)hotCampaignAdapter.getItem(location-1)).getId());
					intent.putExtras(info);
					startActivity(intent);
					// Marks the detail screen as open, so the next onResume reloads through the
					// modify branch.
					modify = true;
				}
			}
		});
	}
	
	/**
	 * 设置分页监听器
	 */
	private void setLastItemListener() {
		hotCampaignListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Example: at pageNum 8 (pageMax) no request starts. While one page load is in
				// flight, repeated last-item events are ignored until onFinish clears loadingPage.
				if (pageNum < pageMax && !loadingPage) {
					loadingPage = true;
					loadCampaignList(false);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_load_fail:
			// Brings back the spinner and hides the failure panel, then reloads cleanly with
			// whatever pageNum holds at that moment.
			loadingView.setVisibility(View.VISIBLE);
			pbLoding.setVisibility(View.VISIBLE);
			llLoadFail.setVisibility(View.GONE);
			loadCampaignList(true);
			break;
		}
	}
}
