/*
 * Records one goal for a match-data entry identified by the session code and ball-data id read
 * from the launching intent. On creation it fetches the match's teams into the team spinner, then
 * fetches players into the scorer and assist spinners. The roster team is the first team if its id
 * is positive, otherwise the second, and the same rule is applied in three places. Selecting the
 * roster team uses the player spinners, while the other team uses typed names. On publish,
 * saveGoalIn posts either roster ids or typed names and closes the screen when the server reports
 * status "0".
 */
package cn.peltetia.aresbook.activity.career;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;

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
 * 添加入球界面
 */
public class AddCareerGoalActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener{
	private ImageButton lBackBtn;
	private Button publishedBtn;
	/**
	 * Replaced by the intent extra in onCreate and sent unchanged with every request.
	 */
	private String sessionCode = "";
	/**
	 * Stays -1 when the intent carries no "abBallDataId" extra, and is sent as-is to all three
	 * endpoints.
	 */
	private long abBallDataId = -1;
	
	
	private EditText goalInTime;	// 进球时间
	private Spinner goalInTeam;	// 哪只队伍进的球
	private Spinner goalInNature; // 进球的性质
	
	/**
	 * Ids in the same order as the team spinner entries, so a spinner position indexes straight
	 * into this list. It is null until loadTeamData succeeds.
	 */
	private List<Long> teamId;	// 队伍ID列表持有
	/**
	 * Index-aligned with the member adapter. Entry 0 is -1 for the blank placeholder, so a scorer
	 * or assist spinner position maps directly to its id.
	 */
	private List<Long> teamUserIdList = new ArrayList<Long>();
	
	private Spinner goalInNameSp;		// 进球人员
	private EditText goalInNameEt;		// 进球人员
	private Spinner goalInAssistsSp;		// 助攻人员
	private EditText goalInAssistsEt;		// 助攻人员
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_career_jq);
		Intent intent = this.getIntent();
		sessionCode = intent.getStringExtra("sessionCode");
		abBallDataId = intent.getLongExtra("abBallDataId", -1L);
		initViews();
		initEvents();
		// Views must be bound and listeners attached before loading, because the response
		// callbacks set adapters on these spinners.
		loadTeamData();
	}

	@Override
	protected void initViews() {
		this.lBackBtn = (ImageButton) this.findViewById(R.id.career_jq_title_back);
		this.publishedBtn = (Button) this.findViewById(R.id.career_jq_btn);
		this.goalInTime = (EditText) this.findViewById(R.id.goalInTime);
		this.goalInTeam = (Spinner) this.findViewById(R.id.goalInTeam);
		this.goalInNature = (Spinner) this.findViewById(R.id.goalInNature);
		this.goalInNameSp = (Spinner) this.findViewById(R.id.goalInNameSp);
		this.goalInNameEt = (EditText) this.findViewById(R.id.goalInNameEt);
		this.goalInAssistsSp = (Spinner) this.findViewById(R.id.goalInAssistsSp);
		this.goalInAssistsEt = (EditText) this.findViewById(R.id.goalInAssistsEt);
		
	}

	@Override
	protected void initEvents() {
		this.lBackBtn.setOnClickListener(this);
		this.publishedBtn.setOnClickListener(this);
		this.goalInTeam.setOnItemSelectedListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.career_jq_title_back:
			AddCareerGoalActivity.this.finish(); break;
		case R.id.career_jq_btn:	// 保存球的信息
			saveGoalIn();	break;
		default: break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// The roster team's position takes scorer and assist from the roster spinners; the other of
		// the first two positions switches to free-text names. Other positions leave the views as they were.
		switch (teamId.get(0) > 0 || position > 1 ? position : 1 - position) {
		case 0:
			goalInNameSp.setVisibility(View.VISIBLE);
			// The text field stays visible but disabled, while the spinner is shown over it for
			// roster selection.
			goalInNameEt.setEnabled(false);
			goalInAssistsSp.setVisibility(View.VISIBLE);
			goalInAssistsEt.setEnabled(false);
			break;
		case 1:
			goalInNameSp.setVisibility(View.GONE);
			goalInNameEt.setEnabled(true);
			goalInAssistsSp.setVisibility(View.GONE);
			goalInAssistsEt.setEnabled(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	// 加载队伍信息
	private void loadTeamData(){
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/loadBallDataGoal.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abBallDataId", abBallDataId);
		
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String status = response.getString("status");
					if("0".equals(status)){
						ArrayAdapter<String> goalInTeamAdapter = new ArrayAdapter<String>(
								AddCareerGoalActivity.this, android.R.layout.simple_spinner_item);
				        goalInTeamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				        // Rebuilt on each successful load so its order matches the adapter filled
				        // in the same loop.
				        teamId = new ArrayList<Long>();
							JSONArray teamList = response.getJSONObject("data").getJSONArray("teamList");
							for (int i = 0; i < teamList.length(); i++) {
								JSONObject jsonObject = teamList.getJSONObject(i);
								goalInTeamAdapter.add(jsonObject.getString("name"));
								teamId.add(jsonObject.getLong("id"));
							}
							goalInTeam.setAdapter(goalInTeamAdapter);
							// An empty team list makes get(0) throw, and a non-positive first id
							// with only one team makes get(1) throw. Both are caught below and
							// shown as the generic error toast.
							if(teamId.get(0) > 0){
								loadTeamMember(teamId.get(0));
							}else{
								loadTeamMember(teamId.get(1));
							}
					}else{
						// Any status other than "0" is expected to carry a server message at
						// data.errorMsg. If that is missing, the catch block shows the generic
						// toast instead.
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(AddCareerGoalActivity.this, errorMsg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(AddCareerGoalActivity.this, "解释错误");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// Connection failures get a fixed message. Other failures show a toast only when
				// the error body contains data.errorMsg, and a malformed body is only logged.
				if(throwable instanceof ConnectException){
					T.showShort(AddCareerGoalActivity.this, "网络连接错误");
				}else if(null != errorResponse){
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(AddCareerGoalActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void loadTeamMember(Long teamId){
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/tacticsMembers.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abBallDataId", abBallDataId);
		
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				// Only the member load and the save show the loading dialog. The team load runs
				// without it.
				showLoadingDialog("正在加载中,请稍候...");
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String status = response.getString("status");
					if("0".equals(status)){
						JSONArray data = response.getJSONArray("data");
						ArrayAdapter<String> goalInMemberAdapter = new ArrayAdapter<String>(
								AddCareerGoalActivity.this, android.R.layout.simple_spinner_item);
						goalInMemberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// Adds a blank first entry with id -1 so the spinners start with no player
						// chosen. saveGoalIn detects this entry by its empty text.
						teamUserIdList.add(-1L);
						goalInMemberAdapter.add("");
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							long playerId = jsonObject.getLong("id");
							String playerName = jsonObject.getString("name");
							teamUserIdList.add(playerId);
							goalInMemberAdapter.add(playerName);
						}
						goalInNameSp.setAdapter(goalInMemberAdapter);
						// Both spinners share one adapter, so a position in either spinner indexes
						// the same teamUserIdList.
						goalInAssistsSp.setAdapter(goalInMemberAdapter);
					}else{
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(AddCareerGoalActivity.this, errorMsg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(AddCareerGoalActivity.this, "解释错误");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if(throwable instanceof ConnectException){
					T.showShort(AddCareerGoalActivity.this, "网络连接错误");
				}else if(null != errorResponse){
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(AddCareerGoalActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
		
	}
	
	// 保存入球的数据
	private void saveGoalIn(){
		String time = goalInTime.getText().toString();
		String type = "";
		// Maps the nature spinner position to a one-letter code. Any position outside 0–3 leaves
		// type as an empty string, which is still sent.
		switch (goalInNature.getSelectedItemPosition()) {
		case 0:type = "M"; break;
		case 1:type = "P"; break;
		case 2:type = "F"; break;
		case 3:type = "O"; break;
		default:
			break;
		}
		
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/addBallDataGoal.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abBallDataId", abBallDataId);
		params.put("time", time);
		params.put("type", type);
		
		// 判断是否有队伍的虚拟ID
		if(teamId == null){
			return;
		}
		// Same roster-team rule as in loadTeamData and onItemSelected.
		int maxIdPosition = 0;
		if(teamId.get(0) > 0){
			maxIdPosition = 0;
		}else{
			maxIdPosition = 1;
		}
		
		// 判断是不是使用队员的ID没有则提交输入的数据
		if(goalInTeam.getSelectedItemPosition() == maxIdPosition){
			params.put("abTeamId", teamId.get(maxIdPosition));	// 队伍Id
			// The blank placeholder counts as no selection and stops the save before any request
			// is made.
			if(goalInNameSp.getSelectedItem() == null || goalInNameSp.getSelectedItem().toString().trim().equals("")){
				T.showShort(AddCareerGoalActivity.this, "请选择进球人员！");
				return;
			}else{
				params.put("abTeamUserMapId", teamUserIdList.get(goalInNameSp.getSelectedItemPosition()));	// 球员Id（队员队伍映射表的ID）
			}
			
			// The assist is optional. Choosing the blank entry simply omits assistsUserTeamMapId.
			if(!goalInAssistsSp.getSelectedItem().toString().trim().equals("")){
				params.put("assistsUserTeamMapId", teamUserIdList.get(goalInAssistsSp.getSelectedItemPosition()));	// 助攻球员Id（队员队伍映射表的ID）
			}
		}else{
			params.put("teamName", goalInTeam.getSelectedItem().toString());	// 队伍名称
			if(goalInNameEt.getText().toString().trim().equals("")){
				T.showShort(AddCareerGoalActivity.this, "请填写进球人员！");
				return;
			}else{
				params.put("goalUserName", goalInNameEt.getText().toString());	// 球员姓名
			}
			
			// Unlike the scorer name, the assist name is sent even when it is empty.
			params.put("assistsUserName", goalInAssistsEt.getText().toString());	// 助攻球员姓名
		}
		// Disabled only after validation passes, so the early returns above leave the button
		// usable. It is re-enabled in both onSuccess and onFailure, which blocks duplicate
		// submissions while a request is in flight.
		publishedBtn.setEnabled(false);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				 showLoadingDialog("正在加载中,请稍候...");
			}

			@Override
			public void onFinish() {
				 dismissLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				publishedBtn.setEnabled(true);
				try {
					String status = response.getString("status");
					if("0".equals(status)){
						T.showShort(AddCareerGoalActivity.this, "保存成功！");
						// The screen closes only on status "0". A server error leaves the form
						// open with its input intact for another attempt.
						AddCareerGoalActivity.this.finish();
					}else{
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(AddCareerGoalActivity.this, errorMsg);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(AddCareerGoalActivity.this, "解释错误");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				publishedBtn.setEnabled(true);
				if(throwable instanceof ConnectException){
					T.showShort(AddCareerGoalActivity.this, "网络连接错误");
				}else if(null != errorResponse){
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(AddCareerGoalActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}


}
