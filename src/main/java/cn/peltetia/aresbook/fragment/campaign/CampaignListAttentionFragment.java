/*
 * Shows the signed-in user's paged list of attended campaigns, loaded from the
 * myAttentionEventList endpoint into a pull-to-refresh list. onCreateView finds the widgets,
 * onActivityCreated attaches the adapter and listeners, and onResume reads the stored user and
 * reloads page 1, so widgets and adapter exist before the first request. loadMyAttentionList posts
 * sessionCode and pageNum, appends the parsed campaigns to campaignList, which the adapter shares,
 * and then moves pageNum on. Reaching the last row asks for the next page when no request is
 * pending. Errors show a retry panel when the list is empty and a short toast otherwise.
 */
package cn.peltetia.aresbook.fragment.campaign;

import android.app.Activity;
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
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.adapter.campaign.CampaignAdapter;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.model.AbCampaign;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.pullrefreshlib.library.PullToRefreshAdapterViewBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class CampaignListAttentionFragment extends SuperFragment implements View.OnClickListener {

    /**
     * Argument key under which newInstance stores the list type and onCreate reads it back.
     */
    private static final String LIST_TYPE = "listType";

    /**
     * Codes that callers can pass to newInstance; onCreate stores the chosen one in listType.
     */
    public static final String LIST_TYPE_CREATE = "C";
    public static final String LIST_TYPE_JOIN = "J";
    public static final String LIST_TYPE_ATTENT = "A";
    private String listType;


    View view;
    private LinearLayout footerView;
    /**
     * Page sent with the next request, starting at 1. It goes up by one after each non-empty page
     * and is set to pageMax once a page comes back empty, which stops further paging.
     */
    private int pageNum = 1;
    private int pageMax = 10;
    /**
     * Running counter that only parseItemsXml reads and advances, to number the names it
     * generates.
     */
    private int campaignCount = 0;
    /**
     * True from the moment a request is posted until its onFinish, so the last-item listener does
     * not start a second page while one is in flight.
     */
    private boolean loading = false;

    private CampaignAdapter campaignAdapter;
    /**
     * Shared with the adapter built in setUpPullToList, so it is only cleared and appended in
     * place and never replaced, with the adapter notified after changes.
     */
    private List<AbCampaign> campaignList = new ArrayList<AbCampaign>();
    private PullToRefreshListView campaignListView;

    AbUser abUser = null;
    /**
     * Empty until onResume finds a stored user. The item click adds the session and the login flag
     * to the detail screen only when this is non-empty.
     */
    private String sessionCode = "";

    private OnFragmentInteractionListener mListener;

    public static CampaignListAttentionFragment newInstance(String listType) {
        CampaignListAttentionFragment fragment = new CampaignListAttentionFragment();
        Bundle args = new Bundle();
        args.putString(LIST_TYPE, listType);
        fragment.setArguments(args);
        return fragment;
    }

    public CampaignListAttentionFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the no-argument constructor
        // instead of newInstance; listType then stays null.
        if (getArguments() != null) {
            listType = getArguments().getString(LIST_TYPE);
        }

        // Loading starts in onResume, only when a stored user exists. Without one the list stays
        // empty and no request is sent.
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so campaignListView has already been found. It also runs before
        // onResume, so the adapter exists before the first load posts.
        setUpPullToList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            // Later calls return the cached view without inflating again, so the widget fields
            // found here keep pointing at the same views.
            view = inflater.inflate(R.layout.fragment_campaign_list, container, false);

            campaignListView = (PullToRefreshListView) view.findViewById(R.id.campaign_list_view);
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
        // Reads the user on every resume, so returning to the fragment restarts at page 1. It also
        // reattaches the last-item listener that an empty page may have removed, and replaces the
        // rows.
        abUser = UserController.getInstance(getActivity()).getUserInfo();
        if (abUser != null) {
            sessionCode = abUser.getSessionCode();
            pageNum = 1;
            setLastItemListener();
            loadMyAttentionList(true);
        }
    }

    private void setUpPullToList() {
        campaignAdapter = new CampaignAdapter(mContext, campaignList);
        campaignListView.setAdapter(campaignAdapter);
        campaignListView.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {
            @Override
            public void onPreRefreshingAnim() {
                campaignListView.setFooterLoadingViewHeaderText("加载更多");
            }
        });
        setLastItemListener();
        campaignListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                System.out.println("--------------------> setOnRefreshListener : ");
                System.out.println("--------------------> refreshView.isHeaderShown() : " + refreshView.isHeaderShown());
                // Only a pull from the top reloads, restarting at page 1 with clean set and
                // reattaching the last-item listener. Loading more at the bottom comes from that
                // listener instead.
                if (refreshView.isHeaderShown()) {
                    pageNum = 1;
                    loadMyAttentionList(true);
                    setLastItemListener();
                }
            }
        });

        campaignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the adapter index, so the campaign is read at
                // position - 1; for example, position 1 opens campaignList entry 0.
                if (position <= campaignList.size()) {
                    //跳转到活动详情
                    Intent intent = new Intent(mContext, CampaignDetailTabActivity.class);
                    Bundle info = new Bundle();
                    if (!sessionCode.equals("")) {
                        info.putString("sessionCode", sessionCode);
                        info.putBoolean("isLogin", true);
                    }
                    info.putLong("campaignId", ((AbCampaign) campaignAdapter.getItem(position - 1)).getId());
                    intent.putExtras(info);
                    startActivity(intent);
                }
            }
        });
    }

    private void setLastItemListener() {
        System.out.println("--------------------> last item listener is not null : ");
        campaignListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                System.out.println("--------------------> setOnLastItemVisibleListener : ");
                // The loading check drops scroll events that arrive while a request is pending.
                // For example, with pageMax 10, once page 9 returns data pageNum becomes 10 and
                // scrolling to the end sends no more requests.
                if (pageNum < pageMax && !loading) {
                    loadMyAttentionList(false);
                }
            }
        });
    }

    /**
     * clean is true for the first load, pull refresh and retry, so the old rows are dropped when
     * the reply arrives. When false, the next page is appended below the existing rows.
     */
    private void loadMyAttentionList(final boolean clean) {

        String url = AbConstants.BASE_API_ROOT + "/api/abEvent/myAttentionEventList.do";

        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);
        params.put("pageNum", pageNum);

        loading = true;

        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                // Clears the flag after both success and failure, so a page that failed can be
                // requested again by the next scroll.
                loading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // Removes any "no more" footer from an earlier empty page before handling the
                // reply, so the footer stays only if this reply is empty again.
                if (footerView != null) {
                    campaignListView.getRefreshableView()
                            .removeFooterView(footerView);
                    footerView = null;
                }

                campaignListView.onRefreshComplete();

                if (clean) {
                    campaignList.clear();
                    // Clearing happens before parsing, so a non-"0" status or a parse failure
                    // leaves the list empty, and showErrorTip then shows the full panel.
                    campaignAdapter.notifyDataSetChanged();
                }
                try {
                    String status = response.getString("status");

                    // Expected reply: status "0" with data as an array of objects carrying name,
                    // banner, city, createTime, id, logo, sponsor and status. A missing key throws
                    // into the catch below, and entries added before it are kept.
                    if ("0".equals(status)) {
                        JSONArray data = response.getJSONArray("data");

                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);

                            AbCampaign abCampaign = new AbCampaign();
                            abCampaign.setName(jsonObject.getString("name"));
                            abCampaign.setBanner(jsonObject.getString("banner"));
                            abCampaign.setCity(jsonObject.getString("city"));
                            abCampaign.setTime(jsonObject.getString("createTime"));
                            abCampaign.setId(jsonObject.getLong("id"));
                            abCampaign.setLogo(jsonObject.getString("logo"));
                            abCampaign.setSponsor(jsonObject.getString("sponsor"));
                            abCampaign.setStatus(jsonObject.getString("status"));

                            campaignList.add(abCampaign);
                        }

                        campaignAdapter.notifyDataSetChanged();

                        // An empty page marks the end: pageNum jumps to pageMax, the last-item
                        // listener is dropped and a footer says there is no more. These stay until
                        // a refresh or resume resets them.
                        if (data.length() <= 0) {
                            pageNum = pageMax;
                            campaignListView.setOnLastItemVisibleListener(null);
                            footerView = (LinearLayout) View.inflate(mContext,
                                    R.layout.item_pull_to_refresh_footer, null);
                            ((TextView) footerView.findViewById(R.id.footer))
                                    .setText("没有更多");
                            campaignListView.getRefreshableView()
                                    .addFooterView(footerView);
                        } else {
                            pageNum++;
                        }
                        dismissLoadingView();
                    } else {
                        // A non-"0" status carries data as an object holding errorMsg, which
                        // becomes the tip.
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        showErrorTip(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorTip("解释错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                throwable.printStackTrace();
                campaignListView.onRefreshComplete();

                // A refused connection gets a fixed network message. Other failures show the
                // server's errorMsg only when a JSON body came back, and nothing is shown when
                // errorResponse is null.
                if (throwable instanceof ConnectException) {
                    showErrorTip("网络连接错误");
                } else {
                    if (errorResponse != null) {
                        try {
                            String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                            showErrorTip(errorMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showErrorTip("解释错误");
                        }
                    }
                }
            }
        });
    }

    private void showErrorTip(String errorMsg) {
        // With no rows to show, the error replaces the list as a panel whose click retries through
        // onClick. With rows already shown, it only toasts, so the rows stay visible.
        if (campaignList != null && campaignList.size() <= 0) {
            campaignListView.onRefreshComplete();
            loadingView.setVisibility(View.VISIBLE);
            pbLoding.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
            llLoadFail.setOnClickListener(this);
            tvLoadFail.setText(errorMsg);
        } else {
            T.showShort(mContext, errorMsg);
        }
    }

    private void parseItemsXml(InputStream in)
            throws XmlPullParserException, IOException {
        // Appends ten campaigns that carry only a name numbered from campaignCount; for example,
        // two calls give numbers 0 to 9 and then 10 to 19.
        for (int i = 0; i < 10; i++) {
            AbCampaign abCampaign = new AbCampaign();
            abCampaign.setName("深圳市长杯足球赛" + campaignCount++);
            campaignList.add(abCampaign);
        }
    }


    /**
     * Forwards to the host activity's listener, and does nothing once onDetach has cleared it.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The hosting activity must implement OnFragmentInteractionListener; otherwise attaching fails
     * with a ClassCastException that names the activity.
     */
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

    /**
     * These callbacks are left empty, so they do nothing for this list.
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
    public void onClick(View v) {
        switch (v.getId()) {
            // Retrying from the failure panel hides the panel, shows the progress bar and reloads
            // with clean set, keeping the current pageNum.
            case R.id.ll_load_fail:
                loadingView.setVisibility(View.GONE);
                pbLoding.setVisibility(View.VISIBLE);
                llLoadFail.setVisibility(View.GONE);
                loadMyAttentionList(true);
                break;
        }
    }

}
