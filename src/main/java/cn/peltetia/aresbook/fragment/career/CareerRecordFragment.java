/*
 * Shows the user's career records as a paged pull-to-refresh list, with running totals above it.
 * onCreateView builds the views once and requests page 1. setUpPullToList binds an adapter over
 * mDatas and installs the refresh and load-more listeners, all of which go through
 * loadRecordDatas. Each response appends row maps to mDatas and record ids to abBallHistoryIdList
 * at the same indices. Tapping a row opens a popup that edits, adds or deletes a record. Edit and
 * add set modify so that onResume reloads page 1, and loadSeq makes sure only the newest request's
 * response is applied.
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
import cn.peltetia.aresbook.activity.career.AddCareerRecordActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.utils.TimeFormat;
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
 * The fragment is its own click listener, but only for the load-failure panel that showErrorTip
 * shows.
 */
public class CareerRecordFragment extends SuperFragment implements View.OnClickListener {

    /**
     * Cached so that repeated onCreateView calls return the same hierarchy, and the lists, adapter
     * and listeners are set up only once.
     */
    private View mainView;
    private PullToRefreshListView lvRecord;
    /**
     * One map per row, holding the keys "time", "jq", "zg" and "dq" that the adapter's convert
     * reads. It stays index-aligned with abBallHistoryIdList.
     */
    private List<Map<String, Object>> mDatas;
    private TextView record_sum_jq;
    private TextView record_sum_zg;
    private TextView record_sum_dq;

    private List<Long> abBallHistoryIdList;// ID集合，点击数据的时候根据它取ID

    private CommonAdapter recordAdapter;
    
    /**
     * Stays empty when no user is stored. It is sent with every list, delete and add request.
     */
    private String sessionCode = "";
    
    /**
     * Set just before AddCareerRecordActivity is started. onResume consumes it to reload the list
     * once the user comes back.
     */
    private boolean modify = false;
    
    private boolean isManager = false;

    /**
     * The next page to request. It is -1 until onCreateView sets it to 1, goes up after each
     * non-empty page, and jumps to pageMax after an empty page.
     */
    private int pageNum = -1;
    /**
     * Load-more fires only while pageNum < pageMax. With 8, scrolling requests pages 2 through 7
     * at most, until a refresh resets pageNum to 1.
     */
    private int pageMax = 8;

    /**
     * Raised for each list request. Handlers compare their captured value with it, so responses
     * from superseded requests are dropped.
     */
    private int loadSeq = 0;
    /**
     * True while a list request is in flight. It stops the last-item listener from firing
     * overlapping load-more requests.
     */
    private boolean loading = false;
    
    /**
     * The "no more" footer added after an empty page. It is removed at the start of the next
     * successful response.
     */
    private LinearLayout footerView;

    /**
     * The order matters: indices 0, 1 and 2 match the edit, add and delete cases in the popup's
     * doAction.
     */
    private ArrayList<String> selectMenu;//弹出菜单选项

    public CareerRecordFragment() {
    }

    /**
     * Keeps the given context in the inherited mContext, which the adapter, intents, messages and
     * footer inflation use.
     */
    public CareerRecordFragment(Context context) {
        mContext=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The session code is read once per fragment creation, so a user change afterwards is not
        // picked up here.
        AbUser abUser = UserController.getInstance(getActivity()).getUserInfo();
        if(abUser != null){
            sessionCode = abUser.getSessionCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates the layout and starts the first load. Later calls reuse
        // mainView.
        if (null == mainView) {
            mainView = inflater.inflate(R.layout.fragment_career_record, container, false);
            lvRecord = (PullToRefreshListView) mainView.findViewById(R.id.carerr_record_lv);

            mDatas = new ArrayList<Map<String, Object>>();
            
            abBallHistoryIdList = new ArrayList<Long>();
            
            selectMenu = new ArrayList<>();
            selectMenu.clear();
            selectMenu.add("编辑");
            selectMenu.add("添加");
            selectMenu.add("删除");

            record_sum_jq = (TextView) mainView.findViewById(R.id.record_sum_jq);
            record_sum_zg = (TextView) mainView.findViewById(R.id.record_sum_zg);
            record_sum_dq = (TextView) mainView.findViewById(R.id.record_sum_dq);
            
            // These inherited loading-state views are toggled by showErrorTip and onClick.
            loadingView = mainView.findViewById(R.id.loading_view);
            llLoadFail = (LinearLayout) mainView.findViewById(R.id.ll_load_fail);
            tvLoadFail = (TextView) mainView.findViewById(R.id.tv_load_fail);
            pbLoding = (ProgressBar) mainView.findViewById(R.id.pb_loading);

            // loadRecordDatas reads pageNum when it builds its request, so the page must be set
            // before the call.
            pageNum = 1;
            loadRecordDatas(true);

            setUpPullToList();

            initEvents();
        }
        return mainView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the add/edit screen reloads page 1 with clearing. The last-item
        // listener is reinstalled because an earlier empty page may have removed it.
        if (modify) {
            modify=false;
            pageNum=1;
            setLastItemListener();
            loadRecordDatas(true);
        }
    }

    private void initEvents(){
        lvRecord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // List positions count the pull-to-refresh header at 0, so data row i sits at
                // position i+1, which is why position-1 is used below. Any position past
                // mDatas.size() falls on the footer.
                if(position > mDatas.size()){
                    // 如果是FooterView的区域则直接返回不执行任何操作
                    return;
                }
                
                // The popup is anchored to the tapped row, and doAction receives the chosen menu
                // index.
                new LockerPopupWindow(getActivity(), R.layout.locker_menu_lv, selectMenu, 250, 0, 0, view) {
                    @Override
                    public void doAction(int popuPosition) {
                        super.doAction(popuPosition);
                        switch (popuPosition){
                            // Edit: passes the "modify" marker and the tapped record's id so that
                            // AddCareerRecordActivity can load that record.
                            case 0:{
                                Intent intent = new Intent(mContext, AddCareerRecordActivity.class);
                                intent.putExtra("modify", "modify");
                                intent.putExtra("abBallHistoryId", abBallHistoryIdList.get(position-1));
                                intent.putExtra("sessionCode",sessionCode);
                                modify=true;
                                startActivity(intent);
                                break;
                            }
                            // Add: passes only the session code, so no existing record is tied to
                            // the screen.
                            case 1:{
                                Intent intent = new Intent(mContext, AddCareerRecordActivity.class);
                                intent.putExtra("sessionCode",sessionCode);
                                modify=true;
                                startActivity(intent);
                                break;
                            }
                            // Delete runs straight away without setting modify. deleteRecord
                            // reloads the list on its own once the server confirms.
                            case 2:{
                                deleteRecord(abBallHistoryIdList.get(position-1));
                                break;
                            }
                            default:
                                break;
                        }
                    }
                } ;
            }
        });
    }

    /**
     * 删除一条记录
     * @param abBallHistoryId
     */
    private void deleteRecord(long abBallHistoryId){
        String url = AbConstants.BASE_API_ROOT + "/api/abBall/deleteHistory.do";
        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);
        params.put("abBallHistoryId",abBallHistoryId);
        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart(){
            }

            @Override
            public void onFinish(){
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                //load success
                try {
                    String status = response.getString("status");
                    // A status of "0" means the delete succeeded. Page 1 is then reloaded with
                    // clearing, so the removed row and the totals refresh together.
                    if ("0".equals(status)) {
                        T.showShort(getActivity(), "删除成功！");
                        pageNum = 1;
                        loadRecordDatas(true);
                    }else{
                        // On any other status, the server's message is read from data.errorMsg. A
                        // missing field throws, and the catch below only prints the stack trace.
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                // A connection failure shows a fixed message. Otherwise the server's errorMsg is
                // shown if there is a body, and nothing is shown when the body is null.
                if (throwable instanceof ConnectException) {
                    T.showShort(mContext,"网络连接错误");
                } else {
                    if(null == errorResponse){
                    }else {
                        try{
                            String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                            T.showShort(mContext,errorMsg);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private void setUpPullToList() {
        // convert calls toString on each of the four keys, so every map must carry all of them, as
        // loadRecordDatas always writes them.
        recordAdapter = new CommonAdapter<Map<String , Object>>(mContext, mDatas, R.layout.listitem_career_record) {
            @Override
            public void convert(ViewHolder helper, Map<String , Object> item) {
                helper.setText(R.id.career_record_time, item.get("time").toString());
                helper.setText(R.id.career_record_jq, item.get("jq").toString());
                helper.setText(R.id.career_record_zg, item.get("zg").toString());
                helper.setText(R.id.career_record_dq, item.get("dq").toString());
            }
        };
        
        lvRecord.setAdapter(recordAdapter);
        
        setLastItemListener();
        
        // 设置下拉刷新监听器
        lvRecord.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only a pull from the header side reloads. The listener is reinstalled because an
                // empty page may have removed it.
                if (refreshView.isHeaderShown()) {
                    pageNum = 1;
                    loadRecordDatas(true);
                    setLastItemListener();
                }
            }
        });

    }

    /**
     * 设置最后一项监听器
     * 用于处理滑动到最后一项时加载更多的情况
     */
    private void setLastItemListener(){
        lvRecord.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible () {
                // Example: after pages 1 and 2 loaded, pageNum is 3, so reaching the last row
                // requests page 3 unless a request is still pending.
                if (pageNum < pageMax && !loading){
                    loadRecordDatas(false);
                }

            }
        });
    }

    /**
     * 加载数据
     * @param clean 是否清理 true:清理后再添加
     */
    private void loadRecordDatas(final boolean clean) {
        String url = AbConstants.BASE_API_ROOT + "/api/abBall/historyList.do";

        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);
        params.put("pageNum", pageNum);
        // The sequence number is captured here so the handlers below can tell whether a newer
        // request has started since this one.
        final int seq = ++loadSeq;
        loading = true;
        System.out.println("------------------------> record data : pageNum=" + pageNum);
        
        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart(){
            }

            @Override
            public void onFinish(){
                // Only the newest request clears loading, so a stale request finishing cannot
                // unblock load-more while a newer request is still pending.
                if (seq == loadSeq) {
                    loading = false;
                }
            }
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                if (seq != loadSeq) {
                    return;
                }
                // The old "no more" footer is dropped on every current response. It is added again
                // only if this page turns out empty.
                if(null != footerView){
                    lvRecord.getRefreshableView().removeFooterView(footerView);
                    footerView = null;
                }

                lvRecord.onRefreshComplete();
                
                // A refresh (clean true) empties both lists before appending, so the page replaces
                // the rows. Load-more appends to the rows already there.
                if (clean) {
                    mDatas.clear();// 原理：上拉，每次添加数据。下拉刷新，添加之前，清空数据
                    abBallHistoryIdList.clear();
                    recordAdapter.notifyDataSetChanged();
                }
                
                try {
                    String status = response.getString("status");
                    if("0".equals(status)){
                        JSONObject data = response.getJSONObject("data");
                        // 取出列表和总数据
                        JSONArray ballHistoryList = data.getJSONArray("ballHistoryList");
                        
                        // Each entry adds one map and one id in the same order, which keeps the
                        // position-1 lookups in the click handler aligned.
                        for (int i = 0; i < ballHistoryList.length(); i++) {
                            JSONObject ballHistory = ballHistoryList.getJSONObject(i);
                            Map<String, Object> map = new HashMap<>();
                            map.put("time", TimeFormat.formatToYMD(ballHistory.getString("time")));
                            map.put("jq", ballHistory.getString("goalNum"));
                            map.put("zg", ballHistory.getString("assistsNum"));
                            map.put("dq", ballHistory.getString("popAndTipNum"));
                            mDatas.add(map);

                            abBallHistoryIdList.add(ballHistory.getLong("id"));
                        }

                        recordAdapter.notifyDataSetChanged();

                        // An empty page ends paging. For example, if page 3 is empty, pageNum
                        // becomes 8, the load-more listener is removed and the footer says there
                        // is no more, until a refresh or onResume resets pageNum.
                        if (ballHistoryList.length() <= 0) {
                            pageNum = pageMax;
                            lvRecord.setOnLastItemVisibleListener(null);

                            footerView = (LinearLayout) View.inflate(mContext, R.layout.item_pull_to_refresh_footer, null);
                            TextView emptyView = (TextView) footerView.findViewById(R.id.footer);
                            emptyView.setText("没有更多");
                            lvRecord.getRefreshableView().addFooterView(footerView);

                        } else {
                            // A non-empty page moves on, so after page 2 the next request asks for
                            // page 3.
                            pageNum++;
                        }
                        // The totals come from data.total and are overwritten on every successful
                        // response, whatever page was asked for.
                        JSONObject total = data.getJSONObject("total");
                        record_sum_jq.setText(total.getInt("goalNum") + "");
                        record_sum_zg.setText(total.getInt("assistsNum") + "");
                        record_sum_dq.setText(total.getInt("popAndTipNum") + "");

                        dismissLoadingView();
                        // After an empty page, showErrorTip shows the add prompt as the full panel
                        // when no records are held. If earlier pages are still listed, it shows
                        // the prompt only as a short message.
                        if(!(ballHistoryList.length() > 0)){
                            showErrorTip("暂无数据，点击添加");
                        }
                    }else{
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        showErrorTip(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    recordAdapter.notifyDataSetChanged();
                    dismissLoadingView();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if (seq != loadSeq) {
                    return;
                }
                lvRecord.onRefreshComplete();
                // Connection errors and empty error bodies go through showErrorTip. A server error
                // body hides the loading view and shows its errorMsg as a short message.
                if (throwable instanceof ConnectException) {
                    showErrorTip("网络连接错误");
                } else {
                    if(null == errorResponse){
                        showErrorTip("未知错误");
                    }else {
                        dismissLoadingView();
                        try{
                            String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                            T.showShort(mContext, errorMsg);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                }

            }
        });

    }
    
    /**
     * 显示加载失败界面
     */
    private void showErrorTip(String errorMsg){
        // The full-screen failure panel is used only while no records are held. Otherwise the list
        // stays visible and the message appears as a short popup.
        if(null != abBallHistoryIdList && !(abBallHistoryIdList.size() > 0)){
            loadingView.setVisibility(View.VISIBLE);
            pbLoding.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
            // Tapping the panel is handled in onClick, which opens the add screen.
            llLoadFail.setOnClickListener(this);
            tvLoadFail.setText(errorMsg);
        }else{
            T.showShort(mContext,errorMsg);
        }
    }
    
    public static CareerRecordFragment newInstance(Context context) {
        return new CareerRecordFragment(context);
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
        switch (v.getId()){
            // This hides the failure panel and restores the progress bar, then opens the add
            // screen. modify is set so that onResume reloads page 1 when the user returns.
            case R.id.ll_load_fail : {
                loadingView.setVisibility(View.GONE);
                pbLoding.setVisibility(View.VISIBLE);
                llLoadFail.setVisibility(View.GONE);
                
                Intent intent = new Intent(mContext, AddCareerRecordActivity.class);
                intent.putExtra("sessionCode", sessionCode);
                modify = true;
                startActivity(intent);
                break;
            }
            default:break;
        }
    }
}
