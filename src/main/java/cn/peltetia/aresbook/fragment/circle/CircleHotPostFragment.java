/*
 * Shows a pull-to-refresh list of hot circle posts fetched page by page from the server, with a
 * retry panel when nothing could be loaded. onResume and header pulls reset pageNum to 1 and call
 * loadHotPostDataList(true), which replaces the list; reaching the last item calls it with false,
 * which appends. Each response handler parses posts into dataList, which is shared with
 * CirclePostAdapter, then advances pageNum and notifies the adapter. pageNum, maxPageNum and
 * loadingMore gate load-more so that one append request runs at a time and paging stops at
 * maxPageNum, where a no-more footer is added.
 */
package cn.peltetia.aresbook.fragment.circle;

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
import cn.peltetia.aresbook.activity.circle.CircleDetailsPostActivity;
import cn.peltetia.aresbook.adapter.circle.CirclePostAdapter;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.listener.OnFragmentInteractionListener;
import cn.peltetia.aresbook.model.AbCirclePost;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.ui.component.ErrorHintView;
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

/**
 * 热贴界面
 */
public class CircleHotPostFragment extends SuperFragment implements  View.OnClickListener{
    private OnFragmentInteractionListener mListener;
    View view;
    private PullToRefreshListView circleHotpostListView;
    private CirclePostAdapter hotPostListAdapter;
    /**
     * Footer carrying the no-more text. It is non-null only while attached to the list, so it is
     * added at most once and is removed on the next successful response.
     */
    private LinearLayout footerView;

    /**
     * Backing list handed to CirclePostAdapter in setUpPullToList. The response handler changes it
     * in place and then notifies the adapter, so it must stay the same instance.
     */
    private List<AbCirclePost> dataList;

    public static int VIEW_LIST = 0x1;
    public static int VIEW_WIFIFAILUER = 0x2;
    public static int VIEW_LOADFAILURE = 0x3;
    public static int VIEW_LOADING = 0x4;
    private ErrorHintView mErrorHintView;
    AbUser currentUser;

    /**
     * Next page to request, counted from 1. It is set to 1 on refresh and retry, advanced after
     * each successful page, and forced to maxPageNum when a page comes back empty.
     */
    private int pageNum = 1;
    private int maxPageNum = 10;
    /**
     * True while an append request is in flight. It is set in onLastItemVisible and cleared in
     * onFinish for non-clean requests, so repeated last-item events do not fire duplicate
     * requests.
     */
    private boolean loadingMore = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CircleHotPostFragment.
     */
    public static CircleHotPostFragment newInstance() {
        CircleHotPostFragment fragment = new CircleHotPostFragment();
        return fragment;
    }
    public CircleHotPostFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_circle_hotpost, container, false);
            circleHotpostListView = (PullToRefreshListView) view.findViewById(R.id.circle_hotpost_list_view);
            mErrorHintView = (ErrorHintView) view.findViewById(R.id.hintView);
            dataList = new ArrayList<>();
            loadingView = view.findViewById(R.id.loading_view);
            llLoadFail = (LinearLayout) view.findViewById(R.id.ll_load_fail);
            tvLoadFail = (TextView) view.findViewById(R.id.tv_load_fail);
            pbLoding = (ProgressBar) view.findViewById(R.id.pb_loading);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter and listeners need the views found in onCreateView, so setup runs after it.
        setUpPullToList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user is read on every resume so the request carries the current session code; a null
        // user sends no sessionCode.
        currentUser = UserController.getInstance(mContext).getUserInfo();
        defParams();
        // Each resume reloads from page 1 and replaces the list.
        loadHotPostDataList(true);
    }

    /**
     * 初始化参数
     */
    private void defParams() {
        pageNum = 1;
    }

    /**
     * 加载热贴数据
     */
    private void loadHotPostDataList(final boolean clean) {
        // With clean true the successful response replaces dataList; with false it is appended.
        // pageNum must already hold the page to fetch.
        RequestParams params = new RequestParams();

        if (currentUser != null) {
            params.put("sessionCode", currentUser.getSessionCode());
        }

        params.put("pageNum", pageNum);
        String url = AbConstants.BASE_API_ROOT+"/api/abCircle/loadHotPostList.do";
        System.out.println("----------------------> hot post fragment params : "+params);
        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
            @Override
            public void onStart() {
                // called before request is started
            }
            @Override
            public void onFinish() {
                // called when request is finished (successfully or not)
                if (!clean) {
                    // Only append requests own loadingMore, so a refresh that finishes does not
                    // clear a flag set by an append still in flight.
                    loadingMore = false;
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The no-more footer is removed on any successful response, so a refresh after
                    // reaching the last page makes paging available again.
                    if(footerView != null){
                        circleHotpostListView.getRefreshableView().removeFooterView(footerView);
                        footerView = null;
                    }
                    // Called first so the pull header closes even when parsing fails below.
                    circleHotpostListView.onRefreshComplete();
                    if (clean) {
                        // Clearing happens before the status check. A refresh with a non-zero
                        // status therefore leaves the list empty, and showErrorTip shows the full
                        // failure panel instead of a toast.
                        dataList.clear();
                    }
                    String status = response.getString("status");
                    if ("0".equals(status)) {
                        JSONArray hotPostBeanList = response.getJSONObject("data").getJSONArray("hotPostBeanList");
                        for (int i = 0;i<hotPostBeanList.length();i++){
                            JSONObject jsonObject = hotPostBeanList.getJSONObject(i);
                            // Each post needs every key read here. A missing key throws
                            // JSONException, which leaves the posts parsed so far in dataList and
                            // shows the load-failure message.
                            AbCirclePost abCirclePost = new AbCirclePost();
                            abCirclePost.setAbUserName(jsonObject.getString("abUserName"));
                            abCirclePost.setCircleName(jsonObject.getString("circleName"));
                            abCirclePost.setCommentNum(jsonObject.getInt("commentNum"));
                            abCirclePost.setPraiseNum(jsonObject.getInt("praiseNum"));
                            abCirclePost.setContent(jsonObject.getString("content"));
                            abCirclePost.setCreateTime(jsonObject.getString("createTime"));
                            abCirclePost.setPostId(jsonObject.getLong("postId"));
                            abCirclePost.setTitle(jsonObject.getString("title"));

                            JSONArray imagePathList = jsonObject.getJSONArray("imageList");
                            List<String> imageList = new ArrayList<>();
                            for (int j = 0;j<imagePathList.length();j++){
                                imageList.add(imagePathList.getString(j));
                            }
                            abCirclePost.setImageList(imageList);
                            dataList.add(abCirclePost);
                        }
                        // Example: after page 3 returns 20 posts, pageNum becomes 4. An empty page
                        // sets it to maxPageNum (10), which stops onLastItemVisible from
                        // requesting more. Nine non-empty pages also bring it to 10.
                        pageNum = hotPostBeanList.length() <= 0 ? maxPageNum : pageNum + 1;
                        hotPostListAdapter.notifyDataSetChanged();
                        dismissLoadingView();
                        // A successful but empty result shows the no-posts message in the full
                        // panel, since the list is empty.
                        if(dataList.size()<=0){
                            showErrorTip("暂无热贴！");
                        }
                    } else {
                        hotPostListAdapter.notifyDataSetChanged();
                        // A non-zero status expects data.errorMsg; if it is absent, the
                        // JSONException path shows the generic message.
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        showErrorTip(errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hotPostListAdapter.notifyDataSetChanged();
                    showErrorTip("加载失败");
                }
            }

            // Handles failures whose body is not JSON by showing the generic failure message.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                circleHotpostListView.onRefreshComplete();
                showErrorTip("加载失败");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                circleHotpostListView.onRefreshComplete();
                // A connection failure gets a fixed message. Other failures show data.errorMsg
                // when the body carries it, and a generic message otherwise.
                if(throwable instanceof ConnectException){
                    showErrorTip("网络连接错误");
                } else if(errorResponse != null) {
                    try {
                        String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                        showErrorTip(errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showErrorTip("加载失败");
                    }
                } else {
                    showErrorTip("加载失败");
                }
            }
        });
    }

    /**
     * Shows the full-view failure panel when there is nothing to list, and a short toast when
     * posts are already listed. A failed load-more or refresh therefore keeps the existing posts
     * visible.
     */
    private void showErrorTip(String errorMsg) {
        if(dataList!=null && dataList.size()<=0){
            loadingView.setVisibility(View.VISIBLE);
            pbLoding.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
            // 关于加载失败的点击监听
            llLoadFail.setOnClickListener(this);
            tvLoadFail.setText(errorMsg);
        }else{
            T.showShort(mContext,errorMsg);
        }
    }

    // 加载失败后点击重新加载
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_load_fail:

                // Switches the panel back to the spinner before restarting at page 1 with a
                // replacing load.
                loadingView.setVisibility(View.VISIBLE);
                pbLoding.setVisibility(View.VISIBLE);
                llLoadFail.setVisibility(View.GONE);
                pageNum = 1;
                loadHotPostDataList(true);

                break;
            default:
                break;
        }
    }

    /**
     * 监听事件
     */
    private void setUpPullToList() {
        hotPostListAdapter = new CirclePostAdapter(mContext,dataList);
        circleHotpostListView.setAdapter(hotPostListAdapter);
        // 刷新
        circleHotpostListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a pull on the header refreshes; load-more comes from the last-item listener
                // instead.
                if (refreshView.isHeaderShown()) {
                    pageNum = 1;
                    loadHotPostDataList(true);

                }
            }
        });
        circleHotpostListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are offset by one from dataList, so position 1 maps to index 0.
                // The check keeps position-1 inside the list.
                if(position<=dataList.size()){
                    AbCirclePost abCirclePost = hotPostListAdapter.getItem(position-1);
                    long postId = abCirclePost.getPostId();
                    Intent intent = new Intent(mContext,CircleDetailsPostActivity.class);
                    intent.putExtra("postId",postId);
                    // The session code and login flag are sent only when a user is logged in;
                    // otherwise the details screen gets only postId.
                    if(currentUser!=null){
                        intent.putExtra("sessionCode",currentUser.getSessionCode());
                        intent.putExtra("isLogin",true);
                    }
                    startActivity(intent);
                }
            }
        });

        circleHotpostListView.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {
            @Override
            public void onPreRefreshingAnim() {
                // Resets the footer loading label before each refreshing animation starts.
                circleHotpostListView.setFooterLoadingViewHeaderText("加载更多");
            }
        });
        // 加载更多
        circleHotpostListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Example: with pageNum 4 and no request in flight, page 4 is requested as an
                // append. At pageNum 10 no request is made and the no-more footer is shown
                // instead.
                if (pageNum < maxPageNum) {
                    if (!loadingMore) {
                        loadingMore = true;
                        loadHotPostDataList(false);
                    }
                }else{
                    // Closes any pending refresh indicator, since no request will finish it in
                    // this branch.
                    circleHotpostListView.onRefreshComplete();
                    if(footerView ==null){
                        footerView = (LinearLayout)View.inflate(mContext,R.layout.item_pull_to_refresh_footer,null);
                        ((TextView)footerView.findViewById(R.id.footer)).setText("没有更多");
                        circleHotpostListView.getRefreshableView().addFooterView(footerView);
                    }
                }
            }
        });
    }

    @SuppressWarnings("EmptyMethod")
    private void parseItemsXml(InputStream in) throws XmlPullParserException, IOException {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnFragmentInteractionListener; otherwise attaching
            // fails with a ClassCastException naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment keeps no reference to the old activity.
        mListener = null;
    }

    /**
     * SuperFragment hooks; this fragment takes no action in them.
     */
    @Override
    public void pwdError(){

    }
    @Override
    public void retry(){

    }
    @Override
    public void netError(){

    }

    @SuppressWarnings("EmptyMethod")
    private void showLoading(int type){

    }
}
