/*
 * Shows a team's intro page by loading the team profile and its member list from two server
 * endpoints and filling the name, date, description, tag line, badge and banner views.
 * onCreateView resolves the team id from the hosting activity's "id" intent extra, or from the id
 * held in BaseApplication when the extra is absent, then starts initData and initTeamMember; both
 * are asynchronous, so their responses can arrive in either order. A successful profile load
 * writes the team, its id and its creator id into BaseApplication and broadcasts the team name and
 * a record refresh to other screens. A receiver for "COM.LOCKER.UPDATEINTRO" re-reads the team id
 * from the application and reloads the profile until onDestroy unregisters it.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.entity.Team;
import cn.peltetia.aresbook.entity.TeamMember;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.NetUtils;
import cn.peltetia.aresbook.utils.T;

import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简介
 * 
 */
public class LockerIntroFragment extends SuperFragment implements View.OnClickListener {

	/**
	 * The text views are filled from the loadTeam response; tvJoin is the join button, whose
	 * visibility initTeamMember decides after the member list arrives.
	 */
	private TextView tvName, tvCreateTime, tvDescription, tvJoin, tvMark;
	private ImageView ivBadge, ivBanner;
	/**
	 * Logged-in user, or null when nobody is logged in, in which case requests are sent without a
	 * sessionCode; initTeamMember replaces it with a fresh read.
	 */
	private AbUser user;
	private View mainView;
	/**
	 * The same instance is registered in onCreateView and passed to unregisterReceiver in
	 * onDestroy, so it must not be replaced in between.
	 */
	private UpdateIntroBroadcastReceiver receiver;
    /**
     * Team id as a string, sent as "id" to loadTeam and as "teamId" to teamMember and join.
     */
    private String id;

    /**
     * One list object for the fragment's lifetime: it is cleared and refilled on each successful
     * member load, and this same object is handed to BaseApplication.
     */
    private List<TeamMember> teamDatas;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_locker_team_inro,
				container, false);
		baseApplication = (BaseApplication) getActivity().getApplication();
		user = UserController.getInstance(getActivity()).getUserInfo();
        // getStringExtra returns null when the activity was started without the "id" extra, which
        // triggers the fallback below.
        id = getActivity().getIntent().getStringExtra("id");

        teamDatas = new ArrayList<TeamMember>();
        // Falls back to the application's stored team id, so baseApplication must already be
        // assigned above; a stored id of 42 becomes "42".
        if (id == null) {
            id = String.valueOf(baseApplication.getTeamId());
        }
        // Views must be bound before the two requests, because their offline branches and
        // callbacks write to the loading and failure views.
        initView();
        initData();
        initTeamMember();

		// 注册广播接收者
		receiver = new UpdateIntroBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("COM.LOCKER.UPDATEINTRO");
		// mContext was set in onAttach, which runs before onCreateView, so registration has a
		// context here.
		mContext.registerReceiver(receiver, filter);

		return mainView;
	}

	private void initView() {
        // These loading and failure views are the ones the offline and failure branches toggle and
        // that dismissLoadingView hides.
        loadingView = mainView.findViewById(R.id.loading_view);
        llLoadFail = (LinearLayout) mainView.findViewById(R.id.ll_load_fail);
        tvLoadFail = (TextView) mainView.findViewById(R.id.tv_load_fail);
        pbLoding = (ProgressBar) mainView.findViewById(R.id.pb_loading);
		tvName = (TextView) mainView.findViewById(R.id.intro_name);
		tvCreateTime = (TextView) mainView.findViewById(R.id.intro_time);
		tvDescription = (TextView) mainView.findViewById(R.id.intro_desc);
		ivBadge = (ImageView) mainView.findViewById(R.id.intro_badge);
		ivBanner = (ImageView) mainView.findViewById(R.id.intro_banner);
		tvJoin = (TextView) mainView.findViewById(R.id.intro_join);
		tvMark = (TextView) mainView.findViewById(R.id.intro_mark);
		// Only the join view gets this listener, which is why onClick handles just intro_join.
		tvJoin.setOnClickListener(this);
	}

	private void initData() {
        // When offline no request is made; the progress bar is hidden and the failure panel asks
        // the user to check the connection.
        if (NetUtils.isConnected(mContext)) {

            RequestParams params = new RequestParams();
            // A logged-out user still gets the profile, only without a sessionCode.
            if (user != null) {
                params.put("sessionCode", user.getSessionCode());
            }
            params.put("id", id);

            String url = AbConstants.BASE_API_ROOT + "/api/abTeam/loadTeam.do";
            AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Status "0" is success and "1" is failure with a toast; any other status
                        // changes nothing, so the loading view stays up. A missing key throws
                        // JSONException, which is only printed.
                        if (response.getString("status").equals("0")) {
                            JSONObject jsonObject = response.getJSONObject("data");
                            // An empty data object means no team matched the id, shown as "没找到球队"
                            // in the failure panel.
                            if (jsonObject.length() > 0) {

                                 /*从网络获取数据*/
                                Team team = new Team();
                                team.setLogo(jsonObject.getString("logo"));
                                team.setBanner(jsonObject.getString("banner"));
                                team.setName(jsonObject.getString("name"));
                                team.setDescription(jsonObject.getString("description"));
                                // Keeps the text before the first space, so a value holding a date
                                // and a time separated by a space shows only the date; a value
                                // with no space is kept whole.
                                team.setCreateTime(jsonObject.getString("createTime").split(" ")[0]);
                                team.setLevel(jsonObject.getString("level"));
                                team.setIndustry(jsonObject.getString("industry"));
                                team.setAge(jsonObject.getString("age"));
                                team.setArea(jsonObject.getString("area"));

                                /*获取属性值*/
                                team.setMatchTotalGoal(jsonObject.getInt("matchTotalGoal"));
                                team.setEventTotalGoal(jsonObject.getInt("eventTotalGoal"));
                                team.setWinMatch(jsonObject.getInt("winMatch"));
                                team.setDrawMatch(jsonObject.getInt("drawMatch"));
                                team.setLostMatch(jsonObject.getInt("lostMatch"));
                                team.setTotalMatch(jsonObject.getInt("totalMatch"));

                                //将team存入application中
                                baseApplication.setTeamId(jsonObject.getLong("id"));
                                // createUserId arrives as a string and is parsed with
                                // Long.valueOf; non-numeric text throws NumberFormatException,
                                // which the JSONException catch does not handle.
                                baseApplication.setCreateUserId(Long.valueOf(jsonObject.getString("createUserId")));
                                baseApplication.setTeam(team);


                                 /*向控件中设置数据*/
                                tvName.setText(team.getName());
                                tvCreateTime.setText(team.getCreateTime());
                                tvDescription.setText(team.getDescription());
                                // Level A, industry B, age C and area D display as "A-B-C-D".
                                tvMark.setText(team.getLevel() + "-" + team.getIndustry() + "-" + team.getAge() + "-" + team.getArea());

								// One BitmapUtils serves both images: the defaults are set before
								// each display call, so the badge uses icon_badge and the banner
								// uses team as loading and failure placeholder, while RGB_565
								// stays set for both.
								BitmapUtils bitmapUtils = new BitmapUtils(mContext);
								bitmapUtils.configDefaultLoadingImage(R.drawable.icon_badge);
								bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_badge);
								bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
						   	 	bitmapUtils.display(ivBadge, team.getLogo());

								bitmapUtils.configDefaultLoadingImage(R.drawable.team);
								bitmapUtils.configDefaultLoadFailedImage(R.drawable.team);
								bitmapUtils.display(ivBanner, team.getBanner());

                                //发送广播更新队名
								mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATETEAMTITLE").putExtra("title",team.getName()));
                                //发送广播更新战绩界面
                                mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATERECORD"));

                                // The loading view is dismissed only here and on status "1".
                                dismissLoadingView();
                            } else {
                                llLoadFail.setVisibility(View.VISIBLE);
                                pbLoding.setVisibility(View.GONE);
                                tvLoadFail.setText("没找到球队");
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
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // On a transport or HTTP failure the progress bar is hidden and the failure
                    // panel is shown.
                    T.showShort(mContext, "加载失败");
                    pbLoding.setVisibility(View.GONE);
                    llLoadFail.setVisibility(View.VISIBLE);
                    tvLoadFail.setText("加载失败");
                }
            });
        } else {
            pbLoding.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
            tvLoadFail.setText("请检查网络连接");
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.intro_join: {
			// 点击加入
            if (user != null) {
                RequestParams params = new RequestParams();
                params.put("sessionCode", UserController.getInstance(getActivity()).getUserInfo().getSessionCode());
                params.put("teamId", id);

                String url = AbConstants.BASE_API_ROOT + "/api/abTeam/join.do";
                AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // Status "0" reports the request as sent and "1" as failed; other
                            // values show nothing.
                            if (response.getString("status").equals("0")) {
                                showToast("申请加入球队成功");
                            } else if (response.getString("status").equals("1")) {
                                showToast("申请加入球队失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        showToast("网络不给力");
                    }
                });
            } else {
                // Without a login the user is told to log in and the login activity is opened.
                showToast("请登录后再操作");
                startActivity(new Intent(mContext, LoginActivity.class));
            }
			break;
		}
		default:
			break;
		}
	}


    /**
     * 获取队员信息
     */
    private void initTeamMember() {
        // Offline handling matches initData, so both calls write the same failure text.
        if (NetUtils.isConnected(mContext)){
            // Re-reads the user so the membership check below uses the current login.
            user = UserController.getInstance(mContext).getUserInfo();

            RequestParams params = new RequestParams();
            if (user != null){
                params.put("sessionCode", user.getSessionCode());
            }
            params.put("teamId", id);

            String url = AbConstants.BASE_API_ROOT+"/api/abTeam/teamMember.do";
            AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response.getString("status").equals("0")) {
                            // Clearing first stops a repeated load from appending duplicates to
                            // the list held by the application.
                            if (teamDatas.size() > 0){
                                teamDatas.clear();
                            }
                            JSONArray teamNumbers = response.getJSONArray("data");
                            // An empty array leaves the list empty; the membership loop then never
                            // runs and tvJoin keeps its layout visibility.
                            for (int i = 0; i < teamNumbers.length(); i++){
                                JSONObject jsonObject = teamNumbers.getJSONObject(i);
                                /*获取属性值*/
                                TeamMember member = new TeamMember();
                                member.setName(jsonObject.getString("name"));
                                member.setRoleName(jsonObject.getString("roleName"));
                                // A missing or mistyped field throws JSONException, ending the
                                // loop before the list is passed to the application.
                                member.setId(jsonObject.getInt("id"));
                                member.setNumber(jsonObject.getString("number"));
                                member.setAge(jsonObject.getInt("age"));

                                member.setIsCaptain(jsonObject.getBoolean("isCaptain"));
                                member.setIsChairman(jsonObject.getBoolean("isChairman"));
                                member.setIsCheerLeader(jsonObject.getBoolean("isCheerLeader"));
                                member.setIsChiefInspector(jsonObject.getBoolean("isChiefInspector"));
                                member.setIsCoach(jsonObject.getBoolean("isCoach"));
                                member.setIsCommentary(jsonObject.getBoolean("isCommentary"));
                                member.setIsDoctor(jsonObject.getBoolean("isDoctor"));
                                member.setIsFan(jsonObject.getBoolean("isFan"));
                                member.setIsFootballBaby(jsonObject.getBoolean("isFootballBaby"));
                                member.setIsFootballDirector(jsonObject.getBoolean("isFootballDirector"));
                                member.setIsGeneralManager(jsonObject.getBoolean("isGeneralManager"));
                                member.setIsHeadCoach(jsonObject.getBoolean("isHeadCoach"));
                                member.setIsLeader(jsonObject.getBoolean("isLeader"));
                                member.setIsScout(jsonObject.getBoolean("isScout"));
                                member.setIsTeamMember(jsonObject.getBoolean("isTeamMember"));
                                member.setIsManager(jsonObject.getBoolean("isManager"));

                                teamDatas.add(member);
                            }
                            // The application receives this same list object, so later clears and
                            // refills here also change what it holds.
                            baseApplication.setTeamMemberList(teamDatas);

                            //请求数据成功后，判断用户是不是队员，如果是，就不显示申请加入按钮
                            for (int i = 0; i<teamDatas.size(); i++){
                                TeamMember teamMember = teamDatas.get(i);
                                if (user != null) {
                                    if (teamMember.getName().equals(user.getName())) {
                                        tvJoin.setVisibility(View.GONE);
                                    }
                                } else {
                                    tvJoin.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (response.getString("status").equals("1")) {
                            // Status "1" only shows a toast; the member list and join button are
                            // left as they were.
                            T.showShort(mContext, "加载失败");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // A failed member request only shows a toast; the failure panel is not shown
                    // here.
                    T.showShort(mContext, "加载失败");
                }
            });

        } else {
            pbLoding.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
            tvLoadFail.setText("请检查网络连接");
        }
    }


	private class UpdateIntroBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 收到广播更新界面
            id = String.valueOf(baseApplication.getTeamId());
			initData();
		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Sets mContext to the hosting activity before onCreateView uses it for requests, toasts
        // and the receiver.
        mContext = getActivity();
    }

    /**
     * 无网络，点击重新加载
     */
    @Override
    public void retry() {

    }

    @Override
    public void netError() {

    }

    /**
     * 密码修改的异常处理，这里没有
     */
    @Override
    public void pwdError() {

    }
}
