/*
 * Shows a five-page locker screen for the signed-in user's teams, with a title bar holding two
 * popup menus, a row of five tab labels and a LazyViewPager of child fragments. On creation it
 * posts the session code to the myTeam endpoint, rebuilds the team list held by BaseApplication
 * and picks a current team. That team's id and list index are kept in the static fields currTeamId
 * and currTeamPosition. Switching, quitting or dissolving a team updates BaseApplication and the
 * title, then sends a series of "COM.LOCKER.*" broadcasts so other screens can reload. A receiver
 * registered in onCreateView either turns the pager to a page or reloads the team list, and
 * onDestroy unregisters it.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.locker.AllTeamActivity;
import cn.peltetia.aresbook.activity.locker.InviteFriendsActivity;
import cn.peltetia.aresbook.activity.locker.MyTeamActivity;
import cn.peltetia.aresbook.activity.locker.NewTeamActivity;
import cn.peltetia.aresbook.activity.locker.UpdateTeamActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.custom.locker.LazyViewPager;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.entity.Team;
import cn.peltetia.aresbook.fragment.SuperFragment;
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

/**
 * Relies on SuperFragment for mContext, baseApplication, the loading-failure views and the
 * showToast and showAlertDialog helpers, none of which are declared here.
 */
public class LockerMainFragment extends SuperFragment {
    private View mainView;//主视图
    private TextView locker_tv_hall, locker_tv_battle, locker_tv_method, locker_tv_schedule, locker_tv_team;
    private AbUser user;
    private Team team;
    /**
     * Index into baseApplication.getTeams() of the selected team. It is static, so it outlives
     * this instance, and the update team screen receives it as an extra. Loading, quitting and
     * dissolving reset it to 0; choosing a team from the left menu sets it to the menu index minus
     * one.
     */
    public static int currTeamPosition=0;
    private Fragment hallFragment, battleFragment, methodFragment, scheduleFragment, teamFragment;
    /**
     * Only currIndex and lastIndex are read here: onPageSelected uses them to clear the old tab's
     * highlight and set the new one.
     */
    private int bmpW = 0,// 游标宽度
            currIndex = 0,//当前游标
            lastIndex = 0,//上一个游标
            offset = 0; //动画图片偏移量
    private ImageButton iblMenu;      //标题左侧按钮
    private ImageButton ibrMenu;      //标题右侧侧按钮
    private List<String> lMenuDatas; //左侧菜单数据
    private TextView commonTitle;
    private FragmentManager fm;
    private LazyViewPager locker_lv_viewPager;
    private List<Fragment> fragmentList;
    private LayoutInflater inflater;

    private UpdateMyTeamBroadcastReceiver receiver;
    /**
     * Id of the selected team. After a reload, initMyTeam compares it with the id at
     * currTeamPosition to decide whether the old selection still holds.
     */
    public static long currTeamId =0;
    /**
     * Taken from baseApplication.getTeams() in initMyTeam and in the left-menu click, so it reads
     * the same list as the rest of the code.
     */
    private List<Team> teams;
    /**
     * Listens for "COM.LOCKER.UPDATEMYTEAM", sent by other screens to steer this one.
     */
    private class UpdateMyTeamBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with a "position" extra turns the pager to that page. Without the extra
            // the default -1 applies, and the team list is fetched from the server again instead.
            if(intent.getIntExtra("position", -1)!=(-1)){
                locker_lv_viewPager.setCurrentItem(intent.getIntExtra("position", 0));
            }else {
                initMyTeam();
            }
        }

    }

    /**
     * Takes no arguments; all state comes from UserController and BaseApplication in onCreate.
     */
    public static LockerMainFragment newInstance() {
        LockerMainFragment fragment = new LockerMainFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // Pages are nested in this fragment, so the pager adapter gets the child manager. mContext
        // is set here because onCreate and every request callback use it.
        fm = getChildFragmentManager();
        mContext = getActivity();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseApplication = (BaseApplication) getActivity().getApplication();
        // May be null when nobody is signed in; initMyTeam then opens LoginActivity instead of
        // sending a request.
        user = UserController.getInstance(mContext).getUserInfo();
        // Runs before onCreateView. The response handler writes to commonTitle, which onCreateView
        // assigns.
        initMyTeam();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = layoutInflater.inflate(R.layout.fragment_locker_main, container, false);
        iblMenu = (ImageButton) mainView.findViewById(R.id.locker_common_title_lt);
        ibrMenu = (ImageButton) mainView.findViewById(R.id.locker_common_title_rt);
        commonTitle = (TextView) mainView.findViewById(R.id.locker_common_title_name);
        showLoadingView();
        // currIndex is 0 on first creation, so the title listeners for case 0 are installed;
        // initTitle installs nothing for any other value.
        initTitle(currIndex);
        initView();
        initViewPager();
        dismissLoadingView();
        //注册广播消息
        receiver = new UpdateMyTeamBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("COM.LOCKER.UPDATEMYTEAM");
        mContext.registerReceiver(receiver, filter);
        return mainView;
    }

    /**
     * 初始我的球队信息
     */
    private void initMyTeam() {
        // Without a signed-in user no request is sent and the login screen opens.
        if (user != null) {
            RequestParams params = new RequestParams();
            params.put("sessionCode", user.getSessionCode());
            //网络请求地址
            final String url = AbConstants.BASE_API_ROOT + "/api/abTeam/myTeam.do";
            AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int code, Header[] headers, JSONObject response) {
                    try {
                        // Status "0" means success. An empty data array changes nothing, so the
                        // previous list, selection and title stay in place.
                        if (response.getString("status").equals("0")) {
                            if (response.getJSONArray("data").length() != 0) {
                                JSONArray arrTeam = response.getJSONArray("data");
                                // A fresh list is installed and read back before it is filled, so
                                // teams from an earlier load do not remain. The clear below only
                                // matters if getTeams returns a list that already has entries.
                                baseApplication.setTeams(new ArrayList<Team>());
                                LockerMainFragment.this.teams = baseApplication.getTeams();
                                if (teams.size() > 0) {
                                    teams.clear();
                                }

                                // Each entry must carry every field read below. A missing key
                                // throws JSONException, which is caught at the end; that leaves
                                // the list partly filled and skips the selection, title and
                                // broadcast steps.
                                for (int i = 0; i < arrTeam.length(); i++) {
                                    // The field is reassigned for each entry, so after the loop it
                                    // holds the last team parsed.
                                    team = new Team();
                                    JSONObject jsonObject = arrTeam.getJSONObject(i);
                                    team.setId(jsonObject.getInt("id"));
                                    team.setName(jsonObject.getString("name"));
                                    team.setCreateUserId(jsonObject.getString("createUserId"));//拥有者id
                                    team.setBanner(jsonObject.getString("banner"));
                                    team.setIsManager(jsonObject.getBoolean("isManager"));
                                    team.setMatchTotalGoal(jsonObject.getInt("matchTotalGoal"));
                                    team.setWinMatch(jsonObject.getInt("winMatch"));
                                    team.setDrawMatch(jsonObject.getInt("drawMatch"));
                                    team.setLostMatch(jsonObject.getInt("lostMatch"));
                                    team.setTotalMatch(jsonObject.getInt("totalMatch"));
                                    teams.add(team);
                                }

                                // Keeps the selection only when the index is non-zero, in range,
                                // and the team there still has currTeamId. For example, with index
                                // 2 and a reloaded list of 2 teams, the first team is chosen.
                                // Index 0 always takes the other branch, which reselects the first
                                // team and refreshes currTeamId and currTeamPosition.
                                if (currTeamPosition < teams.size() && currTeamPosition != 0 && baseApplication.getTeams().get(currTeamPosition).getId() == currTeamId) {
                                    baseApplication.setTeamId(currTeamId);//保持当前球队
                                    baseApplication.setCreateUserId(Long.valueOf(baseApplication.getTeams().get(currTeamPosition).getCreateUserId()));//球队创建者
                                    String name = baseApplication.getTeams().get(currTeamPosition).getName();
                                    commonTitle.setText(name);
                                } else {
                                    // The fallback selection reads id, createUserId and name
                                    // straight from the first JSON entry, not from the parsed
                                    // list. It then resets currTeamId and currTeamPosition to
                                    // match.
                                    baseApplication.setTeamId(response.getJSONArray("data").getJSONObject(0).getLong("id"));//默认第一个球队
                                    baseApplication.setCreateUserId(response.getJSONArray("data").getJSONObject(0).getLong("createUserId"));//球队创建者
                                    currTeamId = response.getJSONArray("data").getJSONObject(0).getLong("id");
                                    currTeamPosition = 0;
                                    String name = response.getJSONArray("data").getJSONObject(0).getString("name");
                                    commonTitle.setText(name);
                                }
                                // Tells listeners which list index is now current, after
                                // BaseApplication already holds its id and creator.
                                mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATETEAMMESSAGE").putExtra("currTeamPosition", currTeamPosition));
                            }
                        } else if (response.getString("status").equals("1")&&response.getJSONObject("data").getString("code").equals("2102")) {
                            UserController userController = UserController.getInstance(mContext);
                            userController.loginOut();

                            // Both buttons do the same thing: log out again if a user is still
                            // stored, then open LoginActivity.
                            AlertDialog dailog = showAlertDialog("提示", "登录过时,请退出或重新登录", "重新登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UserController userController = UserController.getInstance(mContext);
                                    if (userController.getUserInfo() != null) {
                                        userController.loginOut();
                                    }
                                    startActivity(new Intent(mContext, LoginActivity.class));
                                }
                            }, "退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UserController userController = UserController.getInstance(mContext);
                                    if (userController.getUserInfo() != null) {
                                        userController.loginOut();
                                    }
                                    startActivity(new Intent(mContext, LoginActivity.class));
                                }
                            });
                            // Blocks dismissal by back key or by touching outside, so the user
                            // must pick one of the two buttons.
                            dailog.setCancelable(false);
                            dailog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Returning true consumes the search key so it cannot act on
                                    // the dialog; every other key is passed on.
                                    return keyCode == KeyEvent.KEYCODE_SEARCH;
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Shows a toast only; the team list and title are left as they were.
                    showToast("请求失败");
                }
            });
        } else {
            startActivity(new Intent(mContext, LoginActivity.class));
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle(int position) {
        // Only position 0 installs listeners.
        switch (position) {
            case 0:
                // The menu is rebuilt on every click from the current team list. Index 0 is "my
                // team", the teams follow, and the last index is "all teams". For example, with 3
                // teams the menu has 5 entries, and tapping index 2 selects teams.get(1).
                iblMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lMenuDatas = new ArrayList<String>();
                        teams = baseApplication.getTeams();
                        lMenuDatas.add("我的球队");
                        if (teams != null) {
                            for (Team team : teams) {
                                lMenuDatas.add(team.getName());
                            }
                        }
                        lMenuDatas.add("所有球队");
                        //菜单数据源以及位置
                        new LockerPopupWindow(mContext, R.layout.locker_menu_lv, lMenuDatas, 0, 0, 10, iblMenu) {

                            @Override
                            public void doAction(int position) {
                                if (position == 0) {
                                    startActivity(new Intent(mContext, MyTeamActivity.class));
                                } else if (position == lMenuDatas.size() - 1) {
                                    startActivity(new Intent(mContext, AllTeamActivity.class));
                                } else {
                                    // Updated even when the tapped team is already current; the
                                    // broadcasts and state changes below run only when the id
                                    // differs.
                                    currTeamPosition = position-1;
                                    if(baseApplication.getTeamId()!=baseApplication.getTeams().get((position-1)).getId()) {

                                        // sendBroadcast returns before receivers run. Receivers
                                        // running on the main thread therefore see the team id,
                                        // creator id and currTeamId that this block sets right
                                        // after.
                                        mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATETEAMMESSAGE").putExtra("currTeamPosition", currTeamPosition));
                                        mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATETEAMNUMBER"));
                                        mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATETACTICSLIST"));
                                        mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATESCHEDULE"));
                                        mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATEINTRO"));
                                        mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATEFHONOR"));
                                        changTitle(position - 1);
                                        baseApplication.setTeamId(teams.get(position - 1).getId());
                                        baseApplication.setCreateUserId(Long.valueOf(teams.get(position - 1).getCreateUserId()));//球队创建者
                                        currTeamId =teams.get(position - 1).getId();
                                    }
                                }
                            }
                        };
                    }
                });

                // The first three entries are fixed. A fourth is added only when a creator id is
                // known: "dissolve" when it equals the user's id, "quit" when it is any other
                // non-zero value. For example, with creator 42 and user 42 the fourth entry is
                // dissolve. With creator 0 there is no fourth entry, so position 3 never arrives.
                ibrMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final List<String> lMenuDatas = new ArrayList<String>();
                        lMenuDatas.add("编辑球队");
                        lMenuDatas.add("邀请好友");
                        lMenuDatas.add("创建球队");
                        if (baseApplication.getCreateUserId() != 0 && baseApplication.getCreateUserId() == user.getId()) {
                            lMenuDatas.add("解散球队");
                        }else if(baseApplication.getCreateUserId()!=0){
                            lMenuDatas.add("退出球队");
                        }
                        new LockerPopupWindow(mContext, R.layout.locker_menu_lv, lMenuDatas, 0, 0, ibrMenu, true) {

                            @Override
                            public void doAction(int position) {
                                switch (position) {
                                //编辑球队
                                    case 0:
                                        // Editing is allowed for the team's creator, or when the
                                        // team at currTeamPosition has its manager flag set. teams
                                        // stays null until a load has finished or the left menu
                                        // has been opened.
                                        if ((baseApplication.getCreateUserId()!=0&&baseApplication.getCreateUserId() == user.getId())||(teams != null && teams.get(currTeamPosition).isManager())) {
                                        	Intent intent = new Intent(mContext, UpdateTeamActivity.class);
                                        	intent.putExtra("currTeamPosition", currTeamPosition);
                                            startActivity(intent);
                                        } else {
                                            showToast("非管理员无法进行此项操作");
                                        }
                                        break;
                                    //邀请好友
                                    case 1:
                                        startActivity(new Intent(mContext, InviteFriendsActivity.class));
                                        break;
                                    //创建球队
                                    case 2:
                                        startActivity(new Intent(mContext, NewTeamActivity.class));
                                        break;
                                    case 3:
                                        // The label added above chooses the action, so the menu
                                        // text and the branch must stay in step. Each action runs
                                        // only after the user confirms; cancel passes a null
                                        // listener and does nothing.
                                        if(lMenuDatas.get(3).equals("退出球队")){
                                            showAlertDialog("提示", "你确定要退出球队?", "确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    quitTeam();
                                                   
                                                }
                                            }, "取消", null);
                                        }else if(lMenuDatas.get(3).equals("解散球队")){
                                            showAlertDialog("提示", "你确定要解散球队?", "确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    deleteTeam();
                                                }
                                            }, "取消", null);
                                        }
                                        break;
                                }
                            }
                        };
                    }
                });

                break;
        }

    }

    /**
     * 解散球队
     */
    private void deleteTeam() {
    	// Re-reads the user; if there is none, no request is sent. The team sent is the one held
    	// by BaseApplication, not the currTeamId field.
    	user = UserController.getInstance(mContext).getUserInfo();
    	//请求解散球队
    	if (user != null) {
    		RequestParams rp = new RequestParams();
			 rp.put("sessionCode", user.getSessionCode());
			 rp.put("teamId", baseApplication.getTeamId());
    		//网络请求地址
    		String url = AbConstants.BASE_API_ROOT + "/api/abTeam/deleteTeam.do";
    		AsyncHttpUtil.post(url, rp, new JsonHttpResponseHandler() {
    			@Override
    			public void onSuccess(int code, Header[] headers, JSONObject response) {
    				try {
    					if (response.getString("status").equals("0")) {
    						showToast("解散球队成功");
    						// Removes the entry at currTeamPosition and lowers myTeamCount by one.
    						// Both branches do the same thing, because currTeamPosition 0 removes
    						// index 0. For example, removing index 1 from teams A, B and C leaves
    						// A and C, and the code below then selects A.
    						if(baseApplication.getTeams().size()>0){
                                if(currTeamPosition==0){
                                    baseApplication.getTeams().remove(0);
                                    baseApplication.setMyTeamCount(baseApplication.getMyTeamCount()-1);
                                }else {
                                    baseApplication.getTeams().remove(currTeamPosition);
                                    baseApplication.setMyTeamCount(baseApplication.getMyTeamCount()-1);
                                }
                            }
    						if(baseApplication.getTeams().size()>0){
    							// Built first but sent last, after the other reload broadcasts,
    							// and it carries index 0 to match the new selection.
    							Intent intent  =new Intent();
    							intent.setAction("COM.LOCKER.UPDATETEAMMESSAGE")
    							.putExtra("currTeamPosition", 0);
                                mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATETEAMNUMBER"));
                                mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATETACTICSLIST"));
                                mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATESCHEDULE"));
                                mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATEINTRO"));
                                mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATEFHONOR"));
                                mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATERECORD"));
                                mContext.sendBroadcast(intent);
                                // Selects the first remaining team: title, team id, creator id,
                                // currTeamId and currTeamPosition all point at index 0.
                                commonTitle.setText(baseApplication.getTeams().get(0).getName());
                                baseApplication.setTeamId(baseApplication.getTeams().get(0).getId());
                                baseApplication.setCreateUserId(Long.valueOf(baseApplication.getTeams().get(0).getCreateUserId()));
                                currTeamId = baseApplication.getTeams().get(0).getId();
    							currTeamPosition=0;
    						}else {
		                         // When no team is left, the all teams screen opens and a
		                         // "COM.MAIN.UPDATEFRAGMENT" broadcast asks for page 0. The team
		                         // id and currTeamId keep their old values in this branch.
		                         startActivity(new Intent(mContext, AllTeamActivity.class));
		                         Intent intent  =new Intent();
		                         intent.setAction("COM.MAIN.UPDATEFRAGMENT").putExtra("position", 0);
		                         mContext.sendBroadcast(intent);
    						}
    					}else if(response.getString("status").equals("1")){
    		                   // Only status "1" gets a toast; any other status does nothing.
    		                   showToast("删除失败");
    		               }
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
    			}
    			@Override
            	public void onFailure(int statusCode, Header[] headers,
            			Throwable throwable, JSONObject errorResponse) {
            	            	// Shows a toast only; the team list is left as it was.
            	            	showToast("请求失败");
            	}
    		});
    	}
    }
    /**
     * 退出球队
     */
    private void quitTeam() {
        // Connectivity is checked first. Offline, the inherited loading views switch to the
        // failure message and no request is sent.
        boolean isNetOk = NetUtils.isConnected(mContext);
        user = UserController.getInstance(mContext).getUserInfo();
        //请求退出球队
        if (!isNetOk) {
            pbLoding.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
            tvLoadFail.setText("请检查网络连接");
        } else if (user != null) {
            RequestParams rp = new RequestParams();
            rp.put("sessionCode", user.getSessionCode());
            // Sends the team id held by BaseApplication, with the session code, to the quit
            // endpoint.
            rp.put("teamId", baseApplication.getTeamId());
            //网络请求地址
            String url = AbConstants.BASE_API_ROOT + "/api/abTeam/quit.do";
            AsyncHttpUtil.post(url, rp, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int code, Header[] headers, JSONObject response) {
                    try {
                        if (response.getString("status").equals("0")) {
                            showToast("退出球队成功");
                            if (baseApplication.getTeams().size() > 0) {

                                // Removes the team at currTeamPosition without the position-0
                                // branch used in deleteTeam; the effect is the same. The rest of
                                // this success path matches deleteTeam, including the switch to
                                // index 0 or to the all teams screen.
                                baseApplication.getTeams().remove(currTeamPosition);
                                baseApplication.setMyTeamCount(baseApplication.getMyTeamCount() - 1);
                            }
                            if (baseApplication.getTeams().size() > 0) {

                                Intent intent = new Intent();
                                intent.setAction("COM.LOCKER.UPDATETEAMMESSAGE")
                                        .putExtra("currTeamPosition", 0);
                                mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATETEAMNUMBER"));
                                mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATETACTICSLIST"));
                                mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATESCHEDULE"));
                                mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATEINTRO"));
                                mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATEFHONOR"));
                                mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATERECORD"));
                                mContext.sendBroadcast(intent);
                                commonTitle.setText(baseApplication.getTeams().get(0).getName());
                                baseApplication.setTeamId(baseApplication.getTeams().get(0).getId());
                                baseApplication.setCreateUserId(Long.valueOf(baseApplication.getTeams().get(0).getCreateUserId()));
                                currTeamId = baseApplication.getTeams().get(0).getId();
                                currTeamPosition = 0;
                            } else {

                                startActivity(new Intent(mContext, AllTeamActivity.class));
                                Intent intent = new Intent();
                                intent.setAction("COM.MAIN.UPDATEFRAGMENT").putExtra("position", 0);
                                mContext.sendBroadcast(intent);
                            }
                        } else if (response.getString("status").equals("1")) {
                            // Only status "1" gets a toast; any other status does nothing.
                            showToast("退出球队失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    // Shows a toast only; the team list is left as it was.
                    showToast("请求失败");
                }
            });
        }
    }
    /**
     * 改变球队名称
     *
     * @param position
     */
    private void changTitle(int position) {
        // position indexes BaseApplication's list; the left menu passes its row index minus one to
        // skip the "my team" row.
        commonTitle.setText(baseApplication.getTeams().get(position).getName());
    }

    /**
     * 初始化控件
     */
    private void initView() {
        //页面切换的手动控制
        locker_tv_hall = (TextView) mainView.findViewById(R.id.locker_tv_hall);
        locker_tv_battle = (TextView) mainView.findViewById(R.id.locker_tv_battle);
        locker_tv_method = (TextView) mainView.findViewById(R.id.locker_tv_method);
        locker_tv_schedule = (TextView) mainView.findViewById(R.id.locker_tv_schedule);
        locker_tv_team = (TextView) mainView.findViewById(R.id.locker_tv_team);
        locker_tv_hall.setOnClickListener(new MyOnClickListener(0));
        locker_tv_battle.setOnClickListener(new MyOnClickListener(1));
        locker_tv_method.setOnClickListener(new MyOnClickListener(2));
        locker_tv_schedule.setOnClickListener(new MyOnClickListener(3));
        locker_tv_team.setOnClickListener(new MyOnClickListener(4));
        //显示当前球队名称
        commonTitle = (TextView) mainView.findViewById(R.id.locker_common_title_name);
    }

    /**
     * 点击手动控制
     */
    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Fixed page index for one tab. setCurrentItem then triggers onPageSelected, which updates
         * the highlight.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            locker_lv_viewPager.setCurrentItem(index);
        }
    }

    /**
     * 初始化viewPager
     */
    private void initViewPager() {
        // The order in which pages are added fixes the indexes used by the tab listeners,
        // changeColor and onPageSelected; changing it means changing all three.
        locker_lv_viewPager = (LazyViewPager) mainView.findViewById(R.id.locker_main_lv);
        fragmentList = new ArrayList<Fragment>();
        inflater = LayoutInflater.from(mContext);  //加载布局文件
        //添加五个子页面
        hallFragment = LockerHallFragment.newInstance(mContext);
        // The page fragments are created here and kept, so the adapter hands out these same
        // instances instead of creating new ones.
        battleFragment = new LockerBattleFragment(mContext);
        methodFragment = new LockerMethodFragment(mContext);
        scheduleFragment = new LockerScheduleFragment(mContext);
        teamFragment = new LockerTeamFragment(mContext);
        fragmentList.add(hallFragment);
        fragmentList.add(battleFragment);
        fragmentList.add(methodFragment);
        fragmentList.add(scheduleFragment);
        fragmentList.add(teamFragment);
        locker_lv_viewPager.setAdapter(new MyViewPagerAdapter(fragmentList, fm));
        // Set before the listener is attached, so the first page does not pass through
        // onPageSelected.
        locker_lv_viewPager.setCurrentItem(0);
        locker_lv_viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        locker_lv_viewPager.setOffscreenPageLimit(0);
    }

    private void initImageView() {
    }

    /**
     * 恢复改变的颜色（上一个）
     *
     * @param i
     */
    private void changeColor(int i) {
        // Resets the label for tab i to black text on a transparent background; values outside 0
        // to 4 are ignored.
        switch (i) {
            case 0:
                locker_tv_hall.setTextColor(getResources().getColor(R.color.black));
                locker_tv_hall.setBackgroundResource(R.color.transparent);
                break;
            case 1:
                locker_tv_battle.setTextColor(getResources().getColor(R.color.black));
                locker_tv_battle.setBackgroundResource(R.color.transparent);
                break;
            case 2:
                locker_tv_method.setTextColor(getResources().getColor(R.color.black));
                locker_tv_method.setBackgroundResource(R.color.transparent);
                break;
            case 3:
                locker_tv_schedule.setTextColor(getResources().getColor(R.color.black));
                locker_tv_schedule.setBackgroundResource(R.color.transparent);
                break;
            case 4:
                locker_tv_team.setTextColor(getResources().getColor(R.color.black));
                locker_tv_team.setBackgroundResource(R.color.transparent);
                break;
        }
    }

    /**
     * viewPager改变监听
     */
    public class MyOnPageChangeListener implements LazyViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // The previous index is saved before the new one is stored. For example, moving from
            // tab 0 to tab 3 resets label 0, then turns label 3 blue with the underline
            // background.
            lastIndex = currIndex;
            currIndex = index;
            changeColor(lastIndex);
            switch (currIndex) {
                case 0:
                    locker_tv_hall.setTextColor(getResources().getColor(R.color.blue));
                    locker_tv_hall.setBackgroundResource(R.drawable.link_blueline_h);
                    break;
                case 1:
                    locker_tv_battle.setTextColor(getResources().getColor(R.color.blue));
                    locker_tv_battle.setBackgroundResource(R.drawable.link_blueline_h);
                    break;
                case 2:
                    locker_tv_method.setTextColor(getResources().getColor(R.color.blue));
                    locker_tv_method.setBackgroundResource(R.drawable.link_blueline_h);
                    break;
                case 3:
                    locker_tv_schedule.setTextColor(getResources().getColor(R.color.blue));
                    locker_tv_schedule.setBackgroundResource(R.drawable.link_blueline_h);
                    break;
                case 4:
                    locker_tv_team.setTextColor(getResources().getColor(R.color.blue));
                    locker_tv_team.setBackgroundResource(R.drawable.link_blueline_h);
                    break;
            }
        }
    }

    /**
     * Serves the page fragments built in initViewPager through the child fragment manager.
     */
    public class MyViewPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mListViews;
        private FragmentManager fm;
        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * This two-argument form is the one that sets the page list and manager that getCount,
         * getItem and destroyItem read.
         */
        public MyViewPagerAdapter(List<Fragment> mListViews, FragmentManager fm) {
            super(fm);
            this.fm = fm;
            this.mListViews = mListViews;//构造方法，参数是Fragment
        }

        @Override
        public int getCount() {
            return mListViews.size();//返回页卡的数量
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored instance and gives it a Bundle whose "id" is the position as
            // text, for example "2" for the method page.
            Fragment fragment = mListViews.get(position);
            Bundle bundle = new Bundle();
            bundle.putString("id", position + "");
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass finds or adds the fragment; a separate transaction then makes sure it
            // is visible again after a hide.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fm.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Does not call the superclass, so the fragment is never detached. It is only hidden
            // and keeps its state until instantiateItem shows it again.
            Fragment fragment = mListViews.get(position);
            fm.beginTransaction().hide(fragment).commit();
        }
    }

    /**
     * These SuperFragment hooks need no action on this screen.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView, which uses the same context.
        mContext.unregisterReceiver(receiver);
    }
}
