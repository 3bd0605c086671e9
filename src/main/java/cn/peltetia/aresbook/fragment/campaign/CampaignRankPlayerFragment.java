/*
 * Shows one campaign's player ranking as a paged pull-to-refresh list whose rows scroll sideways
 * in step with a header row. onCreateView builds the view, adapter and listeners once. onResume
 * and a header pull reset to page 1 and call loadRankPlayerList with clean set, while reaching the
 * last item asks for the next page. Each request takes a sequence number, and only the newest
 * request's handlers touch the shared row list, page counter and loading flag. Ranks come from a
 * running counter, not from the server.
 */
package cn.peltetia.aresbook.fragment.campaign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.activity.locker.TeamIntroActivity;
import cn.peltetia.aresbook.activity.me.FriendsInfoActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.model.AbCampaignRank;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.view.CHScrollView;
import cn.peltetia.pullrefreshlib.library.PullToRefreshAdapterViewBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Campaign id and session code are read in onCreate from static fields of
 * CampaignDetailTabActivity, so those fields must hold this campaign's values before the fragment
 * is created.
 */
public class CampaignRankPlayerFragment extends SuperFragment{
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private PullToRefreshListView campaignRankPlayerListLv;
    private TextView campaignRankPlayerListTips;
    CommonAdapter commonAdapter;
    /**
     * Holds the "no more" footer while it is attached to the list. It is non-null only then, which
     * lets the last-item listener add it at most once and lets a later successful response remove
     * it.
     */
    private LinearLayout footerView;

    /**
     * Keeps the inflated root across onCreateView calls, so inflating and list setup happen only
     * the first time and later calls return the same view.
     */
    View view ;
    /**
     * Starts with the header's scroll view; convert then appends each row's scroll view every time
     * it binds a row, so a reused row view may be listed more than once.
     */
    public List<CHScrollView> mCHScrollViews = new ArrayList<CHScrollView>();

    // to handle all scroll
    public HorizontalScrollView mTouchView;

    /**
     * pageNum is the next page to request. pageMax doubles as a stop value: an empty page sets
     * pageNum to it, and the last-item listener then shows the footer instead of loading.
     */
    private int pageNum = 1;
    private int pageMax = 10;
    private List<AbCampaignRank> abCampaignRankList=new ArrayList<>();
    /**
     * Next rank number to give a row. Page 1 with 10 rows gets ranks 1–10 and leaves 11, so page 2
     * starts at 11. A clean response resets it to 1.
     */
    private int playerRowCount = 1;
    private String sessionCode ="";
    private long campaignId =-1;
    /**
     * Bumped by every request. Handlers compare their captured value with it to drop responses
     * from superseded requests.
     */
    private int requestSeq = 0;
    /**
     * True while the newest request is in flight. It blocks further paging requests, but clean
     * reloads ignore it.
     */
    private boolean loading = false;


    public static CampaignRankPlayerFragment newInstance(String param1, String param2) {
        CampaignRankPlayerFragment fragment = new CampaignRankPlayerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CampaignRankPlayerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // These are static reads, so the values are fixed when the fragment is created. mContext
        // is used later by the adapter, the click handlers and the response toasts.
        campaignId = CampaignDetailTabActivity.campaignId;
        sessionCode = CampaignDetailTabActivity.sessionCode;
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if(view==null) {
            // The list, tips text and header must be found before setUpPullToList, which uses
            // campaignRankPlayerListLv straight away.
            view = inflater.inflate(R.layout.fragment_campaign_rank_player, container, false);
            campaignRankPlayerListLv = (PullToRefreshListView) view.findViewById(R.id.campaignRankPlayerListLv);
            campaignRankPlayerListTips = (TextView) view.findViewById(R.id.campaignRankPlayerListTips);

            /* 表头 */
            CHScrollView headerScroll = (CHScrollView) view
                    .findViewById(R.id.scroll_title);
            // The header is registered like any row, so onScrollChanged moves it along with the
            // rows.
            mCHScrollViews.add(headerScroll);
            setUpPullToList();
        }

        return view;
    }



    /**
     * Scrolls every registered view to the given offsets except mTouchView. This skips the view
     * whose own scroll produced the offsets, so it is not driven again.
     */
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        Iterator<CHScrollView> it = mCHScrollViews.iterator();
        while (it.hasNext()) {
            CHScrollView scrollView = it.next();
            if (mTouchView != scrollView)
                scrollView.smoothScrollTo(l, t);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        //加载数据
        pageNum = 1;
        // Every resume reloads from page 1 with clean set. The old rows stay until that response
        // succeeds.
        loadRankPlayerList(true);

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the listener fails here with a message naming the
            // activity.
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


    public void addHViews(final CHScrollView hScrollView) {
        mCHScrollViews.add(hScrollView);

    }

    private void setUpPullToList() {
        // The adapter wraps abCampaignRankList itself, so the response handler changes that list
        // and then calls notifyDataSetChanged to redraw.
        commonAdapter = new CommonAdapter<AbCampaignRank>(getActivity(),abCampaignRankList,R.layout.campaign_rank_player_list_item) {

            @Override
            public void convert(ViewHolder helper, AbCampaignRank item) {
                // 添加的水平滚动视图
                CampaignRankPlayerFragment.this.addHViews((CHScrollView) helper.getView(R.id.item_scroll));

                ImageView imageView = (ImageView)helper.getView(R.id.rankListItemLogo);
                DownloadPic.loadCampaignRankLogoIMG(mContext,imageView, item.getTeamIcon());
                helper.setText(R.id.rankListItemRanking, "" + item.getRankingNum());
                helper.setText(R.id.rankListItemPlayer, "" + item.getPlayerName());
                // The player id is stored as the view's tag; the player click handler parses it
                // back to a long.
                helper.setTag(R.id.rankListItemPlayer, item.getPlayerId()); //球员id
                helper.setText(R.id.rankListItemName, "" + item.getTeamName());
                // The team id tag is read as a string by the team click handler.
                helper.setTag(R.id.rankListItemName, item.getTeamId()); //球队id
                helper.setText(R.id.rankListItemScreenings, "" + item.getMatchNum());
                helper.setText(R.id.rankListItemGoal, "" + item.getGoalInNum());
                helper.setText(R.id.rankListItemAssists, "" + item.getAssistsNum());
                helper.setText(R.id.rankListItemRed, "" + item.getRedNum());
                helper.setText(R.id.rankListItemYellow, "" + item.getYellowNum());

                // Rows alternate by rank parity: even ranks white, odd ranks transparent. For
                // example, rank 2 is white and rank 3 is transparent.
                if(item.getRankingNum() % 2 ==0){
                    helper.setViewBackgroundColor(R.id.rank_player_layout, mContext.getResources().getColor(R.color.white));
                }else{
                    helper.setViewBackgroundColor(R.id.rank_player_layout, mContext.getResources().getColor(R.color.transparent));
                }
                // Ranks 1 to 3 get the highlight colour. The else branch resets the colour because
                // reused row views may carry the highlight from an earlier top-3 row.
                if(item.getRankingNum() <=3){
                    helper.setTextColor(R.id.rankListItemRanking,mContext.getResources().getColor(R.color.text_press_color));
                    helper.setTextColor(R.id.rankListItemPlayer,mContext.getResources().getColor(R.color.text_press_color));
                    helper.setTextColor(R.id.rankListItemName,mContext.getResources().getColor(R.color.text_press_color));
                    helper.setTextColor(R.id.rankListItemScreenings,mContext.getResources().getColor(R.color.text_press_color));
                    helper.setTextColor(R.id.rankListItemGoal,mContext.getResources().getColor(R.color.text_press_color));
                    helper.setTextColor(R.id.rankListItemAssists,mContext.getResources().getColor(R.color.text_press_color));
                    helper.setTextColor(R.id.rankListItemRed,mContext.getResources().getColor(R.color.text_press_color));
                    helper.setTextColor(R.id.rankListItemYellow,mContext.getResources().getColor(R.color.text_press_color));
                }else{
                    helper.setTextColor(R.id.rankListItemRanking,mContext.getResources().getColor(R.color.text_color_list_item_normal));
                    helper.setTextColor(R.id.rankListItemPlayer,mContext.getResources().getColor(R.color.text_color_list_item_normal));
                    helper.setTextColor(R.id.rankListItemName,mContext.getResources().getColor(R.color.text_color_list_item_normal));
                    helper.setTextColor(R.id.rankListItemScreenings,mContext.getResources().getColor(R.color.text_color_list_item_normal));
                    helper.setTextColor(R.id.rankListItemGoal,mContext.getResources().getColor(R.color.text_color_list_item_normal));
                    helper.setTextColor(R.id.rankListItemAssists,mContext.getResources().getColor(R.color.text_color_list_item_normal));
                    helper.setTextColor(R.id.rankListItemRed,mContext.getResources().getColor(R.color.text_color_list_item_normal));
                    helper.setTextColor(R.id.rankListItemYellow,mContext.getResources().getColor(R.color.text_color_list_item_normal));
                }

                helper.setOnClickListener(R.id.rankListItemName, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TeamIntroActivity.class);
                        // The team id goes to TeamIntroActivity as a trimmed string under "id".
                        intent.putExtra("id", v.getTag().toString().trim());
                        mContext.startActivity(intent);
                    }
                });
                helper.setOnClickListener(R.id.rankListItemPlayer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, FriendsInfoActivity.class);
                        // The player tag is turned back into a Long for "friendId", and an empty
                        // sessionCode is passed along.
                        intent.putExtra("friendId", Long.valueOf(v.getTag().toString().trim()));
                        intent.putExtra("FriendInfo", "FriendInfo");
                        intent.putExtra("sessionCode", "");
                        mContext.startActivity(intent);
                    }
                });
            }
        };

        campaignRankPlayerListLv.setAdapter(commonAdapter);

        campaignRankPlayerListLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a pull from the header reloads. Loading more is driven by the last-item
                // listener.
                if (refreshView.isHeaderShown()) {
                    pageNum = 1;
                    loadRankPlayerList(true);
                }
            }
        });
        campaignRankPlayerListLv.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {
            @Override
            public void onPreRefreshingAnim() {
                campaignRankPlayerListLv.setFooterLoadingViewHeaderText("加载更多");
            }
        });
        campaignRankPlayerListLv.setOnLastItemVisibleListener(
                new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        // With pageNum at 3 and pageMax at 10, this loads page 3 and appends it.
                        // Once pageNum reaches pageMax, it ends the refresh spinner and shows the
                        // footer instead.
                        if (pageNum < pageMax) {
                            loadRankPlayerList(false);
                        } else {
                            campaignRankPlayerListLv.onRefreshComplete();
                            if (footerView == null) {
                                footerView = (LinearLayout) View.inflate(
                                        mContext, R.layout.item_pull_to_refresh_footer, null);
                                ((TextView) footerView.findViewById(R.id.footer)).setText("没有更多");
                                campaignRankPlayerListLv.getRefreshableView().addFooterView(footerView);
                            }
                        }
                    }
                }
        );

    }


    private void loadRankPlayerList(final boolean clean) {
        // A paging request is ignored while another is in flight. A clean request always goes
        // ahead, and bumping requestSeq below makes the older request's responses be ignored.
        if (loading && !clean) {
            return;
        }
        // Captured so the handlers below can tell whether a newer request has started since.
        final int seq = ++requestSeq;
        loading = true;
        String url = AbConstants.BASE_API_ROOT + "/api/abEvent/eventPlayerRankList.do";
        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);
        params.put("abEventId", campaignId);
        // Sends the current page number. It is only advanced after a successful response.
        params.put("pageNum", pageNum);
        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
                // Only the newest request clears the loading flag, so an older request that
                // finishes late cannot unblock paging while a newer one is still pending.
                if (seq == requestSeq) {
                    loading = false;
                    campaignRankPlayerListLv.onRefreshComplete();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                if (seq != requestSeq) {
                    return;
                }
                // A successful response removes the footer, so it can be shown again if the end is
                // reached later.
                if (footerView != null) {
                    campaignRankPlayerListLv.getRefreshableView().removeFooterView(footerView);
                    footerView = null;
                }
                campaignRankPlayerListLv.onRefreshComplete();
                try {
                    String status = response.getString("status");
                    if ("0".equals(status)) {//执行成功与否的标志
                        JSONArray data = response.getJSONArray("data");
                        // The old rows are dropped only once a successful response arrives, so a
                        // failed request leaves the list as it was.
                        if (clean) {
                            playerRowCount = 1;
                            abCampaignRankList.clear();
                        }
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            AbCampaignRank abCampaignRank = new AbCampaignRank();
                            abCampaignRank.setAbEventPlayerRankId(jsonObject.getLong("abEventPlayerRankId"));
                            abCampaignRank.setAssistsNum(jsonObject.getLong("assistsNum"));
                            abCampaignRank.setGoalInNum(jsonObject.getLong("goalInNum"));
                            abCampaignRank.setMatchNum(jsonObject.getLong("matchNum"));
                            abCampaignRank.setPlayerName(jsonObject.getString("playerName"));
                            // The rank is taken from the running counter, so the order of rows in
                            // the response sets each rank.
                            abCampaignRank.setRankingNum(playerRowCount++);
                            abCampaignRank.setTeamIcon(jsonObject.getString("teamIcon"));
                            abCampaignRank.setTeamName(jsonObject.getString("teamName"));
                            abCampaignRank.setTeamId(jsonObject.getLong("abTeamId"));
                            abCampaignRank.setPlayerId(jsonObject.getLong("abUserId"));
                            abCampaignRank.setRedNum(jsonObject.getLong("redCardNum"));
                            abCampaignRank.setYellowNum(jsonObject.getLong("yellowCardNum"));

                            abCampaignRankList.add(abCampaignRank);
                        }
                        commonAdapter.notifyDataSetChanged();
                        // An empty page sets pageNum to pageMax, which ends paging. Otherwise
                        // pageNum goes up by one, for example from 2 to 3.
                        pageNum = data.length() <= 0 ? pageMax : ++pageNum;
                        // The tips text shows only when no rows are held at all, for example when
                        // page 1 comes back empty.
                        if (abCampaignRankList.size() <= 0) {
                            campaignRankPlayerListTips.setVisibility(View.VISIBLE);
                        } else {
                            campaignRankPlayerListTips.setVisibility(View.GONE);
                        }
                    } else {
                        // Any status other than "0" is shown as a toast with the server's errorMsg
                        // from the data object, and the list is left unchanged.
                        JSONObject data = response.getJSONObject("data");
                        String errorMsg = data.getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    }
                } catch (Exception e) {
                    // A missing key or wrong type lands here. With clean set, the list was already
                    // cleared and holds only the rows parsed before the error. pageNum is not
                    // advanced, and the list is redrawn with whatever it now holds.
                    e.printStackTrace();
                    commonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                // There is no sequence check here, so a superseded request's failure still shows a
                // toast. A ConnectException gets a fixed network message. Any other failure shows
                // the server's errorMsg only when the error body parsed as JSON.
                throwable.printStackTrace();
                if (throwable instanceof ConnectException) {
                    T.showShort(mContext, "网络连接错误");
                } else if (errorResponse != null) {
                    try {
                        JSONObject data = errorResponse.getJSONObject("data");
                        String errorMsg = data.getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }




}
