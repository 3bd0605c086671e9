/*
 * Shows each player of the current team with number, name, position, match count, attack count and
 * score, and opens a player's profile on tap. onCreateView inflates the layout, shows the loading
 * view and runs the first load. It also registers a broadcast receiver whose events rerun that
 * same load. initDatas checks the network and the user, then posts the sessionCode and the team id
 * from BaseApplication. On success it rebuilds teamGroups and sets a new adapter. The receiver is
 * unregistered in onDestroy.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.me.FriendsInfoActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.entity.TeamGroup;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.NetUtils;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 球员场上的战斗力
 * 
 */
public class LockerBattleFragment extends SuperFragment {
	private View mainView;
	private ListView battle_lv;
	private List<TeamGroup> teamGroups;
	/**
	 * Registered on the activity in onCreateView and unregistered in onDestroy.
	 */
	private UpdateTeamReceiver receiver;
	private AbUser user;

	public LockerBattleFragment() {
		super();
	}

	/**
	 * The context stored here is replaced in onAttach, so it only matters until the fragment is
	 * attached.
	 */
	public LockerBattleFragment(Context context) {
		super();
		mContext = context;
	}

	public static LockerBattleFragment newInstance(Context ctx) {
		LockerBattleFragment fragment = new LockerBattleFragment(ctx);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// From here on mContext is the host activity, which is also the object the receiver is
		// registered on.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 便利的找出球员的上场次数，进球和助攻数的统计展示
		mainView = inflater.inflate(R.layout.fragment_locker_battle, container,
				false);
		// Must be set before initDatas, which reads the team id from it.
		baseApplication = (BaseApplication) getActivity().getApplication();
		showLoadingView();
		initView();
		initDatas();
		battle_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The user is read again on each tap so the current sessionCode is sent; when
				// logged out, that extra is left out.
				user = UserController.getInstance(mContext).getUserInfo();
				Intent friend_inf = new Intent(mContext,FriendsInfoActivity.class);
				// The position indexes teamGroups directly because the adapter is built on this
				// same list.
				friend_inf.putExtra("friendName",teamGroups.get(position).getName());
				if(user != null){
					friend_inf.putExtra("sessionCode", user.getSessionCode());
				}
				friend_inf.putExtra("friendId",teamGroups.get(position).getUserId());
				friend_inf.putExtra("FriendInfo", "FriendInfo");	
				startActivity(friend_inf);
			}
		});
		
		//注册广播
		receiver = new UpdateTeamReceiver();
		IntentFilter filters = new IntentFilter();
		// Other screens send these actions to trigger a reload; the locker room sends
		// UPDATETEAMMESSAGE once it has picked the team. The receiver is unregistered in onDestroy.
		filters.addAction("COM.LOCKER.UPDATETEAMNUMBER");
		filters.addAction("COM.LOCKER.UPDATETEAMMESSAGE");
		// Registered on the activity, and unregistered in onDestroy through mContext, which
		// onAttach set to that activity.
		getActivity().registerReceiver(receiver, filters);
		
		return mainView;
	}

	private void initView() {
		battle_lv = (ListView) mainView.findViewById(R.id.locker_battle_lv);
		teamGroups = new ArrayList<TeamGroup>();
		loadingView = mainView.findViewById(R.id.loading_view);
		llLoadFail = (LinearLayout) mainView.findViewById(R.id.ll_load_fail);
		tvLoadFail = (TextView) mainView.findViewById(R.id.tv_load_fail);
		pbLoding = (ProgressBar) mainView.findViewById(R.id.pb_loading);
	}

	private void initDatas() {
		user = UserController.getInstance(mContext).getUserInfo();
		// Offline, the failure panel shows a network message and no request is made.
		if (!NetUtils.isConnected(mContext)) {
			pbLoding.setVisibility(View.GONE);
			llLoadFail.setVisibility(View.VISIBLE);
			tvLoadFail.setText("请检查网络连接");
		} else {
			// With no logged-in user no request is made and the view is left as it is.
			if (user != null) {
				RequestParams params = new RequestParams();
				params.put("sessionCode", user.getSessionCode());
				params.put("teamId", baseApplication.getTeamId());
				String url = AbConstants.BASE_API_ROOT + "/api/abTeam/teamPlayer.do";
				AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							if (response.getString("status").equals("0")) {
								// 请求成功加载数据
								JSONArray teams = response.getJSONArray("data");
								// An empty array keeps the previous players and shows a "no
								// players" panel over them.
								if (teams.length() > 0) {
									// Cleared only when new rows arrived, so a reload replaces the
									// players instead of appending to them.
									if(teamGroups.size()>0){
										teamGroups.clear();
									}
									for (int i = 0; i < teams.length(); i++) {
										JSONObject jsonObject = teams.getJSONObject(i);
										TeamGroup teamGroup = new TeamGroup();
										teamGroup.setUserId(jsonObject.getLong("abUserId"));
										teamGroup.setNumber(jsonObject.getString("number"));
										teamGroup.setHeadImg(jsonObject.getString("headImg"));
										teamGroup.setUserName(jsonObject.getString("username"));
										// An empty name falls back to the username, e.g. name ""
										// and username "lee" shows "lee".
										if(jsonObject.getString("name").equals("")){
											teamGroup.setName(jsonObject.getString("username"));
										}else{
											teamGroup.setName(jsonObject.getString("name"));
										}
										
										// Field mapping: position goes to des, matchNum to enter
										// and holdingAttackNum to attack; convert below puts enter
										// in the goalIn cell and attack in the assists cell.
										teamGroup.setDes(jsonObject.getString("position"));
										teamGroup.setEnter(jsonObject.getString("matchNum"));
										teamGroup.setAttack(jsonObject.getString("holdingAttackNum"));
										teamGroup.setScore(jsonObject.getString("score"));
										teamGroups.add(teamGroup);
									}
									// A new adapter is set on every successful load; convert fills
									// one row from one TeamGroup.
									battle_lv.setAdapter(new CommonAdapter<TeamGroup>(mContext,teamGroups, R.layout.listitem_battle) {
										@Override
										public void convert(ViewHolder helper,TeamGroup item) {
											helper.setText(R.id.number, item.getNumber());
											helper.setText(R.id.name,item.getName());
											helper.setText(R.id.position,item.getDes());
											helper.setText(R.id.goalIn,item.getEnter());
											helper.setText(R.id.assists,item.getAttack());
											helper.setText(R.id.score,item.getScore());
										}
									});
									dismissLoadingView();
								}else{
									showLoadingView();
									llLoadFail.setVisibility(View.VISIBLE);
									pbLoding.setVisibility(View.GONE);
									tvLoadFail.setText("暂时没有球员");
								}
							} else if (response.getString("status").equals("1")) {
								dismissLoadingView();
								T.showShort(mContext, "加载失败");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
						// Only the JSON-body failure is handled here; it toasts and switches the
						// panel to its failure text.
						showToast("网络不给力");
						llLoadFail.setVisibility(View.VISIBLE);
						pbLoding.setVisibility(View.GONE);
						tvLoadFail.setText("加载失败");
					}
				});
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// Unregistering here pairs with the registration in onCreateView.
		super.onDestroy();
		//取消注册
		mContext.unregisterReceiver(receiver);
	}
	
	// 收到广播后刷新球员信息列表
	private class UpdateTeamReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reruns the full load with the user and team id current at the time of the broadcast.
			initDatas();
		}
		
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

}
