/*
 * Shows a team's schedule as two lists: a four-row summary of the most recent match and a table of
 * scheduled matches. Both lists are filled from POST requests built from the stored user's session
 * code and the application's current team id. Creating the view wires the widgets, sends both
 * requests and registers a receiver that sends them again whenever the "COM.LOCKER.UPDATESCHEDULE"
 * action is broadcast. Tapping a table row opens a popup menu whose entries depend on the row's
 * status. Every action in that menu, like the add and edit buttons, first checks that the user
 * manages the team at LockerMainFragment.currTeamPosition; deletes and review starts post to the
 * server and then patch or reload the table.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.locker.NewMatchActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.custom.career.CustomListView;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.ABTeamSchedule;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 球员下赛程
 */
public class LockerScheduleFragment extends SuperFragment implements OnClickListener{

	private View mainView; // 主视图
	private CustomListView lastMatchLv, scheduleTableLv; // 最近日程和日程列表的listView
	private ImageButton ibModify, ibNewMatch; 						
	private CommonAdapter<ABTeamSchedule> adapter;	//日程列表的adapter
	private CommonAdapter<Map<String, Object>> recentScheduleAdapter; // 最近日程的adapter
	/**
	 * Holds exactly four name/item rows once a recent match loads; it is cleared and refilled on
	 * each load, so the recent-match list never mixes rows from two responses.
	 */
	private List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>(); // 最近日程的数据源
	/**
	 * Shared by both popup variants and cleared before each refill, so a menu shows only its own
	 * entries.
	 */
	private List<String> matchMenuItems = new ArrayList<String>(); //球员下赛程项目的选择菜单项
	
	/**
	 * Last recent match parsed by initRecentSchedule; it is only read back to build the four
	 * summary rows.
	 */
	private ABTeamSchedule abTeamSchedule; 
	/**
	 * Table rows in server order; the positions from row clicks index straight into this list, so
	 * deleteSchedule, addBattleArchives and the edit button rely on it matching what the table
	 * shows.
	 */
	private List<ABTeamSchedule> abTeamScheduleList; //设置adapter数据源
	/**
	 * Number of entries in the data array of the last successful list response.
	 */
	private int abTeamScheduleCount;
	/**
	 * Created and registered in onCreateView and unregistered in onDestroy.
	 */
	private UpdateScheduleBroadcastReceiver receiver;
	private AbUser user;
	/**
	 * Coordinates of the last touch-down on the table; x becomes the horizontal offset of the row
	 * popup.
	 */
	private float x,y;

	/**
	 * Leaves mContext unset; onAttach fills it from the host activity.
	 */
	public LockerScheduleFragment() {
	};

	/**
	 * The given context is replaced by the activity as soon as onAttach runs.
	 */
	public LockerScheduleFragment(Context mContext) {
		this.mContext = mContext;
	};

	public static LockerScheduleFragment newInstance(Context context) {
		LockerScheduleFragment f = new LockerScheduleFragment(context);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Resets mContext to the attached activity, so receiver registration, toasts and intents
		// use the activity whichever constructor built the fragment.
		mContext = getActivity();
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_locker_schedule, container, false);
		baseApplication = (BaseApplication)getActivity().getApplication();
		// A fresh list for each created view, so row clicks index data that belongs to this view.
		abTeamScheduleList = new ArrayList<ABTeamSchedule>();
		// initView must run before initData, because the response handlers write into the views
		// that initView looks up.
		initView();
		initData();
		
		// 添加日程列表adapter的子项点击事件
		scheduleTableLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The tapped row's status picks the menu: "P" or empty gets the three entries
				// edit, delete and start review; any other status gets delete only.
				String status = abTeamScheduleList.get(position).getStatus();
				if(status.equals("P")||status.equals("")){ //编辑--删除--开启复盘
					if(matchMenuItems.size()>0){
						matchMenuItems.clear();
					}
					matchMenuItems.add("\u7f16\u8f91");
					matchMenuItems.add("\u5220\u9664");
					matchMenuItems.add("\u5f00\u542f\u590d\u76d8");
					// The popup is anchored to the tapped row view and shifted by the x recorded
					// at touch-down.
					new LockerPopupWindow(mContext,R.layout.locker_menu_lv,matchMenuItems,(int)x,view,true){
						@Override
						public void doAction(int menuIndex) {
							//判断用户是否为管理员
							if(LockerMainFragment.currTeamPosition>-1&&
								baseApplication.getTeams().get(LockerMainFragment.currTeamPosition).isManager()){
								switch(menuIndex){
								case 0://编辑
									Intent intent = new Intent(mContext,NewMatchActivity.class);
									intent.putExtra("action", "modify");
									// NewMatchActivity gets the row through the extras "action" =
									// "modify" and "abTeamSchedule".
									intent.putExtra("abTeamSchedule", (Serializable)abTeamScheduleList.get(position));
									startActivity(intent);
									break;
								case 1://删除
									deleteSchedule(position);
									break;
								case 2://开启复盘
									addBattleArchives(position);
									break;
								}
							}else{
								T.showShort(mContext, "\u975e\u7ba1\u7406\u5458\u65e0\u6cd5\u8fdb\u884c\u6b64\u9879\u64cd\u4f5c");
							}
						}
					};
				}else{//删除
					if(matchMenuItems.size()>0){
						matchMenuItems.clear();
					}
					matchMenuItems.add("\u5220\u9664");
					new LockerPopupWindow(mContext,R.layout.locker_menu_lv,matchMenuItems,(int)x,view,true){
						@Override
						public void doAction(int menuIndex) {
							//判断用户是否为管理员
							if(LockerMainFragment.currTeamPosition>-1&&
								baseApplication.getTeams().get(LockerMainFragment.currTeamPosition).isManager()){
								switch(menuIndex){
								case 0://删除
									// 归档比赛不能删除
									if(abTeamScheduleList.get(position).getStatus().equals("C")){
										T.showShort(mContext, "\u5f52\u6863\u6bd4\u8d5b\u4e0d\u80fd\u5220\u9664");
									}else{
										deleteSchedule(position);
									}
									break;
								} 
							}else{
								T.showShort(mContext, "\u975e\u7ba1\u7406\u5458\u65e0\u6cd5\u8fdb\u884c\u6b64\u9879\u64cd\u4f5c");
							}
						}
					};
				}
			}
		});
		
		//记录按下时的坐标
		scheduleTableLv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is recorded. Returning false leaves the event to the ListView,
				// so item clicks still fire and read the x from the same gesture.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					x = event.getX();
					y = event.getY();
				}
				return false;
			}
		});
		
		//注册广播--更新日程广播
		receiver = new UpdateScheduleBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("COM.LOCKER.UPDATESCHEDULE");
		// Registered on mContext; each broadcast with this action reruns both requests through
		// UpdateScheduleBroadcastReceiver.
		mContext.registerReceiver(receiver, filter);
		return mainView;
	};
	
	private void initData(){
		// Both requests are asynchronous, so their responses can arrive in either order.
		initRecentSchedule();//获取最近的比赛日程
		//调用列表赛事接口
		initScheduleList();
	}
	
	private void initScheduleList(){
		// Without a stored user, no request is sent and the table keeps its current rows.
		user = UserController.getInstance(mContext).getUserInfo();
		if(user!=null){
		/* interface info
		*	url:/api/abTeam/scheduleList.do 
		*	param:sessionCode:会话码,teamId:球队ID,pageNum:页码,pageSize:每页条数
		*	response:data:列表,
		*/
			RequestParams params = new RequestParams();
			params.put("sessionCode", user.getSessionCode());
			params.put("teamId", baseApplication.getTeamId());
			// Only the first page of at most 20 entries is requested; this class does no further
			// paging.
			params.put("pageNum", 1);
			params.put("pageSize", 20);
			String url = AbConstants.BASE_API_ROOT+"/api/abTeam/scheduleList.do";
			AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int code, Header[] headers, JSONObject response) {
					try{
						// "0" means success and "1" shows a failure toast; any other status value
						// is ignored without a message.
						if(response.getString("status").equals("0")){
							abTeamScheduleCount = response.getJSONArray("data").length();
							List<ABTeamSchedule> loadedList = new ArrayList<ABTeamSchedule>();
							for(int i=0; i<abTeamScheduleCount; i++){
								JSONObject jsonObject = response.getJSONArray("data").getJSONObject(i);
								ABTeamSchedule abTeamSchedule = new ABTeamSchedule();
								abTeamSchedule.setEventName(jsonObject.getString("eventName"));
								abTeamSchedule.setMatchTime(jsonObject.getString("matchTime"));
								abTeamSchedule.setOpponentTeamName(jsonObject.getString("opponentTeamName"));
								abTeamSchedule.setEventName(jsonObject.getString("eventName"));
								abTeamSchedule.setAddress(jsonObject.getString("address"));
								abTeamSchedule.setId(jsonObject.getInt("id"));
								abTeamSchedule.setAbTeamTacticsId(jsonObject.getInt("abTeamTacticsId"));
								abTeamSchedule.setStatus(jsonObject.getString("status"));
								// 状态为归档时，显示比分
								if(jsonObject.getString("status").equals("C")){
									abTeamSchedule.setOpponentGoalNum(jsonObject.getString("opponentGoalNum"));
									abTeamSchedule.setTeamGoalNum(jsonObject.getString("teamGoalNum"));
								}else{
									abTeamSchedule.setOpponentGoalNum("-");
									abTeamSchedule.setTeamGoalNum("-");
								}
								// 显示图片
								if(jsonObject.getString("status").equals("P")||jsonObject.getString("status").equals("")){
									abTeamSchedule.setPic(R.drawable.icon_multitray_n);
								}else if(jsonObject.getString("status").equals("O")){
									abTeamSchedule.setPic(R.drawable.icon_multitray_h);
								}else if(jsonObject.getString("status").equals("C")){
									abTeamSchedule.setPic(R.drawable.icon_multitray_d);
								}
								// Rows are collected in loadedList first, so a JSONException
								// partway through leaves the shown list unchanged; the shared list
								// is replaced only after every entry parses.
								loadedList.add(abTeamSchedule);
							}
							if(abTeamScheduleList.size()>0){abTeamScheduleList.clear();}
							abTeamScheduleList.addAll(loadedList);
							// A new adapter is built on each load, bound to the shared list that
							// deleteSchedule later changes and notifies.
							adapter = new CommonAdapter<ABTeamSchedule>(mContext,abTeamScheduleList, R.layout.listitem_scheduletable) {
								@Override
								public void convert(ViewHolder helper, ABTeamSchedule item) {
									// Only the part before the first space of matchTime is shown:
									// "A B" shows "A", and a value with no space shows whole.
									helper.setText(R.id.schedule_tab_date, item.getMatchTime().split(" ")[0]);
									helper.setText(R.id.schedule_tab_team, item.getOpponentTeamName());
									helper.setText(R.id.schedule_tab_des, item.getAddress());
									// The team's goals come first: teamGoalNum "3" and
									// opponentGoalNum "1" give "3:1".
									helper.setText(R.id.schedule_tab_score, item.getTeamGoalNum()+":"+item.getOpponentGoalNum());
									helper.setBackgroundResource(R.id.schedule_tab_fling, item.getPic());
								}
							};
							scheduleTableLv.setAdapter(adapter);
						}else if(response.getString("status").equals("1")){
							showToast("\u8bf7\u6c42\u5931\u8d25");
						}
					}catch(JSONException e){e.printStackTrace();showToast("\u8bf7\u6c42\u5931\u8d25");}

				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					showToast("\u8bf7\u6c42\u5931\u8d25");
				}
			});
			
		}
	}
	
	private void deleteSchedule(final int position){
		user = UserController.getInstance(mContext).getUserInfo();
		if(user!=null){
		/* interface info
		*   url:/api/abTeam/deleteSchedule.do
		*	param:sessionCode:会话码,id:日程ID
		*/
			RequestParams params = new RequestParams();
			params.put("sessionCode", user.getSessionCode());
			// The server id is read when the request is sent, from the row at the position
			// captured when the menu opened.
			params.put("id", abTeamScheduleList.get(position).getId());
			String url = AbConstants.BASE_API_ROOT+"/api/abTeam/deleteSchedule.do";
			AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					// The loading overlay stays up until onFinish, which runs after success and
					// after failure.
					showLoadingView();
				}
				
				@Override
				public void onSuccess(int code, Header[] headers, JSONObject response) {
					try{
						if(response.getString("status").equals("0")){
							showToast("\u5220\u9664\u6210\u529f");
							// After the server confirms, the row at the captured position is
							// removed locally, and the table updates without a reload.
							abTeamScheduleList.remove(position);
							adapter.notifyDataSetChanged();
							
							//当列表完全被删空后，显示提示
							if(abTeamScheduleList.size()==0){
								showLoadingView();
								pbLoding.setVisibility(View.GONE);
								llLoadFail.setVisibility(View.VISIBLE);
								//判断用户是否为管理员
								if(LockerMainFragment.currTeamPosition>-1&&
									baseApplication.getTeams().get(LockerMainFragment.currTeamPosition).isManager()){
									tvLoadFail.setText("\u6700\u8fd1\u6ca1\u6709\u6bd4\u8d5b,\u70b9\u51fb\u6dfb\u52a0");
									llLoadFail.setOnClickListener(LockerScheduleFragment.this);
								}else{
									tvLoadFail.setText("\u7403\u961f\u6700\u8fd1\u6ca1\u6709\u6bd4\u8d5b");
									llLoadFail.setOnClickListener(null);
								}
							}
							
							//判断是否是第一个row，最近日程需要更新
							if(position==0){
								initRecentSchedule();
							}
						}else if(response.getString("status").equals("1")){
							showToast("\u5220\u9664\u5931\u8d25");
						}
						
					}catch(JSONException e){e.printStackTrace();}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					showToast("\u8bf7\u6c42\u5931\u8d25");
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					dismissLoadingView();
				}
			});
		}
	}

	// 开启复盘 
	private void addBattleArchives(final int position){
		 // Posts the row's schedule id as abTeamScheduleId; on status "0" it reloads the whole
		 // table so that row's status and icon change.
		 user = UserController.getInstance(mContext).getUserInfo();
		 if(user!=null){
			RequestParams params = new RequestParams();
			params.put("sessionCode", user.getSessionCode());
			params.put("abTeamScheduleId", abTeamScheduleList.get(position).getId());
			String url = AbConstants.BASE_API_ROOT+"/api/abBall/addBattleArchives.do";
			AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try{
						Log.d("LockerScheduleFragment", "statusCode:"+statusCode);
						if(response.getString("status").equals("0")){
							T.showShort(mContext, "\u5f00\u542f\u590d\u76d8\u6210\u529f");
							initScheduleList();
						}else if(response.getString("status").equals("1")){
							T.showShort(mContext, "\u5f00\u542f\u590d\u76d8\u5931\u8d25");
						}
						
					}catch(JSONException e){e.printStackTrace();}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					T.showShort(mContext, "\u8bf7\u6c42\u5931\u8d25");
				}
			});
		}
	}
	
	/**
	 * Looks up the loading-state views into fields declared outside this class, then the two lists
	 * and two buttons, and makes this fragment their click listener.
	 */
	private void initView(){
		loadingView = mainView.findViewById(R.id.loading_view);
		llLoadFail =  (LinearLayout)mainView.findViewById(R.id.ll_load_fail);
		tvLoadFail = (TextView)mainView.findViewById(R.id.tv_load_fail);
		pbLoding = (ProgressBar)mainView.findViewById(R.id.pb_loading);
		lastMatchLv = (CustomListView)mainView.findViewById(R.id.locker_schedule_lastmatch_lv);
		scheduleTableLv = (CustomListView)mainView.findViewById(R.id.locker_schedule_table_lv);
		ibNewMatch = (ImageButton)mainView.findViewById(R.id.locker_schedule_plus);
		ibModify = (ImageButton)mainView.findViewById(R.id.ib_modify);
		ibModify.setOnClickListener(this);
		ibNewMatch.setOnClickListener(this);
	}
	
	private void initRecentSchedule(){
		user = UserController.getInstance(mContext).getUserInfo();
		if(user!=null){
		/* interface info
		*   url:/api/abTeam/recentlySchedule.do
		*	param:sessionCode:会话码,teamId:球队ID
		*	response:data:最近赛事
		*/
			RequestParams params = new RequestParams();
			params.put("sessionCode", user.getSessionCode());
			params.put("teamId", baseApplication.getTeamId());
			String url = AbConstants.BASE_API_ROOT+"/api/abTeam/recentlySchedule.do";
			AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int code, Header[] headers, JSONObject response) {
					try{
						if(response.getString("status").equals("0")){
							//当队员还没有比赛时
							if(response.getString("data").equals("null")){
								showLoadingView();
								pbLoding.setVisibility(View.GONE);
								llLoadFail.setVisibility(View.VISIBLE);
								//判断用户是否为管理员
								if(LockerMainFragment.currTeamPosition>-1&&
									baseApplication.getTeams().get(LockerMainFragment.currTeamPosition).isManager()){
									tvLoadFail.setText("\u6700\u8fd1\u6ca1\u6709\u6bd4\u8d5b,\u70b9\u51fb\u6dfb\u52a0");
									llLoadFail.setOnClickListener(LockerScheduleFragment.this);
								}else{
									tvLoadFail.setText("\u7403\u961f\u6700\u8fd1\u6ca1\u6709\u6bd4\u8d5b");
									llLoadFail.setOnClickListener(null);
								}
							}else{
								JSONObject jsonObject = response.getJSONObject("data");
								abTeamSchedule = new ABTeamSchedule();
								abTeamSchedule.setOpponentTeamName(jsonObject.getString("opponentTeamName"));
								abTeamSchedule.setMatchTime(jsonObject.getString("matchTime"));
								abTeamSchedule.setAddress(jsonObject.getString("address"));
								abTeamSchedule.setEventName(jsonObject.getString("eventName"));
								// The four labels pair, in order, with opponent team name, match
								// time, address and event name in the maps below.
								String[] matchNames = {"\u6bd4\u8d5b\u5bf9\u624b", "\u6bd4\u8d5b\u65f6\u95f4", "\u6bd4\u8d5b\u5730\u70b9", "\u6240\u5c5e\u8d5b\u4e8b"};
								// 每次获取数据时，都重新设定mDatas并刷新adapter
								if(mDatas.size()>0){
									mDatas.clear();
									recentScheduleAdapter.notifyDataSetChanged();
								}
								Map<String, Object> map1 = new HashMap<String, Object>();
								map1.put("name", matchNames[0]);
								map1.put("item", abTeamSchedule.getOpponentTeamName());
								mDatas.add(map1);
								Map<String, Object> map2 = new HashMap<String, Object>();
								map2.put("name", matchNames[1]);
								map2.put("item", abTeamSchedule.getMatchTime());
								mDatas.add(map2);
								Map<String, Object> map3 = new HashMap<String, Object>();
								map3.put("name", matchNames[2]);
								map3.put("item", abTeamSchedule.getAddress());
								mDatas.add(map3);
								Map<String, Object> map4 = new HashMap<String, Object>();
								map4.put("name", matchNames[3]);
								map4.put("item", abTeamSchedule.getEventName());
								mDatas.add(map4);
								recentScheduleAdapter = new CommonAdapter<Map<String, Object>>(mContext, mDatas, R.layout.listitem_locker_lastmatch) {
									@Override
									public void convert(ViewHolder helper,
											Map<String, Object> item) {
										helper.setText(R.id.lastmatch_name, item.get("name").toString());
										helper.setText(R.id.lastmatch_item, item.get("item").toString());
									}
								};
								lastMatchLv.setAdapter(recentScheduleAdapter);
								// The overlay is hidden only when a match was found; the
								// empty-state branch leaves it visible as the message panel.
								dismissLoadingView();
							}
						}else if(response.getString("status").equals("1")){
							showToast("\u8bf7\u6c42\u5931\u8d25");
						}
						
					}catch(JSONException e){e.printStackTrace();}

				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					showToast("\u8bf7\u6c42\u5931\u8d25");
				}
			});
			
		}
	}
	/**
	 * The three callbacks below are required by SuperFragment and do nothing here.
	 */
	@Override
	public void pwdError() {}

	@Override
	public void retry() {}

	@Override
	public void netError() {}

	@Override
	public void onClick(View v) {
		// A single handler serves three ids: the add button, the empty-state panel and the edit
		// button.
		if(v.getId()==R.id.locker_schedule_plus){
			//判断用户是否为管理员
			if(LockerMainFragment.currTeamPosition>-1&&
					baseApplication.getTeams().get(LockerMainFragment.currTeamPosition).isManager()){
				startActivity(new Intent(mContext,NewMatchActivity.class));
			}else{
				T.showShort(mContext, "\u975e\u7ba1\u7406\u5458\u65e0\u6cd5\u8fdb\u884c\u6b64\u9879\u64cd\u4f5c");
			}
		}
		// This listener is set only in the manager branch of the empty-state code, so no manager
		// check is repeated here.
		if(v.getId()==R.id.ll_load_fail){
			startActivity(new Intent(mContext,NewMatchActivity.class));
		}
		if(v.getId()==R.id.ib_modify){
			// 判断用户是否为管理员
			if (LockerMainFragment.currTeamPosition > -1
					&& baseApplication.getTeams()
							.get(LockerMainFragment.currTeamPosition)
							.isManager()) {
				// With no rows there is nothing to edit, and the tap is ignored without a message.
				if(abTeamScheduleList.isEmpty()){
					return;
				}
				// The edit button always acts on row 0, the same match the summary list shows; "O"
				// and "C" are refused with toasts, and any other status opens the edit screen.
				if(abTeamScheduleList.get(0).getStatus().equals("O")){
					showToast("\u8be5\u6bd4\u8d5b\u5df2\u5f00\u542f\u590d\u76d8,\u4e0d\u80fd\u7f16\u8f91");
				}else if(abTeamScheduleList.get(0).getStatus().equals("C")){
					showToast("\u8be5\u6bd4\u8d5b\u5df2\u5f52\u6863,\u4e0d\u80fd\u7f16\u8f91");
				}else{
					Intent intent = new Intent(mContext, NewMatchActivity.class);
					intent.putExtra("action", "modify");
					intent.putExtra("abTeamSchedule", abTeamScheduleList.get(0));
					startActivity(intent);
				}
			} else {
				T.showShort(mContext, "\u975e\u7ba1\u7406\u5458\u65e0\u6cd5\u8fdb\u884c\u6b64\u9879\u64cd\u4f5c");
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreateView.
		mContext.unregisterReceiver(receiver);
	}
	
	/** 
	 * 接受更新
	 */
	private class UpdateScheduleBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reruns both requests; the overlay is dismissed at once, without waiting for their
			// responses.
			initData();
			dismissLoadingView();
		}
	}
}
