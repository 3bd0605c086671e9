/*
 * Shows the registrations submitted for one campaign and opens each one for review. onCreate reads
 * the session code and campaign id from the launching Intent, binds the views, posts to
 * joinTeamList.do and wires the back button. Each entry in the response's data array becomes an
 * AbCampaignRegistration in auditingList, and the adapter created in setUpPullToList reads that
 * list directly. Pulling the header re-runs the same request with clean set, which replaces the
 * rows. Tapping a row starts CampaignAuditingDetailActivity with that registration's id.
 */
package cn.peltetia.aresbook.activity.campaign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.campaign.CampaignRegistrationAdapter;
import cn.peltetia.aresbook.model.AbCampaignRegistration;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;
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

public class CampaignAuditingActivity extends BaseActivity implements View.OnClickListener{

	private ImageView campaignAuditingBarBack = null;
	private CampaignRegistrationAdapter auditingAdapter = null;
	/**
	 * The adapter is built over this same list instance, so rows appear by changing it in place
	 * and calling notifyDataSetChanged; assigning a new list here would leave the adapter showing
	 * the old one.
	 */
	private List<AbCampaignRegistration> auditingList = new ArrayList<AbCampaignRegistration>();
	
	private PullToRefreshListView campaignAuditingListLv = null;
	private int pageNum = 1;
	private int pageMax = 10;
	private String sessionCode = "";
	/**
	 * Stays -1 when the Intent has no campaignId, and that value is still sent as abEventId.
	 */
	private long campaignId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_auditing);
		Intent intent = getIntent();
		sessionCode = intent.getStringExtra("sessionCode");
		campaignId = intent.getLongExtra("campaignId", -1);
		// initViews must run first: setUpPullToList creates auditingAdapter, and the response
		// handler of the request started in initDatas uses it without a null check.
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void initViews() {
		campaignAuditingBarBack = (ImageView)findViewById(R.id.campaignAuditingBarBack);
		campaignAuditingListLv = (PullToRefreshListView)findViewById(R.id.campaignAuditingListLv);
		setUpPullToList();
	}

	protected void initDatas() {
		loadJoinTeamList(true);
	}

	@Override
	protected void initEvents() {
		campaignAuditingBarBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.campaignAuditingBarBack:
				finish();
				break;
		}
	}
	
	private LinearLayout footerView;
	
	/**
	 * clean decides whether the response replaces or extends auditingList; the request itself
	 * carries only the session code and the campaign id.
	 */
	private void loadJoinTeamList(final boolean clean){
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/joinTeamList.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventId", campaignId);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
			public void onStart() {
			}
			public void onFinish() {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				if(footerView != null){
					((ListView) campaignAuditingListLv.getRefreshableView()).removeFooterView(footerView);
					footerView = null;
				}
				
				// Called here and in onFailure so the pull indicator stops whatever the outcome.
				campaignAuditingListLv.onRefreshComplete();
				// Clearing happens in the callback rather than before posting, so the old rows
				// stay on screen during the request and are kept if it fails.
				if(clean){
					auditingList.clear();
				}
				try {
					String status = response.getString("status");
					// "0" means success; any other status expects data to be an object holding
					// errorMsg, and a missing key there falls into the catch below.
					if("0".equals(status)){
						JSONArray data = response.getJSONArray("data");
						// Every field is read with a throwing getter, so one entry missing, say,
						// phone ends the loop; rows parsed before it stay in the list.
						for(int i = 0 ; i < data.length() ; i++){
							JSONObject jsonObject = data.getJSONObject(i);
							AbCampaignRegistration abCampaignRegistration = new AbCampaignRegistration();
							abCampaignRegistration.setCreateTime(jsonObject.getString("createTime"));
							abCampaignRegistration.setDescription(jsonObject.getString("description"));
							abCampaignRegistration.setCampaignName(jsonObject.getString("eventName"));
							abCampaignRegistration.setId(jsonObject.getLong("id"));
							abCampaignRegistration.setLogo(jsonObject.getString("logo"));
							abCampaignRegistration.setContacts(jsonObject.getString("name"));
							abCampaignRegistration.setContactPhone(jsonObject.getString("phone"));
							abCampaignRegistration.setTeam(jsonObject.getString("teamName"));
							abCampaignRegistration.setStatus(jsonObject.getString("status"));
							auditingList.add(abCampaignRegistration);
						}
						auditingAdapter.notifyDataSetChanged();
						pageNum = data.length() <= 0 ? pageMax : pageNum + 1;
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignAuditingActivity.this, errorMsg);
					}
				}catch (Exception e) {
					e.printStackTrace();
					T.showShort(CampaignAuditingActivity.this, "");
				} finally {
					// Runs after an exception too, so a list cleared above is redrawn empty
					// instead of the ListView being left out of step with its data.
					auditingAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				campaignAuditingListLv.onRefreshComplete();
				if(throwable instanceof ConnectException){
					T.showShort(CampaignAuditingActivity.this, "网络连接错误");
				} else if (errorResponse != null){
					try {
						String errorMsg = errorResponse.getJSONObject("data")
								.getString("errorMsg");
						T.showShort(CampaignAuditingActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}			
			}
		});
	}
	
	private void setUpPullToList(){
		auditingAdapter = new CampaignRegistrationAdapter(this, auditingList, sessionCode);
		campaignAuditingListLv.setAdapter(auditingAdapter);
		campaignAuditingListLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only a header pull reloads; it resets pageNum to 1 and passes clean so the
				// results replace the current rows.
				if (refreshView.isHeaderShown()) {
					pageNum = 1;
					loadJoinTeamList(true);
				} 
			}
		});
		
		campaignAuditingListLv.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener(){
			public void onPreRefreshingAnim() {
				campaignAuditingListLv.setFooterLoadingViewHeaderText("加载更多");
			}
		});
		
		campaignAuditingListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CampaignAuditingActivity.this,
						CampaignAuditingDetailActivity.class);
				// position is offset by the list's refresh header
				AbCampaignRegistration abCampaignRegistration = (AbCampaignRegistration) auditingAdapter.getItem(position - 1);
				intent.putExtra("sessionCode", sessionCode);
				// This id is the one parsed from the list response; the detail screen sends it
				// back as id to loadJoinTeam.do.
				intent.putExtra("registrationId", abCampaignRegistration.getId());
				startActivity(intent);
				
				System.out.println("------------------> registrationId : " + abCampaignRegistration.getId());
			}
		});
	}
}
