/*
 * Shows a form for adding one match to a campaign's schedule and posts it to the server. onCreate
 * calls initViews, initDatas and initEvents in that order: views are bound first, then the session
 * code and campaign id are read from the launching intent and the team list is requested, then
 * listeners are attached. Choosing a group re-requests the team list filtered by that group.
 * loadTeamList fills teamIdList, and saveDatas reads it by spinner position. A successful post
 * (status "0") closes the screen.
 */
package cn.peltetia.aresbook.activity.campaign;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.custom.time.SlideDateTimeListener;
import cn.peltetia.aresbook.custom.time.SlideDateTimePicker;
import cn.peltetia.aresbook.entity.Team;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出赛安排添加界面
 */
public class CampaignScheduleAddActivity extends BaseActivity implements
		View.OnClickListener {
	private Button addScheduleRelease;
	private EditText addScheduleTime;
	private ImageView schedule_add_bar_back;
	private Spinner addScheduleRound, addScheduleGroup,addScheduleMainTeam,addScheduleGuestTeam;
	private EditText addScheduleAddress;
	
	/**
	 * Holds the default time written into the time field when the screen opens, in the same
	 * "yyyy-MM-dd HH:mm" shape as mFormatter.
	 */
	private String currTime;
	
	/**
	 * Replaced in initDatas by the intent extra, which Android returns as null when the extra is
	 * absent.
	 */
	private String sessionCode = "";
	/**
	 * Stays -1 when the intent carries no "campaignId" extra, and is then sent as abEventId.
	 */
	private long campaignId = -1;
	private List<Team> teamList = new ArrayList<Team>();
	/**
	 * Filled in the same loop as the team spinners' adapter, so index i here is the team shown at
	 * spinner position i.
	 */
	private List<Integer> teamIdList = new ArrayList<Integer>();

	/**
	 * Formats dates chosen in the picker with the same pattern as getCurrentTime, so the default
	 * text and picked values look alike.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_schedule_add);
		// Views must be bound before initDatas, because initDatas writes to addScheduleTime and
		// its team request fills the spinners.
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void initViews() {
		addScheduleRelease = (Button) findViewById(R.id.addScheduleRelease);
		addScheduleTime = (EditText) findViewById(R.id.addScheduleTime);
		schedule_add_bar_back = (ImageView) findViewById(R.id.schedule_add_bar_back);
		addScheduleRound = (Spinner) findViewById(R.id.addScheduleRound);
		addScheduleGroup = (Spinner) findViewById(R.id.addScheduleGroup);
		addScheduleMainTeam = (Spinner) findViewById(R.id.addScheduleMainTeam);
		addScheduleGuestTeam = (Spinner) findViewById(R.id.addScheduleGuestTeam);
		
		addScheduleAddress = (EditText) findViewById(R.id.addScheduleAddress);
	}

	protected void initDatas() {
		currTime =getCurrentTime();
		addScheduleTime.setText(currTime);

		Intent intent = getIntent();
		sessionCode = intent.getStringExtra("sessionCode");
		campaignId = intent.getLongExtra("campaignId",-1);

		// An empty group sends no matchGroup parameter, so the first load asks for every team in
		// the campaign.
		loadTeamList("");
	}
	
	/**
	 * Builds a new formatter on each call, so it depends on no instance state and can be static.
	 */
	public static String getCurrentTime(){
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        Date date = new Date(); 
        return f.format(date);	
	}

	@Override
	protected void initEvents() {
		schedule_add_bar_back.setOnClickListener(this);
		addScheduleRelease.setOnClickListener(this);
		// The date picker is opened by the touch listener below; onClick has no branch for this
		// field, so a click reaches the default case.
		addScheduleTime.setOnClickListener(this);
		
		addScheduleTime.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acting only on ACTION_DOWN opens one picker per touch instead of another on the
				// move and up events.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					new SlideDateTimePicker.Builder(getSupportFragmentManager())
	                .setListener(new SlideDateTimeListener() {
							@Override
							public void onDateTimeSet(Date date) {
								addScheduleTime.setText(mFormatter.format(date));
							}

							@Override
							public void onDateTimeCancel() {
							}
					})
					.setInitialDate(new Date())
					.build()
					.show();
				}				
				// Returning false leaves the touch to the EditText's normal handling as well.
				return false;
			}
		});
		
		addScheduleGroup.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The selected group text, trimmed, becomes the filter, so both team spinners are
				// rebuilt for each new group.
				loadTeamList(addScheduleGroup.getSelectedItem().toString().trim());
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.schedule_add_bar_back:
			finish();
			break;
		case R.id.addScheduleRelease:
			saveDatas();
			break;
		default:
			break;
		}
	}
	
	private void saveDatas() {
		String matchDateTime = addScheduleTime.getText().toString();
		String matchRound = addScheduleRound.getSelectedItem().toString();
		String matchGroup = addScheduleGroup.getSelectedItem().toString();
		String address = addScheduleAddress.getText().toString();
		
		// A position is negative when a spinner has nothing selected, as happens when the loaded
		// team list is empty.
		int mainTeamPosition = addScheduleMainTeam.getSelectedItemPosition();
		int guestTeamPosition = addScheduleGuestTeam.getSelectedItemPosition();
		if (mainTeamPosition < 0||guestTeamPosition < 0) {
			T.showShort(this,"比赛球队不能为空");
			return;
		}
		// Both spinners share one adapter built alongside teamIdList, so one position lookup
		// serves the home and the guest team.
		long teamId1 = teamIdList.get(mainTeamPosition);
		long teamId2 = teamIdList.get(guestTeamPosition);
		// Comparing ids catches the same team picked in both spinners, for example position 2 in
		// each.
		if(teamId1 == teamId2){
			T.showShort(this,"主队与客队不能相同");
			return;
		}
		
		// The group comes from the spinner's current text, and the teams are validated ids, not
		// names.
		campaignScheduleAdd(matchDateTime,matchRound,address,matchGroup,teamId1,teamId2);
	}

	private void campaignScheduleAdd(String matchDateTime, String matchRound, String address, String matchGroup, long teamId1, long teamId2) {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/addEventSchedule.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventId", campaignId);

		params.put("matchDateTime", matchDateTime);
		params.put("matchRound", matchRound);
		params.put("address", address);
		params.put("matchGroup", matchGroup);
		params.put("teamId1", teamId1);
		params.put("teamId2", teamId2);
		
		// Disabling the button blocks a second submit while this request is in flight; onFinish
		// enables it again.
		addScheduleRelease.setEnabled(false);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				showLoadingDialog("正在提交中,请稍候...");
			}

			@Override
			public void onFinish() {
				addScheduleRelease.setEnabled(true);
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				addScheduleRelease.setEnabled(true);
				try {
					String status = response.getString("status");
					// Only status "0" counts as success and closes the screen; any other status
					// shows the server's data.errorMsg.
					if ("0".equals(status)) {
						finish();
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleAddActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				addScheduleRelease.setEnabled(true);
				// A connection failure gets a fixed network message; other failures show a message
				// only when the server sent a JSON error body.
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignScheduleAddActivity.this, "网络连接错误");
				} else if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleAddActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void loadTeamList(String matchGroup){
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/getAllTeam.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventId", campaignId);
		// A null, empty or "-" group sends no filter, so "-" acts as an all-groups choice.
		if(matchGroup!=null&&!matchGroup.equals("")&&!matchGroup.equals("-")){
			params.put("matchGroup", matchGroup);
		}
		
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
				
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onSuccess(int code, Header[] headers,JSONObject response) {
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						JSONArray data = response.getJSONArray("data");

						// Both lists are cleared before refilling so their indices match the new
						// adapter, not a previous group's teams.
						teamList.clear();
						teamIdList.clear();
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(CampaignScheduleAddActivity.this, android.R.layout.simple_spinner_item);
						for(int i=0;i<data.length();i++){
							JSONObject jsonObject = data.getJSONObject(i);

							Team team = new Team();
							// Team ids are read with getInt, so teamIdList holds int values that
							// saveDatas widens to long.
							team.setId(jsonObject.getInt("id"));
							team.setName(jsonObject.getString("name"));

							teamList.add(team);
							teamIdList.add(team.getId());
							
							adapter.add(team.getName());
						}
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// Setting the same adapter instance on both spinners keeps their positions
						// mapped to one teamIdList index.
						addScheduleMainTeam.setAdapter(adapter);
						addScheduleGuestTeam.setAdapter(adapter);
					} else {
						// A non-"0" status leaves the previous team list and spinners unchanged.
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleAddActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// Failures here do not clear the spinners, so the last loaded teams remain
				// selectable.
				if(throwable instanceof ConnectException){
					T.showShort(CampaignScheduleAddActivity.this, "网络连接错误");
				}else if(errorResponse!=null){
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleAddActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}	
			}
		});
	}

}
