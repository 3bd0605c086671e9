/*
 * Shows the teams of one campaign in a list with each team's group and seed flag, lets the user
 * change either, and posts each change to the server. onCreateView inflates the layout once and
 * loads the group choices. onActivityCreated builds the adapter over mDatas. onResume then copies
 * the session and campaign state from static fields of CampaignDetailTabActivity, empties the
 * lists and reloads them from groupList.do. Each team's map is held both in mDatas and in a
 * one-element list in teamGroupList, in step with teamGroupIdList, so a click edits the very map
 * the adapter shows before saveGroupList posts it to saveGroup.do. When a load fails and no rows
 * are present, a retry panel appears, and onClick handles taps on it.
 */
package cn.peltetia.aresbook.fragment.campaign;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignScheduleGroupingFragment extends SuperFragment implements View.OnClickListener {
    /**
     * Row counter read only by addRow, where it becomes the row's number and picks the shading of
     * even rows; it starts at 1 and nothing here changes it.
     */
    private int playerRowCount = 1;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Copies of CampaignDetailTabActivity state, taken in onCreate and again in onResume; an empty
     * sessionCode means requests go out without a session, and campaignId stays -1 until copied.
     */
    private String sessionCode = "";
    private long campaignId = -1;
    private boolean isLogin = false;
    private boolean isManager = false;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private CommonAdapter recordAdapter;
    private List<Map<String, Object>> mDatas;
    /**
     * Because the view is kept between onCreateView calls, the widgets, lists and group choices
     * are set up only the first time.
     */
    View view;//创建唯一实例，防止界面重叠

    /**
     * Labels offered by the group popup, filled from R.array.campaignGroup; the popup's chosen
     * position indexes this list.
     */
    private List<String> group = new ArrayList<String>();

    /**
     * Entry i is a one-element list holding the same map object as mDatas entry i, so changing it
     * also changes what the adapter shows.
     */
    private List<ArrayList<HashMap<String, Object>>> teamGroupList;
    /**
     * Team ids in the same order as teamGroupList, so indexOf(id) turns a cell's tag into the
     * team's position.
     */
    private List<Long> teamGroupIdList;
    private ListView scheduleGroup;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CampaignScheduleGroupingFragment.
     */
    public static CampaignScheduleGroupingFragment newInstance(String param1, String param2) {
        // Both strings go into the arguments bundle, and onCreate reads them back into mParam1 and
        // mParam2.
        CampaignScheduleGroupingFragment fragment = new CampaignScheduleGroupingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CampaignScheduleGroupingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The login, manager and campaign values live as static fields on the host activity;
        // onResume reads them again because they may change while the page is in the background.
        sessionCode = CampaignDetailTabActivity.sessionCode;
        campaignId = CampaignDetailTabActivity.campaignId;
        isLogin = CampaignDetailTabActivity.isLogin;
        isManager = CampaignDetailTabActivity.isManager;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates and wires the widgets, and later calls return the same view
        // with its lists and data intact.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_campaign_schedule_group, container, false);
            // 逐个初始化控件
            this.scheduleGroup = (ListView) this.view.findViewById(R.id.campaign_schedule_group);
            this.loadingView = this.view.findViewById(R.id.loading_view);//加载
            this.llLoadFail = (LinearLayout) this.view.findViewById(R.id.ll_load_fail);//加载失败
            this.tvLoadFail = (TextView) this.view.findViewById(R.id.tv_load_fail);//显示提示信息
            this.pbLoding = (ProgressBar) this.view.findViewById(R.id.pb_loading);

            this.mDatas = new ArrayList<Map<String, Object>>();
            this.teamGroupList = new ArrayList<ArrayList<HashMap<String, Object>>>();
            this.teamGroupIdList = new ArrayList<Long>();

            // Since initDatas appends to group, calling it only inside this branch keeps the
            // choices from being added twice.
            initDatas();//加载分组信息
        }
        return this.view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is built after onCreateView has made mDatas, and it wraps that list
        // directly, so loadScheduleGroup fills it in place and then calls notifyDataSetChanged.
        this.recordAdapter = new CommonAdapter<Map<String, Object>>(this.mContext, this.mDatas, 
        		R.layout.campaign_schedule_group_list_item) {
            @Override
            public void convert(ViewHolder helper, Map<String, Object> item) {
                // The team id is shown as text and is also stored as a Long tag on the group and
                // seed cells, so their click handlers can find the team through teamGroupIdList.
                helper.setText(R.id.scheduleGroupListItemId, item.get("id").toString());
                helper.setText(R.id.scheduleGroupListItemName, item.get("teamName").toString());
                helper.setTag(R.id.scheduleGroupListItemGroup, Long.parseLong(item.get("id").toString()));

                // An empty matchGroup from the server is shown as "-", meaning no group yet.
                if (item.get("matchGroup").toString().equals("")) {
                    helper.setText(R.id.scheduleGroupListItemGroup, "-");
                } else {
                    helper.setText(R.id.scheduleGroupListItemGroup, item.get("matchGroup").toString());
                }
                helper.setTag(R.id.scheduleGroupListItemSeed, Long.parseLong(item.get("id").toString()));
                // The cast needs a Boolean here, which loadScheduleGroup stores from getBoolean
                // and the seed handler stores as true or false.
                if ((Boolean) item.get("isSeed")) {
                    helper.setText(R.id.scheduleGroupListItemSeed, "√");
                    helper.setTextColor(R.id.scheduleGroupListItemSeed, getResources().getColor(R.color.blue));
                } else {
                    helper.setText(R.id.scheduleGroupListItemSeed, "-");
                    helper.setTextColor(R.id.scheduleGroupListItemSeed, getResources().getColor(R.color.gray));
                }

                // The cell is captured as final for the handlers below; since views are reused
                // between rows, both listeners are set again on every bind.
                final TextView scheduleGroupListItemGroup = (TextView) helper.getView(R.id.scheduleGroupListItemGroup);;
                helper.setOnClickListener(R.id.scheduleGroupListItemGroup, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new popup with the group labels opens on each tap; doAction receives
                        // the index of the chosen label.
                        new LockerPopupWindow(getActivity(), R.layout.locker_menu_lv, group, 250, 0, 0, scheduleGroupListItemGroup) {
                            @Override
                            public void doAction(int position) {
                                super.doAction(position);
                                scheduleGroupListItemGroup.setText("" + group.get(position));
                                // For example, if the tag is 17 and 17 sits at index 2 of
                                // teamGroupIdList, the map edited is teamGroupList.get(2).get(0),
                                // which is also mDatas.get(2).
                                int teamPosition = teamGroupIdList.indexOf(Long.parseLong(scheduleGroupListItemGroup.getTag().toString()));//根据ID得到当前队伍列表
                                HashMap<String, Object> hashMap = teamGroupList.get(teamPosition).get(0);//得到当前队伍的详细信息
                                // The chosen label is written into the shared map so that a later
                                // bind of this row still shows it, and then the map is sent to the
                                // server.
                                hashMap.put("matchGroup", group.get(position).toString());
                                saveGroupList(hashMap);//刷新分组信息
                            }
                        };
                    }
                });

                final TextView scheduleGroupListItemSeed = (TextView) helper.getView(R.id.scheduleGroupListItemSeed);
                helper.setOnClickListener(R.id.scheduleGroupListItemSeed, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The seed state is read from the cell's own text, where "√" means seeded,
                        // so each tap flips it between "√" in blue and "-" in gray.
                        String status = scheduleGroupListItemSeed.getText().toString();

                        int teamPosition = teamGroupIdList.indexOf(Long.parseLong(scheduleGroupListItemSeed.getTag().toString()));//根据ID得到当前队伍列表
                        HashMap<String, Object> hashMap = teamGroupList.get(teamPosition).get(0);//获取当前队伍的详细信息
                        if (status.equals("√")) {
                            scheduleGroupListItemSeed.setText("-");//改变队伍种子的状态
                            scheduleGroupListItemSeed.setTextColor(getResources().getColor(R.color.gray));
                            hashMap.put("isSeed", false);//保存数据传给后台
                        } else {
                            scheduleGroupListItemSeed.setText("√");//改变队伍种子的状态
                            scheduleGroupListItemSeed.setTextColor(getResources().getColor(R.color.blue));
                            hashMap.put("isSeed", true);
                        }
                        saveGroupList(hashMap);//刷新分组信息
                    }
                });

                // Non-managers see the group and seed values but cannot tap them. The answer is read
                // at each bind, since it may come after this page was resumed.
                if (CampaignDetailTabActivity.isManager) {
                    scheduleGroupListItemGroup.setEnabled(true);
                    scheduleGroupListItemSeed.setEnabled(true);
                } else {
                    scheduleGroupListItemGroup.setEnabled(false);
                    scheduleGroupListItemSeed.setEnabled(false);
                }
            }

        };
        // Binding happens here, before onResume runs, so the lists the adapter wraps are already
        // present when they are cleared and reloaded.
        scheduleGroup.setAdapter(this.recordAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        sessionCode = CampaignDetailTabActivity.sessionCode;
        campaignId = CampaignDetailTabActivity.campaignId;

        isLogin = CampaignDetailTabActivity.isLogin;
        isManager = CampaignDetailTabActivity.isManager;
        // The three lists are emptied and the adapter is told at once, so stale rows are not shown
        // while the new request is pending.
        this.teamGroupList.clear();
        this.teamGroupIdList.clear();
        this.mDatas.clear();
        this.recordAdapter.notifyDataSetChanged();
        // The reload also clears the lists again when the response arrives, so rows are not
        // doubled if another reload finished in between.
        this.loadScheduleGroup(true); // 加载分组信息
    }

    /**
     * Copies every label of the campaignGroup string array onto the end of group.
     */
    protected void initDatas() {
        String[] campaignGroup = getActivity().getResources().getStringArray(R.array.campaignGroup);
        Collections.addAll(group, campaignGroup);
    }

    /**
     * Fetches all teams of the campaign with their group and seed flag; with clean true, both
     * callers here, the three lists are emptied when the response comes before its rows are added.
     */
    private void loadScheduleGroup(boolean clean) {
        String url = AbConstants.BASE_API_ROOT + "/api/abEvent/groupList.do";//查询所有队伍的分组信息
        RequestParams params = new RequestParams();
        // The session code is left out when empty, while abEventId is always sent.
        if (!"".equals(sessionCode))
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
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                if (clean) {
                    mDatas.clear();
                    teamGroupList.clear();
                    teamGroupIdList.clear();
                }
                try {
                    String status = response.getString("status");
                    // Status "0" means success; each element of data must carry id, matchGroup,
                    // teamName and isSeed, otherwise a JSONException ends the loop and shows the
                    // parse error tip, keeping any rows already added.
                    if ("0".equals(status)) {
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            ArrayList<HashMap<String, Object>> team = new ArrayList<HashMap<String, Object>>();
                            JSONObject jsonObject = data.getJSONObject(i);
                            Map<String,Object> map = new HashMap<String,Object>();
                            map.put("id", jsonObject.getLong("id"));
                            map.put("matchGroup", jsonObject.getString("matchGroup"));
                            map.put("teamName", jsonObject.getString("teamName"));
                            map.put("isSeed", jsonObject.getBoolean("isSeed"));
                            mDatas.add(map);
                            // The same map object goes into both lists; the cast holds because the
                            // map was built as a HashMap just above.
                            team.add((HashMap<String, Object>) map);
                            teamGroupList.add(team);
                            teamGroupIdList.add(jsonObject.getLong("id"));
                        }
                        recordAdapter.notifyDataSetChanged();
                        dismissLoadingView();

                        // An empty data array leaves teamGroupList empty, so showErrorTip displays
                        // the full failure panel with the "no groups" message.
                        if (teamGroupList.size() <= 0) {
                            // 显示没有分组信息
                            showErrorTip("暂无分组信息");
                        }
                    } else {
                        // For a non-zero status, the message comes from data.errorMsg, and a
                        // missing field falls into the catch below.
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        showErrorTip(errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showErrorTip("解释错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A connection error gets a fixed message; otherwise the server's errorMsg is used
                // when an error body was parsed.
                if (throwable instanceof ConnectException) {
                    showErrorTip("网络连接错误");
                } else if (errorResponse != null) {
                    try {
                        String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                        showErrorTip(errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorTip("解释错误");
                    }
                } else {
                    // Failures other than a connection error or a parsed error body are logged
                    // and shown with a general message.
                    throwable.printStackTrace(); //其他错误
                    showErrorTip("加载失败");
                }
            }
        });
    }

    /**
     * When no team rows are held, shows the error in the full loading panel with tap to retry;
     * when rows exist, it shows only a short toast so the list stays visible.
     */
    private void showErrorTip(String errorMsg) {
        if (this.teamGroupList != null && this.teamGroupList.size() <= 0) {//如果获取到的数据为空，则显示[加载失败]
            loadingView.setVisibility(View.VISIBLE);
            pbLoding.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
            // Setting the listener here routes a tap on the failure panel to onClick, which
            // reloads.
            llLoadFail.setOnClickListener(this);
            tvLoadFail.setText(errorMsg);
        } else {
            T.showShort(mContext, errorMsg);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * These three SuperFragment hooks do nothing in this page.
     */
    @Override
    public void pwdError() {

    }

    @Override
    public void netError() {

    }

    @Override
    public void retry() {

    }

    /**
     * Posts a team's id, seed flag and group, but only when a session code is present; otherwise
     * nothing is sent and no message appears, though the row already shows the new value.
     */
    private void saveGroupList(HashMap<String, Object> hashMap) {
        String url = AbConstants.BASE_API_ROOT + "/api/abEvent/saveGroup.do";
        RequestParams params = new RequestParams();
        if (!"".equals(sessionCode)) {
            params.put("sessionCode", sessionCode);
            params.put("isSeed", hashMap.get("isSeed"));
            params.put("id", hashMap.get("id"));
            // An empty group is left out of the request instead of being sent as an empty value.
            if (!"".equals(hashMap.get("matchGroup"))) {
                params.put("matchGroup", hashMap.get("matchGroup"));
            }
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
                        // On success a toast confirms the save with no reload, since the local map
                        // already holds the new values.
                        if ("0".equals(status)) {
                            T.showShort(mContext, "已保存分组信息");
                        } else {
                            String errorMsg = response.getJSONObject("data").getString("errorMsg");
                            T.showShort(mContext, errorMsg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        T.showShort(mContext, "解释错误");
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Every failure is logged; a message is shown for a connection error or for an
                    // errorMsg in the body, and any other failure shows nothing.
                    throwable.printStackTrace();
                    if (throwable instanceof ConnectException) {
                        T.showShort(mContext, "网络连接错误");
                    } else {
                        if (errorResponse != null) {
                            try {
                                String errorMsg = errorResponse.getJSONObject("data")
                                        .getString("errorMsg");
                                T.showShort(mContext, "" + errorMsg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Only the failure panel is handled: the spinner is shown again, the panel is hidden, and
        // the data is reloaded from scratch.
        if (v.getId() == R.id.ll_load_fail) {
            loadingView.setVisibility(View.VISIBLE);
            pbLoding.setVisibility(View.VISIBLE);
            llLoadFail.setVisibility(View.GONE);
            this.loadScheduleGroup(true);
        }
    }

    /**
     * Inflates one list item, writes playerRowCount into its group cell and shades it light gray
     * when the count is even, so counts 2 and 4 are gray while 1 and 3 are not; the final cast
     * needs the layout's root to be a TableRow or it throws ClassCastException.
     */
    private void addRow() {
        View view = View.inflate(getActivity(), R.layout.campaign_schedule_group_list_item, null);
        TextView number = (TextView) view.findViewById(R.id.scheduleGroupListItemGroup);
        ImageView logoView = (ImageView) view.findViewById(R.id.scheduleGroupListItemLogo);
        TextView nameView = (TextView) view.findViewById(R.id.scheduleGroupListItemName);
        TextView seedView = (TextView) view.findViewById(R.id.scheduleGroupListItemSeed);
        if (playerRowCount % 2 == 0) {
            view.setBackgroundColor(getActivity().getResources().getColor(R.color.light_gray));
        }
        number.setText(String.valueOf(playerRowCount));
        TableRow row = (TableRow) view;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; if it does not,
            // attaching fails with a ClassCastException that names the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener on detach keeps the fragment from holding the activity it was
        // attached to.
        mListener = null;
    }


}
