/*
 * Shows one scheduled match of a campaign. A manager can edit its statistics, delete single goals
 * or cards, delete the whole schedule, or submit it as finished. Each onResume calls
 * loadScheduledDetails, which fills the header and statistics and sets teamId1, teamId2 and
 * isFinished from the server. Only after that does it fetch the goal and card lists, which are
 * split per team by comparing each row's abTeamId with those ids. Saving parses the EditTexts into
 * nullable values and posts them through updateDatas; the finish dialog sets isFinished first, so
 * a successful save goes on to finishSchedule and a reload that locks the screen. A list click
 * stores its row in the shared index field, and the dialog callback later reads the id at that
 * index from the matching id list.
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
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.dialog.PopuDialog;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.utils.TimeFormat;
import cn.peltetia.aresbook.view.FullScreenGridView;
import cn.peltetia.aresbook.view.FullScreenListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignScheduleDetailsActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
	private ImageView campaignResultBarBack;
	private TextView campaignResultTeamAddPicTv;
	private ImageView campaignResultTeamAddPicIv;
	private Button campaignResultSave;
	private Button campaignResultFinish;
	private FullScreenGridView schedule_goalIn_list;

	private ImageView campaign_schedule_banner;
	private TextView schedule_result_address; // 比赛场地
	private TextView schedule_result_name;// 比赛名称
	private TextView schedule_result_time;// 比赛时间
	private TextView schedule_result_match;// 进球数

	private TextView team_name1;
	private TextView team_name2;
	private ImageView team_logo1;
	private ImageView team_logo2;
	private EditText team_shoot1;
	private EditText team_shoot2;
	private EditText team_goalOn1;
	private EditText team_goalOn2;
	private EditText team_yellowCard1;
	private EditText team_yellowCard2;
	private EditText team_redCard1;
	private EditText team_redCard2;
	/**
	 * Stay -1 until loadScheduledDetails succeeds. The goal and card loaders compare each row's
	 * abTeamId against these ids, so those loaders must run after them; with -1 no row would match
	 * a team.
	 */
	private long teamId1 = -1;
	private long teamId2 = -1;
	
	private EditText ballControlRate1;
	private EditText ballControlRate2;
	private EditText foulNum1; 
	private EditText foulNum2;
	private EditText passTheBallNum1;
	private EditText passTheBallNum2;
	private EditText cornerNum1;
	private EditText cornerNum2;
	private EditText offsideNum1;
	private EditText offsideNum2;
	private EditText stealsNum1;
	private EditText stealsNum2;
	
	/**
	 * Texts for the combined goal grid, one per goal row from listEventScheduleGoal, in server
	 * order, whichever team it belongs to.
	 */
	private ArrayList<String> goalInList = new ArrayList<String>();
	/**
	 * Parallel to goalInList: position i here holds the server id of the goal shown at position i
	 * of the grid, so a grid click position can be used directly as an index.
	 */
	private ArrayList<Long> abEventScheduleGoalIdList = new ArrayList<Long>();
	/**
	 * Goals credited to each team. An own goal ("O") made by a player of one team is credited to
	 * the other team's list.
	 */
	private ArrayList<String> team1GoalInList = new ArrayList<String>();
	private ArrayList<String> team2GoalInList = new ArrayList<String>();
	/**
	 * Parallel to team1GoalInList and team2GoalInList: text and id are appended together in the
	 * same branch, so positions stay aligned for the delete callbacks.
	 */
	private ArrayList<Long> team1GoalInIdList = new ArrayList<Long>();
	private ArrayList<Long> team2GoalInIdList = new ArrayList<Long>();

	/**
	 * Each ArrayAdapter wraps one of the lists above directly, so the loaders mutate the lists in
	 * place and then call notifyDataSetChanged instead of creating new adapters.
	 */
	private ArrayAdapter goalInAdapter;// 进球
	private ArrayAdapter team1GoalInAdapter;// 1队进球
	private ArrayAdapter team2GoalInAdapter;// 2队进球
	private ArrayAdapter team1RYAdapter;// 1队红黄卡
	private ArrayAdapter team2RYAdapter;// 2队红黄卡
	
	private FullScreenListView team1GoalLv;// 1队进球
	private FullScreenListView team2GoalLv;// 2队进球
	private FullScreenListView team1RYLv;// 1队红黄卡
	private FullScreenListView team2RYLv;// 2队红黄卡
	
	/**
	 * Card texts per team, with server ids kept in the parallel lists below at the same positions.
	 */
	private ArrayList<String> team1RYList = new ArrayList<String>();
	private ArrayList<String> team2RYList = new ArrayList<String>();
	private ArrayList<Long> team1RYIdList = new ArrayList<Long>();
	private ArrayList<Long> team2RYIdList = new ArrayList<Long>();
	
	/**
	 * Filled by ViewUtils.inject in onCreate rather than by findViewById, so injection must happen
	 * before initDatas touches these views.
	 */
	@ViewInject(R.id.campaignResultTeamAddRYPicTv)
	private TextView campaignResultTeamAddRYPicTv;
	@ViewInject(R.id.campaignResultTeamAddRYPicIv)
	private ImageView campaignResultTeamAddRYPicIv;
	
	/**
	 * Session token from the launching Intent; every request in this class posts it as
	 * sessionCode.
	 */
	private String sessionCode = "";
	private boolean isLogin = false;
	private boolean isManager = false;
	/**
	 * Schedule id from the Intent (-1 if absent); sent as abEventScheduleId to the load, edit and
	 * finish calls, and as id to the delete call.
	 */
	private long scheduledId = -1;
	private long campaignId = -1;
	/**
	 * Mirrors the server's isFinished after each load. It is also set true locally by the finish
	 * dialog, so that the save response knows to call finishSchedule; the edit and finish failure
	 * paths set it back to false.
	 */
	private boolean isFinished = false;
	private TextView campaignResultDelete;
	
	/**
	 * Row position of the last list item tapped. It is shared by all five list listeners, so the
	 * dialog callback reads whichever position was stored most recently.
	 */
	private int index = -1;
	/**
	 * Order matters: inject first so the annotated views exist; then look up the other views, read
	 * the Intent and build the adapters, then attach listeners. Data loading is left to onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_result);
		ViewUtils.inject(this);
		initViews();
		// initDatas needs the views from initViews and the injected fields, because it sets
		// adapters and editability on them.
		initDatas();
		initEvents();
	}

	/**
	 * Reloading here rather than in onCreate also refreshes the goal and card lists after
	 * returning from the add-goal or add-card screens started from this activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadScheduledDetails();
	}
	/**
	 * Only binds views by id; the card-add views are bound by xUtils injection instead.
	 */
	@Override
	protected void initViews() {
		campaignResultBarBack = (ImageView) findViewById(R.id.campaignResultBarBack);
		campaignResultTeamAddPicTv = (TextView) findViewById(R.id.campaignResultTeamAddPicTv);
		campaignResultTeamAddPicIv = (ImageView) findViewById(R.id.campaignResultTeamAddPicIv);
		campaignResultSave = (Button) findViewById(R.id.campaignResultSave);
		campaignResultFinish = (Button) findViewById(R.id.campaignResultFinish);
		
		campaignResultDelete = (TextView) findViewById(R.id.campaignResultDelete);
		
		schedule_goalIn_list = (FullScreenGridView) findViewById(R.id.schedule_goalIn_list);
		team1GoalLv = (FullScreenListView)  findViewById(R.id.team1GoalLv);
		team2GoalLv = (FullScreenListView)  findViewById(R.id.team2GoalLv);
		team1RYLv = (FullScreenListView)  findViewById(R.id.team1RYLv);
		team2RYLv = (FullScreenListView)  findViewById(R.id.team2RYLv);

		campaign_schedule_banner = (ImageView) findViewById(R.id.campaign_schedule_banner);
		schedule_result_address = (TextView) findViewById(R.id.schedule_result_address);
		schedule_result_name = (TextView) findViewById(R.id.schedule_result_name);
		schedule_result_time = (TextView) findViewById(R.id.schedule_result_time);
		schedule_result_match = (TextView) findViewById(R.id.schedule_result_match);

		team_name1 = (TextView) findViewById(R.id.team_name1);
		team_name2 = (TextView) findViewById(R.id.team_name2);
		team_logo1 = (ImageView) findViewById(R.id.team_one_logo);
		team_logo2 = (ImageView) findViewById(R.id.team_two_logo);
		team_shoot1 = (EditText) findViewById(R.id.team_shoot1);
		team_shoot2 = (EditText) findViewById(R.id.team_shoot2);
		team_goalOn1 = (EditText) findViewById(R.id.team_goalOn1);
		team_goalOn2 = (EditText) findViewById(R.id.team_goalOn2);
		team_yellowCard1 = (EditText) findViewById(R.id.team_yellowCard1);
		team_yellowCard2 = (EditText) findViewById(R.id.team_yellowCard2);
		team_redCard1 = (EditText) findViewById(R.id.team_redCard1);
		team_redCard2 = (EditText) findViewById(R.id.team_redCard2);
		
		ballControlRate1 = (EditText) findViewById(R.id.ballControlRate1);
		ballControlRate2 = (EditText) findViewById(R.id.ballControlRate2);
		foulNum1 = (EditText) findViewById(R.id.foulNum1); 
		foulNum2 = (EditText) findViewById(R.id.foulNum2);
		passTheBallNum1 = (EditText) findViewById(R.id.passTheBallNum1);
		passTheBallNum2 = (EditText) findViewById(R.id.passTheBallNum2);
		cornerNum1= (EditText) findViewById(R.id.cornerNum1);
		cornerNum2= (EditText) findViewById(R.id.cornerNum2);
		offsideNum1= (EditText) findViewById(R.id.offsideNum1);
		offsideNum2= (EditText) findViewById(R.id.offsideNum2);
		stealsNum1= (EditText) findViewById(R.id.stealsNum1);
		stealsNum2= (EditText) findViewById(R.id.stealsNum2);

	}

	/**
	 * Reads the launch extras, binds the five adapters to their lists, and sets the initial
	 * editing mode from isManager. A later load that reports the match finished disables the same
	 * controls again, overriding the manager mode.
	 */
	private void initDatas() {
		Intent intent = getIntent();
		sessionCode = intent.getStringExtra("sessionCode");
		scheduledId = intent.getLongExtra("scheduledId", -1);
		campaignId = intent.getLongExtra("campaignId", -1);
		isLogin = intent.getBooleanExtra("isLogin", false);
		isManager = intent.getBooleanExtra("isManager", false);
		// The grid and the four per-team lists all use the same single-TextView row layout; each
		// adapter shows its list entries as plain strings.
		goalInAdapter = new ArrayAdapter<String>(this, R.layout.item_textview, goalInList);
		schedule_goalIn_list.setAdapter(goalInAdapter);
		team1GoalInAdapter = new ArrayAdapter<String>(this, R.layout.item_textview, team1GoalInList);
		this.team1GoalLv.setAdapter(team1GoalInAdapter);
		team2GoalInAdapter = new ArrayAdapter<String>(this, R.layout.item_textview, team2GoalInList);
		this.team2GoalLv.setAdapter(team2GoalInAdapter);
		team1RYAdapter = new ArrayAdapter<String>(this, R.layout.item_textview, team1RYList);
		this.team1RYLv.setAdapter(team1RYAdapter);
		team2RYAdapter = new ArrayAdapter<String>(this, R.layout.item_textview, team2RYList);
		this.team2RYLv.setAdapter(team2RYAdapter);
		// Managers get visible add, save, finish and delete controls and enabled statistic fields
		// and lists. Disabling the lists for others also stops their item clicks, so non-managers
		// cannot reach the delete dialogs.
		if (isManager) {
			campaignResultTeamAddPicTv.setVisibility(View.VISIBLE);
			campaignResultTeamAddPicIv.setVisibility(View.VISIBLE);
			campaignResultTeamAddRYPicTv.setVisibility(View.VISIBLE);
			campaignResultTeamAddRYPicIv.setVisibility(View.VISIBLE);
			team_shoot1.setEnabled(true);
			team_shoot2.setEnabled(true);
			team_goalOn1.setEnabled(true);
			team_goalOn2.setEnabled(true);
			team_yellowCard1.setEnabled(true);
			team_yellowCard2.setEnabled(true);
			team_redCard1.setEnabled(true);
			team_redCard2.setEnabled(true);
			schedule_goalIn_list.setEnabled(true);
			campaignResultSave.setVisibility(View.VISIBLE);
			campaignResultFinish.setVisibility(View.VISIBLE);
			this.team1GoalLv.setEnabled(true);
			this.team2GoalLv.setEnabled(true);
			this.team1RYLv.setEnabled(true);
			this.team2RYLv.setEnabled(true);
			this.campaignResultDelete.setVisibility(View.VISIBLE);
			ballControlRate1.setEnabled(true);
			ballControlRate2.setEnabled(true);
			foulNum1.setEnabled(true); 
			foulNum2.setEnabled(true);
			passTheBallNum1.setEnabled(true);
			passTheBallNum2.setEnabled(true);
			cornerNum1.setEnabled(true);
			cornerNum2.setEnabled(true);
			offsideNum1.setEnabled(true);
			offsideNum2.setEnabled(true);
			stealsNum1.setEnabled(true);
			stealsNum2.setEnabled(true);
		} else {
			campaignResultTeamAddPicTv.setVisibility(View.GONE);
			campaignResultTeamAddPicIv.setVisibility(View.GONE);
			campaignResultTeamAddRYPicTv.setVisibility(View.GONE);
			campaignResultTeamAddRYPicIv.setVisibility(View.GONE);
			team_shoot1.setEnabled(false);
			team_shoot2.setEnabled(false);
			team_goalOn1.setEnabled(false);
			team_goalOn2.setEnabled(false);
			team_yellowCard1.setEnabled(false);
			team_yellowCard2.setEnabled(false);
			team_redCard1.setEnabled(false);
			team_redCard2.setEnabled(false);
			schedule_goalIn_list.setEnabled(false);
			campaignResultSave.setVisibility(View.GONE);
			campaignResultFinish.setVisibility(View.GONE);
			this.team1GoalLv.setEnabled(false);
			this.team2GoalLv.setEnabled(false);
			this.team1RYLv.setEnabled(false);
			this.team2RYLv.setEnabled(false);
			this.campaignResultDelete.setVisibility(View.GONE);
			ballControlRate1.setEnabled(false);
			ballControlRate2.setEnabled(false);
			foulNum1.setEnabled(false); 
			foulNum2.setEnabled(false);
			passTheBallNum1.setEnabled(false);
			passTheBallNum2.setEnabled(false);
			cornerNum1.setEnabled(false);
			cornerNum2.setEnabled(false);
			offsideNum1.setEnabled(false);
			offsideNum2.setEnabled(false);
			stealsNum1.setEnabled(false);
			stealsNum2.setEnabled(false);
		}
		System.out.println("-----------------> scheduled id : " + scheduledId);
	}

	/**
	 * Wires click handling. The add-card views are handled by addRY through annotation, not here.
	 */
	@Override
	protected void initEvents() {
		campaignResultBarBack.setOnClickListener(this);

		campaignResultTeamAddPicTv.setOnClickListener(this);
		campaignResultTeamAddPicIv.setOnClickListener(this);
		campaignResultSave.setOnClickListener(this);
		campaignResultFinish.setOnClickListener(this);
		
		campaignResultDelete.setOnClickListener(this);

		// Tapping a goal in the combined grid asks for confirmation; dialogcallback then deletes
		// the goal at the stored index.
		schedule_goalIn_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is kept in a field because the deletion happens later, in the
				// dialog callback, not in this listener.
				index = position;
				PopuDialog myDialog = new PopuDialog(CampaignScheduleDetailsActivity.this);
				myDialog.setContent("您确定要删除该条进球信息吗？");
				myDialog.setDialogCallback(dialogcallback);
				myDialog.show();
			}

		});
		
		
		// Team lists use their own callbacks so that the position is looked up in the matching id
		// list: dialogCallback1 for team 1 goals, dialogCallback2 for team 2.
		team1GoalLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				index = position;
				PopuDialog myDialog = new PopuDialog(CampaignScheduleDetailsActivity.this);
				myDialog.setContent("您确定要删除该条进球信息吗？");
				myDialog.setDialogCallback(dialogCallback1);
				myDialog.show();
			}

		});
		
		team2GoalLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				index = position;
				PopuDialog myDialog = new PopuDialog(CampaignScheduleDetailsActivity.this);
				myDialog.setContent("您确定要删除该条进球信息吗？");
				myDialog.setDialogCallback(dialogCallback2);
				myDialog.show();
			}

		});
		
		// Card lists work the same way: dialogCallback4 reads team1RYIdList and dialogCallback5
		// reads team2RYIdList.
		team1RYLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				index = position;
				PopuDialog myDialog = new PopuDialog(CampaignScheduleDetailsActivity.this);
				myDialog.setContent("您确定要删除该条信息吗？");
				myDialog.setDialogCallback(dialogCallback4);
				myDialog.show();
			}

		});
		
		team2RYLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				index = position;
				PopuDialog myDialog = new PopuDialog(CampaignScheduleDetailsActivity.this);
				myDialog.setContent("您确定要删除该条信息吗？");
				myDialog.setDialogCallback(dialogCallback5);
				myDialog.show();
			}

		});
	}
	/**
	 * Deletes one red or yellow card by its server id. On status "0" it reloads the whole schedule
	 * rather than removing the row locally, so the card lists are rebuilt from the server.
	 */
	private void deleteEventScheduleRY(Long cardId) {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/deleteEventScheduleCard.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventScheduleCardId", cardId);

		// Shares the response handling used by the other requests: status "0" means success; any
		// other status shows data.errorMsg; a JSON error while reading shows a generic parse-error
		// toast.
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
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
					if ("0".equals(status)) {
						loadScheduledDetails();
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(CampaignScheduleDetailsActivity.this, "解释错误");
				}
			}

			// A ConnectException gets a fixed network-error toast. Other failures show the
			// server's errorMsg only when a JSON error body arrived; otherwise nothing is shown.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignScheduleDetailsActivity.this, "网络连接错误");
				} else if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Deletes one goal by its server id and, on success, reloads the schedule so that the grid,
	 * both team lists and their id lists are rebuilt together.
	 */
	private void deleteEventScheduleGoalIn(long abEventScheduleGoalId,Long teamId) {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/deleteEventScheduleGoal.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventScheduleGoalId", abEventScheduleGoalId);
		
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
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
					if ("0".equals(status)) {
						loadScheduledDetails();
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(CampaignScheduleDetailsActivity.this, "解释错误");
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignScheduleDetailsActivity.this, "网络连接错误");
				} else if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Fetches the schedule's cards and rebuilds both per-team card lists. It is called from the
	 * success path of loadScheduledDetails, after teamId1 and teamId2 have been set.
	 */
	private void loadScheduledDetailsRY(){
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/listEventScheduleCard.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventScheduleId", scheduledId);

		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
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
					if ("0".equals(status)) {
						// All four lists are cleared before the rows are added, so a reload
						// replaces the lists instead of adding to them; the text and id lists stay
						// the same length.
						team1RYList.clear();
						team2RYList.clear();
						team1RYIdList.clear();
						team2RYIdList.clear();
						JSONArray data = response.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							String temp ;
							// Any type other than "R" is shown as yellow.
							if(jsonObject.getString("type").equals("R")){
								temp = "红";
							}else{
								temp = "黄";
							}
							// Display text is name, minute and card colour: for name "P", time 35
							// and type "Y", the row reads P  35'   (黄).
							temp = jsonObject.getString("name") + "  " + jsonObject.getInt("time") + "'   ("+
									temp+")";// 姓名 分钟数 (红/黄)
							// The boxed Long is unboxed for the comparison with the primitive
							// teamId1, so the ids are compared by value. A card whose team matches
							// neither id is dropped from both lists.
							Long abTeamId = jsonObject.getLong("abTeamId");
							if(abTeamId == teamId1){
								team1RYList.add(temp);
								team1RYIdList.add(jsonObject.getLong("id"));
							}else if (abTeamId == teamId2) {
								team2RYList.add(temp);
								team2RYIdList.add(jsonObject.getLong("id"));
							}
						}
						team1RYAdapter.notifyDataSetChanged();
						team2RYAdapter.notifyDataSetChanged();
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(CampaignScheduleDetailsActivity.this, "解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignScheduleDetailsActivity.this, "网络连接错误");
				} else if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	
	}
	
	
	/**
	 * Fetches the schedule's goals and rebuilds the combined grid list, both per-team lists and
	 * their id lists. Like the card loader, it relies on teamId1 and teamId2 from a completed
	 * details load.
	 */
	private void loadScheduledDetailsGoalIn() {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/listEventScheduleGoal.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventScheduleId", scheduledId);

		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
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
					if ("0".equals(status)) {
						JSONArray data = response.getJSONArray("data");
						// Six lists are cleared together; each goal is then added to the combined
						// pair and to at most one team pair, keeping each text list aligned with
						// its id list.
						goalInList.clear();
						abEventScheduleGoalIdList.clear();
						team1GoalInList.clear();
						team2GoalInList.clear();
						team1GoalInIdList.clear();
						team2GoalInIdList.clear();
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							Long abTeamId = jsonObject.getLong("abTeamId");
							// Shows the raw type code in brackets: for name "P", time 12 and type
							// "O", the row reads P  12'   (O).
							String temp = jsonObject.getString("name") + "  " + jsonObject.getInt("time") + "'   ("+
									jsonObject.getString("type")+")";// 1.姓名 2.分钟数 3.类型（1.进球 2.乌龙球）
							// Every goal goes into the combined grid, even one whose team matches
							// neither id.
							goalInList.add(temp);
							// Type "O" credits the goal to the opposing side. Example: an "O" row
							// with abTeamId equal to teamId1 is listed under team 2 with its id in
							// team2GoalInIdList; any other type stays with its own team.
							if(abTeamId == teamId1){
								if(jsonObject.getString("type").equals("O")){
									team2GoalInList.add(temp);
									team2GoalInIdList.add(jsonObject.getLong("id"));
								}else{
									team1GoalInList.add(temp);
									team1GoalInIdList.add(jsonObject.getLong("id"));
								}
							}else if (abTeamId == teamId2) {
								if(jsonObject.getString("type").equals("O")){
									team1GoalInList.add(temp);
									team1GoalInIdList.add(jsonObject.getLong("id"));
								}else{
									team2GoalInList.add(temp);
									team2GoalInIdList.add(jsonObject.getLong("id"));
								}
							}
							// Appended last, after the team branches, but still once per row, so
							// position i of this list matches position i of goalInList.
							abEventScheduleGoalIdList.add(jsonObject.getLong("id"));
						}
						// Only the three goal adapters are notified here; the card adapters are
						// refreshed by loadScheduledDetailsRY.
						goalInAdapter.notifyDataSetChanged();
						team1GoalInAdapter.notifyDataSetChanged();
						team2GoalInAdapter.notifyDataSetChanged();
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(CampaignScheduleDetailsActivity.this, "解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignScheduleDetailsActivity.this, "网络连接错误");
				} else if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Loads the schedule header and statistics, then starts the goal and card loads. This is the
	 * only method here that sets teamId1, teamId2 and isFinished from the server.
	 */
	private void loadScheduledDetails() {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/loadEventSchedule.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventScheduleId", scheduledId);

		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// The loading dialog covers only this request; the goal and card loads it starts
				// afterwards show none.
				showLoadingDialog("正在加载中,请稍候...");
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						JSONObject data = response.getJSONObject("data");
						schedule_result_address.setText(data.getString("address"));
						schedule_result_name.setText(data.getString("name"));
						// The server's matchTime string is passed through TimeFormat.formatToWYMD
						// before display.
						schedule_result_time.setText(TimeFormat.formatToWYMD(data.getString("matchTime")));
						// These ids must be set before loadScheduledDetailsGoalIn and
						// loadScheduledDetailsRY run, which is why those calls come at the end of
						// this success branch.
						teamId1 = data.getLong("teamId1");
						teamId2 = data.getLong("teamId2");
						team_name1.setText(data.getString("teamName1"));
						team_name2.setText(data.getString("teamName2"));
						// This overwrites any local true set by the finish dialog with the
						// server's own state.
						isFinished = data.getBoolean("isFinished");
						DownloadPic.loadCampaignScheduleLogoIMG(CampaignScheduleDetailsActivity.this, team_logo1,data.getString("teamIcon1"));
						DownloadPic.loadCampaignScheduleLogoIMG(CampaignScheduleDetailsActivity.this, team_logo2,data.getString("teamIcon2"));
						// For a finished match, every statistic is written and a blank server
						// value is shown as "0"; for example, teamShoot1 "" appears as 0.
						if(isFinished){
							team_shoot1.setText(data.getString("teamShoot1").equals("")?"0":data.getString("teamShoot1"));
							team_shoot2.setText(data.getString("teamShoot2").equals("")?"0":data.getString("teamShoot2"));
							team_goalOn1.setText(data.getString("teamGoalOn1").equals("")?"0":data.getString("teamGoalOn1"));
							team_goalOn2.setText(data.getString("teamGoalOn2").equals("")?"0":data.getString("teamGoalOn2"));
							team_yellowCard1.setText(data.getString("yellowCard1").equals("")?"0":data.getString("yellowCard1"));
							team_yellowCard2.setText(data.getString("yellowCard2").equals("")?"0":data.getString("yellowCard2"));
							team_redCard1.setText(data.getString("redCard1").equals("")?"0":data.getString("redCard1"));
							team_redCard2.setText(data.getString("redCard2").equals("")?"0":data.getString("redCard2"));
							// The score line always shows both sides when the match is finished:
							// goals "3" and "" give 3  -  0.
							String temp1;
							if(data.getString("teamGoalIn1").equals("")){
								temp1 = "0";
							}else{
								temp1 = data.getString("teamGoalIn1");
							}
							String temp2;
							if(data.getString("teamGoalIn2").equals("")){
								temp2 = "0";
							}else{
								temp2 = data.getString("teamGoalIn2");
							}
							schedule_result_match.setText(temp1+"  -  "+ temp2);
							
							ballControlRate1.setText(data.getString("ballControlRate1").equals("")?"0":data.getString("ballControlRate1"));
							ballControlRate2.setText(data.getString("ballControlRate2").equals("")?"0":data.getString("ballControlRate2"));
							foulNum1.setText(data.getString("foulNum1").equals("")?"0":data.getString("foulNum1")); 
							foulNum2.setText(data.getString("foulNum2").equals("")?"0":data.getString("foulNum2"));
							passTheBallNum1.setText(data.getString("passTheBallNum1").equals("")?"0":data.getString("passTheBallNum1"));
							passTheBallNum2.setText(data.getString("passTheBallNum2").equals("")?"0":data.getString("passTheBallNum2"));
							cornerNum1.setText(data.getString("cornerNum1").equals("")?"0":data.getString("cornerNum1"));
							cornerNum2.setText(data.getString("cornerNum2").equals("")?"0":data.getString("cornerNum2"));
							offsideNum1.setText(data.getString("offsideNum1").equals("")?"0":data.getString("offsideNum1"));
							offsideNum2.setText(data.getString("offsideNum2").equals("")?"0":data.getString("offsideNum2"));
							stealsNum1.setText(data.getString("stealsNum1").equals("")?"0":data.getString("stealsNum1"));
							stealsNum2.setText(data.getString("stealsNum2").equals("")?"0":data.getString("stealsNum2"));
						}else{
							// The score is written only when at least one side is non-blank: "2"
							// and "" give 2  -  0, while two blanks leave the score text
							// unchanged.
							if(data.getString("teamGoalIn1")!=null && data.getString("teamGoalIn2")!=null
									&& !(data.getString("teamGoalIn1").equals("")
											&& data.getString("teamGoalIn2").equals(""))){
								String temp1;
								if(data.getString("teamGoalIn1").equals("")){
									temp1 = "0";
								}else{
									temp1 = data.getString("teamGoalIn1");
								}
								String temp2;
								if(data.getString("teamGoalIn2").equals("")){
									temp2 = "0";
								}else{
									temp2 = data.getString("teamGoalIn2");
								}
								schedule_result_match.setText(temp1+"  -  "+ temp2);
							}
							if(data.getString("teamShoot1")!=null && !data.getString("teamShoot1").equals("")){
								team_shoot1.setText(data.getString("teamShoot1"));
							}
							if(data.getString("teamShoot2")!=null && !data.getString("teamShoot2").equals("")){
								team_shoot2.setText(data.getString("teamShoot2"));
							}
							if(data.getString("teamGoalOn1")!=null && !data.getString("teamGoalOn1").equals("")){
								team_goalOn1.setText(data.getString("teamGoalOn1"));
							}
							if(data.getString("teamGoalOn2")!=null && !data.getString("teamGoalOn2").equals("")){
								team_goalOn2.setText(data.getString("teamGoalOn2"));
							}
							if(data.getString("yellowCard1")!=null && !data.getString("yellowCard1").equals("")){
								team_yellowCard1.setText(data.getString("yellowCard1"));
							}
							if(data.getString("yellowCard2")!=null && !data.getString("yellowCard2").equals("")){
								team_yellowCard2.setText(data.getString("yellowCard2"));
							}
							if(data.getString("redCard1")!=null && !data.getString("redCard1").equals("")){
								team_redCard1.setText(data.getString("redCard1"));
							}
							if(data.getString("redCard2")!=null && !data.getString("redCard2").equals("")){
								team_redCard2.setText(data.getString("redCard2"));
							}
							
							if(data.getString("ballControlRate1")!=null && !data.getString("ballControlRate1").equals("")){
								ballControlRate1.setText(data.getString("ballControlRate1"));
							}
							if(data.getString("ballControlRate2")!=null && !data.getString("ballControlRate2").equals("")){
								ballControlRate2.setText(data.getString("ballControlRate2"));
							}
							if(data.getString("foulNum1")!=null && !data.getString("foulNum1").equals("")){
								foulNum1.setText(data.getString("foulNum1"));
							}
							if(data.getString("foulNum2")!=null && !data.getString("foulNum2").equals("")){
								foulNum2.setText(data.getString("foulNum2"));
							}
							if(data.getString("passTheBallNum1")!=null && !data.getString("passTheBallNum1").equals("")){
								passTheBallNum1.setText(data.getString("passTheBallNum1"));
							}
							if(data.getString("passTheBallNum2")!=null && !data.getString("passTheBallNum2").equals("")){
								passTheBallNum2.setText(data.getString("passTheBallNum2"));
							}
							if(data.getString("cornerNum1")!=null && !data.getString("cornerNum1").equals("")){
								cornerNum1.setText(data.getString("cornerNum1"));
							}
							if(data.getString("cornerNum2")!=null && !data.getString("cornerNum2").equals("")){
								cornerNum2.setText(data.getString("cornerNum2"));
							}
							if(data.getString("offsideNum1")!=null && !data.getString("offsideNum1").equals("")){
								offsideNum1.setText(data.getString("offsideNum1"));
							}
							if(data.getString("offsideNum2")!=null && !data.getString("offsideNum2").equals("")){
								offsideNum2.setText(data.getString("offsideNum2"));
							}
							if(data.getString("stealsNum1")!=null && !data.getString("stealsNum1").equals("")){
								stealsNum1.setText(data.getString("stealsNum1"));
							}
							if(data.getString("stealsNum2")!=null && !data.getString("stealsNum2").equals("")){
								stealsNum2.setText(data.getString("stealsNum2"));
							}
							
						}
						
						// Once the match is finished, the same controls the manager branch of
						// initDatas enabled are disabled or hidden again, for managers too.
						// Disabling the four lists and the grid also blocks the delete dialogs.
						if (isFinished) {
							team_shoot1.setEnabled(false);
							team_shoot2.setEnabled(false);
							team_goalOn1.setEnabled(false);
							team_goalOn2.setEnabled(false);
							team_yellowCard1.setEnabled(false);
							team_yellowCard2.setEnabled(false);
							team_redCard1.setEnabled(false);
							team_redCard2.setEnabled(false);
							campaignResultTeamAddPicTv.setVisibility(View.GONE);
							campaignResultTeamAddPicIv.setVisibility(View.GONE);
							campaignResultTeamAddRYPicTv.setVisibility(View.GONE);
							campaignResultTeamAddRYPicIv.setVisibility(View.GONE);
							schedule_goalIn_list.setEnabled(false);
							team1GoalLv.setEnabled(false);
							team2GoalLv.setEnabled(false);
							team1RYLv.setEnabled(false);
							team2RYLv.setEnabled(false);
							campaignResultSave.setVisibility(View.GONE);
							campaignResultFinish.setVisibility(View.GONE);
							ballControlRate1.setEnabled(false);
							ballControlRate2.setEnabled(false);
							foulNum1.setEnabled(false); 
							foulNum2.setEnabled(false);
							passTheBallNum1.setEnabled(false);
							passTheBallNum2.setEnabled(false);
							cornerNum1.setEnabled(false);
							cornerNum2.setEnabled(false);
							offsideNum1.setEnabled(false);
							offsideNum2.setEnabled(false);
							stealsNum1.setEnabled(false);
							stealsNum2.setEnabled(false);
						} 
						// Both sub-loads are started one after the other without waiting; each
						// rebuilds only its own lists, so they can finish in either order.
						loadScheduledDetailsGoalIn();
						loadScheduledDetailsRY();
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(CampaignScheduleDetailsActivity.this, "解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignScheduleDetailsActivity.this, "网络连接错误");
				} else if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Confirms deletion of the grid goal at index and passes its server id from
	 * abEventScheduleGoalIdList.
	 */
	private PopuDialog.DialogCallback dialogcallback = new PopuDialog.DialogCallback() {
		@Override
		public void dialogdo(String result) {
			if ("ok".equals(result)) {
				deleteEventScheduleGoalIn(abEventScheduleGoalIdList.get(index),abEventScheduleGoalIdList.get(index));
			}
		}
	};
	/**
	 * Team 1 goal deletion: index is the position in team1GoalLv, which matches team1GoalInIdList
	 * because both lists are filled together.
	 */
	private PopuDialog.DialogCallback dialogCallback1 = new PopuDialog.DialogCallback() {
		@Override
		public void dialogdo(String result) {
			if ("ok".equals(result)) {
				deleteEventScheduleGoalIn(team1GoalInIdList.get(index),teamId1);
			}
		}
	};
	/**
	 * Team 2 goal deletion, reading team2GoalInIdList at the stored position.
	 */
	private PopuDialog.DialogCallback dialogCallback2 = new PopuDialog.DialogCallback() {
		@Override
		public void dialogdo(String result) {
			if ("ok".equals(result)) {
				deleteEventScheduleGoalIn(team2GoalInIdList.get(index),teamId2);
			}
		}
	};
	/**
	 * Deletes the team 1 card at the stored position, using team1RYIdList.
	 */
	private PopuDialog.DialogCallback dialogCallback4 = new PopuDialog.DialogCallback() {
		@Override
		public void dialogdo(String result) {
			if ("ok".equals(result)) {
				deleteEventScheduleRY(team1RYIdList.get(index));
			}
		}
	};
	/**
	 * Deletes the team 2 card at the stored position, using team2RYIdList.
	 */
	private PopuDialog.DialogCallback dialogCallback5 = new PopuDialog.DialogCallback() {
		@Override
		public void dialogdo(String result) {
			if ("ok".equals(result)) {
				deleteEventScheduleRY(team2RYIdList.get(index));
			}
		}
	};
	/**
	 * Finish confirmation. Setting isFinished before the simulated save click makes the save
	 * response call finishSchedule; if parsing or the save fails, the flag is set back to false.
	 */
	private PopuDialog.DialogCallback dialogCallback = new PopuDialog.DialogCallback() {
		@Override
		public void dialogdo(String result) {
			if ("ok".equals(result)) {
				if (isLogin) {
					isFinished = true;
					// Reuses the whole save path, so the current field values are stored before
					// the schedule is closed.
					campaignResultSave.performClick();
				} else {
					T.showShort(CampaignScheduleDetailsActivity.this, "您尚未登录，不能结束日程！");
				}
			}
		}
	};
	/**
	 * Delete confirmation for the whole schedule; the request is sent only when isLogin is true.
	 */
	private PopuDialog.DialogCallback dialogCallback3 = new PopuDialog.DialogCallback() {
		@Override
		public void dialogdo(String result) {
			if ("ok".equals(result)) {
				if (isLogin) {
					deleteSchedule();
				} else {
					T.showShort(CampaignScheduleDetailsActivity.this, "您尚未登录，不能结束日程！");
				}
			}
		}
	};
	/**
	 * Handles every click registered in initEvents, dispatching on the view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.campaignResultBarBack:
			this.finish();
			break;
		// Deleting the schedule goes through a confirmation dialog; dialogCallback3 performs the
		// request.
		case R.id.campaignResultDelete:
			PopuDialog myDialog3 = new PopuDialog(this);
			myDialog3.setContent("删除日程", "删除日程，将导致该日程删除，所有数据不可编辑。");
			myDialog3.setDialogCallback(dialogCallback3);
			myDialog3.show();
			break;
		// Opens the add-goal screen with the schedule, campaign and both teams' ids and names. The
		// names are read from the header TextViews, so they are filled only after a details load
		// has completed.
		case R.id.campaignResultTeamAddPicTv:
			Intent intent = new Intent(CampaignScheduleDetailsActivity.this, CampaignScheduleDetailsAddGoalActivity.class);
			intent.putExtra("scheduledId", scheduledId);
			intent.putExtra("sessionCode", sessionCode);
			intent.putExtra("campaignId", campaignId);
			intent.putExtra("teamId1", teamId1);
			intent.putExtra("teamName1",team_name1.getText().toString().trim());
			intent.putExtra("teamId2", teamId2);
			intent.putExtra("teamName2", team_name2.getText().toString().trim());
			startActivity(intent);
			break;
		// The icon simply forwards to the text view's click, so both start the same add-goal
		// screen.
		case R.id.campaignResultTeamAddPicIv:
			campaignResultTeamAddPicTv.performClick();
			break;
		// Parses every editable statistic; a null value means "not entered" and is left out of the
		// request by updateDatas.
		case R.id.campaignResultSave:
			Integer teamShoot1 = null;
			Integer teamShoot2 = null;
			Integer teamGoalOn1 = null;
			Integer teamGoalOn2 = null;
			Integer yellowCard1 = null;
			Integer yellowCard2 = null;
			Integer redCard1 = null;
			Integer redCard2 = null;
			
			// The two ball control rates are kept as trimmed strings and never parsed, so they are
			// always sent, even when empty.
			String ballControlRate_1=null; 
			String ballControlRate_2=null; 
			Integer foulNum_1=null; 
			Integer foulNum_2=null; 
			Integer passTheBallNum_1=null; 
			Integer passTheBallNum_2=null; 
			Integer cornerNum_1=null; 
			Integer cornerNum_2=null; 
			Integer offsideNum_1=null; 
			Integer offsideNum_2=null; 
			Integer stealsNum_1=null; 
			Integer stealsNum_2=null;
			try {
				// A field holding "-" or nothing stays null; any other text must parse as an int.
				// For example, "12" becomes 12, "" stays null, and "1a" throws into the catch
				// below.
				if(!team_shoot1.getText().toString().trim().equals("-")
						&& !team_shoot1.getText().toString().trim().equals("")){
					teamShoot1 = Integer.parseInt(team_shoot1.getText().toString().trim());
				}
				if(!team_shoot2.getText().toString().trim().equals("-")
						&& !team_shoot2.getText().toString().trim().equals("")){
					teamShoot2 = Integer.parseInt(team_shoot2.getText().toString().trim());
				}
				if(!team_goalOn1.getText().toString().trim().equals("-")
						&& !team_goalOn1.getText().toString().trim().equals("")){
					teamGoalOn1 = Integer.parseInt(team_goalOn1.getText().toString().trim());
				}
				if(!team_goalOn2.getText().toString().trim().equals("-")
						&& !team_goalOn2.getText().toString().trim().equals("")){
					teamGoalOn2 = Integer.parseInt(team_goalOn2.getText().toString().trim());
				}
				if(!team_yellowCard1.getText().toString().trim().equals("-")
						&& !team_yellowCard1.getText().toString().trim().equals("")){
					yellowCard1 = Integer.parseInt(team_yellowCard1.getText().toString().trim());
				}
				if(!team_yellowCard2.getText().toString().trim().equals("-")
						&& !team_yellowCard2.getText().toString().trim().equals("")){
					yellowCard2 = Integer.parseInt(team_yellowCard2.getText().toString().trim());
				}
				if(!team_redCard1.getText().toString().trim().equals("-")
						&& !team_redCard1.getText().toString().trim().equals("")){
					redCard1 = Integer.parseInt(team_redCard1.getText().toString().trim());
				}
				if(!team_redCard2.getText().toString().trim().equals("-")
						&& !team_redCard2.getText().toString().trim().equals("")){
					redCard2 = Integer.parseInt(team_redCard2.getText().toString().trim());
				}
				
				 ballControlRate_1=ballControlRate1.getText().toString().trim(); 
				 ballControlRate_2=ballControlRate2.getText().toString().trim(); 
				if(!foulNum1.getText().toString().trim().equals("-")
						&& !foulNum1.getText().toString().trim().equals("")){
					foulNum_1=Integer.parseInt(foulNum1.getText().toString().trim()); 
				}
				if(!foulNum2.getText().toString().trim().equals("-")
						&& !foulNum2.getText().toString().trim().equals("")){
					foulNum_2=Integer.parseInt(foulNum2.getText().toString().trim()); 
				}
				if(!passTheBallNum1.getText().toString().trim().equals("-")
						&& !passTheBallNum1.getText().toString().trim().equals("")){
					passTheBallNum_1=Integer.parseInt(passTheBallNum1.getText().toString().trim()); 
				}
				if(!passTheBallNum2.getText().toString().trim().equals("-")
						&& !passTheBallNum2.getText().toString().trim().equals("")){
					passTheBallNum_2=Integer.parseInt(passTheBallNum2.getText().toString().trim());

				}
				if(!cornerNum1.getText().toString().trim().equals("-")
						&& !cornerNum1.getText().toString().trim().equals("")){
					cornerNum_1 = Integer.parseInt(cornerNum1.getText().toString().trim());
				}
				if(!cornerNum2.getText().toString().trim().equals("-")
						&& !cornerNum2.getText().toString().trim().equals("")){
					cornerNum_2 = Integer.parseInt(cornerNum2.getText().toString().trim());
				}
				if(!offsideNum1.getText().toString().trim().equals("-")
						&& !offsideNum1.getText().toString().trim().equals("")){
					offsideNum_1=Integer.parseInt(offsideNum1.getText().toString().trim()); 
				}
				if(!offsideNum2.getText().toString().trim().equals("-")
						&& !offsideNum2.getText().toString().trim().equals("")){
					offsideNum_2=Integer.parseInt(offsideNum2.getText().toString().trim()); 
				}
				if(!stealsNum1.getText().toString().trim().equals("-")
						&& !stealsNum1.getText().toString().trim().equals("")){
					stealsNum_1=Integer.parseInt(stealsNum1.getText().toString().trim());
				}
				if(!stealsNum2.getText().toString().trim().equals("-")
						&& !stealsNum2.getText().toString().trim().equals("")){
					stealsNum_2=Integer.parseInt(stealsNum2.getText().toString().trim());
				}
			} catch (NumberFormatException e) {
				// A single bad field aborts the whole save and no request is sent. When reached
				// from the finish dialog, the finish is dropped too, so a later save does not close
				// the match.
				e.printStackTrace();
				isFinished = false;
				T.showShort(this,"请输入数字，否则不能提交！");
				return;
			}
			// Reached only if every numeric field parsed or was skipped.
			updateDatas(teamShoot1, teamShoot2, teamGoalOn1, teamGoalOn2, yellowCard1, yellowCard2, redCard1, redCard2, ballControlRate_1, ballControlRate_2, foulNum_1, foulNum_2, passTheBallNum_1, passTheBallNum_2, cornerNum_1, cornerNum_2, offsideNum_1, offsideNum_2, stealsNum_1, stealsNum_2);
			break;
		// Finishing first shows a confirmation dialog; dialogCallback then saves and, after a
		// successful save, closes the schedule.
		case R.id.campaignResultFinish:
			PopuDialog myDialog = new PopuDialog(this);
			myDialog.setContent("提交日程", "比赛数据提交后将计入排行榜且无法修改，请确认");
			myDialog.setDialogCallback(dialogCallback);
			myDialog.show();
			break;
		}

	}

	/**
	 * Deletes the whole schedule (sent as "id") and, on status "0", closes this screen.
	 */
	private void deleteSchedule() {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/deleteEventSchedule.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("id", scheduledId);

		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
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
					if ("0".equals(status)) {
						T.showShort(CampaignScheduleDetailsActivity.this, "日程已经删除！");
						CampaignScheduleDetailsActivity.this.finish();
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(CampaignScheduleDetailsActivity.this, "解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignScheduleDetailsActivity.this, "网络连接错误");
				} else if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Marks the schedule finished on the server. It is called only from the updateDatas success
	 * path when isFinished is true, so the statistics are saved before the match is closed.
	 */
	private void finishSchedule() {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/finishSchedule.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventScheduleId", scheduledId);

		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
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
					if ("0".equals(status)) {
						T.showShort(CampaignScheduleDetailsActivity.this, "日程已经关闭！");
						// The reload reads the server's isFinished and, if it is true, locks every
						// control.
						loadScheduledDetails();
					} else {
						// A rejected finish drops the local flag, so a later plain save does not
						// try to finish again.
						isFinished = false;
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(CampaignScheduleDetailsActivity.this, "解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignScheduleDetailsActivity.this, "网络连接错误");
				} else if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs after any error message, so every transport or HTTP failure of the finish
				// request clears the pending finish.
				isFinished = false;
			}
		});
	}

	/**
	 * Posts the edited statistics to editEventSchedule. Null arguments are left out of the request
	 * entirely, so the server receives only the fields the user filled in. On status "0" the same
	 * response also continues the finish flow when isFinished is set.
	 */
	private void updateDatas(Integer teamShoot1, Integer teamShoot2, Integer teamGoalOn1, Integer teamGoalOn2,
			Integer yellowCard1, Integer yellowCard2, Integer redCard1, Integer redCard2,
			String ballControlRate_1, String ballControlRate_2, Integer foulNum_1, Integer foulNum_2,
			Integer passTheBallNum_1, Integer passTheBallNum_2, Integer cornerNum_1, Integer cornerNum_2,
			Integer offsideNum_1, Integer offsideNum_2, Integer stealsNum_1, Integer stealsNum_2) {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/editEventSchedule.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventScheduleId", scheduledId);
		// The rate strings are never null when coming from the save click, so these keys are
		// always present, possibly with empty values.
		if(ballControlRate_1!=null){
			params.put("ballControlRate1", ballControlRate_1);
		}
		if(ballControlRate_2!=null){
			params.put("ballControlRate2", ballControlRate_2);
		}
		if(foulNum_1!=null){
			params.put("foulNum1", foulNum_1);
		}
		if(foulNum_2!=null){
			params.put("foulNum2", foulNum_2);
		}
		if(passTheBallNum_1!=null){
			params.put("passTheBallNum1", passTheBallNum_1);
		}
		if(passTheBallNum_2!=null){
			params.put("passTheBallNum2", passTheBallNum_2);
		}
		if(cornerNum_1!=null){
			params.put("cornerNum1", cornerNum_1);
		}
		if(cornerNum_2!=null){
			params.put("cornerNum2", cornerNum_2);
		}
		if(offsideNum_1!=null){
			params.put("offsideNum1", offsideNum_1);
		}
		if(offsideNum_2!=null){
			params.put("offsideNum2", offsideNum_2);
		}
		if(stealsNum_1!=null){
			params.put("stealsNum1", stealsNum_1);
		}
		if(stealsNum_2!=null){
			params.put("stealsNum2", stealsNum_2);
		}
		if(teamShoot1!=null){
			params.put("teamShoot1", teamShoot1);
		}
		if(teamShoot2!=null){
			params.put("teamShoot2", teamShoot2);
		}
		if(teamGoalOn1!=null){
			params.put("teamGoalOn1", teamGoalOn1);
		}
		if(teamGoalOn2!=null){
			params.put("teamGoalOn2", teamGoalOn2);
		}
		if(yellowCard1!=null){
			params.put("yellowCard1", yellowCard1);
		}
		if(yellowCard2!=null){
			params.put("yellowCard2", yellowCard2);
		}
		if(redCard1!=null){
			params.put("redCard1", redCard1);
		}
		if(redCard2!=null){
			params.put("redCard2", redCard2);
		}
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadingDialog("正在加载中,请稍候...");
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						T.showShort(CampaignScheduleDetailsActivity.this, "信息已保存成功");
						// isFinished is true here only when the finish dialog started this save,
						// so a plain save never closes the match.
						if (isFinished) {
							finishSchedule();
						}
					} else {
						// A rejected save also cancels a pending finish.
						isFinished = false;
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(CampaignScheduleDetailsActivity.this, "解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignScheduleDetailsActivity.this, "网络连接错误");
				} else if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignScheduleDetailsActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Clears a pending finish after any failed save, whatever message was shown.
				isFinished = false;
			}
		});
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
	
	/**
	 * Bound by xUtils to both the card-add icon and its text. Like the add-goal path, it passes
	 * both team ids and the names read from the header views, so it relies on a completed details
	 * load.
	 */
	@OnClick({R.id.team_AddRY_iv,R.id.team_AddRY_tv})
	private void addRY(View view){
		Intent intent = new Intent(CampaignScheduleDetailsActivity.this, CampaignScheduleDetailsAddRYActivity.class);
		intent.putExtra("scheduledId", scheduledId);
		intent.putExtra("sessionCode", sessionCode);
		intent.putExtra("campaignId", campaignId);
		intent.putExtra("teamId1", teamId1);
		intent.putExtra("teamName1",team_name1.getText().toString().trim());
		intent.putExtra("teamId2", teamId2);
		intent.putExtra("teamName2", team_name2.getText().toString().trim());
		startActivity(intent);
	}
}
