/*
 * Records one goal for a scheduled match. The launching Intent supplies the session code, schedule
 * id, event id and the names and ids of two teams. The activity fetches each team's members into a
 * per-team spinner adapter with a parallel id list. Choosing a team points the scorer and assist
 * spinners at that team's adapter. Save and continue both validate the form and post the goal:
 * save then closes the screen, while continue clears the form for another entry.
 */
package cn.peltetia.aresbook.activity.campaign;

import android.content.Intent;
import android.os.Bundle;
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

public class CampaignScheduleDetailsAddGoalActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	/**
	 * Each of these three is filled from Intent extras in onCreate; the two ids stay -1 when the
	 * extra is absent.
	 */
	private String sessionCode = "";
	private long scheduledId = -1;
	private long campaignId = -1;

	private ImageView addGoalBarBack;
	private EditText addGoalTime;
	private Button addGoalSaveBtn;
	private Button addGoalContinueBtn;
	private Spinner addGoalTeam;
	private Spinner addGoalWho;
	private Spinner addGoalNature;
	private Spinner addGoalAssists;

	/**
	 * Index 0 holds team 1's id and index 1 holds team 2's, matching the positions in the team
	 * spinner.
	 */
	private List<Long> teamId = new ArrayList<>();
	/**
	 * Kept index-aligned with team1PlayerAdapter (and team2PlayerId with team2PlayerAdapter), so a
	 * spinner position looks up the player id directly.
	 */
	private List<Long> team1PlayerId = new ArrayList<>();
	private List<Long> team2PlayerId = new ArrayList<>();
	ArrayAdapter<String> team1PlayerAdapter = null;
	ArrayAdapter<String> team2PlayerAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_result_add_goal);
		Intent intent =getIntent();
		sessionCode = intent.getStringExtra("sessionCode");
		scheduledId = intent.getLongExtra("scheduledId", -1);
		campaignId = intent.getLongExtra("campaignId", -1);
		// Extras must be read first because initViews starts the member requests that send
		// sessionCode and campaignId; initEvents needs the views that initViews finds.
		initViews();
		initEvents();
	}

	@Override
	protected void initViews() {
		addGoalBarBack = (ImageView) findViewById(R.id.addGoalBarBack);
		addGoalTime = (EditText) findViewById(R.id.addGoalTime);
		addGoalTeam = (Spinner) findViewById(R.id.addGoalTeam);
		addGoalWho = (Spinner) findViewById(R.id.addGoalWho);
		addGoalNature = (Spinner) findViewById(R.id.addGoalNature);
		addGoalAssists = (Spinner) findViewById(R.id.addGoalAssists);
		addGoalSaveBtn = (Button) findViewById(R.id.addGoalSaveBtn);
		addGoalContinueBtn = (Button) findViewById(R.id.addGoalContinueBtn);

		Intent intent = getIntent();
		ArrayAdapter<String> teamAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		teamAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		teamAdapter.add(intent.getStringExtra("teamName1"));
		teamId.add(intent.getLongExtra("teamId1", -1));
		teamAdapter.add(intent.getStringExtra("teamName2"));
		teamId.add(intent.getLongExtra("teamId2", -1));
		addGoalTeam.setAdapter(teamAdapter);

		team1PlayerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		team1PlayerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		team2PlayerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
		team2PlayerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Position 0 of each list is a placeholder: id -1 paired with an empty name. A blank
		// scorer is rejected on save, and an assist left at position 0 resolves to -1, so no
		// assist is sent.
		team1PlayerId.add((long) -1);
		team2PlayerId.add((long) -1);
		team1PlayerAdapter.add("");
		team2PlayerAdapter.add("");
		// The two requests run independently. Each appends only to the list and adapter chosen by
		// its own index, so the order in which responses arrive does not matter.
		loadPlayer(0);
		loadPlayer(1);
	}

	/**
	 * i must be 0 or 1. It picks the team id to request and which id list and adapter receive the
	 * members, in server order after the placeholder.
	 */
	private void loadPlayer(final int i) {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/teamJoinMembers.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventId", campaignId);
		params.put("abTeamId", teamId.get(i));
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
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String status = response.getString("status");
					// A status of "0" means success; for any other status the message is read from
					// data.errorMsg.
					if("0".equals(status)){
						JSONArray memberBeanList = response.getJSONArray("memberBeanList");
						for(int j = 0; j < memberBeanList.length(); j++){
							JSONObject jsonObject = memberBeanList.getJSONObject(j);
							long playerId = jsonObject.getLong("id");
							String playerName = jsonObject.getString("name");
							if(i == 0){
								team1PlayerId.add(playerId);//球员id队列
								team1PlayerAdapter.add(playerName);//Spinner适配器放入Item
							}else{
								team2PlayerId.add(playerId);//球员id队列
								team2PlayerAdapter.add(playerName);//Spinner适配器放入Item
							}
						}
						// Both adapters are notified, although only the one for team i received
						// new items.
						team1PlayerAdapter.notifyDataSetChanged();
						team2PlayerAdapter.notifyDataSetChanged();
					}else{
						JSONObject data = response.getJSONObject("data");
						String errorMsg = data.getString("errorMsg");
						T.showShort(CampaignScheduleDetailsAddGoalActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(CampaignScheduleDetailsAddGoalActivity.this, "解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// A connection failure gets a fixed message. Other failures show the server's
				// errorMsg only when an error body was parsed; otherwise nothing is shown.
				if(throwable instanceof ConnectException){
					T.showShort(CampaignScheduleDetailsAddGoalActivity.this, "网络连接错误");
				}else{
					if(errorResponse != null){
						try {
							String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
							T.showShort(CampaignScheduleDetailsAddGoalActivity.this, errorMsg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}

	@Override
	protected void initEvents() {
		addGoalBarBack.setOnClickListener(this);
		addGoalSaveBtn.setOnClickListener(this);
		addGoalContinueBtn.setOnClickListener(this);

		// Only the team spinner gets a selection listener. The scorer and assist spinners receive
		// an adapter solely through onItemSelected.
		addGoalTeam.setOnItemSelectedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addGoalBarBack:
			finish();
			break;
		case R.id.addGoalSaveBtn:
			// The argument 1 means finish after a successful save; 0 means stay and reset the
			// form.
			saveAddGoalInfo(1);
			break;
		case R.id.addGoalContinueBtn:
			saveAddGoalInfo(0);
			break;
		default:
			break;
		}
	}

	protected void saveAddGoalInfo(int i) {
		int currentTeam = addGoalTeam.getSelectedItemPosition();
		String time = addGoalTime.getText().toString();
		if(time.equals("")){
			T.showShort(this, "请输入进球时间");
			return;
		}
		String teamName = addGoalTeam.getSelectedItem().toString();
		long teamId = this.teamId.get(currentTeam);
		// Trimming makes a whitespace-only name count as blank, and it always catches the empty
		// placeholder at position 0.
		String teamPlayerName = addGoalWho.getSelectedItem().toString().trim();
		if(teamPlayerName.equals("")){
//			该球队中没有球员
			T.showShort(this, "请选择进球人员！");
			return;
		}else{//选中该球队有人员
			long teamPlayerId;//进球球员id
			// The scorer position indexes the selected team's id list. This holds because the list
			// and the adapter grow together; for example, members [a, b, c] give [-1, a, b, c], so
			// position 2 yields b.
			if(currentTeam == 0){
//				选择球队1
				teamPlayerId = team1PlayerId.get(addGoalWho.getSelectedItemPosition());
			}else{
//			选择球队2
				teamPlayerId = team2PlayerId.get(addGoalWho.getSelectedItemPosition());
			}
			String assistsName = addGoalAssists.getSelectedItem().toString();
			// The bound check leaves assistsId at -1 if the position falls outside the list.
			// Position 0 also gives -1 through the placeholder.
			int j = addGoalAssists.getSelectedItemPosition();
			long assistsId = -1;
			if(currentTeam == 0){
//				选择球队1
				if(j < team1PlayerId.size()){
					assistsId = team1PlayerId.get(j);
				}
			}else{
//				选择球队2
				if(j < team2PlayerId.size()){
					assistsId = team2PlayerId.get(j);
				}
			}
			String nature = "";
			int k = addGoalNature.getSelectedItemPosition();
			// The nature spinner position maps to the one-letter type sent to the server. Any
			// position other than 0 to 3 leaves the type as an empty string.
			switch (k) {
			case 0:
				nature = "M";
				break;
			case 1:
				nature = "P";
				break;
			case 2:
				nature = "F";
				break;
			case 3:
				nature = "O";
				break;

			default:
				break;
			}
			updateAddGoal(time, teamId, teamPlayerId, assistsId, nature, i);
		}

	}
	/**
	 * Only the time, the schedule and the chosen ids are sent; the team and player names are not
	 * part of the request.
	 */
	private void updateAddGoal(String time, final long teamId,
			long teamPlayerId, long assistsId, String nature, final int i) {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/addEventScheduleGoal.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventScheduleId", scheduledId);
		params.put("abTeamId", teamId);
		params.put("type", nature);
		// -1 marks that no assist was chosen, so the parameter is left out entirely rather than
		// sent as -1.
		if(assistsId != -1){//没选助攻就不set
			params.put("assistsTeamUserMapId", assistsId);
		}
		params.put("teamUserMapId", teamPlayerId);
		params.put("time", time);
		// Both buttons stay disabled while the request runs, which blocks a second submission;
		// onFinish re-enables them whatever the outcome.
		addGoalSaveBtn.setEnabled(false);
		addGoalContinueBtn.setEnabled(false);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){

			@Override
			public void onStart() {
				showLoadingDialog("正在加载中,请稍候...");
			}

			@Override
			public void onFinish() {
				addGoalSaveBtn.setEnabled(true);
				addGoalContinueBtn.setEnabled(true);
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				addGoalSaveBtn.setEnabled(true);
				addGoalContinueBtn.setEnabled(true);
				try {
					String status = response.getString("status");
					if("0".equals(status)){
						T.showShort(CampaignScheduleDetailsAddGoalActivity.this, "信息保存成功");
						// On continue, the form is cleared. Setting the team back to 0 can fire
						// onItemSelected, which switches the player spinners back to team 1's
						// adapter.
						if(i == 1){
							finish();
						}else{
							addGoalTime.setText("");
							addGoalTeam.setSelection(0);
							addGoalWho.setSelection(0);
							addGoalNature.setSelection(0);
							addGoalAssists.setSelection(0);
							addGoalSaveBtn.setEnabled(true);
							addGoalContinueBtn.setEnabled(true);
						}
					}else{
						JSONObject data = response.getJSONObject("data");
						String errorMsg = data.getString("errorMsg");
						T.showShort(CampaignScheduleDetailsAddGoalActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(CampaignScheduleDetailsAddGoalActivity.this, "解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if(throwable instanceof ConnectException){
					T.showShort(CampaignScheduleDetailsAddGoalActivity.this, "网络连接错误");
				}else{
					if(errorResponse != null){
						try {
							String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
							T.showShort(CampaignScheduleDetailsAddGoalActivity.this, errorMsg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				addGoalSaveBtn.setEnabled(true);
				addGoalContinueBtn.setEnabled(true);
			}
		});
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The scorer and assist spinners share one adapter object, so the assist can only be
		// picked from the scorer's team. Any position other than 0 or 1 leaves the adapters
		// unchanged.
		switch (position) {
		case 0:
			addGoalWho.setAdapter(team1PlayerAdapter);
			addGoalAssists.setAdapter(team1PlayerAdapter);
			break;
		case 1:
			addGoalWho.setAdapter(team2PlayerAdapter);
			addGoalAssists.setAdapter(team2PlayerAdapter);
			break;
		default:
			break;
		}
	}

	/**
	 * Nothing is done here, so the player spinners keep their last adapter.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
