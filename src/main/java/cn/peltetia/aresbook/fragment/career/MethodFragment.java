/*
 * Shows one match's tactics: the formation pitch with starting players, a grid of team
 * instructions, and an editable list of substitutes. Session code, tactics id, schedule id and the
 * open and manager flags are copied from static fields of FightRecordActivity when the view is
 * first built, and every request uses them from then on. Each onResume reloads the tactics, which
 * rebuilds the pitch buttons and the instruction grid; the substitute list is reloaded only on the
 * first resume or after an add/edit screen was launched. Managers of an open match can add, edit
 * or delete substitutes through a popup menu, and a delete goes to the server and then reloads the
 * list.
 */
package cn.peltetia.aresbook.fragment.career;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.AddCareerTacticalAlternateActivity;
import cn.peltetia.aresbook.activity.career.FightRecordActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.custom.locker.MyButton;
import cn.peltetia.aresbook.custom.locker.MyRelativeLayout;
import cn.peltetia.aresbook.dialog.PopuDialog;
import cn.peltetia.aresbook.entity.PlayerLocation;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.ABTeamTactics;
import cn.peltetia.aresbook.model.AbTeamTacticsLineup;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.ScreenUtils;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.view.FullScreenGridView;
import cn.peltetia.aresbook.view.FullScreenListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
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
 * Fields such as mContext, loadingView, llLoadFail, tvLoadFail and pbLoding are not declared here,
 * so they come from SuperFragment; this class assigns the view ones in onCreateView.
 */
public class MethodFragment extends SuperFragment implements View.OnClickListener {
    /**
     * Replaced by a new instance on every successful tactics response; initYd and the two name
     * labels read from it.
     */
    ABTeamTactics abTeamTactics;
    /**
     * A new list is built on every tactics response, so reloads never duplicate entries;
     * initLineup walks it to fill the pitch.
     */
    private List<AbTeamTacticsLineup> abTeamTacticsLineupList;

    /**
     * Injected by ViewUtils.inject, which must run before its visibility is set.
     */
    @ViewInject(R.id.add_tibu)
    private TextView addTibu;

    /**
     * Pitch container that holds the player buttons at the x/y coordinates of each PlayerLocation.
     */
    private MyRelativeLayout addMybtnLayout;
    private View mainView;
    /**
     * Built from the formation string; its order fixes the order of myButtonList.
     */
    private List<PlayerLocation> playerLocationList;
    /**
     * Parallel to playerLocationList: button i sits at location i, which is what lets a lineup's
     * positionNum select its button.
     */
    private List<MyButton> myButtonList;
    private ScrollView scrollView1;
    private String sessionCode = "";
    private FullScreenListView lvTb;
    private List<Map<String, Object>> tbDatas;
    /**
     * The -1 defaults stay until onCreateView copies the values from FightRecordActivity.
     */
    private long tacticsId = -1;
    private long scheduledId = -1;
    /**
     * This class never reassigns it, so the add paths send -1 as the lineup id.
     */
    private long abTeamTacticsLineupId = -1;
    /**
     * Created by setTbDatas and reused by deleteEvent to refresh the list after removals.
     */
    private CommonAdapter tbAdapter;
    /**
     * Set from the tactics response; while it is null initLineup does not rebuild the pitch
     * buttons.
     */
    private String defaultFormation;
    /**
     * isOpen and isManager together gate the add button, the row popup menu and the tap on the
     * empty-list panel.
     */
    private boolean isOpen = false;
    private boolean isManager = false;

    public MethodFragment() {
    }

    /**
     * Stores the context used for toasts, adapters and intents; Android recreates fragments
     * through the no-argument constructor, which leaves mContext to whatever SuperFragment
     * assigns.
     */
    public MethodFragment(Context context) {
        this.mContext = context;
    }

    /**
     * Both labels show the same tactics name once the tactics response is parsed.
     */
    private TextView career_method_tv_default;
    private TextView career_method_tv_default_;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("--------------------> career method fragment ： ");

        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_career_method, container, false);
            ViewUtils.inject(this, mainView);
            // Values are copied at this moment; later changes to FightRecordActivity's statics are
            // not seen by this fragment.
            sessionCode = FightRecordActivity.sessionCode;
            tacticsId = FightRecordActivity.abTeamTacticsId;
            scheduledId = FightRecordActivity.scheduledId;
            isOpen = FightRecordActivity.isOpen;
            isManager = FightRecordActivity.isManager;

            // The add button appears only when the match is open and the user is a manager.
            if (isManager && isOpen)
                addTibu.setVisibility(View.VISIBLE);
            else
                addTibu.setVisibility(View.GONE);
            // init popu menu
            selectMenu.clear();
            selectMenu.add("编辑");
            selectMenu.add("添加");
            selectMenu.add("删除");


            addMybtnLayout = (MyRelativeLayout) mainView.findViewById(R.id.locker_football);
            career_method_tv_default = (TextView) mainView.findViewById(R.id.career_method_tv_default);
            career_method_tv_default_ = (TextView) mainView.findViewById(R.id.career_method_tv_default_);

            // Measuring with UNSPECIFIED gives the layout its natural height before any layout
            // pass, and that height is handed to the pitch together with the screen width.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            addMybtnLayout.measure(w, h);
            int height = addMybtnLayout.getMeasuredHeight();
            addMybtnLayout.setScreenHeight(height);
            addMybtnLayout.setScreenWidth(ScreenUtils.getScreenWidth(mContext));

            lvTb = (FullScreenListView) mainView.findViewById(R.id.career_tibu_lv);
            // Created here and only cleared afterwards, so onCreateView must have run before
            // onResume touches it, which the fragment lifecycle ensures.
            tbDatas = new ArrayList<Map<String, Object>>();

            // Loading and failure views that showErrorTip, dismissLoadingView and onClick toggle.
            loadingView = mainView.findViewById(R.id.loading_view);
            llLoadFail = (LinearLayout) mainView.findViewById(R.id.ll_load_fail);
            tvLoadFail = (TextView) mainView.findViewById(R.id.tv_load_fail);
            pbLoding = (ProgressBar) mainView.findViewById(R.id.pb_loading);
            scrollView1 = (ScrollView) mainView.findViewById(R.id.scrollView1);
            scrollView1.smoothScrollTo(0, 0);
        }

        return mainView;
    }

    /**
     * modify is set to true right before an add/edit screen starts; first is true only until the
     * first onResume.
     */
    private boolean modify = false;
    private boolean first = true;

    @Override
    public void onResume() {
        super.onResume();

        // For example, the first resume has first true and loads; returning from the editor has
        // modify true and reloads; an ordinary resume keeps the current substitute rows.
        if (modify||first) {
            modify = false;
            first = false;
            // Cleared first because initTbData appends rows rather than replacing them.
            tbDatas.clear();
            initTbData();
        }


        // Tactics and lineup are refetched on every resume, whatever the flags say.
        initZsData();
    }


    private void initZs() {


    }


    /**
     * Posts the session code and schedule id, then parses the lineups and the tactics and draws
     * both; the org.json getters throw on any missing key, which jumps to the parse-error toast
     * and skips the drawing, so the pitch and grid keep their previous contents.
     */
    private void initZsData() {
        String url = AbConstants.BASE_API_ROOT + "/api/abBall/loadTactics.do";

        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);
        params.put("abBallTeamScheduleId", scheduledId);

        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    String status = response.getString("status");
                    // Status "0" marks success; any other status carries a message in
                    // data.errorMsg.
                    if ("0".equals(status)) {
                        JSONObject dataJson = response.getJSONObject("data");

                        // 阵型数组 ---------
                        JSONArray jsonArray = dataJson.getJSONArray("lineups");
                        // Each array element becomes one lineup entry, in server order.
                        abTeamTacticsLineupList = new ArrayList<AbTeamTacticsLineup>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            AbTeamTacticsLineup abTeamTacticsLineup = new AbTeamTacticsLineup();
                            abTeamTacticsLineup.setId(jsonObject.getLong("id"));
                            abTeamTacticsLineup.setRemark(jsonObject.getString("remark"));
                            abTeamTacticsLineup.setUserId(jsonObject.getLong("userId"));
                            abTeamTacticsLineup.setAbTeamTacticsId(jsonObject.getLong("abTeamTacticsId"));
                            abTeamTacticsLineup.setIsPlay(jsonObject.getBoolean("isPlay"));
                            abTeamTacticsLineup.setNumber(jsonObject.getString("number"));
                            abTeamTacticsLineup.setName(jsonObject.getString("name"));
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
                            // positionNum is 1-based; initLineup uses positionNum - 1 as the
                            // button index, and values of 0 or less leave the player off the
                            // pitch.
                            abTeamTacticsLineup.setPositionNum(jsonObject.getInt("positionNum"));


                            abTeamTacticsLineup.setAttackCornerKick(jsonObject.getString("attackCornerKick"));
                            abTeamTacticsLineup.setDefenceCornerKick(jsonObject.getString("defenceCornerKick"));
                            abTeamTacticsLineup.setIsStarting(jsonObject.getBoolean("isStarting"));
                            abTeamTacticsLineupList.add(abTeamTacticsLineup);
                        }

                        // 获取战术信息

                        JSONObject tactics = dataJson.getJSONObject("tactics");

                        // A fresh model per response, so values from an earlier load cannot
                        // survive into this one.
                        abTeamTactics = new ABTeamTactics();
                        if (tactics != null) {

                            // Kept in its own field so initLineup can rebuild the pitch for this
                            // formation.
                            defaultFormation = tactics.getString("formation");

                            abTeamTactics.setTacticsId(tactics.getInt("id"));
                            abTeamTactics.setPeopleNum(tactics.getString("peopleNum"));
                            abTeamTactics.setFormation(tactics.getString("formation"));
                            abTeamTactics.setName(tactics.getString("name"));
                            abTeamTactics.setMentality(tactics.getString("mentality"));
                            abTeamTactics.setDiscipline(tactics.getString("discipline"));
                            abTeamTactics.setLineup(tactics.getString("lineup"));
                            abTeamTactics.setCoordination(tactics.getString("coordination"));
                            abTeamTactics.setPassCenter(tactics.getString("passCenter"));
                            abTeamTactics.setBreakThrough(tactics.getString("breakThrough"));
                            abTeamTactics.setAttack(tactics.getString("attack"));
                            abTeamTactics.setGoal(tactics.getString("goal"));
                            abTeamTactics.setRhythm(tactics.getString("rhythm"));
                            abTeamTactics.setLineOfDefense(tactics.getString("lineOfDefense"));
                            abTeamTactics.setDefense(tactics.getString("defense"));
                            abTeamTactics.setGetHelp(tactics.getString("getHelp"));
                            abTeamTactics.setPossessingAndPassing(tactics.getString("possessingAndPassing"));
                            abTeamTactics.setPlace(tactics.getString("place"));

                            // Penalty, free-kick and corner-kick takers are stored as five
                            // numbered slots each, every slot holding an id and a name.
                            abTeamTactics.setPenalty1Id(tactics.getLong("penalty1Id"));
                            abTeamTactics.setPenalty1Name(tactics.getString("penalty1Name"));
                            abTeamTactics.setPenalty2Id(tactics.getLong("penalty2Id"));
                            abTeamTactics.setPenalty2Name(tactics.getString("penalty2Name"));
                            abTeamTactics.setPenalty3Id(tactics.getLong("penalty3Id"));
                            abTeamTactics.setPenalty3Name(tactics.getString("penalty3Name"));
                            abTeamTactics.setPenalty4Id(tactics.getLong("penalty4Id"));
                            abTeamTactics.setPenalty4Name(tactics.getString("penalty4Name"));
                            abTeamTactics.setPenalty5Id(tactics.getLong("penalty5Id"));
                            abTeamTactics.setPenalty5Name(tactics.getString("penalty5Name"));

                            abTeamTactics.setFreeKick1Id(tactics.getLong("freeKick1Id"));
                            abTeamTactics.setFreeKick1Name(tactics.getString("freeKick1Name"));
                            abTeamTactics.setFreeKick2Id(tactics.getLong("freeKick2Id"));
                            abTeamTactics.setFreeKick2Name(tactics.getString("freeKick2Name"));
                            abTeamTactics.setFreeKick3Id(tactics.getLong("freeKick3Id"));
                            abTeamTactics.setFreeKick3Name(tactics.getString("freeKick3Name"));
                            abTeamTactics.setFreeKick4Id(tactics.getLong("freeKick4Id"));
                            abTeamTactics.setFreeKick4Name(tactics.getString("freeKick4Name"));
                            abTeamTactics.setFreeKick5Id(tactics.getLong("freeKick5Id"));
                            abTeamTactics.setFreeKick5Name(tactics.getString("freeKick5Name"));

                            abTeamTactics.setCornerKick1Id(tactics.getLong("cornerKick1Id"));
                            abTeamTactics.setCornerKick1Name(tactics.getString("cornerKick1Name"));
                            abTeamTactics.setCornerKick2Id(tactics.getLong("cornerKick2Id"));
                            abTeamTactics.setCornerKick2Name(tactics.getString("cornerKick2Name"));
                            abTeamTactics.setCornerKick3Id(tactics.getLong("cornerKick3Id"));
                            abTeamTactics.setCornerKick3Name(tactics.getString("cornerKick3Name"));
                            abTeamTactics.setCornerKick4Id(tactics.getLong("cornerKick4Id"));
                            abTeamTactics.setCornerKick4Name(tactics.getString("cornerKick4Name"));
                            abTeamTactics.setCornerKick5Id(tactics.getLong("cornerKick5Id"));
                            abTeamTactics.setCornerKick5Name(tactics.getString("cornerKick5Name"));


                        }

                        // Order matters: initLineup needs defaultFormation and the lineup list,
                        // initYd and the labels need abTeamTactics, and all are assigned above.
                        initLineup();
                        initYd();
                        career_method_tv_default.setText(abTeamTactics.getName());
                        career_method_tv_default_.setText(abTeamTactics.getName());


                    } else {
                        // Server-side errors are shown as a toast with the message from
                        // data.errorMsg.
                        JSONObject jsonError = response.getJSONObject("data");
                        String errorMsg = jsonError.getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    T.showShort(mContext, "解释错误");
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                if (throwable instanceof ConnectException) {
                    T.showShort(mContext, "网络连接错误");
                } else if (errorResponse != null) {
                    try {
                        JSONObject jsonError = errorResponse.getJSONObject("data");
                        String errorMsg = jsonError.getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * When a formation is known, clears the pitch, builds one button per formation location, then
     * for each starting entry with positionNum above zero sets that button's name, head image,
     * remark and shirt number. Example: a starter with positionNum 3 fills myButtonList.get(2),
     * the button at the third location. positionNum must not exceed the number of locations the
     * formation produced, or the get throws.
     */
    private void initLineup() {

        if (defaultFormation != null) {
            // Removing the old buttons first keeps repeated reloads from stacking buttons on the
            // pitch.
            removeItem();
            myButtonList = new ArrayList<MyButton>();
            playerLocationList = AbConstants.initLineup(defaultFormation);
            showFootView();
        }

        for (int i = 0; i < abTeamTacticsLineupList.size(); i++) {
            AbTeamTacticsLineup abTeamTacticsLineup = abTeamTacticsLineupList.get(i);

            String name = abTeamTacticsLineup.getName();
            String remark = abTeamTacticsLineup.getRemark();

            // The image URL is the image base path followed by the server's relative path.
            String headImg = AbConstants.BASE_API_IMAGE_PATH + abTeamTacticsLineup.getRelativeHeadImg();
            String number = abTeamTacticsLineup.getNumber();

            if (abTeamTacticsLineup.isStarting) {

                int positionNum = abTeamTacticsLineup.getPositionNum();

                if (positionNum > 0) {
                    myButtonList.get(positionNum - 1).setTextViewText(name);
                    myButtonList.get(positionNum - 1).setImageUrl(headImg);
                    myButtonList.get(positionNum - 1).setRemarkText(remark);
                    myButtonList.get(positionNum - 1).setPlayerNum(number);
                }
            }

        }
    }

    /**
     * Creates buttons in location order; newMyButton appends each to myButtonList, so button
     * indexes match location indexes, and the position mark is set after the button is placed.
     */
    private void showFootView() {

        for (PlayerLocation playerLocation : playerLocationList) {
            MyButton btn = newMyButton();
            addItem(playerLocation.getX(), playerLocation.getY(), btn);
            btn.setPlaerPos(playerLocation.getMark());
        }

    }

    /**
     * Delegates clearing of all pitch buttons to the layout.
     */
    public void removeItem() {
        this.addMybtnLayout.removeItem();
    }

    /**
     * Posts the session code and tactics id and appends one map per substitute to tbDatas, storing
     * "replaceTime" under the key "time"; the caller must clear tbDatas first because rows are
     * only added.
     */
    private void initTbData() {
        String url = AbConstants.BASE_API_ROOT + "/api/abBall/listPlayAlternate.do";

        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);
        params.put("abBallTacticsId", tacticsId);

        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    String status = response.getString("status");
                    if ("0".equals(status)) {
                        // Every key read here is required: a missing one throws, the catch shows a
                        // toast, and the adapter is not rebuilt.
                        JSONArray data = response.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject jsonObject = data.getJSONObject(i);
                            map.put("abBallTacticsId", jsonObject.getLong("abBallTacticsId"));
                            map.put("abTeamTacticsLineupId", jsonObject.getLong("abTeamTacticsLineupId"));
                            map.put("abUserId", jsonObject.getLong("abUserId"));
                            map.put("id", jsonObject.getLong("id"));
                            map.put("number", jsonObject.getString("number"));
                            map.put("name", jsonObject.getString("name"));
                            map.put("replaceMemberName", jsonObject.getString("replaceMemberName"));
                            map.put("time", jsonObject.getString("replaceTime"));
                            tbDatas.add(map);
                        }
                        // The adapter is rebuilt and the loading view hidden before the empty
                        // check, so the empty message replaces the spinner.
                        setTbDatas();
                        dismissLoadingView();
                        // An empty array shows the in-place message; managers get the variant that
                        // invites them to tap and add.
                        if (data.length() <= 0) {
                            if (isManager)
                                showErrorTip("暂无数据,点击添加");
                            else
                                showErrorTip("暂无数据");
                        }

                    } else {
                        JSONObject jsonError = response.getJSONObject("data");
                        String errorMsg = jsonError.getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    T.showShort(mContext, "战术替补阵容，解释错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (throwable instanceof ConnectException) {
                    T.showShort(mContext, "网络连接错误");
                } else if (errorResponse != null) {
                    try {
                        JSONObject jsonError = errorResponse.getJSONObject("data");
                        String errorMsg = jsonError.getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    T.showShort(mContext, "未知错误");

                }
            }

        });
    }

    /**
     * Binds a new adapter to the tbDatas list itself, so later removals and clears show up after
     * notifyDataSetChanged; each row's number, name, replacement name and time are shown through
     * toString, which relies on initTbData having put every key.
     */
    private void setTbDatas() {
        tbAdapter = new CommonAdapter<Map<String, Object>>(mContext, tbDatas, R.layout.listitem_career_tibu) {
            @Override
            public void convert(ViewHolder helper, Map<String, Object> item) {
                helper.setText(R.id.number, item.get("number").toString());
                helper.setText(R.id.name, item.get("name").toString());
                helper.setText(R.id.th_name, item.get("replaceMemberName").toString());
                helper.setText(R.id.time, item.get("time").toString());
            }
        };
        lvTb.setAdapter(tbAdapter);
        lvTb.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Rows react to taps only for a manager of an open match; others see a read-only
                // list.
                if (isOpen && isManager) {
                    new LockerPopupWindow(getActivity(), R.layout.locker_menu_lv, selectMenu, 250, 0, 0, view) {
                        @Override
                        public void doAction(int popuPosition) {
                            // The superclass action runs first, then the chosen menu index is
                            // handled.
                            super.doAction(popuPosition);
                            switch (popuPosition) {
                                // Edit: opens the editor in "modify" mode with the tapped row's
                                // lineup id and its own id.
                                case 0:
                                    Intent intent = new Intent(mContext, AddCareerTacticalAlternateActivity.class);
                                    intent.putExtra("modify", "modify");

                                    // The cast holds because initTbData stores every row as a
                                    // HashMap.
                                    HashMap<String, Object> hashMap = (HashMap<String, Object>) tbDatas.get(position);
                                    intent.putExtra("sessionCode", sessionCode);
                                    intent.putExtra("tacticsId", tacticsId);
                                    intent.putExtra("abBallTeamScheduleId", scheduledId);
                                    intent.putExtra("abTeamTacticsLineupId", (Long) hashMap.get("abTeamTacticsLineupId"));
                                    intent.putExtra("abBallTacticsMemberId", (Long) hashMap.get("id"));
                                    // Setting modify before starting the screen makes the next
                                    // onResume clear and reload the substitutes.
                                    modify = true;
                                    startActivity(intent);

                                    break;
                                // Add: the same extras as the add button, unrelated to the tapped
                                // row.
                                case 1:
                                    Intent intent1 = new Intent(mContext, AddCareerTacticalAlternateActivity.class);
                                    intent1.putExtra("sessionCode", sessionCode);
                                    intent1.putExtra("tacticsId", tacticsId);
                                    intent1.putExtra("abBallTeamScheduleId", scheduledId);
                                    intent1.putExtra("abTeamTacticsLineupId", abTeamTacticsLineupId);
                                    modify = true;
                                    startActivity(intent1);

                                    break;
                                // Delete: the row index is saved in a field because the dialog
                                // callback is a field, not a closure over position.
                                case 2:
                                    currentListPosition = position;
                                    PopuDialog myDialog = new PopuDialog(getActivity());
                                    myDialog.setContent("您确定要删除该条阵容吗？");
                                    myDialog.setDialogCallback(dialogcallback);
                                    myDialog.show();
                                    break;
                            }
                        }

                    };
                }
            }

        });
    }

    /**
     * Bound by ViewUtils.inject through the annotation; the button is only visible when open and
     * manager.
     */
    @OnClick(R.id.add_tibu)
    public void addTibu(View view) {
        Intent intent = new Intent(mContext, AddCareerTacticalAlternateActivity.class);
        intent.putExtra("sessionCode", sessionCode);
        intent.putExtra("tacticsId", tacticsId);
        intent.putExtra("abBallTeamScheduleId", scheduledId);
        intent.putExtra("abTeamTacticsLineupId", abTeamTacticsLineupId);
        modify = true;
        startActivity(intent);
    }

    /**
     * With an empty list, shows the in-place failure panel with the message and no spinner, and
     * makes it tappable only for a manager of an open match; with rows present, or a null list,
     * the message becomes a toast instead.
     */
    private void showErrorTip(String errorMsg) {
        if (tbDatas != null && tbDatas.size() <= 0) {
            loadingView.setVisibility(View.VISIBLE);
            pbLoding.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
            if (isOpen && isManager)
                llLoadFail.setOnClickListener(this);
            tvLoadFail.setText(errorMsg);
        } else {
            T.showShort(mContext, errorMsg);
        }
    }

    /**
     * Holds the row index chosen for deletion between the popup, the confirm dialog and the delete
     * response; -1 until a delete is picked.
     */
    private int currentListPosition = -1;
    /**
     * Only the answer "ok" deletes; the row at currentListPosition supplies the id sent to the
     * server.
     */
    private PopuDialog.DialogCallback dialogcallback = new PopuDialog.DialogCallback() {

        @Override
        public void dialogdo(String answer) {
            if ("ok".equals(answer)) {
                HashMap<String, Object> hashMap = (HashMap<String, Object>) tbDatas.get(currentListPosition);
                deleteEvent((Long) hashMap.get("id"));
            }
        }
    };

    /**
     * The value passed as listPosition is the row's "id", sent as abBallTacticsMemberId.
     */
    private void deleteEvent(long listPosition) {
        String url = AbConstants.BASE_API_ROOT + "/api/abBall/deletePlayAlternate.do";
        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);
        params.put("abBallTacticsMemberId", listPosition);

        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String status = response.getString("status");
                    if ("0".equals(status)) {
                        // On success the row at currentListPosition is removed and the list
                        // refreshed, then all rows are cleared and reloaded, so the displayed list
                        // ends up as the server's copy.
                        tbDatas.remove(currentListPosition);
                        tbAdapter.notifyDataSetChanged();
                        T.showShort(getActivity(), "删除成功！");
                        tbDatas.clear();
                        tbAdapter.notifyDataSetChanged();
                        initTbData();
                    } else {
                        JSONObject jsonError = response.getJSONObject("data");
                        String errorMsg = jsonError.getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    }
                } catch (Exception e) {
                    // Parse errors here are only logged; no toast is shown.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (throwable instanceof ConnectException) {
                    T.showShort(mContext, "网络连接错误");
                } else if (errorResponse != null) {
                    try {
                        JSONObject jsonError = errorResponse.getJSONObject("data");
                        String errorMsg = jsonError.getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    T.showShort(mContext, "未知错误");
                }
            }

        });
    }

    /**
     * Created at declaration so it exists before onCreateView fills it with the three popup
     * entries.
     */
    private ArrayList<String> selectMenu = new ArrayList<String>();

    /**
     * Fifteen values: initYd overwrites the first fourteen with the loaded tactics, and the last
     * "-" is never changed, so the grid always ends with a "-" cell.
     */
    private String[] menuItemDefaults = {
            "全线压上",
            "十分自由",
            "充分拉开",
            "多传空档",
            "低平传中",
            "尝试突破",
            "两翼齐飞",
            "控制浪射",
            "加快节奏",
            "大幅前压",
            "高位逼抢",
            "短传解围",
            "更多直传",
            "灵活跑位",
            "-"
    };

    /**
     * Pairs each label in menuItemNames with the value at the same index in menuItemDefaults and
     * shows the pairs in the grid; for example cell 0 holds the first label and getMentality().
     * Both arrays have fifteen entries, giving fifteen cells.
     */
    private void initYd() {
        // The array is an instance field, so these values persist until the next tactics response
        // overwrites them.
        menuItemDefaults[0] = abTeamTactics.getMentality();
        menuItemDefaults[1] = abTeamTactics.getDiscipline();
        menuItemDefaults[2] = abTeamTactics.getLineup();
        menuItemDefaults[3] = abTeamTactics.getCoordination();
        menuItemDefaults[4] = abTeamTactics.getPassCenter();
        menuItemDefaults[5] = abTeamTactics.getBreakThrough();
        menuItemDefaults[6] = abTeamTactics.getAttack();
        menuItemDefaults[7] = abTeamTactics.getGoal();
        menuItemDefaults[8] = abTeamTactics.getRhythm();
        menuItemDefaults[9] = abTeamTactics.getLineOfDefense();
        menuItemDefaults[10] = abTeamTactics.getDefense();
        menuItemDefaults[11] = abTeamTactics.getGetHelp();
        menuItemDefaults[12] = abTeamTactics.getPossessingAndPassing();
        menuItemDefaults[13] = abTeamTactics.getPlace();
        String[] menuItemNames = {
                "心态",
                "纪律",
                "阵形",
                "配合",
                "传中",
                "突破",
                "攻击",
                "射门",
                "节奏",
                "防线",
                "防守",
                "解围",
                "传控",
                "位置",
                "-"
        };


        // The grid is looked up and given a new adapter on every tactics load, replacing the
        // previous cells.
        FullScreenGridView gridView = (FullScreenGridView) mainView.findViewById(R.id.career_gridview_zhanshu);
        List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();


        for (int i = 0; i < menuItemNames.length; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", menuItemNames[i]);
            map.put("action", menuItemDefaults[i]);
            mDatas.add(map);
        }

        gridView.setAdapter(new CommonAdapter<Map<String, Object>>(mContext, mDatas, R.layout.listitem_zhanshu) {

            @Override
            public void convert(ViewHolder helper, Map item) {
                helper.setText(R.id.locker_default_zhanshu_name, item.get("name").toString());
                helper.setText(R.id.locker_default_alternate_action, item.get("action").toString());

            }
        });
    }

    /**
     * These SuperFragment hooks take no action in this fragment.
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
     * Only the failure panel is registered here, and only by showErrorTip for a manager of an open
     * match. Tapping it shows the spinner, hides the panel and opens the add screen without a
     * lineup id, setting modify so the list reloads on return.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_load_fail:
                loadingView.setVisibility(View.VISIBLE);
                pbLoding.setVisibility(View.VISIBLE);
                llLoadFail.setVisibility(View.GONE);
                Intent intent = new Intent(mContext, AddCareerTacticalAlternateActivity.class);
                intent.putExtra("sessionCode", sessionCode);
                intent.putExtra("tacticsId", tacticsId);
                intent.putExtra("abBallTeamScheduleId", scheduledId);
                modify = true;
                startActivity(intent);
                break;
        }
    }


    /**
     * Pager adapter over a fixed list of page views, each view serving as its own page key.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;// 构造方法，参数是我们的页卡
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view when the pager drops that position.
            container.removeView(mListViews.get(position));// 删除页卡
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
            // Adds the page view at child index 0 and returns the view itself, which
            // isViewFromObject matches by identity.
            container.addView(mListViews.get(position), 0);// 添加页卡
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();// 返回页卡的数量
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }


    /**
     * Appends to myButtonList so button order follows creation order; myButtonList must have been
     * created by initLineup first.
     */
    public MyButton newMyButton() {
        MyButton btn = new MyButton(mContext);
        myButtonList.add(btn);
        return btn;
    }


    /**
     * The layout places the button at the given location coordinates.
     */
    public void addItem(int x, int y, MyButton myButton) {
        this.addMybtnLayout.addItem(x, y, myButton);
    }

}
