/*
 * Shows the signed-in user's paged list of campaigns from the myEventList endpoint and opens a
 * tapped one in the detail screen with a modify extra. onCreateView finds the widgets,
 * onActivityCreated attaches the adapter and listeners, and onResume reads the stored user and
 * reloads page 1, so widgets and adapter exist before the first request. loadMyCreateList posts
 * sessionCode and pageNum, appends the parsed campaigns to campaignList, which the adapter shares,
 * and then moves pageNum on. The last-item listener requests further pages while no request is
 * pending, and errors appear as short toasts.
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
import cn.peltetia.aresbook.utils.LogUtil;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link CampaignListCreateFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CampaignListCreateFragment extends SuperFragment {

    private View view;
    private LinearLayout footerView;
    /**
     * Page sent with the next request, starting at 1. It is advanced after each non-empty page and
     * set to pageMax after an empty one, which stops paging until a refresh or resume.
     */
    private int pageNum = 1;
    private int pageMax = 10;
    /**
     * Set when a request is posted and cleared in onFinish, so scrolling starts only one page
     * request at a time.
     */
    private boolean loading = false;

    private CampaignAdapter campaignAdapter;
    /**
     * Shared with the adapter, so it is only cleared and appended in place, followed by
     * notifyDataSetChanged.
     */
    private List<AbCampaign> campaignList = new ArrayList<AbCampaign>();
    private PullToRefreshListView campaignListView;

    AbUser abUser = null;
    /**
     * Stays empty until onResume finds a stored user; no load is sent without one.
     */
    private String sessionCode = "";

    private OnFragmentInteractionListener mListener;

    public static CampaignListCreateFragment newInstance() {
        CampaignListCreateFragment fragment = new CampaignListCreateFragment();
        return fragment;
    }

    public CampaignListCreateFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }

        // Loading starts in onResume, only when a stored user exists.
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setUpPullToList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            // Later calls return the cached view instead of inflating again, so the widget fields
            // keep pointing at the same views.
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
        // Runs on every resume, so returning to the fragment restarts at page 1, reattaches the
        // last-item listener an empty page may have removed, and replaces the rows.
        abUser = UserController.getInstance(getActivity()).getUserInfo();
        if (abUser != null) {
            sessionCode = abUser.getSessionCode();
            pageNum = 1;
            setLastItemListener();
            loadMyCreateList(true);
        }
    }

    /**
     * clean is true for the first load and for a pull refresh, dropping the old rows when the
     * reply arrives. When false, the next page is appended.
     */
    private void loadMyCreateList(final boolean clean) {

        String url = AbConstants.BASE_API_ROOT + "/api/abEvent/myEventList.do";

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
                loading = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // Any "no more" footer from an earlier empty page is removed first; it is added
                // again only if this reply is empty too.
                if (footerView != null) {
                    ((ListView) campaignListView.getRefreshableView())
                            .removeFooterView(footerView);
                    footerView = null;
                }

                campaignListView.onRefreshComplete();

                if (clean) {
                    // Rows are cleared here without notifying; the finally block notifies the
                    // adapter on every path, including a failed parse.
                    campaignList.clear();
                }
                try {
                    String status = response.getString("status");

                    // Expected reply: status "0" and data as an array of objects with name,
                    // banner, city, createTime, id, logo, sponsor and status. A missing key throws
                    // into the catch, and entries added before it are kept.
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

                        // For example, with pageMax 10, an empty page 4 sets pageNum to 10,
                        // removes the last-item listener and shows the no-more footer, so
                        // scrolling sends nothing further.
                        if (data.length() <= 0) {
                            pageNum = pageMax;
                            campaignListView.setOnLastItemVisibleListener(null);
                            footerView = (LinearLayout) View.inflate(mContext,
                                    R.layout.item_pull_to_refresh_footer, null);
                            ((TextView) footerView.findViewById(R.id.footer))
                                    .setText("没有更多");
                            ((ListView) campaignListView.getRefreshableView())
                                    .addFooterView(footerView);
                        } else {
                            pageNum++;
                        }
                        dismissLoadingView();
                    } else {
                        // A non-"0" status carries data as an object with errorMsg, which is
                        // toasted while the existing rows stay.
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d("error", "XmlPullParserException error");
                } finally {
                    campaignAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                throwable.printStackTrace();

                campaignListView.onRefreshComplete();
                // The loading view is dismissed even though no rows arrived, so the list area is
                // shown.
                dismissLoadingView();

                // A refused connection gets a fixed network message. Otherwise the server's
                // errorMsg is toasted only when a JSON body came back, and nothing is shown when
                // errorResponse is null.
                if (throwable instanceof ConnectException) {
                    T.showShort(mContext, "网络连接错误");
                } else {
                    if (errorResponse != null) {
                        try {
                            String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                            T.showShort(mContext, errorMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void setUpPullToList() {
        campaignAdapter = new CampaignAdapter(mContext, campaignList);
        campaignListView.setAdapter(campaignAdapter);
        setLastItemListener();
        campaignListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a pull from the top reloads, restarting at page 1 with clean set and
                // reattaching the last-item listener. Loading at the bottom comes from that
                // listener.
                if (refreshView.isHeaderShown()) {
                    pageNum = 1;

                    loadMyCreateList(true);

                    setLastItemListener();
                }
            }
        });

        campaignListView.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {
            @Override
            public void onPreRefreshingAnim() {
                campaignListView.setFooterLoadingViewHeaderText("加载更多");
            }
        });


        campaignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is one ahead of the adapter index, so position 1 opens
                // campaignList entry 0. The detail screen always gets isLogin true and the modify
                // extra.
                if (position <= campaignList.size()) {
                    //跳转到活动详情
                    Intent intent = new Intent(getActivity(), CampaignDetailTabActivity.class);
                    intent.putExtra("modify", "modify");
                    intent.putExtra("sessionCode", sessionCode);
                    intent.putExtra("isLogin", true);
                    intent.putExtra("campaignId", ((AbCampaign) campaignAdapter.getItem(position - 1)).getId());
                    startActivity(intent);
                }
            }
        });
    }

    private void setLastItemListener() {
        campaignListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The loading check drops scroll events while a request is pending. Once pageNum
                // reaches pageMax, no more pages are asked for.
                if (pageNum < pageMax && !loading) {
                    loadMyCreateList(false);
                }
            }
        });
    }

    /**
     * Forwards to the host's listener, and does nothing once onDetach has cleared it.
     */
    public void onButtonPressed(String uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity must implement OnFragmentInteractionListener, or attaching fails with a
     * ClassCastException that names it.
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

}
