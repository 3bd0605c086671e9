/*
 * Shows and edits one match's record: the header (venue, date, team names, logos, scores), paired
 * per-team stat fields, and the goals split into one list per team. Loading is a chain.
 * `loadCampaignData` posts the schedule id, stores the match's data id and both team ids from the
 * reply, fills the views, and only then calls `loadCampaignGoalData`, which needs those ids to
 * fetch and route the goals. Whether anything can be edited is decided once, in `onCreateView`,
 * from flags read off static fields of `FightRecordActivity`. Adding a goal opens
 * `AddCareerGoalActivity` and sets `modify` so that `onResume` reloads. Deleting a goal posts its
 * id and then reloads. Saving parses the stat fields and posts only the values that are filled in.
 */
package cn.peltetia.aresbook.fragment.career;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.AddCareerGoalActivity;
import cn.peltetia.aresbook.activity.career.FightRecordActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.dialog.PopuDialog;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.utils.TimeFormat;
import cn.peltetia.aresbook.view.FullScreenListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 比赛的详情--》基本情况信息
 */
public class DataFragment extends SuperFragment implements View.OnClickListener {

	// 进球信息的网格列表
	private GridView gvJqInfo;
	// 基本信息的网格列表
	private ListView lvInfo;
	/**
	 * Goal lists for team 1 and team 2, filled by `loadCampaignGoalData`. Tapping a row asks
	 * whether to delete that goal.
	 */
	private FullScreenListView team1GoalLv;
	private FullScreenListView team2GoalLv;
	// 进球信息数据
	private List<Map<String, Object>> goalData;
    /**
     * Rows shown in the two per-team goal lists. Each list is kept parallel to its id list: row i
     * of `goalData1` belongs to the goal id at position i of `team1GoalInIdList`, and the same
     * holds for team 2.
     */
    private List<Map<String, Object>> goalData1;
    private List<Map<String, Object>> goalData2;
	// 基本信息数据
	private ArrayList<Map<String, Object>> InfoData;
	// 进球信息适配器
	private CommonAdapter jqInfoAdapter;
	/**
	 * Adapters over `goalData1`, `goalData2` and `InfoData`. Both per-team adapters are notified
	 * together after every change to the goal lists.
	 */
	private CommonAdapter jqInfoAdapter1;
    private CommonAdapter jqInfoAdapter2;
	private CommonAdapter InfoAdapter;
	// Activity中传过来的参数
	private String sessionCode = "";
	/**
	 * Both ids start at -1. `scheduledId` is copied from `FightRecordActivity` in `onCreateView`.
	 * `abBallDataId` is set only when `loadCampaignData` succeeds, and it is then sent by the
	 * goal-list request, the add-goal intent and the save request.
	 */
	private long scheduledId = -1;
	private long abBallDataId = -1;
	// 默认不能修改
	private boolean isOpen = false;
	// 默认不是球队管理员不能修改
	private boolean isManager = false;
	// 默认进球列表没有修改
	private boolean modify = false;
	/**
	 * Ids of the two teams, taken from the match data reply. They decide which list each goal goes
	 * into and which pair of lists a deletion touches.
	 */
	private long teamId1 = -1;
	private long teamId2 = -1;

	/**
	 * Server ids of the goals, in the same order as `goalData1` and `goalData2`. They are rebuilt
	 * in `loadCampaignGoalData` and trimmed together with their row list in `deleteBallDataGoal`.
	 */
	private ArrayList<Long> team1GoalInIdList = new ArrayList<Long>();
	private ArrayList<Long> team2GoalInIdList = new ArrayList<Long>();
	/**
	 * Position of the goal row tapped last, in either team's list. Both dialog callbacks read it
	 * to pick the goal id, so it refers to whichever list opened the dialog.
	 */
	private int index = -1;
	// 显示基本信息描述
	private TextView tv_des;
	private TextView tv_time;
	private TextView tv_teamName1;
	private TextView tv_teamName2;
	private TextView tv_score1;
	private TextView tv_score2;
	private ImageView iv_teamLogo1;
	private ImageView iv_teamLogo2;
	private EditText team_shoot1;
	private EditText team_shoot2;
	private EditText team_goalOn1;
	private EditText team_goalOn2;
	private EditText team_yellowCard1;
	private EditText team_yellowCard2;
	private EditText team_redCard1;
	private EditText team_redCard2;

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

	private Button careerDataSave;
	private TextView addGoalTv;
	private ImageView addGoalIv;
	private String[] items = new String[] { "射门", "射正", "黄牌", "红牌" };
    /**
     * Root view kept after the first inflate so that later calls to `onCreateView` hand back the
     * same view.
     */
    private View mainView;

    /**
     * The given context is kept as mContext. The adapters, dialogs and toasts below all use it.
     * When no context is given, onCreateView takes the host activity.
     */
    public DataFragment(){
    }
    public DataFragment(Context context){
        this.mContext = context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Debug trace written to standard output on every call, including calls that return the
        // cached view.
        System.out.println("--------------------> career data fragment ： " );

        // An already built view is returned before any wiring or loading runs. The permission
        // setup, the adapters and the first `loadCampaignData` therefore happen once per fragment
        // instance, and later refreshes come only from `onResume` or from a deletion.
        if(mainView != null){
            return mainView;
        }

		mainView = inflater.inflate(R.layout.fragment_career_information, container, false);

        gvJqInfo =(GridView)  mainView.findViewById(R.id.career_info_jq_gv);
		lvInfo =(ListView)  mainView.findViewById(R.id.career_info_lv);
		team1GoalLv = (FullScreenListView) mainView.findViewById(R.id.team1GoalLv);
		team2GoalLv = (FullScreenListView) mainView.findViewById(R.id.team2GoalLv);
		tv_des = (TextView) mainView.findViewById(R.id.tv_des);
		tv_time = (TextView) mainView.findViewById(R.id.tv_time);
		tv_score1 = (TextView) mainView.findViewById(R.id.tv_score1);
		tv_score2 = (TextView) mainView.findViewById(R.id.tv_score2);
		tv_teamName1 = (TextView) mainView.findViewById(R.id.tv_teamName1);
		tv_teamName2 = (TextView) mainView.findViewById(R.id.tv_teamName2);
		iv_teamLogo1 = (ImageView) mainView.findViewById(R.id.iv_teamLogo1);
		iv_teamLogo2 = (ImageView) mainView.findViewById(R.id.iv_teamLogo2);
		team_shoot1 = (EditText) mainView.findViewById(R.id.team_shoot1);
		team_shoot2 = (EditText) mainView.findViewById(R.id.team_shoot2);
		team_goalOn1 = (EditText) mainView.findViewById(R.id.team_goalOn1);
		team_goalOn2 = (EditText) mainView.findViewById(R.id.team_goalOn2);
		team_yellowCard1 = (EditText) mainView.findViewById(R.id.team_yellowCard1);
		team_yellowCard2 = (EditText) mainView.findViewById(R.id.team_yellowCard2);
		team_redCard1 = (EditText) mainView.findViewById(R.id.team_redCard1);
		team_redCard2 = (EditText) mainView.findViewById(R.id.team_redCard2);

		ballControlRate1 = (EditText) mainView.findViewById(R.id.ballControlRate1);
		ballControlRate2 = (EditText) mainView.findViewById(R.id.ballControlRate2);
		foulNum1 = (EditText) mainView.findViewById(R.id.foulNum1);
		foulNum2 = (EditText) mainView.findViewById(R.id.foulNum2);
		passTheBallNum1 = (EditText) mainView.findViewById(R.id.passTheBallNum1);
		passTheBallNum2 = (EditText) mainView.findViewById(R.id.passTheBallNum2);
		cornerNum1 = (EditText) mainView.findViewById(R.id.cornerNum1);
		cornerNum2 = (EditText) mainView.findViewById(R.id.cornerNum2);
		offsideNum1 = (EditText) mainView.findViewById(R.id.offsideNum1);
		offsideNum2 = (EditText) mainView.findViewById(R.id.offsideNum2);
		stealsNum1 = (EditText) mainView.findViewById(R.id.stealsNum1);
		stealsNum2 = (EditText) mainView.findViewById(R.id.stealsNum2);

		addGoalTv = (TextView) mainView.findViewById(R.id.addGoalTv);
		addGoalIv = (ImageView) mainView.findViewById(R.id.addGoalIv);
		careerDataSave = (Button) mainView.findViewById(R.id.careerDataSave);

		goalData = new ArrayList<Map<String,Object>>();
        goalData1 = new ArrayList<Map<String,Object>>();
        goalData2 = new ArrayList<Map<String,Object>>();
		InfoData = new ArrayList<Map<String,Object>>();

		// These values are static fields of `FightRecordActivity`, so that activity must have set
		// them before this view is first built. Any change to them made afterwards is not seen
		// here.
		sessionCode = FightRecordActivity.sessionCode;
		scheduledId = FightRecordActivity.scheduledId;
		isOpen = FightRecordActivity.isOpen;
		isManager = FightRecordActivity.isManager;
		/************************ 控制编辑权限 ***********************/
		if(isOpen){// 公开的
			if(isManager){// 是球队管理员
				team_shoot1.setEnabled(true);
				team_shoot2.setEnabled(true);
				team_goalOn1.setEnabled(true);
				team_goalOn2.setEnabled(true);
				team_yellowCard1.setEnabled(true);
				team_yellowCard2.setEnabled(true);
				team_redCard1.setEnabled(true);
				team_redCard2.setEnabled(true);
				//jq
				addGoalTv.setVisibility(View.VISIBLE);
				addGoalIv.setVisibility(View.VISIBLE);
				careerDataSave.setVisibility(View.VISIBLE);
                team1GoalLv.setEnabled(true);
				team2GoalLv.setEnabled(true);
				//ext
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
			}else{// 不是球队管理员
				team_shoot1.setEnabled(false);
				team_shoot2.setEnabled(false);
				team_goalOn1.setEnabled(false);
				team_goalOn2.setEnabled(false);
				team_yellowCard1.setEnabled(false);
				team_yellowCard2.setEnabled(false);
				team_redCard1.setEnabled(false);
				team_redCard2.setEnabled(false);
				//jq
				addGoalTv.setVisibility(View.GONE);
				addGoalIv.setVisibility(View.GONE);
				careerDataSave.setVisibility(View.GONE);
                team1GoalLv.setEnabled(false);
				team2GoalLv.setEnabled(false);
				//ext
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
		}else{// 不是公开的，默认不能编辑
			team_shoot1.setEnabled(false);
			team_shoot2.setEnabled(false);
			team_goalOn1.setEnabled(false);
			team_goalOn2.setEnabled(false);
			team_yellowCard1.setEnabled(false);
			team_yellowCard2.setEnabled(false);
			team_redCard1.setEnabled(false);
			team_redCard2.setEnabled(false);
			//jq
			addGoalTv.setVisibility(View.GONE);
			addGoalIv.setVisibility(View.GONE);
			careerDataSave.setVisibility(View.GONE);
            team1GoalLv.setEnabled(false);
			team2GoalLv.setEnabled(false);
			//ext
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
		/************************ 控制编辑权限 done ***********************/

		jqInfoAdapter = new CommonAdapter<Map<String, Object>>(mContext,
				goalData, R.layout.listitem_info_jq) {
			@Override
			public void convert(ViewHolder helper,
					Map<String, Object> item) {
					helper.setText(R.id.career_info_name,item.get("name").toString().trim());
					helper.setText(R.id.career_info_score,item.get("score").toString().trim());
			}
		};
		gvJqInfo.setAdapter(jqInfoAdapter);

		// Team 1's goal list uses the same row layout and keys as the combined list, bound to
		// `goalData1`.
		jqInfoAdapter1 = new CommonAdapter<Map<String, Object>>(mContext,
				goalData1, R.layout.listitem_info_jq) {
			@Override
			public void convert(ViewHolder helper,
					Map<String, Object> item) {
				helper.setText(R.id.career_info_name,item.get("name").toString().trim());
				helper.setText(R.id.career_info_score,item.get("score").toString().trim());
			}
		};
		team1GoalLv.setAdapter(jqInfoAdapter1);

        // Team 2's goal list, bound to `goalData2`. Its rows are built in exactly the same way as
        // team 1's.
        jqInfoAdapter2 = new CommonAdapter<Map<String, Object>>(mContext,
				goalData2, R.layout.listitem_info_jq) {
			@Override
			public void convert(ViewHolder helper,
					Map<String, Object> item) {
				helper.setText(R.id.career_info_name,item.get("name").toString().trim());
				helper.setText(R.id.career_info_score,item.get("score").toString().trim());
			}
		};
		team2GoalLv.setAdapter(jqInfoAdapter2);
		
		// Binds rows with "data1", "item", "data2" and an Integer "position". Both edit texts
		// write typed values back into `InfoData` at the row index stored as their tag.
		InfoAdapter = new CommonAdapter<Map<String, Object>>(mContext,
				InfoData, R.layout.listitem_info_data) {
			@Override
			public void convert(final ViewHolder helper,
					Map<String, Object> item) {
					helper.setEditText(R.id.career_info_data1, item.get("data1").toString().trim());
					helper.setText(R.id.career_info_item, item.get("item").toString().trim());
					helper.setEditText(R.id.career_info_data2, item.get("data2").toString().trim());
					
					final EditText editText1 = (EditText) helper.getView(R.id.career_info_data1);
					// The tag carries the row index so the watcher can find its map later.
					// "position" must be an Integer, or the cast throws ClassCastException.
					editText1.setTag(((Integer) item.get("position")).intValue());
					editText1.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before,
								int count) {
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
						}
						@Override
						public void afterTextChanged(Editable s) {
							String str1 = editText1.getText().toString().trim();
							// Clearing the left field hides the save button and does not write
							// into the row. Any non-blank text is stored.
							if(str1.equals("")){
								careerDataSave.setVisibility(View.GONE);
							}else{
								int position = (Integer)editText1.getTag();
								// The stored value is the live Editable, not a String snapshot.
								// Reading it later gives the field's current text.
								InfoData.get(position).put("data1", s);
							}
						}
					});
					
					final EditText editText2 = (EditText) helper.getView(R.id.career_info_data2);
					editText2.setTag(((Integer) item.get("position")).intValue());
					editText2.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before,
								int count) {
						}
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count,
								int after) {
						}
						@Override
						public void afterTextChanged(Editable s) {
							String str2 = editText2.getText().toString().trim();
							// Same rule as the left field: blank text hides the save button, and
							// anything else goes into "data2" of the tagged row.
							if(str2.equals("")){
								careerDataSave.setVisibility(View.GONE);
							}else{
								int position = (Integer)editText2.getTag();
								InfoData.get(position).put("data2", s);
							}
						}
					});
			}
		};
		lvInfo.setAdapter(InfoAdapter);
		
		// Starts the load chain: match data first, then the goal list once the match data has
		// arrived.
		loadCampaignData();
		
		initDatas();
		initEvents();
        return mainView;
	}

	private void initDatas() {
	}

	@Override
    public void onResume() {
        super.onResume();
        // `modify` is set when the add-goal screen is launched. Returning from that screen
        // triggers exactly one reload, and the flag is cleared first so the next resume does not
        // repeat it.
        if(modify){
            modify = false;
            loadCampaignData();
        }
    }

	/**
	 * 设置点击监听
	 */
    private void initEvents() {
		// The add icon and the add text share the same path, because `onClick` forwards the icon's
		// click to the text.
		addGoalTv.setOnClickListener(this);
		addGoalIv.setOnClickListener(this);
		careerDataSave.setOnClickListener(this);

		// Tapping a team-1 goal stores its position in `index` and shows a confirmation dialog.
		// The deletion itself happens in `dialogCallback1`.
		team1GoalLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				index = position;
				PopuDialog myDialog = new PopuDialog(mContext);
				myDialog.setContent("您确定要删除该条进球信息吗？");
				myDialog.setDialogCallback(dialogCallback1);
				myDialog.show();
			}
		});

		// Same flow for team 2. It writes the same `index` field, but uses `dialogCallback2`, so
		// the id is taken from team 2's list.
		team2GoalLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				index = position;
				PopuDialog myDialog = new PopuDialog(mContext);
				myDialog.setContent("您确定要删除该条进球信息吗？");
				myDialog.setDialogCallback(dialogCallback2);
				myDialog.show();
			}
		});
	}

	/**
	 * On "ok", the goal id is taken from team 1's id list at the tapped position, and `teamId1` is
	 * passed along. For example, tapping the third row sets `index` to 2, so the id at position 2
	 * is deleted. Any other dialog result does nothing.
	 */
	private PopuDialog.DialogCallback dialogCallback1 = new PopuDialog.DialogCallback() {
		@Override
		public void dialogdo(String string) {
			if("ok".equals(string)){
				deleteBallDataGoal(team1GoalInIdList.get(index),teamId1);
			}
		}
	};
	/**
	 * Team 2's confirmation: on "ok", the id is taken at `index` from `team2GoalInIdList` and
	 * `teamId2` is passed.
	 */
	private PopuDialog.DialogCallback dialogCallback2 = new PopuDialog.DialogCallback() {
		@Override
		public void dialogdo(String string) {
			if("ok".equals(string)){
				deleteBallDataGoal(team2GoalInIdList.get(index),teamId2);
			}
		}
	};

    /**
	 * 删除进球信息：入参:sessionCode;abBallDataGoalId
	 */
	private void deleteBallDataGoal(final Long abBallDataGoalId,final long teamId) {
		// Posts the goal id for deletion. Only a reply with status "0" changes the lists: the row
		// is dropped locally and everything is then reloaded. A non-zero status shows the server's
		// message and leaves every list unchanged.
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/deleteBallDataGoal.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abBallDataGoalId", abBallDataGoalId);
		System.out.println("----------------------> params : " + params);
		AsyncHttpUtil.post(url, params,new JsonHttpResponseHandler(){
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
					// Status "0" means success. Any other value carries its message in
					// `data.errorMsg`, and a missing key lands in the catch below.
					if(!"0".equals(status)){
						String errorMsg = response.getJSONObject("data")
								.getString("errorMsg");
						T.showShort(mContext, errorMsg);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(mContext, "解释错误");
					return;
				}
				// The passed team id chooses the pair of lists to trim. Any id other than
				// `teamId1` is treated as team 2.
				if(teamId == teamId1) {
					// The row index is looked up from the id before the id itself is removed.
					// Reversing the two steps would make `indexOf` return -1. The next call passes
					// a `Long`, so `remove(Object)` deletes by value and not by position.
					goalData1.remove(team1GoalInIdList.indexOf(abBallDataGoalId));
					team1GoalInIdList.remove(abBallDataGoalId);
				}else {
					goalData2.remove(team2GoalInIdList.indexOf(abBallDataGoalId));
					team2GoalInIdList.remove(abBallDataGoalId);
				}
				// All three adapters are notified, although only the per-team row lists were
				// trimmed here. The combined list catches up through the reload below.
				jqInfoAdapter1.notifyDataSetChanged();
                jqInfoAdapter2.notifyDataSetChanged();
				jqInfoAdapter.notifyDataSetChanged();
				// A full reload refetches the header scores and rebuilds every goal list from the
				// server, replacing the local removal just made.
				loadCampaignData();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// A ConnectException shows a fixed network message. Any other failure shows the
				// server's `errorMsg` when a JSON body arrived, and nothing at all when there was
				// no body.
				if(throwable instanceof ConnectException){
					T.showShort(mContext, "网络连接错误");
				}else{
					try {
                        if(errorResponse != null){
                            String errorMsg = errorResponse.getJSONObject("data")
                                    .getString("errorMsg");
                            T.showShort(mContext, errorMsg);
                        }
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 获取进球信息列表 ：入参sessionCode;abBallDataId
	 */
	private void loadCampaignGoalData() {
		// Sends `abBallDataId`, so it must run after `loadCampaignData` has stored that id. Its
		// only caller is that method's success path.
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/listBallDataGoal.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abBallDataId", abBallDataId);
		AsyncHttpUtil.post(url, params,new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  JSONObject response) {
                // The per-team lists and the id lists are emptied before the status is checked.
                // `goalData` is emptied only on success, so a rejected reply leaves the two team
                // lists empty while the combined list keeps its old rows.
                goalData1.clear();
                goalData2.clear();
                team1GoalInIdList.clear();
                team2GoalInIdList.clear();
				try {
					String status = response.getString("status");
					if("0".equals(status)){
						JSONArray data = response.getJSONArray("data");
						goalData.clear();
						Map<String, Object> map;
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
                            map = new HashMap<String, Object>();
							map.put("name", jsonObject.getString("goalUserName"));
							// Score text is the minute, an apostrophe and the type in brackets.
							// For example, time "35" with type "O" becomes "35'(O)".
							map.put("score", jsonObject.getString("time")+"'(" + jsonObject.getString("type") + ")");
                            // 类型 "O" 的进球记到对方球队
                            if(teamId1 == jsonObject.getLong("abTeamId")) {
                                if(jsonObject.getString("type").equals("O")){
                                    goalData2.add(map);
                                    team2GoalInIdList.add(jsonObject.getLong("id"));
                                }else {
                                    goalData1.add(map);
                                    team1GoalInIdList.add(jsonObject.getLong("id"));
                                }
                            }else{
                                if(jsonObject.getString("type").equals("O")){
                                    goalData1.add(map);
                                    team1GoalInIdList.add(jsonObject.getLong("id"));
                                }else {
                                    goalData2.add(map);
                                    team2GoalInIdList.add(jsonObject.getLong("id"));
                                }
                            }
							// The combined list receives every goal in reply order, whichever team
							// it was routed to.
							goalData.add(map);
						}
						jqInfoAdapter.notifyDataSetChanged();
                        jqInfoAdapter1.notifyDataSetChanged();
                        jqInfoAdapter2.notifyDataSetChanged();
					}else{
						String errorMsg = response.getJSONObject("data")
								.getString("errorMsg");
						T.showShort(mContext, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(mContext, "解释错误");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// The failure handling is the same as in the deletion: a fixed message for a
				// connection error, otherwise the server's `errorMsg` when a body exists.
				if(throwable instanceof ConnectException){
					T.showShort(mContext, "网络连接错误");
				}else{
                    try {
                        if (errorResponse != null) {
                            String errorMsg = errorResponse.getJSONObject("data")
                                    .getString("errorMsg");
                            T.showShort(mContext, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
			}
		});
	}

    /**
	 * 获取基本数据：入参sessionCode;abBallTeamScheduleId
	 */
	private void loadCampaignData() {
		// Posts the schedule id. On status "0" it stores the data id and both team ids, fills the
		// header and the stat fields, and then fetches the goal list. On any other status it shows
		// the server's message and fetches no goals.
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/loadAbBallData.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abBallTeamScheduleId", scheduledId);
		AsyncHttpUtil.post(url, params,new JsonHttpResponseHandler(){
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
						// The `data` object is required. If it is missing, org.json throws
						// JSONException, and the catch below shows the parse toast.
						if(response.getJSONObject("data")!=null){
							JSONObject data = response.getJSONObject("data");
							// The ids are stored before any view is filled, so a later failure
							// while filling the views still leaves the add, save and goal-routing
							// code with current ids.
							abBallDataId = data.getLong("id");
							teamId1 = data.getLong("teamId1");
							teamId2 = data.getLong("teamId2");
							//填充数据到View
							tv_des.setText(data.getString("address"));
							tv_time.setText(TimeFormat.formatToYMD(data.getString("matchDateTime")));
							tv_teamName1.setText(data.getString("teamName1"));
							tv_teamName2.setText(data.getString("teamName2"));
							// Both logos are handed to `DownloadPic` with the raw logo values from
							// the reply.
							DownloadPic.loadCampaignRankLogoIMG(mContext, iv_teamLogo1,
									data.getString("teamLogo1"));
							DownloadPic.loadCampaignRankLogoIMG(mContext, iv_teamLogo2,
									data.getString("teamLogo2"));
							// In the read-only case, every field takes the server value, and an
							// empty string is shown as "0". For example, `teamShoot1` "" shows
							// "0", and "7" shows "7".
							if(!isOpen){
								team_shoot1.setText(data.getString("teamShoot1").equals("")?"0":data.getString("teamShoot1"));
								team_shoot2.setText(data.getString("teamShoot2").equals("")?"0":data.getString("teamShoot2"));
								team_goalOn1.setText(data.getString("teamGoalOn1").equals("")?"0":data.getString("teamGoalOn1"));
								team_goalOn2.setText(data.getString("teamGoalOn2").equals("")?"0":data.getString("teamGoalOn2"));
								team_yellowCard1.setText(data.getString("yellowCard1").equals("")?"0":data.getString("yellowCard1"));
								team_yellowCard2.setText(data.getString("yellowCard2").equals("")?"0":data.getString("yellowCard2"));
								team_redCard1.setText(data.getString("redCard1").equals("")?"0":data.getString("redCard1"));
								team_redCard2.setText(data.getString("redCard2").equals("")?"0":data.getString("redCard2"));

								tv_score1.setText(data.getString("teamGoalIn1").equals("") ? "0" : data.getString("teamGoalIn1"));
								tv_score2.setText(data.getString("teamGoalIn2").equals("") ? "0" : data.getString("teamGoalIn2"));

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
								// In the editable case, the scores change only if at least one
								// side is non-empty, and a blank side is then shown as "0". For
								// example, "2" and "" give 2 and 0, while two blanks leave both
								// scores as they were.
								if (data.getString("teamGoalIn1") != null && data.getString("teamGoalIn2") != null) {
									if(!data.getString("teamGoalIn1").equals("") || !data.getString("teamGoalIn2").equals("")) {
										tv_score1.setText(data.getString("teamGoalIn1") .equals("")
												? "0" : data.getString("teamGoalIn1"));
										tv_score2.setText(data.getString("teamGoalIn2") .equals("")
												? "0" : data.getString("teamGoalIn2"));
									}
								}
								// In the editable case, each stat field is overwritten only when
								// the server value is non-empty. An empty value keeps whatever
								// text the field already holds, including the user's unsaved
								// input.
								if(data.getString("teamShoot1") !=null && !data.getString("teamShoot1").equals("")){
									team_shoot1.setText(data.getString("teamShoot1"));
								}
								if(data.getString("teamShoot2") !=null && !data.getString("teamShoot2").equals("")){
									team_shoot2.setText(data.getString("teamShoot2"));
								}
								if(data.getString("teamGoalOn1") !=null && !data.getString("teamGoalOn1").equals("")){
									team_goalOn1.setText(data.getString("teamGoalOn1"));
								}
								if(data.getString("teamGoalOn2") !=null && !data.getString("teamGoalOn2").equals("")){
									team_goalOn2.setText(data.getString("teamGoalOn2"));
								}
								if(data.getString("yellowCard1") !=null && !data.getString("yellowCard1").equals("")){
									team_yellowCard1.setText(data.getString("yellowCard1"));
								}
								if(data.getString("yellowCard2") !=null && !data.getString("yellowCard2").equals("")){
									team_yellowCard2.setText(data.getString("yellowCard2"));
								}
								if(data.getString("redCard1") !=null && !data.getString("redCard1").equals("")){
									team_redCard1.setText(data.getString("redCard1"));
								}
								if(data.getString("redCard2") !=null && !data.getString("redCard2").equals("")){
									team_redCard2.setText(data.getString("redCard2"));
								}

								if(data.getString("ballControlRate1") !=null && !data.getString("ballControlRate1").equals("")){
									ballControlRate1.setText(data.getString("ballControlRate1"));
								}
								if(data.getString("ballControlRate2") !=null && !data.getString("ballControlRate2").equals("")){
									ballControlRate2.setText(data.getString("ballControlRate2"));
								}
								if(data.getString("foulNum1") !=null && !data.getString("foulNum1").equals("")){
									foulNum1.setText(data.getString("foulNum1"));
								}
								if(data.getString("foulNum2") !=null && !data.getString("foulNum2").equals("")){
									foulNum2.setText(data.getString("foulNum2"));
								}
								if(data.getString("passTheBallNum1") !=null && !data.getString("passTheBallNum1").equals("")){
									passTheBallNum1.setText(data.getString("passTheBallNum1"));
								}
								if(data.getString("passTheBallNum2") !=null && !data.getString("passTheBallNum2").equals("")){
									passTheBallNum2.setText(data.getString("passTheBallNum2"));
								}
								if(data.getString("cornerNum1") !=null && !data.getString("cornerNum1").equals("")){
									cornerNum1.setText(data.getString("cornerNum1"));
								}
								if(data.getString("cornerNum2") !=null && !data.getString("cornerNum2").equals("")){
									cornerNum2.setText(data.getString("cornerNum2"));
								}
								if(data.getString("offsideNum1") !=null && !data.getString("offsideNum1").equals("")){
									offsideNum1.setText(data.getString("offsideNum1"));
								}
								if(data.getString("offsideNum2") !=null && !data.getString("offsideNum2").equals("")){
									offsideNum2.setText(data.getString("offsideNum2"));
								}
								if(data.getString("stealsNum1") !=null && !data.getString("stealsNum1").equals("")){
									stealsNum1.setText(data.getString("stealsNum1"));
								}
								if(data.getString("stealsNum2") !=null && !data.getString("stealsNum2").equals("")){
									stealsNum2.setText(data.getString("stealsNum2"));
								}
							}
							// The goal list is requested only here, after a successful load with
							// the ids already stored. Because of this, every reload path also
							// refreshes the goals.
							loadCampaignGoalData();
						}
					}else{
						String errorMsg = response.getJSONObject("data")
								.getString("errorMsg");
						T.showShort(mContext, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(mContext, "解释错误");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if(throwable instanceof ConnectException){
					T.showShort(mContext, "网络连接错误");
				}else{
                    try {
                        if (errorResponse != null) {
                            String errorMsg = errorResponse.getJSONObject("data")
                                    .getString("errorMsg");
                            T.showShort(mContext, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Passes `abBallDataId` and `sessionCode` to the add-goal screen. The id is still -1 if
		// the match data has not arrived yet. `modify` is set so the lists reload when the user
		// returns.
		case R.id.addGoalTv:
			Intent intent = new Intent(mContext,AddCareerGoalActivity.class);
			intent.putExtra("abBallDataId", abBallDataId);
			intent.putExtra("sessionCode", sessionCode);
			startActivity(intent);
            modify = true;
			break;
		case R.id.addGoalIv:
			// The icon simply replays a click on the text, so both controls share one path.
			addGoalTv.performClick();
			break;
		// Each integer field is trimmed. Blank text, or a lone "-", becomes null and is left out
		// of the request. For example, "12" becomes 12 and "" becomes null. Any other text that is
		// not an integer, such as "1.5", throws NumberFormatException.
		case R.id.careerDataSave:
            Integer teamShoot1 = null;
            Integer teamShoot2 = null;
            Integer teamGoalOn1= null;
            Integer teamGoalOn2= null;
            Integer yellowCard1= null;
            Integer yellowCard2= null;
            Integer redCard1= null;
            Integer redCard2= null;

            Integer	foulNum_1 = null;
            Integer	foulNum_2 = null;
            Integer	passTheBallNum_1 = null;
            Integer	passTheBallNum_2 = null;
            Integer	cornerNum_1 = null;
            Integer	cornerNum_2 = null;
            Integer	offsideNum_1 = null;
            Integer	offsideNum_2 = null;
            Integer	stealsNum_1 = null;
            Integer	stealsNum_2 = null;

            // Possession values stay strings and are never parsed, so any text, including an empty
            // string, is sent as it is.
            String ballControlRate_1;
            String ballControlRate_2;

            try {
                if(!team_shoot1.getText().toString().trim().equals("-") && !team_shoot1.getText().toString().trim().equals("")){
                    teamShoot1 = Integer.parseInt(team_shoot1.getText().toString().trim());
                }
                if(!team_shoot2.getText().toString().trim().equals("-") && !team_shoot2.getText().toString().trim().equals("")){
                    teamShoot2 = Integer.parseInt(team_shoot2.getText().toString().trim());
                }
                if(!team_goalOn1.getText().toString().trim().equals("-") && !team_goalOn1.getText().toString().trim().equals("")){
                    teamGoalOn1 = Integer.parseInt(team_goalOn1.getText().toString().trim());
                }
                if(!team_goalOn2.getText().toString().trim().equals("-") && !team_goalOn2.getText().toString().trim().equals("")){
                    teamGoalOn2 = Integer.parseInt(team_goalOn2.getText().toString().trim());
                }
                if(!team_yellowCard1.getText().toString().trim().equals("-") && !team_yellowCard1.getText().toString().trim().equals("")){
                    yellowCard1 = Integer.parseInt(team_yellowCard1.getText().toString().trim());
                }
                if(!team_yellowCard2.getText().toString().trim().equals("-") && !team_yellowCard2.getText().toString().trim().equals("")){
                    yellowCard2 = Integer.parseInt(team_yellowCard2.getText().toString().trim());
                }
                if(!team_redCard1.getText().toString().trim().equals("-") && !team_redCard1.getText().toString().trim().equals("")){
                    redCard1 = Integer.parseInt(team_redCard1.getText().toString().trim());
                }
                if(!team_redCard2.getText().toString().trim().equals("-") && !team_redCard2.getText().toString().trim().equals("")){
                    redCard2 = Integer.parseInt(team_redCard2.getText().toString().trim());
                }

                // Both possession fields are read inside the try block, so they are always
                // assigned by the time `saveInfoData` runs.
                ballControlRate_1 = ballControlRate1.getText().toString().trim();
                ballControlRate_2 = ballControlRate2.getText().toString().trim();

                if(!foulNum1.getText().toString().trim().equals("-") && !foulNum1.getText().toString().trim().equals("")){
                    foulNum_1 = Integer.parseInt(foulNum1.getText().toString().trim());
                }
                if(!foulNum2.getText().toString().trim().equals("-") && !foulNum2.getText().toString().trim().equals("")){
                    foulNum_2 = Integer.parseInt(foulNum2.getText().toString().trim());
                }
                if(!passTheBallNum1.getText().toString().trim().equals("-") && !passTheBallNum1.getText().toString().trim().equals("")){
                    passTheBallNum_1 = Integer.parseInt(passTheBallNum1.getText().toString().trim());
                }
                if(!passTheBallNum2.getText().toString().trim().equals("-") && !passTheBallNum2.getText().toString().trim().equals("")){
                    passTheBallNum_2 = Integer.parseInt(passTheBallNum2.getText().toString().trim());
                }
                if(!cornerNum1.getText().toString().trim().equals("-") && !cornerNum1.getText().toString().trim().equals("")){
                    cornerNum_1 = Integer.parseInt(cornerNum1.getText().toString().trim());
                }
                if(!cornerNum2.getText().toString().trim().equals("-") && !cornerNum2.getText().toString().trim().equals("")){
                    cornerNum_2 = Integer.parseInt(cornerNum2.getText().toString().trim());
                }
                if(!offsideNum1.getText().toString().trim().equals("-") && !offsideNum1.getText().toString().trim().equals("")){
                    offsideNum_1 = Integer.parseInt(offsideNum1.getText().toString().trim());
                }
                if(!offsideNum2.getText().toString().trim().equals("-") && !offsideNum2.getText().toString().trim().equals("")){
                    offsideNum_2 = Integer.parseInt(offsideNum2.getText().toString().trim());
                }
                if(!stealsNum1.getText().toString().trim().equals("-") && !stealsNum1.getText().toString().trim().equals("")){
                    stealsNum_1 = Integer.parseInt(stealsNum1.getText().toString().trim());
                }
                if(!stealsNum2.getText().toString().trim().equals("-") && !stealsNum2.getText().toString().trim().equals("")){
                    stealsNum_2 = Integer.parseInt(stealsNum2.getText().toString().trim());
                }
            } catch (NumberFormatException e) {
                // One bad field cancels the whole save: `break` leaves the switch before
                // `saveInfoData`, so no request is sent.
                T.showShort(mContext, "请输入数字，否则不能提交！");
                break;
            }
            // Arguments are passed in the order `saveInfoData` declares: the eight shot, on-target
            // and card counts, the two possession strings, and then the extended counts.
            saveInfoData(teamShoot1,teamShoot2,teamGoalOn1,teamGoalOn2,yellowCard1,yellowCard2,redCard1,redCard2,
                    ballControlRate_1,ballControlRate_2,foulNum_1,foulNum_2,passTheBallNum_1,passTheBallNum_2,
                    cornerNum_1,cornerNum_2,offsideNum_1,offsideNum_2,stealsNum_1,stealsNum_2);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存基本数据信息：入参sessionCode;abBallDataId;data
	 */
	private void saveInfoData(Integer teamShoot1,Integer teamShoot2,Integer teamGoalOn1,Integer teamGoalOn2,
                              Integer yellowCard1,Integer yellowCard2,Integer redCard1,Integer redCard2,
                              String ballControlRate_1,String ballControlRate_2, Integer foulNum_1,
                              Integer foulNum_2,Integer passTheBallNum_1,Integer passTheBallNum_2,
                              Integer cornerNum_1,Integer cornerNum_2,Integer offsideNum_1,Integer offsideNum_2,
                              Integer stealsNum_1,Integer stealsNum_2) {
		// Always sends the session code and the data id. Every stat is added only when it is
		// non-null, so fields left blank or "-" are simply absent from the request. The possession
		// strings from `onClick` are never null, so they are always included.
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/editAbBallData.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abBallDataId", abBallDataId);

        if(ballControlRate_1 != null){
            params.put("ballControlRate1",ballControlRate_1);
        }
        if(ballControlRate_2 != null){
            params.put("ballControlRate2",ballControlRate_2);
        }
        if(foulNum_1 != null){
            params.put("foulNum1",foulNum_1);
        }
        if(foulNum_2 != null){
            params.put("foulNum2",foulNum_2);
        }
        if(passTheBallNum_1 != null){
            params.put("passTheBallNum1",passTheBallNum_1);
        }
        if(passTheBallNum_2 != null){
            params.put("passTheBallNum2",passTheBallNum_2);
        }
        if(cornerNum_1 != null){
            params.put("cornerNum1",cornerNum_1);
        }
        if(cornerNum_2 != null){
            params.put("cornerNum2",cornerNum_2);
        }
        if(offsideNum_1 != null){
            params.put("offsideNum1",offsideNum_1);
        }
        if(offsideNum_2 != null){
            params.put("offsideNum2",offsideNum_2);
        }
        if(stealsNum_1 != null){
            params.put("stealsNum1",stealsNum_1);
        }
        if(stealsNum_2 != null){
            params.put("stealsNum2",stealsNum_2);
        }

        if(teamShoot1 != null){
            params.put("teamShoot1",teamShoot1);
        }
        if(teamShoot2 != null){
            params.put("teamShoot2",teamShoot2);
        }
        if(teamGoalOn1 != null){
            params.put("teamGoalOn1",teamGoalOn1);
        }
        if(teamGoalOn2 != null){
            params.put("teamGoalOn2",teamGoalOn2);
        }
        if(yellowCard1 != null){
            params.put("yellowCard1",yellowCard1);
        }
        if(yellowCard2 != null){
            params.put("yellowCard2",yellowCard2);
        }
        if(redCard1 != null){
            params.put("redCard1",redCard1);
        }
        if(redCard2 != null){
            params.put("redCard2",redCard2);
        }
		// The button is disabled for the request and re-enabled when the reply or failure arrives.
		careerDataSave.setEnabled(false);
		AsyncHttpUtil.post(url, params,new JsonHttpResponseHandler(){
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// The button is re-enabled before the reply is examined, so a rejected status or a
				// parse error still leaves it usable.
				careerDataSave.setEnabled(true);
				try {
					String status = response.getString("status");
					if("0".equals(status)){
						// Only a status of "0" counts as saved. No reload follows, so the fields
						// keep exactly what the user typed.
						T.showShort(mContext, "修改成功！");
					}else{
						String errorMsg = response.getJSONObject("data")
								.getString("errorMsg");
						T.showShort(mContext, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(mContext, "解释错误");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
				// Re-enabling comes before the error branches, so every kind of failure frees the
				// button, whether or not an error body arrived.
				careerDataSave.setEnabled(true);
				if(throwable instanceof ConnectException){
					T.showShort(mContext, "网络连接错误");
				}else{
                    try {
                        if (errorResponse != null) {
                            String errorMsg = errorResponse.getJSONObject("data")
                                    .getString("errorMsg");
                            T.showShort(mContext, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
			}
		});
	}

	/**
	 * These three hooks from `SuperFragment` are given empty bodies, so calling them on this
	 * fragment does nothing.
	 */
	@Override
	public void netError() {

	}

	@Override
	public void retry() {

	}

	@Override
	public void pwdError() {

	}

}
