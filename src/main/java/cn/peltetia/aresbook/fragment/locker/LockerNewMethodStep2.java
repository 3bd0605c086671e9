/*
 * Loads the team's players from the server and lets the user tick which ones take part in the
 * tactic. onCreateView picks the shared ABTeamTactics object: the existing one when the intent has
 * an "action" extra, the new one otherwise. It collects the ids of players already chosen into
 * playerId. initDatas posts the team request, and its success handler pre-checks matching rows and
 * rebuilds the tactic's player list from the checked ones. Item clicks then flip a row's checked
 * flag and add or remove that same holder in the player list.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.PlayerSelectHolder;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.ABTeamTactics;
import cn.peltetia.aresbook.model.AbTeamTacticsLineup;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.NetUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockerNewMethodStep2 extends SuperFragment {
	private View mainView;
	/** 数据集合 */
	private List<PlayerSelectHolder> teamMemberList;
	private CommonAdapter<PlayerSelectHolder> adapter;
	private ListView step_lv;
	private AbUser user;
	private PlayerSelectHolder playerSelectHolder;
	private ABTeamTactics abTeamTactics;
	/**
	 * Ids of players chosen before this screen opened, used to pre-check rows when the server list
	 * arrives.
	 */
	private List<Long> playerId;
	private List<PlayerSelectHolder> PlayerList;

	public LockerNewMethodStep2() {
	}

	public LockerNewMethodStep2(Context context) {
		mContext = context;
	}

	public static LockerNewMethodStep2 newInstance(Context context) {
		return new LockerNewMethodStep2(context);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.locker_newmethod_step2, container, false);
		baseApplication=(BaseApplication) getActivity().getApplication();
		// playerId is filled below, after initDatas returns; this works because the post is
		// asynchronous and its handler runs only once the response arrives.
		playerId=new ArrayList<>();
		initView();
		initDatas();

		if (getActivity().getIntent().getStringExtra("action")!=null){
			abTeamTactics=baseApplication.getAbTeamTactics();
			if (playerId.size()>0){
				playerId.clear();
			}
			// An edited tactic with no player list takes its ids from the application's stored
			// lineup entries instead; the loop after this adds nothing, since the list was just
			// created empty.
			if (abTeamTactics.getPlayerList()==null){
				abTeamTactics.setPlayerList(new ArrayList<PlayerSelectHolder>());
				if (baseApplication.getAbTeamTacticsLineupList()!=null&&baseApplication.getAbTeamTacticsLineupList().size()>0){
					for (AbTeamTacticsLineup abTeamTacticsLineup:baseApplication.getAbTeamTacticsLineupList()){
						playerId.add(abTeamTacticsLineup.getPlayerId());
					}
				}
			}
			for (PlayerSelectHolder playerSelectHolder:abTeamTactics.getPlayerList()){
				playerId.add(playerSelectHolder.getId());
			}
		}else {
			abTeamTactics=baseApplication.getNewABTeamTactics();
			if (abTeamTactics.getPlayerList()==null){
				abTeamTactics.setPlayerList(new ArrayList<PlayerSelectHolder>());
			}
			for (PlayerSelectHolder playerSelectHolder:abTeamTactics.getPlayerList()){
				playerId.add(playerSelectHolder.getId());
			}
		}
		// 点击切换球员的选中状态
		step_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 判断是否选中
				boolean checked = teamMemberList.get(position).checked;
				// Toggling keeps a holder's checked flag and its presence in the tactic's player
				// list in agreement.
				if (!checked){
					teamMemberList.get(position).checked=true;
					abTeamTactics.getPlayerList().add(teamMemberList.get(position));
				}else {
					teamMemberList.get(position).checked=false;
					abTeamTactics.getPlayerList().remove(teamMemberList.get(position));
				}
				// 刷新列表
				adapter.notifyDataSetChanged();
			}
		});
		return mainView;
	}

	private void initView() {
		step_lv = (ListView) mainView.findViewById(R.id.locker_steptwo_lv);
		teamMemberList = new ArrayList<PlayerSelectHolder>();
		loadingView=mainView.findViewById(R.id.loading_view);
		llLoadFail=(LinearLayout) mainView.findViewById(R.id.ll_load_fail);
		tvLoadFail=(TextView) mainView.findViewById(R.id.tv_load_fail);
		pbLoding=(ProgressBar) mainView.findViewById(R.id.pb_loading);

	}

	/**
	 * 网络请求成员列表数据
	 */
	private void initDatas() {

		// Without a connection, the failure message is shown and no request is made; with no
		// logged-in user, nothing happens.
		user = UserController.getInstance(mContext).getUserInfo();
		if (!NetUtils.isConnected(mContext)) {
			pbLoding.setVisibility(View.GONE);
			llLoadFail.setVisibility(View.VISIBLE);
			tvLoadFail.setText("请检查网络连接");
		} else if (user != null) {
			RequestParams params = new RequestParams();
			params.put("sessionCode", user.getSessionCode());
			params.put("teamId", baseApplication.getTeamId());

			String url = AbConstants.BASE_API_ROOT + "/api/abTeam/teamPlayer.do";
			AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					// The response can arrive after the fragment has left its activity;
					// getActivity() is then null and the result is dropped.
					if (getActivity() == null) {
						return;
					}
					try {
						if (response.getString("status").equals("0")) {
							JSONArray teams = response.getJSONArray("data");
							if (teams.length() > 0) {
								// Empties rows from an earlier load before refilling.
								if (teamMemberList.size() > 0 && adapter != null) {
									teamMemberList.clear();
									adapter.notifyDataSetChanged();
								}
								for (int i = 0; i < teams.length(); i++) {
									JSONObject jsonObject = teams.getJSONObject(i);
									playerSelectHolder = new PlayerSelectHolder();
									// Rows are explicitly checked or unchecked only when prior ids
									// exist; otherwise each holder keeps its default checked
									// state.
									if (playerId.size()>0){
										if (playerId.contains(jsonObject.getLong("id"))) {
											playerSelectHolder.setChecked(true);
										} else {
											playerSelectHolder.setChecked(false);
										}
									}
									playerSelectHolder.setNumber(jsonObject.getString("number"));
									// An empty real name falls back to the account's username.
									if (jsonObject.getString("name").equals("")){
										playerSelectHolder.setName(jsonObject.getString("username"));
									}else {
										playerSelectHolder.setName(jsonObject.getString("name"));
									}
									playerSelectHolder.setPosition(jsonObject.getString("position"));
									playerSelectHolder.setAttack(jsonObject.getString("holdingAttackNum"));
									playerSelectHolder.setScore(jsonObject.getString("score"));
									playerSelectHolder.setId(jsonObject.getLong("id"));
									playerSelectHolder.setHeadImg(jsonObject.getString("headImg"));
									teamMemberList.add(playerSelectHolder);
								}
								//清空之前装有已选人员的集合
								if (getActivity().getIntent().getStringExtra("action")!=null){
									if (abTeamTactics.getPlayerList()!=null&&abTeamTactics.getPlayerList().size()>0){
										abTeamTactics.getPlayerList().clear();
									}
								}else {
									if (abTeamTactics.getPlayerList()!=null&&abTeamTactics.getPlayerList().size()>0){
										abTeamTactics.getPlayerList().clear();
									}
								}

								// 给选中的会员设定标示，方便后面记录战术
								for(PlayerSelectHolder playerSelectHolder:teamMemberList){
									if (playerSelectHolder.isChecked()){
										abTeamTactics.getPlayerList().add(playerSelectHolder);
									}
								}

								// 初始化数据
								adapter = new CommonAdapter<PlayerSelectHolder>(mContext, teamMemberList, R.layout.listitem_roll) {
									@Override
									public void convert(ViewHolder helper, PlayerSelectHolder item) {
										helper.setChecked(R.id.checkbox, item.checked);
										helper.setText(R.id.number, item.number);
										helper.setText(R.id.name, item.name);
										helper.setText(R.id.position, item.position);
										helper.setText(R.id.assists, item.attack);
										helper.setText(R.id.score, item.score);
									}

								};
								step_lv.setAdapter(adapter);
								dismissLoadingView();
							} else {
								llLoadFail.setVisibility(View.VISIBLE);
								pbLoding.setVisibility(View.GONE);
								tvLoadFail.setText("暂时没有球员");
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
						llLoadFail.setVisibility(View.VISIBLE);
						pbLoding.setVisibility(View.GONE);
						tvLoadFail.setText("请求失败");
					}
				}

				// On HTTP failure only a toast is shown; the loading view is left as it is.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					showToast("请求失败");
				}
			});
		}
	}

	
	/**
	 * These callbacks do nothing on this screen.
	 */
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
