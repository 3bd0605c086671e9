/*
 * Shows a team's honors in a list and gives team managers a popup menu to edit, delete or add
 * honors. onCreateView takes the team id from the launching intent or the application, wires up
 * the list, then calls initMember. initMember requests the member list and sets isManager from the
 * current user's row, and only then calls initHonor, which fetches the honors and builds the
 * adapter. Deleting removes the row locally once the server reports success. A
 * "COM.LOCKER.UPDATEFHONOR" broadcast reruns the member-then-honor chain, and a touch listener
 * records where the popup should appear.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import cn.peltetia.aresbook.activity.locker.HonorManagerActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.entity.Team;
import cn.peltetia.aresbook.entity.TeamMember;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Locker的荣耀Fragment
 */

public class LockerHonorFragment extends SuperFragment implements View.OnClickListener {
    private View mainView;
    private ListView lvHonor;
    private Intent intent;
    /**
     * Label order matters: index 0 is edit, 1 is delete and 2 is add, matching the cases in
     * doAction.
     */
    private String[] menuItems = { "编辑", "删除", "新增" };
    private List<String> menuDatas;
    /**
     * X coordinate of the last touch-down on the list, set by the touch listener and passed to the
     * popup as its horizontal offset.
     */
    private float x;
    /**
     * Team id sent as "teamId" in both the member and the honor requests.
     */
    private String id ;
    private CommonAdapter<Team> adapter;
    /**
     * Backs the adapter as the same list instance, so clearing or removing items and then calling
     * notifyDataSetChanged updates the rows shown.
     */
    private List<Team> teamList;
    private Team team;
    private UpdateHonorReceiver receiver;
    private AbUser user;
    //列表成员信息
    private List<TeamMember> teamDatas;

    /**
     * Set only by the member response in initMember and read by the item click handler and the
     * empty-state setup. It stays false until that response arrives.
     */
    private boolean isManager = false;//是不是管理员？

    public LockerHonorFragment() {

    }

    public LockerHonorFragment(Context mContext) {
        this.mContext = mContext;
    }

    public static LockerHonorFragment newInstance(Context mContext){
        return new LockerHonorFragment(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_locker_team_honor, container, false);
        baseApplication = (BaseApplication) getActivity().getApplication();
        // The launching activity's "id" extra takes priority, and the application's current team
        // id is the fallback.
        id = getActivity().getIntent().getStringExtra("id");
        if(id == null){
            id =String.valueOf(baseApplication.getTeamId());
        }
        teamDatas = baseApplication.getTeamMemberList();
        teamList = new ArrayList<>();
        menuDatas = new ArrayList<>();
        // Must run after inflation because it looks up views in mainView. It also runs before
        // initMember, whose callbacks use those loading views.
        init();//初始化
        lvHonor = (ListView) mainView.findViewById(R.id.locker_team_honor_lv);
        lvHonor.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            TeamMember teamMember;
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The user is re-read on each tap, and the tap is ignored when there is no user or
                // no cached member list.
                user = UserController.getInstance(mContext).getUserInfo();
                if(user==null || teamDatas==null){
                    return;
                }

                // The loop body always ends in break, so it runs at most once. With a non-empty
                // member list a manager gets one menu and a non-manager gets nothing.
                for (int i = 0; i < teamDatas.size(); i++){
                    teamMember = teamDatas.get(i);
                    final int pos = position;
                    if (isManager){
                        // The popup receives the menu labels, the last touch-down x, a vertical
                        // offset of -200 and the tapped row as its anchor. doAction receives the
                        // index of the chosen label.
                        LockerPopupWindow menu = new LockerPopupWindow(mContext, R.layout.locker_menu_lv, menuDatas, 0, (int)x, -200, view) {
                            @Override
                            public void doAction(int which) {
                            switch (which){
                                case 0:
                                    // 编辑
                                    if(!teamList.get(position).getGrantType().equals("E")){
                                        intent = new Intent(mContext, HonorManagerActivity.class);
                                        intent.putExtra("action", "modify");
                                        intent.putExtra("id", teamList.get(position).getId());
                                        intent.putExtra("team", (Serializable) teamList.get(position));
                                        startActivity(intent);
                                    }else {
                                        T.showShort(mContext,"该荣誉不能编辑");
                                    }

                                    break;
                                case 1:
                                    // 删除
                                    deleteHonor(pos);

                                    break;
                                case 2:
                                    // 增加
                                    intent = new Intent(mContext, HonorManagerActivity.class);
                                    intent.putExtra("action", "add");
                                    startActivity(intent);

                                    break;
                                default:
                                    break;
                            }
                            }
                        };
                    }
                    break;
                }
            }
        });
        // Starts the fetch chain, and honors load only after the member request succeeds with
        // status "0".
        initMember();
        /**
         * 更新数据的广播接受者
         */
        receiver = new UpdateHonorReceiver();
        IntentFilter filter = new IntentFilter();
        // Must equal the action string used by the sender exactly, or updates are never received.
        filter.addAction("COM.LOCKER.UPDATEFHONOR");
        getActivity().registerReceiver(receiver, filter);

        lvHonor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN records x. Returning false lets the list go on handling the
                // gesture, so the item click still fires after x is stored.
                if (event.getAction() == MotionEvent.ACTION_DOWN){
                    x = event.getX();
                }
                return false;
            }
        });
        return mainView;
    }
    private void initHonor() {
        user = UserController.getInstance(mContext).getUserInfo();
        RequestParams params = new RequestParams();
        // The honor list request sends only teamId and no session code.
        params.put("teamId", id);
        final String url = AbConstants.BASE_API_ROOT+"/api/abTeam/honorList.do";
        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                //显示加载效果
                showLoadingView();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissLoadingView();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("status").equals("0")){
                        // Existing items are cleared and the old adapter notified before
                        // rebuilding, so a refresh does not duplicate rows.
                        if (teamList.size()>0){
                            teamList.clear();
                            if (adapter!=null){
                                adapter.notifyDataSetChanged();
                            }
                        }
                        JSONArray teams = response.getJSONArray("data");
                        if (teams.length()>0){
                            // Each array element becomes a Team. A missing field makes getString
                            // or getInt throw JSONException, which ends the whole parse in the
                            // catch below.
                            for (int i = 0; i < teams.length(); i++) {
                                team = new Team();
                                team.setImage(teams.getJSONObject(i).getString("image"));
                                team.setTrophy(teams.getJSONObject(i).getString("trophy"));
                                //记录授予类型
                                team.setGrantType(teams.getJSONObject(i).getString("grantType"));
                                team.setYear(teams.getJSONObject(i).getString("holdTime"));
                                team.setEventName(teams.getJSONObject(i).getString("eventName"));
                                team.setId(teams.getJSONObject(i).getInt("id"));
                                teamList.add(team);
                            }
                            //显示
                            adapter = new CommonAdapter<Team>(mContext, teamList, R.layout.listitem_honor) {
                                @Override
                                public void convert(ViewHolder helper, Team item) {
                                    helper.setImageUrl(R.id.honor_img, item.getImage());
                                    helper.setText(R.id.honor_name, item.getTrophy());
                                    helper.setText(R.id.honor_time, item.getYear().split(" ")[0]);
                                    helper.setText(R.id.honor_des, item.getEventName());
                                }
                            };
                            lvHonor.setVisibility(View.VISIBLE);
                            //开始显示
                            lvHonor.setAdapter(adapter);
                            dismissLoadingView();
                        }else {
                            // When the list is empty, the loading view serves as the empty state,
                            // with its progress bar hidden and the failure layout shown. Only
                            // managers get the click handler that opens the add screen.
                            showLoadingView();
                            llLoadFail.setVisibility(View.VISIBLE);
                            pbLoding.setVisibility(View.GONE);
                            if (isManager){
                                tvLoadFail.setText("您的球队暂时没有荣誉,点击添加");
                                llLoadFail.setOnClickListener(LockerHonorFragment.this);
                            }else {
                                tvLoadFail.setText("球队暂时没有荣誉");
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showToast("请求失败");
            }
        });

    }

    /**
     * 删除荣誉
     */
    private void deleteHonor(final int position) {
        teamList.get(position).getId();
        user = UserController.getInstance(mContext).getUserInfo();
        // Without a logged-in user no request is sent and nothing is shown.
        if (user!=null) {
            RequestParams params = new RequestParams();
            params.put("sessionCode", user.getSessionCode());
            params.put("id", teamList.get(position).getId());
            String url = AbConstants.BASE_API_ROOT + "/api/abTeam/deleteHonor.do";
            AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response.getString("status").equals("0")) {
                            showToast("删除荣誉成功");
                            // The row is removed by the position captured when the menu was built.
                            // It is removed locally instead of refetching the list.
                            teamList.remove(position);
                            adapter.notifyDataSetChanged();
                            // When the last honor is removed, the manager empty state with its add
                            // link is shown, since only managers reach deletion.
                            if (teamList.size() < 1) {
                                lvHonor.setVisibility(View.GONE);
                                pbLoding.setVisibility(View.GONE);
                                loadingView.setVisibility(View.VISIBLE);
                                llLoadFail.setVisibility(View.VISIBLE);
                                tvLoadFail.setText("您的球队暂时没有荣誉,点击添加");
                                llLoadFail.setOnClickListener(LockerHonorFragment.this);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    showToast("请求失败");
                }
            });
        }
    }
    private void init() {
        // Copies the fixed labels into menuDatas, the list handed to each popup.
        for (String menu : menuItems) {
            menuDatas.add(menu);
        }
        //初始化加载中View
        loadingView = mainView.findViewById(R.id.loading_view);
        llLoadFail = (LinearLayout) mainView.findViewById(R.id.ll_load_fail);
        tvLoadFail = (TextView) mainView.findViewById(R.id.tv_load_fail);
        pbLoding = (ProgressBar) mainView.findViewById(R.id.pb_loading);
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

    @Override
    public void onClick(View v) {
        // Only the empty-state layout registers this fragment as its click listener, and it opens
        // HonorManagerActivity in add mode.
        switch (v.getId()){
            case R.id.ll_load_fail:
                intent = new Intent(mContext, HonorManagerActivity.class);
                intent.putExtra("action", "add");
                startActivity(intent);
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(receiver);
    }
    /**
     * 更新数据的广播接受者
     */
    private class UpdateHonorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //刷新界面
            id = String.valueOf(baseApplication.getTeamId());
            initMember();
        }
    }

    /**
     * 网络请求获取成员
     */
    private void initMember() {
        user = UserController.getInstance(mContext).getUserInfo();
        RequestParams params = new RequestParams();
        // The session code is optional, while teamId is always sent.
        if (user != null){
            params.put("sessionCode", user.getSessionCode());
        }
        params.put("teamId", id);
        final String url = AbConstants.BASE_API_ROOT + "/api/abTeam/teamMember.do";
        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getString("status").equals("0")) {
                        JSONArray teamNumbers = response.getJSONArray("data");
                        // Only the row whose abUserId equals the current user's id changes
                        // isManager, which then takes that row's flag. If no row matches, the
                        // previous value stays. initHonor follows on every status "0" response,
                        // and other statuses do nothing.
                        for (int i = 0; i < teamNumbers.length(); i ++) {
                            JSONObject jsonObject = teamNumbers.getJSONObject(i);
                            if(user != null) {
                                if (jsonObject.getLong("abUserId") == user.getId() && jsonObject.getBoolean("isManager")) {
                                    isManager = true;
                                } else if (jsonObject.getLong("abUserId") == user.getId() && !jsonObject.getBoolean("isManager")) {
                                    isManager = false;
                                }
                            }
                        }
                        initHonor();
                    } else if (response.getString("status").equals("1")) {

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                showToast("请求失败");
            }
        });
    }
}
