/*
 * Shows one campaign registration using two chained requests. initDatas posts the registration id
 * to loadJoinTeam.do, fills the contact, phone, team and remarks fields, and stores the role keys
 * the registration selected in roleUserKey. Only after that does it call loadTeamMembers with the
 * team id from the same response. That method fetches the whole team and keeps only the members
 * whose roleUserKey is in the stored list, adding one map per member to joinTeamMemberList for the
 * SimpleAdapter.
 */
package cn.peltetia.aresbook.activity.campaign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.view.FullScreenListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignAuditingDetailActivity extends BaseActivity implements View.OnClickListener{

	private ImageView campaignAuditingBarBack;
	private TextView  joinTeamContacts, joinTeamPhone, joinTeamName, joinTeamRemarks;
	private FullScreenListView joinTeamMembers;
	private SimpleAdapter joinTeamMembersAdapter;
	/**
	 * Backing list shared with joinTeamMembersAdapter; rows are added in place and shown through
	 * notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> joinTeamMemberList = new ArrayList<HashMap<String,Object>>();
	/**
	 * Holds the role keys of this registration and serves as the membership filter in
	 * loadTeamMembers; each lookup is a linear contains over the list.
	 */
	private List<String> roleUserKey = new ArrayList<String>();
	
	private String sessionCode = "";
	/**
	 * Stays -1 when the Intent lacks registrationId, and that value is still sent as id.
	 */
	private long registrationId = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_auditing_detail);
		
		Intent intent = getIntent();
		registrationId = intent.getLongExtra("registrationId", -1);
		sessionCode = intent.getStringExtra("sessionCode");
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void initViews() {
		campaignAuditingBarBack = (ImageView)findViewById(R.id.campaignAuditingBarBack);
		joinTeamContacts = (TextView)findViewById(R.id.joinTeamContacts);
		joinTeamPhone = (TextView)findViewById(R.id.joinTeamPhone);
		joinTeamName = (TextView)findViewById(R.id.joinTeamName);
		joinTeamRemarks = (TextView)findViewById(R.id.joinTeamRemarks);
		joinTeamMembers = (FullScreenListView)findViewById(R.id.joinTeamMembers);
		// The from-keys map to the view ids by position: the first key fills
		// registrationLineupSelete and the fifth fills rankListItemName. The maps built in
		// loadTeamMembers must use exactly these key strings, so renaming one on either side means
		// both must change.
		joinTeamMembersAdapter = new SimpleAdapter(this, joinTeamMemberList, 
				R.layout.campaign_registration_lineup_list_item,
				new String[]{"registrationLineupSelete", "registrationLineupPosition", "registrationLineupNumber",
				"rankListItemNick", "rankListItemName"}, 
				new int[]{R.id.registrationLineupSelete, R.id.registrationLineupPosition, R.id.registrationLineupNumber,
				R.id.rankListItemNick, R.id.rankListItemName});
		joinTeamMembers.setAdapter(joinTeamMembersAdapter);
	}

	/**
	 * Called once from onCreate after initViews, because its handlers write to the text views and
	 * the chained request's handler notifies the adapter.
	 */
	protected void initDatas() {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/loadJoinTeam.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("id", registrationId);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
			public void onStart() {
			}
			public void onFinish() {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String status = response.getString("status");
					if("0".equals(status)){
						JSONObject data = response.getJSONObject("data");
						JSONObject abEventUserJoinBean = data.getJSONObject("abEventUserJoinBean");
						joinTeamContacts.setText(abEventUserJoinBean.getString("name"));
						joinTeamPhone.setText(abEventUserJoinBean.getString("phone"));
						joinTeamName.setText(abEventUserJoinBean.getString("teamName"));
						joinTeamRemarks.setText(abEventUserJoinBean.getString("description"));
						
						// Must be filled before loadTeamMembers is called, since that request's
						// callback filters the team against this list.
						JSONArray roleUserKeyList = data.getJSONArray("roleUserKeyList");
						for(int i = 0 ; i < roleUserKeyList.length() ; i++){
							roleUserKey.add(roleUserKeyList.getString(i));
						}
						
						// abTeamId is read last, after the text fields are set, so a response
						// missing it still shows the contact details; the exception then goes to
						// the catch and no members load.
						loadTeamMembers(abEventUserJoinBean.getLong("abTeamId"));
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignAuditingDetailActivity.this, errorMsg);
					}
				}catch (Exception e) {
					e.printStackTrace();
					T.showShort(CampaignAuditingDetailActivity.this, "解释错误");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if(throwable instanceof ConnectException){
					T.showShort(CampaignAuditingDetailActivity.this, "网络连接错误");
				} else if (errorResponse != null){
					try {
						String errorMsg = errorResponse.getJSONObject("data")
								.getString("errorMsg");
						T.showShort(CampaignAuditingDetailActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}				
			}
		});
	}
	
	private void loadTeamMembers(long teamId){
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/teamMembers.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abTeamId", teamId);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
			public void onStart() {
				// Only this request shows the loading dialog; onFinish dismisses it after both
				// success and failure.
				showLoadingDialog("正在加载中,请稍候...");
			}
			public void onFinish() {
				dismissLoadingDialog();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String status = response.getString("status");
					if("0".equals(status)){
						JSONArray data = response.getJSONArray("data");
						// only members whose role was registered for this campaign
						for(int i= 0 ; i < data.length() ; i++ ){
							JSONObject jsonObject = data.getJSONObject(i);
							// A member whose roleUserKey is not among the registration's keys is
							// skipped. For example, with stored keys a and b and members holding
							// a, c and b, two rows are added. Each member is checked once, so a
							// key repeated in roleUserKey still yields one row.
							if(roleUserKey.contains(jsonObject.getString("roleUserKey"))){
								HashMap<String, Object> hashMap = new HashMap<String, Object>();
								// Every listed member was ticked in the registration, shown as on the
								// registration screen, with the same nickname and name columns.
								hashMap.put("registrationLineupSelete", "√");
								hashMap.put("registrationLineupPosition", jsonObject.getString("roleName"));
								hashMap.put("registrationLineupNumber", jsonObject.getString("number"));
								hashMap.put("rankListItemNick", jsonObject.getString("nickname"));
								hashMap.put("rankListItemName", jsonObject.getString("name"));
								joinTeamMemberList.add(hashMap);
							}
						}
						
						// Rows are appended without clearing, onto the list the adapter already
						// holds.
						joinTeamMembersAdapter.notifyDataSetChanged();
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignAuditingDetailActivity.this, errorMsg);
					}
				}catch (Exception e) {
					// Unlike initDatas, a parse error here shows no toast, and the
					// notifyDataSetChanged above is skipped, so the view is not told about rows
					// added before the failing entry.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Same handling as the first request: a ConnectException gives a network-error
				// toast; otherwise the server's data.errorMsg is shown if a JSON body came back.
				throwable.printStackTrace();
				if(throwable instanceof ConnectException){
					T.showShort(CampaignAuditingDetailActivity.this, "网络连接错误");
				} else if (errorResponse != null){
					try {
						String errorMsg = errorResponse.getJSONObject("data")
								.getString("errorMsg");
						T.showShort(CampaignAuditingDetailActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}				
			}
		});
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
}
