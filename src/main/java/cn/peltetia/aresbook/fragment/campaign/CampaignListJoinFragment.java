/*
 * Shows the signed-in user's joined events as a paged pull-to-refresh list fetched from the
 * myJoinEventList endpoint, and opens a registration screen for a tapped entry. When a stored user
 * exists, onResume resets pageNum to 1 and loads with clean set, as do a pull-down refresh and a
 * tap on the error panel; clean empties campaignList once the reply arrives. Reaching the last
 * item loads the next page without clearing. campaignList is shared with the adapter, so each
 * change to it is followed by notifyDataSetChanged. The loading flag and pageNum guard paging, and
 * an empty page ends it by pinning pageNum to pageMax.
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
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignRegistrationActivity;
import cn.peltetia.aresbook.adapter.campaign.CampaignJoinAdapter;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.model.AbCampaignJoin;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.pullrefreshlib.library.PullToRefreshBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class CampaignListJoinFragment extends SuperFragment implements View.OnClickListener {

	/**
	 * Bundle key that newInstance writes and onCreate reads back into listType.
	 */
	private static final String LIST_TYPE = "listType";
	public static final String LIST_TYPE_ATTENT = "A"; 	//关注列表
	public static final String LIST_TYPE_CREATE = "C"; 	//创建列表
	public static final String LIST_TYPE_JOIN = "J"; 	//参与列表

	private String listType;
		
	/**
	 * Next page to request; it starts at 1 and advances after each non-empty page. Example: once
	 * pages 1 and 2 have loaded, pageNum is 3.
	 */
	private int pageNum = 1;
	/**
	 * The last-item listener only loads while pageNum is below this value. With 10, scrolling
	 * stops once pageNum reaches 10, so pages 1 to 9 are fetched at most; an empty page also sets
	 * pageNum to this value.
	 */
	private int pageMax = 10;
	/**
	 * True from just before a request is posted until its onFinish callback, so the last-item
	 * listener does not post a second page load while one is in flight.
	 */
	private boolean loading = false;
	private int campaignCount = 0;
	/**
	 * Backing list handed to the adapter in setUpPullToList; it is cleared and appended in place
	 * so the adapter sees the changes.
	 */
	private List<AbCampaignJoin> campaignList = new ArrayList<AbCampaignJoin>();
	
	private CampaignJoinAdapter campaignAdapter;  
    private PullToRefreshListView campaignListView;
    
	private OnFragmentInteractionListener mListener;
	
	AbUser abUser=null;
	private String sessionCode="";

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param listType 列表类型
     * @return A new instance of fragment CampaignListJoinFragment.
     */
    public static CampaignListJoinFragment newInstance(String listType) {
    	CampaignListJoinFragment fragment = new CampaignListJoinFragment();
        Bundle args = new Bundle();
        args.putString(LIST_TYPE, listType);
        fragment.setArguments(args);
        return fragment;
    }
    public CampaignListJoinFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
			listType = getArguments().getString(LIST_TYPE);
        }
		// The list is requested in onResume, only when a user is stored.
    }


    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpPullToList();
	}
		
    /**
     * Once inflated, onCreateView returns this same hierarchy instead of inflating again, so the
     * child views looked up from it stay valid.
     */
    View view;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	if (view == null) {
    	view = inflater.inflate(R.layout.fragment_campaign_list, container, false);
		 campaignListView = (PullToRefreshListView) view.findViewById(R.id.campaign_list_view);
		 loadingView = view.findViewById(R.id.loading_view);
		 llLoadFail = (LinearLayout)view.findViewById(R.id.ll_load_fail);
		 tvLoadFail = (TextView)view.findViewById(R.id.tv_load_fail);
		 pbLoding = (ProgressBar)view.findViewById(R.id.pb_loading);
    	
    	}
        return view;
    }


	@Override
	public void onResume() {
		super.onResume();
		// The stored user is read on every resume; without one, no request is made and sessionCode
		// keeps its previous value.
		abUser = UserController.getInstance(getActivity()).getUserInfo();
		if(abUser!=null){
			sessionCode = abUser.getSessionCode();
			pageNum = 1;
			// Re-attached because an empty page removes the last-item listener, and resetting
			// pageNum alone would leave paging off.
			setLastItemListener();
			loadMyJoinList(true);
		}
	}


	private void setUpPullToList(){
		// Needs campaignListView, which onCreateView assigns before onActivityCreated calls this
		// method.
		campaignAdapter = new CampaignJoinAdapter(mContext,campaignList);  
		campaignListView.setAdapter(campaignAdapter);  
		setLastItemListener();
		campaignListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				 // Only a pull from the header counts as a refresh; it restarts at page 1,
				 // replaces the list and restores the last-item listener.
				 if(refreshView.isHeaderShown()){
					 pageNum = 1;
					 loadMyJoinList(true);
					 setLastItemListener();
				 }
			}
		});
		
		//item点击事件
		campaignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(position<=campaignList.size()){
					// The tapped position is reduced by one before the adapter lookup, so position
					// 1 maps to the first entry of campaignList; the extras open that entry's id
					// in modify mode with this session.
					Intent intent = new Intent(getActivity(),CampaignRegistrationActivity.class);
	            	intent.putExtra("modify", "modify");
	            	intent.putExtra("sessionCode", sessionCode);
	            	intent.putExtra("registrationId", ((AbCampaignJoin) campaignAdapter.getItem(position-1))
							.getId());
    	            startActivity(intent);
				}
			}
		});
	}
	/**
	 * Holds the end-of-list footer while it is attached, so the next successful load can remove
	 * it.
	 */
	private LinearLayout footerView;
	//加载更多的监听
	private void setLastItemListener() {
		campaignListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Example: with pageNum 4 and no request running, page 4 is fetched; after it
				// arrives pageNum becomes 5.
				if(pageNum < pageMax && !loading){
					loadMyJoinList(false);
				}
			}
		});
	}


	/**
	 * 
	 * 1.发送网络请求,获取赛事信息   
	 * 2.增加条目
	 * 
	 */
	private void loadMyJoinList(final boolean clean){
		String url = AbConstants.BASE_API_ROOT+"/api/abEvent/myJoinEventList.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("pageNum", pageNum);
		loading = true;
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
				loading = false;
			}
			@Override
	        public void onSuccess(int code, Header[] headers, JSONObject response) {
				//移除“没有更多”条目
				if(footerView!=null){
					((ListView)campaignListView.getRefreshableView()).removeFooterView(footerView);
					footerView = null;
				}
				campaignListView.onRefreshComplete();
				// Clearing waits for the reply, so the old rows stay visible while the request
				// runs.
				if(clean){
					campaignList.clear();
				}
				try {
	                String status = response.getString("status");
	                // Status "0" means data holds this page's entries. Any other status carries a
	                // message under data.errorMsg, shown as a toast. A missing field makes a
	                // getter throw, which ends the loop and keeps the items added before it.
	                if("0".equals(status)){
	                	JSONArray data = response.getJSONArray("data");
	                	for (int i = 0; i < data.length(); i++){
	                		JSONObject jsonObject = data.getJSONObject(i);
	                		AbCampaignJoin abCampaignJoin = new AbCampaignJoin();
	                		abCampaignJoin.setEventName(jsonObject.getString("eventName"));
	                		abCampaignJoin.setCity(jsonObject.getString("city"));
	                		abCampaignJoin.setCreateTime(jsonObject.getString("createTime"));
	                		abCampaignJoin.setId(jsonObject.getLong("id"));
	                		abCampaignJoin.setLogo(jsonObject.getString("logo"));
	                		abCampaignJoin.setTeamName(jsonObject.getString("teamName"));
	                		abCampaignJoin.setStatus(jsonObject.getString("status"));
	                		campaignList.add(abCampaignJoin);
	                	}
	                	campaignAdapter.notifyDataSetChanged();
						// 页面加载所有的数据
						dismissLoadingView();
						// An empty list at this point means nothing was listed even after this
						// reply, so the full-screen empty tip is shown.
						if(campaignList.size()<=0){
							showErrorTip("暂无数据");
						}
	                	
	                	//没有数据
	    				if(data.length()<=0){
	    					pageNum = pageMax;
	    					campaignListView.setOnLastItemVisibleListener(null);
	    					footerView = (LinearLayout) View.inflate(mContext, R.layout.item_pull_to_refresh_footer, null);
	    					((TextView) footerView.findViewById(R.id.footer)).setText("没有更多");
	    					((ListView)campaignListView.getRefreshableView()).addFooterView(footerView);
	    				}else{
	    					pageNum++;
	    				}
	                	
	                	
	                }else{
	                	campaignAdapter.notifyDataSetChanged();
	                	String errorMsg = response.getJSONObject("data").getString("errorMsg");
	                	T.showShort(mContext, errorMsg);
	                }
	            } catch (Exception e) {
	                // On a parse failure the adapter is still refreshed, so rows added before the
	                // failure appear.
	                campaignAdapter.notifyDataSetChanged();
	                e.printStackTrace();
	            }

			}
			@Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable,JSONObject errorResponse) {
				throwable.printStackTrace();
				// The refresh spinner and loading view are cleared first. A ConnectException gets
				// a fixed network-error toast, and other failures show the server's data.errorMsg
				// only when a JSON body came back.
				campaignListView.onRefreshComplete();
				dismissLoadingView();
				if(throwable instanceof ConnectException){
					T.showShort(mContext, "网络连接错误");
				}else{
					try {
						if(errorResponse!=null){
							String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
							T.showShort(getActivity(), errorMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	    /**
	     * 1.数据交互的过程中，列表未加载出来之前
	     * 		提示不同的错误信息
	     */
	    private void showErrorTip(String errorMsg) {
	    	// With no rows, the loading panel becomes a tappable error panel with the spinner
	    	// hidden and the message shown. When rows are already listed, only a toast appears, so
	    	// the list stays visible.
	    	if(campaignList!=null&&campaignList.size()<=0){
	        loadingView.setVisibility(View.VISIBLE);
	        pbLoding.setVisibility(View.GONE);
	        llLoadFail.setVisibility(View.VISIBLE);
	        llLoadFail.setOnClickListener(this);
	        tvLoadFail.setText(errorMsg);
	    }else{
	    	T.showShort(mContext, errorMsg);
	    }
	    }
	    
	   

	private void parseItemsXml(InputStream in) throws XmlPullParserException, IOException{
	}

    /**
     * Forwards an id to the host activity's listener and does nothing after onDetach has cleared
     * it.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_load_fail:
			// Tapping the error panel swaps it back to the spinner and restarts from page 1,
			// re-adding the last-item listener that an empty page may have removed.
			loadingView.setVisibility(View.VISIBLE);
		      pbLoding.setVisibility(View.VISIBLE);
		      llLoadFail.setVisibility(View.GONE);
		      pageNum = 1;
		      setLastItemListener();
		      loadMyJoinList(true);
			break;
		}
	} 

 

}
