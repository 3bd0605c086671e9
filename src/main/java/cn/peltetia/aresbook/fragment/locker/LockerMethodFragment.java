/*
 * Shows a team's default tactic as a formation of player buttons on a pitch layout, with the
 * team's other tactics in a list below it. onCreateView sets up the views and then starts two
 * separate POST requests, one for the default tactic and one for the tactic list, whose callbacks
 * fill the fields and views when they arrive, in either order. The default callback stores the
 * formation and lineup, and initLineup rebuilds the buttons from them. A broadcast with action
 * "COM.LOCKER.UPDATETACTICSLIST" reruns both requests; the receiver is registered in onCreateView
 * and unregistered in onDestroy. Taps on the pitch or a list row open MethodDetailActivity, and
 * managers can tap the empty-state text to open NewMethodActivity.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.locker.MethodDetailActivity;
import cn.peltetia.aresbook.activity.locker.NewMethodActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.custom.career.CustomListView;
import cn.peltetia.aresbook.custom.locker.MyButton;
import cn.peltetia.aresbook.custom.locker.MyRelativeLayout;
import cn.peltetia.aresbook.entity.PlayerLocation;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.ABTeamTactics;
import cn.peltetia.aresbook.model.AbTeamTacticsLineup;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.ScreenUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockerMethodFragment extends SuperFragment implements View.OnClickListener {

    private View mainView;
    private TextView tvDefaultTitle;
    private MyRelativeLayout addMybtnLayout;
    private CustomListView lvTacticsList;
    private CommonAdapter<ABTeamTactics> adapter;
    private AbUser user;

    /**
     * Scratch object, replaced for each array entry while the tactic list is parsed; only
     * non-default entries are kept in abTeamTacticsList.
     */
    private ABTeamTactics abTeamTactics;
    /**
     * Length of the last list response's data array, so it counts the default tactic too, not just
     * the rows shown.
     */
    private int tacticsCount;
    private List<ABTeamTactics> abTeamTacticsList;

    /**
     * Scratch object, replaced for each entry of the default tactic's lineups array.
     */
    AbTeamTacticsLineup abTeamTacticsLineup;
    private List<AbTeamTacticsLineup> abTeamTacticsLineupList;

    /**
     * Pitch positions for defaultFormation, as returned by AbConstants.initLineup; showFootView
     * makes one button for each, in the same order.
     */
    private List<PlayerLocation> playerLocationList;
    /**
     * Buttons in the same order as playerLocationList, so index i is the button for location i;
     * initLineup finds a starter's button at positionNum - 1.
     */
    private List<MyButton> myButtonList;

    private String defaultFormation;//默认阵型
    private int abTeamId;
    /**
     * Size of the last default response's lineups array; bounds the parsing loop.
     */
    private int lineupCount = 0;
    /**
     * A new receiver is made on each onCreateView and released in onDestroy.
     */
    private UpdateTacListBroadcastReceiver receiver;
    /**
     * Id of the default tactic from the last successful default response; sent as "id" when the
     * pitch is tapped.
     */
    private int tacticsId;

    public LockerMethodFragment() {
    }

    /**
     * Keeps the given context, but onAttach replaces it with the host activity once the fragment
     * is attached.
     */
    public LockerMethodFragment(Context context) {
        super();
        this.mContext = context;
    }

    public static LockerMethodFragment newInstance(Context context) {
        return new LockerMethodFragment(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Once attached, mContext is the activity, which registerReceiver, the requests and the
        // Intents all use.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater
                .inflate(R.layout.fragment_locker_method, container, false);
        this.baseApplication = (BaseApplication) getActivity().getApplication();
        // Lists are created before either request starts, so the async callbacks and initLineup
        // always find them non-null.
        abTeamTacticsList = new ArrayList<>();
        playerLocationList = new ArrayList<>();
        abTeamTacticsLineupList = new ArrayList<>();
        myButtonList = new ArrayList<>();
        initView();
        initDefaultTactics();
        initTacticsList();
        addMybtnLayout.setOnClickListener(this);

        //注册广播监听，刷新默认战术和战术列表
        receiver = new UpdateTacListBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("COM.LOCKER.UPDATETACTICSLIST");
        // Registered on mContext; onDestroy must unregister through the same context.
        mContext.registerReceiver(receiver, intentFilter);


        // The row position indexes abTeamTacticsList directly, so the list must match the
        // adapter's data; both are the same list object.
        lvTacticsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, MethodDetailActivity.class);
                intent.putExtra("name", abTeamTacticsList.get(position).getName());
                // The manager flag is read from the application's team list at
                // LockerMainFragment.currTeamPosition and is left out when there is no team list.
                if (baseApplication.getTeams() != null) {
                    //判断是否是管理员（是否是自己的球队）
                    intent.putExtra("isManager", baseApplication.getTeams().get(LockerMainFragment.currTeamPosition).isManager());
                }
                startActivity(intent
                        .putExtra("id", abTeamTacticsList.get(position).getTacticsId()));
            }
        });
        return mainView;
    }

    /*
    *
    * 初始化战术列表
    * */
    private void initTacticsList() {
        // With no logged-in user no request is sent, and the list and loading view stay as they
        // were.
        user = UserController.getInstance(mContext).getUserInfo();
        if (user != null) {
            String url = AbConstants.BASE_API_ROOT + "/api/abTeamTactics/list.do";
            RequestParams params = new RequestParams();
            params.put("sessionCode", user.getSessionCode());
            params.put("teamId", baseApplication.getTeamId());
            AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        if (response.getString("status").equals("0")) {
                            // Counts every tactic, including the default one, but only non-default
                            // tactics are kept in the list. An empty array clears the old list and
                            // leaves the loading view as it was.
                            tacticsCount = response.getJSONArray("data").length();
                            // A refresh reuses the same list, so it is emptied first to avoid
                            // duplicate rows. The adapter is non-null here, because the list can
                            // only hold items after an earlier response has built it.
                            if (abTeamTacticsList.size() > 0) {
                                abTeamTacticsList.clear();
                                adapter.notifyDataSetChanged();
                            }
                            // If every entry is a default tactic, for example a single default
                            // one, the list is shown empty and the loading view is still
                            // dismissed.
                            if (tacticsCount != 0) {
                                for (int i = 0; i < tacticsCount; i++) {
                                    JSONObject jsonObject = response.getJSONArray("data").getJSONObject(i);
                                    abTeamTactics = new ABTeamTactics();
                                    // The default tactic is skipped here because the pitch area
                                    // above the list shows it.
                                    if (!jsonObject.getBoolean("isDefault")) {
                                        abTeamTactics.setName(jsonObject.getString("name"));
                                        abTeamTactics.setIsDefault(jsonObject.getBoolean("isDefault"));
                                        abTeamTactics.setFormation(jsonObject.getString("formation"));
                                        abTeamTactics.setPeopleNum(jsonObject.getString("peopleNum"));
                                        abTeamTactics.setAbTeamId(jsonObject.getInt("abTeamId"));
                                        abTeamTactics.setTacticsId(jsonObject.getInt("id"));
                                        abTeamTacticsList.add(abTeamTactics);
                                    }
                                }
                                //listview适配器
                                adapter = new CommonAdapter<ABTeamTactics>(mContext, abTeamTacticsList, R.layout.listitem_tacticslist) {
                                    @Override
                                    public void convert(ViewHolder helper, ABTeamTactics item) {
                                        helper.setText(R.id.tv_tacticsname, item.getName());
                                    }
                                };
                                // A new adapter is built over the same list on every non-empty
                                // response, replacing the one used by the clear above.
                                lvTacticsList.setVisibility(View.VISIBLE);
                                lvTacticsList.setAdapter(adapter);
                                // 数据加载完毕，调用dismissLoadingView方法
                                dismissLoadingView();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    // Every failure shape shows the same message.
                    showToast("请求失败");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    showToast("请求失败");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    showToast("请求失败");
                }
            });
        }
    }

    /**
     * Rebuilds myButtonList from scratch so that its order matches playerLocationList. Each button
     * goes to its location's x and y on the pitch layout and is tagged with that location's mark.
     */
    private void showFootView() {
        if (myButtonList.size() > 0)
            myButtonList.clear();
        for (final PlayerLocation mPlayerLocation : playerLocationList) {
            //未上场
            MyButton btn = newMyButton();
            addItem(mPlayerLocation.getX(), mPlayerLocation.getY(), btn);
            btn.setPlaerPos(mPlayerLocation.getMark());
        }
    }

    private void initView() {
        addMybtnLayout = (MyRelativeLayout) mainView.findViewById(R.id.locker_football);
        lvTacticsList = (CustomListView) mainView.findViewById(R.id.lv_tacticslist);

        tvDefaultTitle = (TextView) mainView.findViewById(R.id.locker_method_tv_default);

        lvTacticsList.setFocusable(false);

        // Measuring with UNSPECIFIED gives the pitch layout its natural height before any layout
        // pass. That height, together with the full screen width, is handed to the layout for
        // placing buttons.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        addMybtnLayout.measure(w, h);
        int height = addMybtnLayout.getMeasuredHeight();

        addMybtnLayout.setScreenHeight(height);
        addMybtnLayout.setScreenWidth(ScreenUtils.getScreenWidth(mContext));

        loadingView = mainView.findViewById(R.id.loading_view);
        llLoadFail = (LinearLayout) mainView.findViewById(R.id.ll_load_fail);
        tvLoadFail = (TextView) mainView.findViewById(R.id.tv_load_fail);
        pbLoding = (ProgressBar) mainView.findViewById(R.id.pb_loading);

        // onClick only acts on the pitch and ll_load_fail ids, so a tap on the loading view itself
        // does nothing unless its id is one of those.
        loadingView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The "name" extra is the title text as shown, so it includes the "默认战术：" prefix set by
        // the default callback.
        if (v.getId() == R.id.locker_football) {
            Intent intent = new Intent(mContext, MethodDetailActivity.class);
            intent.putExtra("name", tvDefaultTitle.getText());
            if (baseApplication.getTeams() != null) {
                //判断是否是管理员（是否是自己的球队）
                intent.putExtra("isManager", baseApplication.getTeams().get(LockerMainFragment.currTeamPosition).isManager());
            }
            startActivity(intent
                    .putExtra("id", tacticsId));

        } else if (v.getId() == R.id.ll_load_fail) {
            Intent intent = new Intent(mContext, NewMethodActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Every button made here is also added to myButtonList; that is what lets initLineup reach it
     * by index.
     */
    public MyButton newMyButton() {
        MyButton myButton = new MyButton(mContext);
        myButtonList.add(myButton);
        return myButton;
    }

    /**
     * Passes the button straight to the pitch layout at the given coordinates.
     */
    public void addItem(final int x, final int y, MyButton myButton) {
        addMybtnLayout.addItem(x, y, myButton);
    }

    /**
     * Asks the pitch layout to drop its buttons before a new formation is drawn.
     */
    public void removeItem() {
        addMybtnLayout.removeItem();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; without it the receiver would keep calling
        // back into a destroyed fragment.
        mContext.unregisterReceiver(receiver);
    }

    /**
     * 获取默认阵型
     */
    private void initDefaultTactics() {
        user = UserController.getInstance(mContext).getUserInfo();
        if (user != null) {
            String url = AbConstants.BASE_API_ROOT + "/api/abTeamTactics/getDefault.do";
            RequestParams params = new RequestParams();
            params.put("sessionCode", user.getSessionCode());
            params.put("teamId", baseApplication.getTeamId());
            AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response.getString("status").equals("0")) {
                            // getString returns "null" both for a JSON null and for the literal
                            // string "null", so both mean the team has no default tactic.
                            if (response.getJSONObject("data").getString("tactics").equals("null")) {//没有战术

                                loadingView.setVisibility(View.VISIBLE);
                                llLoadFail.setVisibility(View.VISIBLE);
                                pbLoding.setVisibility(View.GONE);
                                // The && stops the team lookup when currTeamPosition is -1, so
                                // get(-1) is never called; baseApplication.getTeams() is assumed
                                // non-null otherwise.
                                boolean isManager = LockerMainFragment.currTeamPosition > -1
                                        && baseApplication.getTeams().get(LockerMainFragment.currTeamPosition).isManager();
                                // Managers get a clickable "add" prompt that reaches onClick's
                                // ll_load_fail branch; anyone else gets plain text with the
                                // listener removed, so an earlier prompt cannot stay clickable.
                                if (LockerMainFragment.currTeamPosition > -1 && isManager) {
                                    tvLoadFail.setText("暂时没有战术,点击添加");
                                    llLoadFail.setOnClickListener(LockerMethodFragment.this);
                                } else {
                                    tvLoadFail.setText("球队暂时没有战术");
                                    llLoadFail.setOnClickListener(null);
                                }
                            } else {//有战术
                                JSONObject jsonObject = response.getJSONObject("data").getJSONObject("tactics");
                                // 计算集合的个数
                                lineupCount = response.getJSONObject("data").getJSONArray("lineups").length();

                                //默认阵型
                                defaultFormation = jsonObject.getString("formation");
                                //保存abTeamId
                                abTeamId = jsonObject.getInt("abTeamId");
                                // The team id is stored in the application, which both requests
                                // read as their teamId parameter on the next refresh.
                                baseApplication.setTeamId(jsonObject.getLong("abTeamId"));

                                tvDefaultTitle.setText("默认战术：" + jsonObject.getString("name"));
                                tacticsId = jsonObject.getInt("id");
                                // Emptied so a refresh replaces the lineup rather than appending
                                // to it.
                                if (abTeamTacticsLineupList.size() > 0)
                                    abTeamTacticsLineupList.clear();
                                for (int i = 0; i < lineupCount; i++) {
                                    jsonObject = response.getJSONObject("data").getJSONArray("lineups").getJSONObject(i);
                                    abTeamTacticsLineup = new AbTeamTacticsLineup();
                                    abTeamTacticsLineup.setName(jsonObject.getString("name"));
                                    abTeamTacticsLineup.setNumber(jsonObject.getString("number"));
                                    abTeamTacticsLineup.setRole(jsonObject.getString("role"));
                                    abTeamTacticsLineup.setDuty(jsonObject.getString("duty"));
                                    abTeamTacticsLineup.setPossessingAndPassing(jsonObject.getString("possessingAndPassing"));
                                    abTeamTacticsLineup.setRhythm(jsonObject.getString("rhythm"));
                                    abTeamTacticsLineup.setBreakThrough(jsonObject.getString("breakThrough"));
                                    abTeamTacticsLineup.setSpace(jsonObject.getString("space"));
                                    abTeamTacticsLineup.setPositioning(jsonObject.getString("positioning"));
                                    abTeamTacticsLineup.setGoal(jsonObject.getString("goal"));
                                    abTeamTacticsLineup.setPassCenter(jsonObject.getString("passCenter"));
                                    abTeamTacticsLineup.setLine(jsonObject.getString("line"));
                                    abTeamTacticsLineup.setDefence(jsonObject.getString("defence"));
                                    abTeamTacticsLineup.setOpenBall(jsonObject.getString("openBall"));
                                    abTeamTacticsLineup.setMarking(jsonObject.getString("marking"));
                                    abTeamTacticsLineup.setPlayerId(jsonObject.getLong("playerId"));
                                    abTeamTacticsLineup.setRelativeHeadImg(jsonObject.getString("relativeHeadImg"));
                                    abTeamTacticsLineup.setAttackFreeKick(jsonObject.getString("attackFreeKick"));
                                    abTeamTacticsLineup.setDefenceFreeKick(jsonObject.getString("defenceFreeKick"));
                                    // positionNum is 1-based; initLineup maps it to myButtonList
                                    // index positionNum - 1, and values of 0 or less get no
                                    // button.
                                    abTeamTacticsLineup.setPositionNum(jsonObject.getInt("positionNum"));
                                    abTeamTacticsLineup.setAttackCornerKick(jsonObject.getString("attackCornerKick"));
                                    abTeamTacticsLineup.setDefenceCornerKick(jsonObject.getString("defenceCornerKick"));
                                    abTeamTacticsLineup.setIsStarting(jsonObject.getBoolean("isStarting"));

                                    abTeamTacticsLineupList.add(abTeamTacticsLineup);
                                }
                                //初始化球队条目
                                initLineup();

                                // 数据加载完毕，调用dismissLoadingView方法
                                dismissLoadingView();
                            }
                        } else if (response.getString("status").equals("1")) {

                            showToast("请求失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Failures stop the spinner and show the failure text and a message.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Unlike the success path, this leaves loadingView's own visibility unchanged
                    // and clears any click listener on the failure text.
                    pbLoding.setVisibility(View.GONE);
                    llLoadFail.setVisibility(View.VISIBLE);
                    tvLoadFail.setText("加载失败");
                    llLoadFail.setOnClickListener(null);
                    showToast("请求失败");
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The string-body failure is passed to the JSONObject overload with a null
                    // body, so both failure types update the views the same way. The cast picks
                    // that overload.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

            });
        }
    }

    /**
     * Draws the default tactic. When a formation is known, the old buttons are removed, positions
     * are loaded for it and new buttons are made. Then each starter's name, head image URL and
     * number are written onto the button for its position. For example, a starter with positionNum
     * 3 fills myButtonList.get(2), the button at the third location. If defaultFormation is still
     * null, the existing buttons are kept and filled in.
     */
    private void initLineup() {
        if (defaultFormation != null) {
            removeItem();
            playerLocationList = AbConstants.initLineup(defaultFormation);
            showFootView();
        }

        for (int i = 0; i < abTeamTacticsLineupList.size(); i++) {
            AbTeamTacticsLineup abTeamTacticsLineup = abTeamTacticsLineupList.get(i);
            String name = abTeamTacticsLineup.getName();
            String number = abTeamTacticsLineup.getNumber();
            // The image URL is the API image root followed by the lineup's relative path.
            String headImg = AbConstants.BASE_API_IMAGE_PATH + abTeamTacticsLineup.getRelativeHeadImg();
            boolean isStarting = abTeamTacticsLineup.isStarting;

            // Non-starters are skipped, so substitutes never show on the pitch.
            if (isStarting) {//先发位置

                int positionNum = abTeamTacticsLineup.getPositionNum();
                if (positionNum > 0) {
                    myButtonList.get(positionNum - 1).setTextViewText(name);
                    myButtonList.get(positionNum - 1).setImageUrl(headImg);
                    myButtonList.get(positionNum - 1).setPlayerNum(number);
                }
            }
        }
    }

    /**
     * No action is taken for this callback.
     */
    @Override
    public void pwdError() {
    }

    /**
     * No action is taken for this callback.
     */
    @Override
    public void retry() {

    }

    /**
     * No action is taken for this callback.
     */
    @Override
    public void netError() {

    }

    /**
     * 刷新列表
     */
    private class UpdateTacListBroadcastReceiver extends BroadcastReceiver {
        /**
         * The Context parameter shadows the fragment's field only inside this method; the two
         * calls still use the fragment's own mContext, views and lists.
         */
        @Override
        public void onReceive(Context mContext, Intent intent) {
            initDefaultTactics();
            initTacticsList();
        }
    }

}
