/*
 * Shows a paged, pull-to-refresh list of team match reviews fetched by POST from
 * listBallTeamSchedule.do. Each reply row becomes a display map in mDatas, and its ids go into
 * lists kept index-aligned with mDatas. A tap on a row opens FightRecordActivity with open and
 * manager flags taken from that row. On an open row a manager instead gets a popup to enter or
 * archive it, and archiving posts to close.do and then reloads page 1. pageNum, pageMax and
 * loading decide when a scroll to the end fetches another page and when it adds a "no more" footer
 * instead.
 */
package cn.peltetia.aresbook.fragment.career;

import android.content.Context;
import android.content.Intent;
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
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.FightRecordActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.dialog.CloseDialog;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.utils.TimeFormat;
import cn.peltetia.pullrefreshlib.library.PullToRefreshAdapterViewBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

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
 * 类描述： 生涯复盘（归档）
 */
public class CareerMultitrayFragment extends SuperFragment implements View.OnClickListener {
    private PullToRefreshListView lvMultitray;
    private View mainView;

    /**
     * One map per list row, with keys date, team, des, img, isOpen, isManager and score. Index i
     * here matches index i of scheduledId, abTeamId and abTeamTacticsId, because all four are
     * cleared together and appended in the same loop.
     */
    private List<Map<String, Object>> mDatas;
    private ArrayList<String> selectMenu;
    private CommonAdapter commonAdapter;
    /**
     * Non-null only while the "no more" footer is attached to the list, so the footer is added at
     * most once and can be removed before the next load.
     */
    private LinearLayout footerView;

    private List<Long> scheduledId;
    private List<Long> abTeamId;
    private List<Long> abTeamTacticsId;

    /**
     * Index 0 is used for rows whose status is "O" and index 1 for every other status.
     */
    private int[] imgItems = {R.drawable.icon_multitray_h, R.drawable.icon_multitray_d};
    /**
     * Next page to request. A clean load leaves it at 2, each appended page adds 1, and an empty
     * reply sets it to pageMax to stop paging.
     */
    private int pageNum = 1;
    /**
     * Scroll paging runs only while pageNum is below this value. Starting at 1, a clean load sets
     * 2, and six appended pages bring it to 8, so at most pages 1 to 7 are fetched before the
     * footer appears.
     */
    private int pageMax = 8;
    /**
     * Set just before a list request is posted and cleared in onFinish. Only the scroll-to-end
     * listener checks it, which keeps a repeated last-item event from sending a second request for
     * the same page.
     */
    private boolean loading = false;

    /**
     * Copied from the stored user in initData. It stays empty when no user is stored, and then
     * list requests go out without it.
     */
    private String sessionCode = "";
    /**
     * Row index the archive dialog acts on. The popup sets it and dialogCallback reads it when the
     * user confirms.
     */
    private int currentPosition = -1;

    public CareerMultitrayFragment() {
    }

    /**
     * Stores the context in mContext, which the adapter, the popup, the dialogs and the intents
     * all use later.
     */
    public CareerMultitrayFragment(Context context) {
        this.mContext = context;
    }

    public static CareerMultitrayFragment newInstance(Context context) {
        CareerMultitrayFragment careerMulFragment = new CareerMultitrayFragment(context);
        return careerMulFragment;
    }

    /**
     * 设置根视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated and set up only once, so a repeated onCreateView returns the
        // same view with its list and data intact.
        if (null == mainView) {
            mainView = inflater.inflate(R.layout.fragment_career_multitray, container, false);
            lvMultitray = (PullToRefreshListView) mainView.findViewById(R.id.career_multitray_lv);

            mDatas = new ArrayList<>();
            selectMenu = new ArrayList<>();
            scheduledId = new ArrayList<>();
            abTeamId = new ArrayList<>();
            abTeamTacticsId = new ArrayList<>();

            loadingView = mainView.findViewById(R.id.loading_view);
            llLoadFail = (LinearLayout) mainView.findViewById(R.id.ll_load_fail);
            tvLoadFail = (TextView) mainView.findViewById(R.id.tv_load_fail);
            pbLoding = (ProgressBar) mainView.findViewById(R.id.pb_loading);

            setUpPullToList();

            // 获取数据
            initData();
        }

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume resets to page 1 and does a clean reload, so the list shows fresh data
        // after returning from FightRecordActivity.
        pageNum = 1;
        loadBallTeamScheduleList(true);
    }

    /**
     * sessionCode must be read before the first request, because loadBallTeamScheduleList and the
     * row intents read the field.
     */
    private void initData() {
        AbUser abUser = UserController.getInstance(mContext).getUserInfo();
        if (abUser != null) {
            sessionCode = abUser.getSessionCode();
        }
        loadBallTeamScheduleList(true);
    }

    /**
     * 加载生涯复盘（归档）列表
     *
     * @param clean 是否为 刷新
     */
    private void loadBallTeamScheduleList(final boolean clean) {
        String url = AbConstants.BASE_API_ROOT + "/api/abBall/listBallTeamSchedule.do";
        RequestParams params = new RequestParams();
        // The session code is added only when it is non-empty, so an anonymous request carries
        // only pageNum.
        if (!"".equals(sessionCode) && sessionCode != null) {
            params.put("sessionCode", sessionCode);
        }
        params.put("pageNum", pageNum);
        // Set before the request goes out, so a scroll event during the request sees it already in
        // flight.
        loading = true;

        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // onFinish clears the flag after success and after failure alike.
                loading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The "no more" footer is removed on every successful reply, so once a refresh
                // resets pageNum, scrolling to the end can load more again.
                if (footerView != null) {
                    ((ListView) lvMultitray.getRefreshableView()).removeFooterView(footerView);
                    footerView = null;
                }
                lvMultitray.onRefreshComplete();

                // A refresh drops the old rows and all three id lists before the new page is
                // appended, which keeps the four lists aligned and free of duplicates.
                if (clean) {
                    mDatas.clear();
                    scheduledId.clear();
                    abTeamId.clear();
                    abTeamTacticsId.clear();
                    commonAdapter.notifyDataSetChanged();
                }

                try {
                    String status = response.getString("status");

                    if ("0".equals(status)) {
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            Map<String, Object> map = new HashMap<>();

                            map.put("date", TimeFormat.formatToYMD(jsonObject.getString("matchTime")));
                            map.put("team", jsonObject.getString("opponentTeamName"));
                            map.put("des", jsonObject.getString("address"));
                            // A status of "O" selects the first icon and sets isOpen. Any other
                            // status selects the second icon and marks the row closed.
                            map.put("img", jsonObject.getString("status").equals("O") ? imgItems[0] : imgItems[1]);
                            map.put("isOpen", jsonObject.getString("status").equals("O"));
                            map.put("isManager", jsonObject.getBoolean("isManager"));
                            // An open row has no final score, so it shows "- : -". A closed row
                            // with teamGoalNum 3 and opponentGoalNum 1 shows "3 : 1".
                            if ((boolean) map.get("isOpen")) {
                                map.put("score", "- : -");
                            } else {
                                map.put("score", jsonObject.getInt("teamGoalNum") + " : " + jsonObject.getInt("opponentGoalNum"));
                            }

                            // The ids are appended at the same step as the map, so their index
                            // matches the row's index in mDatas.
                            scheduledId.add(jsonObject.getLong("id"));
                            abTeamId.add(jsonObject.getLong("abTeamId"));
                            abTeamTacticsId.add(jsonObject.getLong("abTeamTacticsId"));

                            mDatas.add(map);
                        }

                        commonAdapter.notifyDataSetChanged();
                        // An empty page sets pageNum to pageMax, so the next scroll to the end
                        // adds the footer instead of making a request. Otherwise a clean load of
                        // page 1 gives 2, and an appended page 2 gives 3.
                        pageNum = (data.length() <= 0) ? pageMax : (clean ? 2 : pageNum + 1);
                        dismissLoadingView();
                        // The empty-data tip is shown only after the page is merged, so
                        // showErrorTip shows the full-page panel only when mDatas is still empty.
                        if (data.length() <= 0) {
                            showErrorTip("暂无数据");
                        }
                    } else {
                        // Any status other than "0" is an error. The message is read from
                        // data.errorMsg, and a reply without that field ends up in the
                        // JSONException branch.
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        showErrorTip(errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        T.showShort(getActivity(), "解释错误");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // onFailure ends the refresh animation and hides the loading view before choosing
                // a message. A ConnectException gets a fixed text, and otherwise data.errorMsg
                // from the error body is used if a body is present. With no body, no message is
                // shown.
                throwable.printStackTrace();
                lvMultitray.onRefreshComplete();
                dismissLoadingView();
                if (throwable instanceof ConnectException) {
                    showErrorTip("网络连接错误");
                } else {
                    if (errorResponse != null) {
                        try {
                            String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                            showErrorTip(errorMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    // 没数据时显示错误页，否则弹出提示
    private void showErrorTip(String errorMsg) {
        // The null check covers a call made before onCreateView has created the list. Only an
        // empty list switches to the full-page failure panel.
        if (mDatas != null && mDatas.size() <= 0) {
            loadingView.setVisibility(View.VISIBLE);
            pbLoding.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
            // Tapping the failure panel runs onClick, which reloads page 1.
            llLoadFail.setOnClickListener(this);
            tvLoadFail.setText(errorMsg);
        } else {
            T.showShort(mContext, errorMsg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_load_fail:
                // Shows the spinner again and hides the failure text before reloading from page 1.
                loadingView.setVisibility(View.VISIBLE);
                pbLoding.setVisibility(View.VISIBLE);
                llLoadFail.setVisibility(View.GONE);

                // Retry starts from page 1 with a clean load, the same as a pull-down refresh.
                pageNum = 1;
                loadBallTeamScheduleList(true);
                break;
        }
    }

    /**
     * These SuperFragment hooks do nothing in this fragment.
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
     * 装载listview数据
     */
    private void setUpPullToList() {

        // Each row is bound only from its map's keys. The "img" value is a drawable resource id,
        // so the cast to int relies on the loop having stored an int there.
        commonAdapter = new CommonAdapter<Map<String, Object>>(mContext, mDatas, R.layout.listitem_scheduletable) {
            @Override
            public void convert(ViewHolder helper, Map<String, Object> item) {
                helper.setText(R.id.schedule_tab_date, item.get("date").toString());
                helper.setText(R.id.schedule_tab_score, item.get("score").toString());
                helper.setText(R.id.schedule_tab_team, item.get("team").toString());
                helper.setText(R.id.schedule_tab_des, item.get("des").toString());
                helper.setBackgroundResource(R.id.schedule_tab_fling, (int) item.get("img"));
            }
        };

        lvMultitray.setAdapter(commonAdapter);
        lvMultitray.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // 列表首项为下拉刷新头部，数据下标为 position - 1
                if (position <= mDatas.size()) {
                    // Both flags come from the tapped row's map, and the matching ids come from
                    // the aligned lists at the same index.
                    boolean isOpen = (boolean) mDatas.get(position - 1).get("isOpen");
                    boolean isManager = (boolean) mDatas.get(position - 1).get("isManager");
                    // A closed row opens FightRecordActivity with isOpen and isManager both false.
                    // An open row opens it with isOpen true when the user is not a manager, and a
                    // manager gets the popup instead.
                    if (!isOpen) {
                        // 查看复盘
                        Intent intent = new Intent(mContext, FightRecordActivity.class);
                        intent.putExtra("sessionCode", sessionCode);
                        intent.putExtra("abBallTeamScheduleId", scheduledId.get(position - 1));
                        intent.putExtra("abTeamTacticsId", abTeamTacticsId.get(position - 1));
                        intent.putExtra("isOpen", false);
                        intent.putExtra("isManager", false);
                        startActivity(intent);
                    } else {
                        // 修改复盘
                        if (!isManager) {
                            Intent intent = new Intent(mContext, FightRecordActivity.class);
                            intent.putExtra("sessionCode", sessionCode);
                            intent.putExtra("abBallTeamScheduleId", scheduledId.get(position - 1));
                            intent.putExtra("abTeamTacticsId", abTeamTacticsId.get(position - 1));
                            intent.putExtra("isOpen", true);
                            intent.putExtra("isManager", false);
                            startActivity(intent);
                        } else {
                            // 经理可选择进入或归档
                            selectMenu.clear();
                            selectMenu.add("进入");
                            selectMenu.add("归档");
                            // Popup index 0 enters the open review as a manager. Index 1 asks for
                            // confirmation and then archives the review.
                            new LockerPopupWindow(mContext, R.layout.locker_menu_lv, selectMenu, 150, view, true) {
                                @Override
                                public void doAction(int popuPosition) {
                                    super.doAction(popuPosition);
                                    switch (popuPosition) {
                                        case 0:
                                            Intent intent = new Intent(mContext, FightRecordActivity.class);
                                            intent.putExtra("sessionCode", sessionCode);
                                            intent.putExtra("abBallTeamScheduleId", scheduledId.get(position - 1));
                                            intent.putExtra("abTeamTacticsId", abTeamTacticsId.get(position - 1));
                                            intent.putExtra("isOpen", true);
                                            intent.putExtra("isManager", true);
                                            startActivity(intent);
                                            break;
                                        case 1:
                                            // 生涯归档
                                            CloseDialog closeDialog = new CloseDialog(mContext);
                                            closeDialog.setContent("归档复盘", "归档复盘，将导致该复盘关闭，所有数据不可编辑。");
                                            closeDialog.setDialogCallback(dialogCallback);
                                            closeDialog.show();

                                            // currentPosition is assigned after show(), so it must
                                            // hold the tapped row's index by the time the user
                                            // confirms, because dialogCallback reads it then.
                                            currentPosition = position - 1;
                                            break;
                                    }
                                }
                            };
                        }
                    }
                }
            }
        });

        // 实现上拉加载
        lvMultitray.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {
            @Override
            public void onPreRefreshingAnim() {
                lvMultitray.setFooterLoadingViewHeaderText("加载更多");
            }
        });

        lvMultitray.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a pull from the top resets paging here. Loading at the bottom is driven by
                // the last-item-visible listener below.
                if (refreshView.isHeaderShown()) {
                    pageNum = 1;
                    loadBallTeamScheduleList(true);
                }
            }
        });
        lvMultitray.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // More pages are requested only below pageMax and only when no request is running.
                // Otherwise the pull state ends and the footer is added once.
                if (pageNum < pageMax) {
                    if (!loading) {
                        loadBallTeamScheduleList(false);
                    }
                } else {
                    lvMultitray.onRefreshComplete();
                    if (footerView == null) {
                        footerView = (LinearLayout) View.inflate(getActivity(), R.layout.item_pull_to_refresh_footer, null);
                        ((TextView) footerView.findViewById(R.id.footer)).setText("没有更多");
                        ((ListView) lvMultitray.getRefreshableView()).addFooterView(footerView);
                    }
                }
            }
        });
    }

    /**
     * Dialog 的确定
     */
    private CloseDialog.DialogCallback dialogCallback = new CloseDialog.DialogCallback() {
        @Override
        public void dialogdo(String data) {
            // Only the "ok" answer archives. Any other value from the dialog leaves the row
            // unchanged.
            if ("ok".equals(data)) {
                closeMultitray(scheduledId.get(currentPosition));
            }
        }
    };

    /**
     * 关闭集体复盘
     *
     * @param scheduleId 赛程id
     */
    private void closeMultitray(Long scheduleId) {
        String url = AbConstants.BASE_API_ROOT + "/api/abBall/close.do";
        RequestParams params = new RequestParams();
        // Without a session code no request is sent and the user sees a not-logged-in message.
        // Both the session code and the schedule id go inside this branch.
        if (!"".equals(sessionCode) && sessionCode != null) {
            params.put("sessionCode", sessionCode);
            params.put("abBallTeamScheduleId", scheduleId);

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

                        // After a successful close the list reloads from page 1, so the archived
                        // row shows its closed state and score.
                        if ("0".equals(status)) {
                            //关闭成功
                            pageNum = 1;
                            loadBallTeamScheduleList(true);
                            T.showShort(mContext, "已关复盘");
                        } else {
                            String errorMsg = response.getJSONObject("data").getString("errorMsg");
                            showErrorTip(errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            T.showShort(getActivity(), "解释错误");
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Unlike the list load, a failure with no error body still shows a message,
                    // the unknown-error text. A ConnectException shows the connection error text.
                    if (throwable instanceof ConnectException) {
                        showErrorTip("网络连接错误");
                    } else {
                        if (errorResponse != null) {
                            try {
                                String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                                showErrorTip(errorMsg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showErrorTip("未知错误");
                        }
                    }
                }
            });
        } else {
            T.showShort(mContext, "您尚未登录！");
        }
    }

}
