/*
 * Shows a team's members in a list, loaded by posting the session code and team id to the
 * team-member endpoint, and lets the user act on a member through a popup menu. The team id comes
 * from the host activity's "id" extra, or else from the application's stored team id. initData
 * fills teamDatas from the response, sets isManager from the logged-in user's own row and builds a
 * new adapter, and the manager flag decides which menu entries appear. A confirmed dismissal and a
 * "COM.LOCKER.UPDATETEAMNUMBER" broadcast both reload the list; the receiver registered in
 * onCreateView is unregistered in onDestroy.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import cn.peltetia.aresbook.activity.locker.MemberManagerActivity;
import cn.peltetia.aresbook.activity.me.FriendsInfoActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.entity.TeamMember;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.NetUtils;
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

public class LockerMemberFragment extends SuperFragment implements View.OnClickListener {
    private View mainView; //当前Fragment的视图
    private ListView lvMember; //成员列表
    private List<TeamMember> teamDatas; //成员数据源
    private CommonAdapter<TeamMember> adapter;
    private List<String> menuDatas; //菜单数据源
    /**
     * Coordinates of the last ACTION_DOWN on the list, written by the touch listener before the
     * item click fires; x is passed to the popup as its horizontal position.
     */
    private float x;
    private float y;
    /**
     * Starts false and changes only when the response holds a row whose abUserId equals the
     * logged-in user's id; it then copies that row's isManager flag, and with no matching row it
     * keeps its previous value.
     */
    private boolean isManager = false;
    private String id; //被查询队伍的id
    private UpdateTeamMemberReceiver receiver;
    /**
     * Re-read from UserController before each load and before opening member details; deleteMember
     * sends nothing while it is null.
     */
    private AbUser user;

    /**
     * With this constructor mContext stays unset until onAttach assigns the host activity.
     */
    public LockerMemberFragment(){

    }

    public LockerMemberFragment(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Wraps the context constructor; onAttach later replaces that context with the attached
     * activity in any case.
     */
    public static LockerMemberFragment newInstance(Context paramContext)
    {
        LockerMemberFragment sf = new LockerMemberFragment(paramContext);
        return sf;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From here on mContext is the host activity, which registerReceiver, the popups and the
        // dialogs all use.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_locker_team_member, container, false);
        baseApplication = (BaseApplication) getActivity().getApplication();
        // An "id" extra on the activity's intent wins; with none, the application's team id is
        // turned into text, so a team id of 12 becomes "12".
        id = getActivity().getIntent().getStringExtra("id");
        if(id == null) {
            id = String.valueOf(baseApplication.getTeamId());
        }
        // initView has to run first, because initData uses the lists and loading views that
        // initView creates and looks up.
        initView();
        initData();
        // The menu list is cleared and rebuilt on every tap; position is final so the chosen
        // action reads teamDatas at that index when the entry is picked.
        lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                menuDatas.clear();
                // The order of these adds fixes the indices in doAction: 0 edit, 1 dismiss, 2
                // details, so adding or reordering entries must match the switch.
                if(isManager){
                    menuDatas.add("编辑");
                    menuDatas.add("开除");
                    menuDatas.add("查看详细信息");
                    new LockerPopupWindow(mContext, R.layout.locker_menu_lv, menuDatas, (int) x, view, true) {
                        @Override
                        public void doAction(int p) {
                            switch (p){
                                case 0:
                                    Intent intent = new Intent(mContext, MemberManagerActivity.class);
                                    // The cast relies on TeamMember being Serializable; the whole
                                    // member travels to the edit screen under the "teamNumber"
                                    // key.
                                    intent.putExtra("teamNumber", (Serializable)teamDatas.get(position));
                                    startActivity(intent);
                                    break;
                                case 1:
                                    // The request goes out only from the confirm button; it sends
                                    // the member record's id, not the member's user id.
                                    showAlertDialog("提示", "你确定开除" + teamDatas.get(position).getName() + "?", "确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            deleteMember(teamDatas.get(position).getId());
                                        }
                                    }, "取消", null);
                                    break;
                                case 2:
                                    // The session code is added only for a logged-in user, and the
                                    // member's user id goes out as "friendId".
                                    user = UserController.getInstance(mContext).getUserInfo();
                                    Intent intent3 = new Intent(mContext, FriendsInfoActivity.class);
                                    intent3.putExtra("friendName",teamDatas.get(position).getName());
                                    if(user != null){
                                        intent3.putExtra("sessionCode", user.getSessionCode());
                                    }
                                    intent3.putExtra("friendId",teamDatas.get(position).getUserId());
                                    intent3.putExtra("FriendInfo","FriendInfo");
                                    startActivity(intent3);
                                    break;
                            }
                        }
                    };
                }else{
                    // Non-managers get a single entry, so the details action sits at index 0 here
                    // rather than 2.
                    menuDatas.add("查看详细信息");
                    new LockerPopupWindow(mContext,R.layout.locker_menu_lv,menuDatas, (int) x,view,true) {
                        @Override
                        public void doAction(int p) {
                            switch (p){
                                case 0:
                                    user = UserController.getInstance(mContext).getUserInfo();
                                    Intent intent3 = new Intent(mContext, FriendsInfoActivity.class);
                                    intent3.putExtra("friendName",teamDatas.get(position).getName());
                                    if(user != null){
                                        intent3.putExtra("sessionCode", user.getSessionCode());
                                    }
                                    intent3.putExtra("friendId",teamDatas.get(position).getUserId());
                                    intent3.putExtra("FriendInfo","FriendInfo");
                                    startActivity(intent3);
                                    break;
                            }
                        }
                    };
                }
            }
        });
        // Returning false leaves the event to the list, so it still scrolls and delivers the item
        // click after x has been recorded.
        lvMember.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    x = event.getX();
                    y = event.getY();
                }
                return false;
            }
        });

        // This registration is paired with the unregisterReceiver call in onDestroy.
        receiver = new UpdateTeamMemberReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("COM.LOCKER.UPDATETEAMNUMBER");
        mContext.registerReceiver(receiver, filter);
        return mainView;
    }

    private void initData() {
        // Offline, the failure panel shows a network message and no request is made.
        if(!NetUtils.isConnected(mContext)){
            pbLoding.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
            tvLoadFail.setText("请检查网络连接");
        }else {
            user = UserController.getInstance(mContext).getUserInfo();
            RequestParams params = new RequestParams();
            // teamId is always sent; sessionCode only when a user is logged in.
            if(user != null){
                params.put("sessionCode", user.getSessionCode());
            }
            params.put("teamId", id);
            String url = AbConstants.BASE_API_ROOT + "/api/abTeam/teamMember.do";
            AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,final JSONObject response) {
                    try {
                        // Status "0" rebuilds the list, status "1" hides the loading view and
                        // toasts a failure, and any other status leaves the screen as it is.
                        if (response.getString("status").equals("0")) {
                            // Old rows are cleared and the current adapter notified before
                            // refilling, so a reload never shows previous members next to new
                            // ones.
                            if(teamDatas.size() > 0){
                                teamDatas.clear();
                                adapter.notifyDataSetChanged();
                            }
                            JSONArray teamNumbers = response.getJSONArray("data");
                            // Each getXxx throws JSONException on a missing or mistyped field.
                            // That ends the loop early, and the catch below drops the members
                            // already added and shows the failure text.
                            for(int i = 0;i < teamNumbers.length();i++){
                                JSONObject jsonObject = teamNumbers.getJSONObject(i);
                                TeamMember teamNumber = new TeamMember();
                                teamNumber.setUsername(jsonObject.getString("username"));
                                // An empty display name falls back to the username, so name ""
                                // with username "li" shows "li".
                                if(jsonObject.getString("name").equals("")) {
                                    teamNumber.setName(jsonObject.getString("username"));
                                }else{
                                    teamNumber.setName(jsonObject.getString("name"));
                                }
                                if(user != null){
                                    // Only the logged-in user's own row can change isManager;
                                    // other members' manager flags are stored on their TeamMember
                                    // but do not affect the menu.
                                    if (jsonObject.getLong("abUserId") == user.getId()&&jsonObject.getBoolean("isManager")) {
                                        isManager = true;
                                    } else if (jsonObject.getLong("abUserId") == user.getId() && !jsonObject.getBoolean("isManager")) {
                                        isManager = false;
                                    }
                                }
                                teamNumber.setUserId(jsonObject.getLong("abUserId"));
                                teamNumber.setRoleName(jsonObject.getString("roleName"));
                                teamNumber.setId(jsonObject.getInt("id"));
                                teamNumber.setNumber(jsonObject.getString("number"));
                                teamNumber.setAge(jsonObject.getInt("age"));
                                teamNumber.setIsCaptain(jsonObject.getBoolean("isCaptain"));
                                teamNumber.setIsChairman(jsonObject.getBoolean("isChairman"));
                                teamNumber.setIsCheerLeader(jsonObject.getBoolean("isCheerLeader"));
                                teamNumber.setIsChiefInspector(jsonObject.getBoolean("isChiefInspector"));
                                teamNumber.setIsCoach(jsonObject.getBoolean("isCoach"));
                                teamNumber.setIsCommentary(jsonObject.getBoolean("isCommentary"));
                                teamNumber.setIsDoctor(jsonObject.getBoolean("isDoctor"));
                                teamNumber.setIsFan(jsonObject.getBoolean("isFan"));
                                teamNumber.setIsFootballBaby(jsonObject.getBoolean("isFootballBaby"));
                                teamNumber.setIsFootballDirector(jsonObject.getBoolean("isFootballDirector"));
                                teamNumber.setIsGeneralManager(jsonObject.getBoolean("isGeneralManager"));
                                teamNumber.setIsHeadCoach(jsonObject.getBoolean("isHeadCoach"));
                                teamNumber.setIsLeader(jsonObject.getBoolean("isLeader"));
                                teamNumber.setIsScout(jsonObject.getBoolean("isScout"));
                                teamNumber.setIsTeamMember(jsonObject.getBoolean("isTeamMember"));
                                teamNumber.setIsManager(jsonObject.getBoolean("isManager"));
                                teamDatas.add(teamNumber);
                            }
                            // The loaded members are stored on the application object before the
                            // adapter is built.
                            baseApplication.setTeamMemberList(teamDatas);
                            // A new adapter is built on each successful load; convert fills role,
                            // number, name and age per row, with age turned into text because
                            // setText takes a string.
                            adapter = new CommonAdapter<TeamMember>(mContext,teamDatas,R.layout.listitem_member) {
                                @Override
                                public void convert(ViewHolder helper, TeamMember item) {
                                    helper.setText(R.id.js, item.getRoleName());
                                    helper.setText(R.id.number, item.getNumber());
                                    helper.setText(R.id.name,item.getName());
                                    helper.setText(R.id.age, String.valueOf(item.getAge()));
                                }
                            };
                            lvMember.setAdapter(adapter);
                            dismissLoadingView();
                        } else if (response.getString("status").equals("1")) {
                            dismissLoadingView();
                            T.showShort(mContext, "加载失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Rows already parsed in this attempt are dropped, and the adapter is
                        // notified only if an earlier load created one.
                        teamDatas.clear();
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                        llLoadFail.setVisibility(View.VISIBLE);
                        pbLoding.setVisibility(View.GONE);
                        tvLoadFail.setText("加载失败");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Network or HTTP errors show the same failure panel as a parse error.
                    llLoadFail.setVisibility(View.VISIBLE);
                    pbLoding.setVisibility(View.GONE);
                    tvLoadFail.setText("加载失败");
                }
            });
        }
    }


    private void initView() {
        lvMember = (ListView) mainView.findViewById(R.id.member_lv);
        teamDatas = new ArrayList<>();
        menuDatas = new ArrayList<>();
        loadingView = mainView.findViewById(R.id.loading_view);
        llLoadFail = (LinearLayout) mainView.findViewById(R.id.ll_load_fail);
        tvLoadFail = (TextView) mainView.findViewById(R.id.tv_load_fail);
        pbLoding = (ProgressBar) mainView.findViewById(R.id.pb_loading);
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * id is the team-member record id from TeamMember.getId, used as the "id" parameter of the
     * delete endpoint.
     */
    private void deleteMember(int id){
        if(user != null){
            RequestParams params = new RequestParams();
            params.put("sessionCode", user.getSessionCode());
            params.put("id", id);
            String url = AbConstants.BASE_API_ROOT + "/api/abTeam/deleteTeamMember.do";
            AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if(response.getString("status").equals("0")){
                            showToast("开除成员成功");
                            // Reloading after a successful dismissal refreshes the list and
                            // re-checks isManager.
                            initData();
                        }else if(response.getString("status").equals("1")){
                            showToast("开除成员失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Only the failure panel's text changes; the panel itself is not made visible
                    // here.
                    tvLoadFail.setText("请求失败");
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreateView registered on the same context.
        mContext.unregisterReceiver(receiver);
    }

    /**
     * pwdError, retry and netError are left empty, so these SuperFragment hooks do nothing in this
     * fragment.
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

    /**
     * 接收更新球队成员的广播，按当前球队重新加载成员列表
     */
    private class UpdateTeamMemberReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast resets id to the application's current team id, discarding any "id"
            // extra from the intent, and then reloads the list.
            id =  String.valueOf(baseApplication.getTeamId());
            initData();
        }
    }
}
