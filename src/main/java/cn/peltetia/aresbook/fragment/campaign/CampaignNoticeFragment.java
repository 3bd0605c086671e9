/*
 * Shows a campaign's notices in a pull-to-refresh list and loads them page by page with a POST
 * that carries the session code, page number and campaign id. Those values are copied from static
 * fields of the campaign detail activity. Pulling the header, or tapping the retry panel, reloads
 * from page one; reaching the last row asks for the next page until pageNum reaches pageMax, and
 * then a footer marks the end. Each reply appends parsed notices to the one list the adapter
 * reads. While that list is empty, messages go to the in-view failure panel rather than a toast.
 * Returning from the add-notice screen triggers a full reload through onResume.
 */
package cn.peltetia.aresbook.fragment.campaign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignNoticeAddActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignNoticeDetailActivity;
import cn.peltetia.aresbook.adapter.campaign.CampaignNoticeAdapter;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.model.AbCampaignNotice;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.pullrefreshlib.library.PullToRefreshAdapterViewBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignNoticeFragment extends SuperFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Kept across onCreateView calls, so the layout is inflated and its click listeners are bound
     * only once; later calls return the same view.
     */
    View view;

    private PullToRefreshListView campaignNoticeListView;
    private CampaignNoticeAdapter campaignNoticeAdapter;
    private LinearLayout footerView;
    private ImageView campaignNoticeAdd = null;
    private ImageView campaignDetailBarBack = null;

    /**
     * The one list handed to the adapter. It is cleared and filled in place and never replaced, so
     * the adapter always sees the current rows.
     */
    private List<AbCampaignNotice> campaignNoticeList = new ArrayList<AbCampaignNotice>();

    /**
     * Next page to request, starting at 1. pageMax is used as a stop value: once pageNum equals
     * it, scrolling to the end shows the footer instead of loading more.
     */
    private int pageNum = 1;
    private int pageMax = 10;

    /**
     * add is set when the add-notice screen is opened and read by onResume. loading stays true
     * from sending a request until onFinish, which keeps scroll loads from overlapping.
     */
    private boolean add = false;
    private boolean loading = false;

    /**
     * These defaults hold only until onCreate copies the values from the detail activity.
     */
    private String sessionCode = "";
    private long campaignId = -1;
    private boolean isLogin = false;
    private boolean isManager = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CampaignNoticeFragment.
     */
    public static CampaignNoticeFragment newInstance(String param1, String param2) {
        CampaignNoticeFragment fragment = new CampaignNoticeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CampaignNoticeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Read once when the fragment is created, so later changes to these statics are not seen
        // here. isManager is the exception: it is read again on each successful load.
        sessionCode = CampaignDetailTabActivity.sessionCode;
        campaignId = CampaignDetailTabActivity.campaignId;
        isLogin = CampaignDetailTabActivity.isLogin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        System.out.println("--------------------> campaign notice fragment ： ");
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_campaign_notice, container, false);
            campaignNoticeListView = (PullToRefreshListView) view.findViewById(R.id.notice_list_view);
            campaignNoticeAdd = (ImageView) view.findViewById(R.id.campaignNoticeAdd);
            campaignDetailBarBack = (ImageView) view.findViewById(R.id.campaignDetailBarBack);

            // These fields are not declared in this class; they come from SuperFragment and are
            // used by showErrorTip and the retry click.
            loadingView = view.findViewById(R.id.loading_view);
            llLoadFail = (LinearLayout) view.findViewById(R.id.ll_load_fail);
            tvLoadFail = (TextView) view.findViewById(R.id.tv_load_fail);
            pbLoding = (ProgressBar) view.findViewById(R.id.pb_loading);

            initEvents();
        }
        return view;
    }

    private void initEvents() {
        campaignNoticeAdd.setOnClickListener(this);
        campaignDetailBarBack.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter must exist before the first reply arrives, because onSuccess calls
        // notifyDataSetChanged on it. The first load passes clean so it starts at page one.
        setUpPullToList();
        loadNoticeList(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before reloading, so only the first resume after the add screen
        // reloads the list.
        if (add) {
            add = false;
            pageNum = 1;
            loadNoticeList(true);
        }
    }

    /**
     * With clean, the request is for page 1 and the list is emptied when the reply comes; without
     * it, the current pageNum is requested and its rows are appended.
     */
    private void loadNoticeList(final boolean clean) {
        if (clean) {
            pageNum = 1;
        }
        String url = AbConstants.BASE_API_ROOT + "/api/abEvent/eventNoticeList.do";
        RequestParams params = new RequestParams();

        params.put("sessionCode", sessionCode);
        params.put("pageNum", pageNum);
        params.put("abEventId", campaignId);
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
                // The end-of-list footer is removed on every successful reply, so a later end
                // state can add it again.
                if (footerView != null) {
                    campaignNoticeListView.getRefreshableView().removeFooterView(footerView);
                    footerView = null;
                }
                campaignNoticeListView.onRefreshComplete();
                // The list is cleared here, in the reply, not before the request, so the old rows
                // stay on screen while a reload runs.
                if (clean) {
                    pageNum = 1;
                    campaignNoticeList.clear();
                    campaignNoticeAdapter.notifyDataSetChanged();
                }
                try {
                    String status = response.getString("status");
                    // Status "0" means success; any other status takes its message from
                    // data.errorMsg. A missing key makes the JSON getters throw, and the catch
                    // below then shows the parse-error tip.
                    if ("0".equals(status)) {
                        JSONArray data = response.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            AbCampaignNotice abCampaignNotice = new AbCampaignNotice();
                            abCampaignNotice.setTitle(jsonObject.getString("title"));
                            abCampaignNotice.setId(jsonObject.getLong("id"));
                            abCampaignNotice.setCreateTime(jsonObject.getString("creatTime"));
                            abCampaignNotice.setIcon(jsonObject.getString("icon"));
                            abCampaignNotice.setSponsor(jsonObject.getString("sponsor"));

                            campaignNoticeList.add(abCampaignNotice);
                        }

                        campaignNoticeAdapter.notifyDataSetChanged();

                        // For example, page 3 returning 10 rows sets pageNum to 4, while a page
                        // with no rows sets it to 10 (pageMax) and ends scroll loading. Pages that
                        // do return rows also stop after page 9, because the step to 10 reaches
                        // pageMax.
                        pageNum = data.length() > 0 ? pageNum + 1 : pageMax;
                        // The flag is read fresh here, so the add button follows the activity's
                        // current manager state after each load.
                        isManager = CampaignDetailTabActivity.isManager;
                        if(isManager){
                            campaignNoticeAdd.setVisibility(View.VISIBLE);
                        }else{
                            campaignNoticeAdd.setVisibility(View.GONE);
                        }

                        dismissLoadingView();

                        if(campaignNoticeList.size() <= 0){
                            showErrorTip("暂无新公告");
                        }
                    } else {
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        showErrorTip(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorTip("解释错误");
                }
            }

            // Only connection failures and error bodies with data.errorMsg produce a toast. With no
            // rows loaded, the retry panel is shown as well.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                campaignNoticeListView.onRefreshComplete();
                if (campaignNoticeList.size() <= 0) {
                    showErrorTip("加载失败");
                }
                if (throwable instanceof ConnectException) {
                    T.showShort(mContext, "亲，断网了吗？网络连接错误哦");
                } else if (throwable instanceof ConnectTimeoutException) {
                    T.showShort(mContext, "亲，连接超时，检查一下网络吧");
                } else if (errorResponse != null) {
                    try {
                        String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * With no rows loaded, this shows the failure panel in place of the spinner and makes it
     * clickable for a retry through onClick; otherwise the rows stay and the message appears as a
     * toast.
     */
    private void showErrorTip(String errorMsg) {
        if (campaignNoticeList != null && campaignNoticeList.size() <= 0) {
            loadingView.setVisibility(View.VISIBLE);
            pbLoding.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
            llLoadFail.setOnClickListener(this);
            tvLoadFail.setText(errorMsg);
        } else {
            T.showShort(mContext, errorMsg);
        }
    }

    /**
     * 配置下拉列表listView
     */
    private void setUpPullToList() {
        campaignNoticeAdapter = new CampaignNoticeAdapter(mContext, campaignNoticeList);
        campaignNoticeListView.setAdapter(campaignNoticeAdapter);
        // Only a header pull reloads. Loading at the bottom is handled by the last-item listener.
        campaignNoticeListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    pageNum = 1;
                    loadNoticeList(true);
                }
            }
        });
        campaignNoticeListView.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {
            @Override
            public void onPreRefreshingAnim() {
                campaignNoticeListView.setFooterLoadingViewHeaderText("加载更多");
            }
        });
        campaignNoticeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the adapter index, so the notice is read at
                // position - 1; the detail screen gets its id, time, sponsor and the session code.
                if (position <= campaignNoticeList.size()) {
                    Intent intent = new Intent(mContext, CampaignNoticeDetailActivity.class);
                    AbCampaignNotice abCampaignNotice = (AbCampaignNotice) campaignNoticeAdapter.getItem(position - 1);
                    intent.putExtra("noticeId", abCampaignNotice.getId());
                    intent.putExtra("createTime", abCampaignNotice.getCreateTime());
                    intent.putExtra("sponsor", abCampaignNotice.getSponsor());
                    intent.putExtra("sessionCode", sessionCode);
                    startActivity(intent);
                }
            }
        });
        campaignNoticeListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (pageNum < pageMax) {
                    // pageNum only advances on success, so without this guard a second request for
                    // the same page could start while the first is still running.
                    if (!loading) {
                        loadNoticeList(false);
                    }
                } else {
                    campaignNoticeListView.onRefreshComplete();
                    // The footer is added only once; onSuccess removes it and sets the field back
                    // to null.
                    if (footerView == null) {
                        footerView = (LinearLayout) View.inflate(mContext, R.layout.item_pull_to_refresh_footer, null);
                        TextView tv = (TextView) footerView.findViewById(R.id.footer);
                        tv.setText("没有更多");
                        campaignNoticeListView.getRefreshableView().addFooterView(footerView);
                    }
                }
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
        Intent intent;
        switch (v.getId()) {
            case R.id.campaignDetailBarBack:
                getActivity().finish();
                break;
            case R.id.campaignNoticeAdd:
                // isLogin is the value copied in onCreate.
                if (isLogin) {
                    intent = new Intent(mContext, CampaignNoticeAddActivity.class);
                    intent.putExtra("sessionCode", sessionCode);
                    intent.putExtra("campaignId", campaignId);
                    startActivity(intent);

                    // Set only on the logged-in path, so onResume reloads the list when the user
                    // comes back from adding a notice.
                    add = true;
                    break;
                } else {
                    T.showShort(getActivity(), "您尚未登录，不能发公告!");
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    break;
                }

            // The retry panel switches back to the spinner and reloads from page one, clearing the
            // list once the reply arrives.
            case R.id.ll_load_fail:
                loadingView.setVisibility(View.VISIBLE);
                pbLoding.setVisibility(View.VISIBLE);
                llLoadFail.setVisibility(View.GONE);
                pageNum = 1;
                loadNoticeList(true);
                break;
            default:
                break;
        }
    }
}
