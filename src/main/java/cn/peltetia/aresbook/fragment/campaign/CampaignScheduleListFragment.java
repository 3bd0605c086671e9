/*
 * Loads a campaign's schedule from the server and shows it as a single LinearLayout of date header
 * rows, each followed by its match rows. On every resume it copies the campaign id, session code
 * and login and manager flags from static fields of CampaignDetailTabActivity, then posts a
 * request whose success handler clears the container and rebuilds it from the response. Tapping a
 * match row reads the schedule id stored in that row and opens CampaignScheduleDetailsActivity
 * with it and the copied values. Errors go through showErrorTip, which shows a retry panel while
 * the list is empty and a toast once rows exist.
 */
package cn.peltetia.aresbook.fragment.campaign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignScheduleDetailsActivity;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.utils.TimeFormat;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛事日程 列表
 */
public class CampaignScheduleListFragment extends SuperFragment implements View.OnClickListener {
    /**
     * Argument keys that newInstance writes and onCreate reads back into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Placeholder until onResume copies the value from CampaignDetailTabActivity, which happens
     * before every request.
     */
    private String sessionCode = "";//用户身份验证
    /**
     * Stays -1 until onResume runs. It is sent as abEventId and passed on to the details screen.
     */
    private long campaignId = -1;//赛事Id
    private boolean isLogin = false;
    private boolean isManager = false;

    /*************查找控件,存储对象*************/
    View view;
    /**
     * Date headers and match rows are all direct children here. Its child count decides whether
     * showErrorTip uses the full retry panel or a toast.
     */
    private LinearLayout campaign_schedule_list;//存放赛程列表的外层容器


    /**
     * Stores both values in the arguments bundle so they are restored when the fragment is
     * re-created.
     */
    public static CampaignScheduleListFragment newInstance(String param1, String param2) {
        CampaignScheduleListFragment fragment = new CampaignScheduleListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CampaignScheduleListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached in a field, so a later onCreateView returns the same
        // hierarchy with the rows already built instead of inflating a blank one.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_campaign_schedule_list, container, false);
            campaign_schedule_list = (LinearLayout) view.findViewById(R.id.campaign_schedule_list);
            //错误提示信息
            loadingView = view.findViewById(R.id.loading_view);
            llLoadFail = (LinearLayout) view.findViewById(R.id.ll_load_fail);
            tvLoadFail = (TextView) view.findViewById(R.id.tv_load_fail);
            pbLoding = (ProgressBar) view.findViewById(R.id.pb_loading);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // These are re-read on every resume, so the list reloads with the activity's current
        // values each time the fragment returns to the front.
        campaignId = CampaignDetailTabActivity.campaignId;

        sessionCode = CampaignDetailTabActivity.sessionCode;
        isLogin = CampaignDetailTabActivity.isLogin;
        isManager = CampaignDetailTabActivity.isManager;
        loadCampaignScheduleList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener. A failing cast is rethrown with a
            // message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the reference so the fragment does not keep the detached activity.
        mListener = null;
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
        // The failure panel becomes clickable only after showErrorTip registers this fragment on
        // it. Retrying shows the spinner again, hides the panel and repeats the request.
        if (v.getId() == R.id.ll_load_fail) {//加载错误后重试
            loadingView.setVisibility(View.VISIBLE);
            pbLoding.setVisibility(View.VISIBLE);
            llLoadFail.setVisibility(View.GONE);
            loadCampaignScheduleList();
        } else {//点击赛事条目
            // isManager is refreshed at click time. The other extras use the values copied in
            // onResume.
            isManager = CampaignDetailTabActivity.isManager;
            // Any other clicked view is a match row built in onSuccess. Its id TextView holds the
            // server id as text, so parsing "57" gives 57, widened to long for the extra.
            TextView id = (TextView) ((LinearLayout) v).findViewById(R.id.schedule_list_item_id);
            long scheduledId = Integer.parseInt(id.getText().toString());
            Intent intent = new Intent(mContext, CampaignScheduleDetailsActivity.class);
            intent.putExtra("isLogin", isLogin);
            intent.putExtra("isManager", isManager);
            intent.putExtra("scheduledId", scheduledId);
            intent.putExtra("campaignId", campaignId);
            intent.putExtra("sessionCode", sessionCode);
            startActivity(intent);
        }
    }
    /**
     * 赛事赛程列表
     */
    private void loadCampaignScheduleList() {
        // Posts the session code and campaign id. The reply carries a "status" string and a "data"
        // field.
        String url = AbConstants.BASE_API_ROOT + "/api/abEvent/eventScheduleList.do";
        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);
        params.put("abEventId", campaignId);

        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The reply can arrive after the fragment has detached. Without an activity there
                // is no context to inflate rows, so the reply is ignored.
                if (getActivity() == null) return;
                //解析json，解析成功有使用解析数据绑定相应控件 ...
                //失败就弹出提示或进行缺省页显示

                try {
                    String status = response.getString("status");
                    // Status "0" means success. Any other status is expected to carry
                    // data.errorMsg.
                    if ("0".equals(status)) {
                        // Clearing first keeps repeated onResume loads from appending duplicate
                        // rows.
                        campaign_schedule_list.removeAllViews();
                        JSONArray data = response.getJSONArray("data");
                        // Each element of data is one date group with a "date" string and a
                        // "scheduleList" array.
                        for (int i = 0; i < data.length(); i++) {

                            //赛程时间
                            JSONObject jsonObject = data.getJSONObject(i);

                            //赛程集合信息
                            View scheduleItemTimeLayout = LayoutInflater.from(getActivity()).inflate(R.layout.campaign_schedule_list_item,
                                    null);
                            // The same item layout serves as the date header: the time text is
                            // shown and the match part is hidden. Two dates with three matches
                            // each give 2 + 6 = 8 children.
                            TextView schedule_list_time = (TextView) scheduleItemTimeLayout.findViewById(R.id.schedule_list_time);
                            RelativeLayout campaign_schedule_item = (RelativeLayout) scheduleItemTimeLayout.findViewById(R.id.campaign_schedule_item);

                            schedule_list_time.setText(TimeFormat.formatToWYMD(jsonObject.getString("date")));//时间
                            schedule_list_time.setVisibility(View.VISIBLE);
                            campaign_schedule_item.setVisibility(View.GONE);
                            campaign_schedule_list.addView(scheduleItemTimeLayout);//时间容器添加到主容器


                            //赛程
                            JSONArray scheduleList = jsonObject.getJSONArray("scheduleList");
                            // Match rows follow their header in the order the server sends them.
                            for (int j = 0; j < scheduleList.length(); j++) {
                                JSONObject scheduleItem = scheduleList.getJSONObject(j);
                                //赛程
                                //赛程明细ID   赛程明细条目信息
                                View scheduleItemLayout = LayoutInflater.from(getActivity()).inflate(R.layout.campaign_schedule_list_item, null);
                                TextView schedule_list_item_id = (TextView) scheduleItemLayout.findViewById(R.id.schedule_list_item_id);
                                //对阵队伍图标
                                ImageView team_one_logo = (ImageView) scheduleItemLayout.findViewById(R.id.team_one_logo);
                                //队伍名称
                                TextView team_one_name = (TextView) scheduleItemLayout.findViewById(R.id.team_name1);
                                //轮次  分组信息
                                TextView group_and_round = (TextView) scheduleItemLayout.findViewById(R.id.group_and_round);
                                //比赛统计结果
                                TextView campaign_statistics = (TextView) scheduleItemLayout.findViewById(R.id.campaign_statistics);
                                //比赛时间
                                TextView matchTime = (TextView) scheduleItemLayout.findViewById(R.id.matchTime);
                                //对阵队伍图标
                                ImageView team_two_logo = (ImageView) scheduleItemLayout.findViewById(R.id.team_two_logo);
                                //队伍名称
                                TextView team_two_name = (TextView) scheduleItemLayout.findViewById(R.id.team_name2);


                                // The id is written as text so onClick can parse it back. An id of
                                // 57 becomes "57".
                                schedule_list_item_id.setText(scheduleItem.getInt("id") + "");
                                DownloadPic.loadCampaignScheduleLogoIMG(mContext, team_one_logo, scheduleItem.getString("teamIcon1"));
                                DownloadPic.loadCampaignScheduleLogoIMG(mContext, team_two_logo, scheduleItem.getString("teamIcon2"));
                                team_one_name.setText(scheduleItem.getString("teamName1"));
                                team_two_name.setText(scheduleItem.getString("teamName2"));
                                matchTime.setText(TimeFormat.formatToHms(scheduleItem.getString("matchTime")));
                                // A matchRound of "1" with a matchGroup of "A" displays as "1 -
                                // A组".
                                group_and_round.setText(scheduleItem.getString("matchRound") + " - "
                                        + scheduleItem.getString("matchGroup") + "组");
                                // Goals are joined as strings, so 2 and 1 show as "2 - 1".
                                campaign_statistics.setText(scheduleItem.getString("teamGoalIn1") + " - " + scheduleItem.getString("teamGoalIn2"));

                                campaign_schedule_list.addView(scheduleItemLayout);
                                // Only match rows get the click listener. Date headers are not
                                // clickable.
                                scheduleItemLayout.setOnClickListener(CampaignScheduleListFragment.this);
                            }

                        }
                        //已加载
                        dismissLoadingView();
                        // An empty data array leaves the container with no children, so the retry
                        // panel is shown with a no-schedule message even though the loading view
                        // was just dismissed.
                        if (campaign_schedule_list.getChildCount() <= 0) {
                            showErrorTip("暂时没有日程");
                        }

                    } else {
                        // On a non-zero status the server's own message is shown. A missing
                        // errorMsg key throws into the catch below.
                        JSONObject result = response.getJSONObject("data");
                        String errorMsg = result.getString("errorMsg");
                        showErrorTip(errorMsg);
                    }

                } catch (JSONException e) {
                    // A missing key aborts the whole loop. Rows added before the failure stay, so
                    // showErrorTip falls back to a toast if any were added.
                    e.printStackTrace();
                    showErrorTip("解释错误");
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                // Only ConnectException gets the fixed network message. Other failures show
                // data.errorMsg when the error body has it, and otherwise a general message.
                if (throwable instanceof ConnectException) {
                    showErrorTip("网络连接错误");
                } else {
                    // Without an error body there is no server message, so a general load-failure
                    // text is shown.
                    if (null != errorResponse) {

                        try {
                            JSONObject result = errorResponse.getJSONObject("data");
                            String errorMsg = result.getString("errorMsg");
                            showErrorTip(errorMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorTip("解释错误");
                        }

                    } else {
                        showErrorTip("加载失败");
                    }

                }
            }

        });
    }

    /**
     * 显示错误信息
     */
    private void showErrorTip(String errorMsg) {
        // With an empty list the failure panel replaces the spinner and offers a retry. If rows
        // are already shown, or the container is still null, only a short toast appears and the
        // list is left as it is.
        if (campaign_schedule_list != null && campaign_schedule_list.getChildCount() <= 0) {
            loadingView.setVisibility(View.VISIBLE);
            pbLoding.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
            // Registering here sends the next panel click to the retry branch of onClick.
            llLoadFail.setOnClickListener(this);
            tvLoadFail.setText(errorMsg);
        } else {
            T.showShort(mContext, errorMsg);
        }
    }
}
