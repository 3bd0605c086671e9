/*
 * Shows a player's career record: a header with goal, assist and rating totals, a combined chart,
 * a team filter button, and a paged list of matches. On first view creation it builds the list and
 * header, then requests the user's teams (for the filter menu) and the first page of match status,
 * both as POSTs carrying the session code. Each status response updates the totals and appends its
 * rows to mDatas; the adapter and the chart builders both read that shared list. Pull-down refresh
 * and a team choice reload from page 1, and reaching the last row loads the next page. The
 * `loading` flag and the `pageNum < pageMax` check limit how far paging goes. Tapping a match row
 * opens MyScoreActivity for that match.
 */
package cn.peltetia.aresbook.fragment.career;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.MyScoreActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.utils.TimeFormat;
import cn.peltetia.pullrefreshlib.library.PullToRefreshAdapterViewBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;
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
 * 生涯状态信息
 *
 */
public class CareerStatusFragment extends SuperFragment implements View.OnClickListener {
    /**
     * Cached so that later onCreateView calls return the same view and the setup inside the null
     * check runs only once.
     */
    private View mainView;


    private TextView sumGoalNum;//总进球数

    private TextView sumAssistsNum;//总助攻数
    private TextView avgSocre;//评分
    /**
     * Stays empty unless initData finds a stored user; it is sent with every request.
     */
    private String sessionCode = "";
    private long scheduledId = -1;

    private PullToRefreshListView lvMatch;//生涯信息列表
    protected CombinedChart mChart;//图表
    private List<Map<String, Object>> mDatas; //数据
    private CommonAdapter commonAdapter; //通用适配器
    /**
     * Next page to request. Clean loads reset it to 1, a non-empty page advances it, and an empty
     * page sets it to pageMax.
     */
    private int pageNum = 1; // 当前页号
    /**
     * The last-item listener loads only while pageNum is below this, so scrolling can fetch at
     * most pages 2 to 7 after the first load.
     */
    private int pageMax = 8; //最大页数
    /**
     * True from just before a status request is sent until its onFinish; stops the last-item
     * callback from starting overlapping page loads.
     */
    private boolean loading = false;
    /**
     * Non-null only while the end-of-list footer is attached; the next successful status load
     * removes it.
     */
    private LinearLayout footerView;

    private Button allBtn;//所有
    /**
     * Parallel to myTeamId: index i in both lists describes the same menu entry, and index 0 is
     * the catch-all entry.
     */
    private List<String> myTeamName; //俱乐部名字

    private List<Long> myTeamId;//俱乐部id
    /**
     * -1 means no team filter, so loadStatus leaves out the abTeamId parameter.
     */
    private long currentTeamId = -1; //当前选择的俱乐部id

    public CareerStatusFragment() {
    }

    /**
     * Stores the context in the inherited mContext; the no-argument constructor leaves it
     * untouched here.
     */
    public CareerStatusFragment(Context context) {
        mContext = context;
    }

    public static CareerStatusFragment newInstance(Context context) {
        return new CareerStatusFragment(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mainView == null) {
            mainView = inflater.inflate(R.layout.fragment_career_status, container,
                    false);
            // The lists must exist before setUpPullToList, because the adapter binds mDatas
            // directly. setUpPullToList must run before initData, because the response handlers
            // use the views and the adapter it creates.
            mDatas = new ArrayList<>();
            myTeamName = new ArrayList<>();
            myTeamId = new ArrayList<>();
            setUpPullToList();
            initData();
            initEvent();

        }

        return mainView;
    }

    private void initEvent() {

    }

    private void initData() {
        // If no user is stored, sessionCode stays at its initial value.
        AbUser abUser = UserController.getInstance(mContext).getUserInfo();
        if (abUser != null) {
            sessionCode = abUser.getSessionCode();
        }

        // Both requests are sent without waiting for each other, and nothing orders their
        // responses.
        loadAllTeam();
        loadStatus(true);
    }

    /**
     * 查询我所在的所有俱乐部
     */
    private void loadAllTeam() {
        String url = AbConstants.BASE_API_ROOT + "/api/abTeam/myTeam.do";
        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);

        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                try {
                    String status = response.getString("status");
                    // A status of "0" means success; any other status carries a message under
                    // data.errorMsg.
                    if ("0".equals(status)) {
                        // The lists are cleared and reseeded on each success so entries are not
                        // duplicated; the first entry is paired with id -1, which loadStatus
                        // treats as no filter.
                        myTeamName.clear();
                        myTeamName.add("所有");
                        myTeamId.clear();
                        myTeamId.add(-1L);
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {

                            JSONObject jsonObject = data.getJSONObject(i);
                            String teamName = jsonObject.getString("name");
                            long teamId = jsonObject.getLong("id");
                            myTeamName.add(teamName);
                            myTeamId.add(teamId);
                        }

                    } else {
                        String errorMsg = response.getJSONObject("data").getString(
                                "errorMsg");
                        T.showShort(mContext, errorMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    T.showShort(mContext, "解释错误");
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                throwable.printStackTrace();

                // A ConnectException gets a fixed network message. Other failures show the
                // server's errorMsg when the body parses, and otherwise show nothing here.
                if (throwable instanceof ConnectException) {
                    T.showShort(mContext, "网络连接错误");
                } else {
                    if (errorResponse != null) {
                        try {
                            String errorMsg = errorResponse.getJSONObject("data").getString(
                                    "errorMsg");
                            T.showShort(mContext, errorMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
    }

    /**
     * With clean true it restarts at page 1 and replaces the rows; with false it appends the page
     * held in pageNum.
     */
    private void loadStatus(final boolean clean) {

        String url = AbConstants.BASE_API_ROOT + "/api/abBall/status.do";
        if (clean) {
            pageNum = 1;

        }
        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);
        params.put("pageNum", pageNum);
        if (currentTeamId != -1) {
            params.put("abTeamId", currentTeamId);
        }
        // Set before sending; onFinish clears it after either success or failure.
        loading = true;


        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                loading = false;
            }

            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                // Any end-of-list footer is removed first; it is re-added below only if this page
                // turns out to be empty.
                if (footerView != null) {
                    ((ListView) lvMatch.getRefreshableView()).removeFooterView(footerView);
                    footerView = null;
                }
                lvMatch.onRefreshComplete();
                // The clear runs before the status is checked, so a clean load that returns an
                // error still empties the list.
                if (clean) {

                    mDatas.clear();
                }
                try {
                    lvMatch.onRefreshComplete();
                    String status = response.getString("status");
                    if ("0".equals(status)) {
                        JSONObject data = response.getJSONObject("data");
                        JSONObject total = data.getJSONObject("total");
                        // The totals are overwritten from every page's response, including
                        // appended pages.
                        sumGoalNum.setText(total.getString("sumGoalNum"));
                        sumAssistsNum.setText(total.getString("sumAssistsNum"));
                        avgSocre.setText(total.getString("avgSocre"));
                        JSONArray pageList = data.getJSONArray("pageList");
                        for (int i = 0; i < pageList.length(); i++) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            JSONObject jsonObject = pageList.getJSONObject(i);
                            // matchTime is split into date and time text. All values are stored as
                            // strings and parsed back to numbers by the chart builders.
                            map.put("date", TimeFormat.formatToYMD(jsonObject.getString("matchTime")));
                            map.put("time", TimeFormat.formatToHms(jsonObject.getString("matchTime")));
                            map.put("id", jsonObject.getString("id"));
                            map.put("team1", jsonObject.getString("teamName1"));
                            map.put("team2", jsonObject.getString("teamName2"));
                            map.put("goalNum", jsonObject.getString("goalNum"));
                            map.put("assistsNum", jsonObject.getString("assistsNum"));
                            map.put("score", jsonObject.getString("score"));
                            mDatas.add(map);
                        }

                        // The chart is rebuilt from every accumulated row, not just this page. A
                        // non-numeric goal, assist or score throws inside this try and ends up at
                        // the generic parse toast.
                        initChart();
                        commonAdapter.notifyDataSetChanged();
                        // An empty page marks the end. For example, if page 4 comes back empty,
                        // pageNum becomes 8, the last-item listener is removed and the footer is
                        // shown. Only a pull-down refresh reinstalls the listener.
                        if (pageList.length() <= 0) {
                            pageNum = pageMax;
                            lvMatch.setOnLastItemVisibleListener(null);
                            footerView = (LinearLayout) View.inflate(mContext,
                                    R.layout.item_pull_to_refresh_footer, null);
                            final TextView footer = (TextView) footerView
                                    .findViewById(R.id.footer);
                            footer.setText("没有更多");
                            ((ListView) lvMatch.getRefreshableView()).addFooterView(footerView);
                        } else {
                            // Starting at 1, the first load leaves pageNum at 2; after page 7 is
                            // appended it reaches 8 and scrolling stops requesting.
                            pageNum++;
                        }
                    } else {
                        String errorMsg = response.getJSONObject("data").getString(
                                "errorMsg");
                        T.showShort(mContext, errorMsg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    T.showShort(mContext, "解释错误");
                }
                // Runs even after a caught exception, so a cleared list or partly added rows still
                // reach the screen.
                commonAdapter.notifyDataSetChanged();


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                // Only the refresh indicator is reset; the rows and pageNum are left as they were.
                lvMatch.onRefreshComplete();

                if (throwable instanceof ConnectException) {
                    T.showShort(mContext, "网络连接错误");
                } else {
                    if (errorResponse != null) {
                        try {
                            String errorMsg = errorResponse.getJSONObject("data").getString(
                                    "errorMsg");
                            T.showShort(mContext, errorMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Unlike loadAllTeam, a failure with no parsable body still shows a
                        // message.
                        T.showShort(mContext, "未知错误");
                    }
                }
            }
        });
    }

    /**
     * Reconfigures the axes on every call, then replaces the chart data with data built from the
     * current mDatas.
     */
    private void initChart() {
        mChart.setDescription("");
        mChart.setPinchZoom(false);
        mChart.setDrawBarShadow(false);
        mChart.setDrawGridBackground(false);
        mChart.setTouchEnabled(false);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setDrawGridLines(false);
        YAxis yAxis = mChart.getAxisLeft();

        // The left axis is capped at 10. The right axis, which the bars use, is fixed to 0–10 with
        // exactly six forced labels, so the formatter below shows 0, 2, 4, 6, 8 and 10.
        yAxis.setLabelCount(6, false);
        yAxis.setAxisMaxValue(10f);
        yAxis.setDrawGridLines(false);
        YAxis yAxis2 = mChart.getAxisRight();
        yAxis2.setLabelCount(6, true);
        yAxis2.setAxisMaxValue(10f);
        yAxis2.setAxisMinValue(0f);
        yAxis2.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float v) {
                // The int cast truncates, so a label value of 7.9 would read 7.
                int r = (int) v;
                return r + "";
            }
        });


        // Twenty blank x-axis labels, so no text is drawn under the chart.
        String mMonths[] = new String[]{
                "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        CombinedData data = new CombinedData(mMonths);
        // Bars (goals and assists) and the rating line are combined in one chart.
        data.setData(generateBarData());
        data.setData(generateLineData());
        mChart.setData(data);
        mChart.invalidate();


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
        switch (v.getId()) {
            case R.id.career_all_ib:
                // The menu shows whatever myTeamName holds at click time, which is empty until the
                // team request has succeeded.
                LockerPopupWindow lockerPopupWindow = new LockerPopupWindow(mContext, R.layout.locker_menu_lv, myTeamName, 0, 50, 0, allBtn) {
                    @Override
                    public void doAction(int popuPosition) {
                        super.doAction(popuPosition);
                        // The chosen index picks the id at the same position; the first entry's -1
                        // removes the filter before the reload from page 1.
                        currentTeamId = myTeamId.get(popuPosition);
                        allBtn.setText(myTeamName.get(popuPosition));
                        loadStatus(true);
                    }
                };
                break;
        }
    }

    /**
     * Gives one x slot per row in mDatas, with goals and assists as two bar sets sharing index i.
     * Integer.parseInt throws on non-integer text.
     */
    private BarData generateBarData() {
        ArrayList<String> xValues = new ArrayList<>();
        for (int i = 0; i < mDatas.size(); i++) {
            xValues.add("");
        }

        ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
        ArrayList<BarEntry> yValues2 = new ArrayList<BarEntry>();
        for (int i = 0; i < mDatas.size(); i++) {
            int value = Integer.parseInt(mDatas.get(i).get("goalNum").toString());
            yValues.add(new BarEntry(value, i));
        }
        for (int i = 0; i < mDatas.size(); i++) {
            int value = Integer.parseInt(mDatas.get(i).get("assistsNum").toString());
            yValues2.add(new BarEntry(value, i));
        }

        BarDataSet barDataSet = new BarDataSet(yValues, "进球");
        barDataSet.setAxisDependency(YAxis.AxisDependency.RIGHT);
        barDataSet.setColor(getResources().getColor(R.color.red));
        // A value text size of 0 hides the numbers on the bars.
        barDataSet.setValueTextSize(0f);
        BarDataSet barDataSet2 = new BarDataSet(yValues2, "助攻");
        barDataSet2.setAxisDependency(YAxis.AxisDependency.RIGHT);
        barDataSet2.setColor(getResources().getColor(R.color.green));
        barDataSet2.setValueTextSize(0f);
        ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
        barDataSets.add(barDataSet);
        barDataSets.add(barDataSet2);
        BarData barData = new BarData(xValues, barDataSets);
        return barData;
    }


    /**
     * 初始化折线图数据
     */
    private LineData generateLineData() {
        ArrayList<String> xValues = new ArrayList<>();
        for (int i = 0; i < mDatas.size() * 3; i++) {
            xValues.add("");
        }
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        int j = 0;
        for (int i = 0; i < mDatas.size(); i++) {
            // Float.parseFloat throws on non-numeric score text, which reaches the same catch in
            // loadStatus.
            float val = Float.parseFloat(mDatas.get(i).get("score").toString());

            // one point per match, in the middle of each group of three x slots
            j++;
            yVals1.add(new Entry(val, j));
            j += 2;

        }
        LineDataSet set1 = new LineDataSet(yVals1, "评分");
        set1.setColor(ColorTemplate.getHoloBlue());
        set1.setLineWidth(2f);
        set1.setDrawCircles(true);
        set1.setFillAlpha(65);
        set1.setFillColor(ColorTemplate.getHoloBlue());
        set1.setHighLightColor(getResources().getColor(R.color.blue));
        set1.setDrawCircleHole(false);
        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        LineData lineData = new LineData(xValues, dataSets);
        lineData.setValueTextColor(Color.BLACK);
        lineData.setValueTextSize(9f);
        return lineData;
    }

    private void setUpPullToList() {
        // The chart, filter button and totals live in a header view, so they scroll with the match
        // list.
        lvMatch = (PullToRefreshListView) mainView.findViewById(R.id.career_status_lv);//生涯状态列表
        LinearLayout headView = (LinearLayout) LayoutInflater.from(
                getActivity()).inflate(R.layout.include_status_head, null);
        mChart = (CombinedChart) headView.findViewById(R.id.chart1);
        allBtn = (Button) headView.findViewById(R.id.career_all_ib);
        allBtn.setOnClickListener(this);
        sumGoalNum = (TextView) headView.findViewById(R.id.sumGoalNum);
        sumAssistsNum = (TextView) headView.findViewById(R.id.sumAssistsNum);
        avgSocre = (TextView) headView.findViewById(R.id.avgSocre);
        ListView lv = lvMatch.getRefreshableView();

        // The header is added before setAdapter, which older ListView versions require.
        lv.addHeaderView(headView);
        // The adapter holds the mDatas list itself, so every change to it needs
        // notifyDataSetChanged. The keys read in convert must match those written in loadStatus.
        commonAdapter = new CommonAdapter<Map<String, Object>>(mContext, mDatas,
                R.layout.listitem_career_match) {
            @Override
            public void convert(ViewHolder helper, Map<String, Object> item) {

                helper.setText(R.id.career_match_date, item.get("date").toString());
                helper.setText(R.id.career_match_time, item.get("time").toString());
                helper.setText(R.id.career_match_team1, item.get("team1").toString());
                helper.setText(R.id.career_match_team2, item.get("team2").toString());
                helper.setText(R.id.career_match_attack, item.get("goalNum").toString());
                helper.setText(R.id.career_match_secondattack, item.get("assistsNum").toString());
                helper.setText(R.id.career_match_score, item.get("score").toString());
            }
        };
        lvMatch.setAdapter(commonAdapter);
        lvMatch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions reported by the list include the pull-to-refresh list's own header row
                // and the header view added in setUpPullToList, so data rows start at position 2.
                position = position - 1;
                if (position >= 1 && position <= mDatas.size()) {
                    Intent intent = new Intent(mContext, MyScoreActivity.class);
                    // The match id is stored as a string and parsed to a long for the extra; the
                    // session code is passed along with it.
                    intent.putExtra("abBallScoreId", Long.parseLong(mDatas.get(position - 1).get("id").toString()));
                    intent.putExtra("sessionCode", sessionCode);
                    startActivity(intent);


                }
            }
        });
        // Installed at setup. It is removed after an empty page and reinstalled on each pull-down
        // refresh.
        setLastItemListener();
        lvMatch.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a pull from the header side reloads; other refresh gestures are ignored
                // here.
                if (refreshView.isHeaderShown()) {
                    pageNum = 1;
                    loadStatus(true);
                    setLastItemListener();
                }
            }
        });
        lvMatch.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {
            @Override
            public void onPreRefreshingAnim() {
                // Sets the footer loading text before the refresh animation starts.
                lvMatch.setFooterLoadingViewHeaderText("加载更多");
            }
        });
    }

    private void setLastItemListener() {
        lvMatch.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Example: with pageNum at 5 and no request in flight, page 5 is requested; while
                // loading is true, further scroll callbacks do nothing.
                if (pageNum < pageMax && !loading) {
                    loadStatus(false);
                }
            }
        });
    }

}
