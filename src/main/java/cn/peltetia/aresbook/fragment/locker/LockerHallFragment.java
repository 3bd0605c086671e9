/*
 * Shows a team's message list in a locker-hall screen, loaded page by page from the team message
 * API. A "COM.LOCKER.UPDATETEAMMESSAGE" broadcast starts the flow: it reloads page 1 straight into
 * allabTeamMessageList, binds a new adapter and shows the selected team's banner. Scrolling to the
 * bottom works out the next page number and calls loadMoreTeamMsg, which fills the staging list
 * abTeamMessageList; the handler then appends that page to the shown list, removes the loading
 * footer and reopens the loadFinish gate. Tapping a row either opens the join-request screen or
 * broadcasts a page switch, depending on the row's type.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.locker.RequestJoinActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.custom.career.CustomListView;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.ABTeamMessage;
import cn.peltetia.aresbook.model.AbTeamTacticsLineup;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;

import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更衣室大厅，显示球队消息列表
 */
public class LockerHallFragment extends SuperFragment implements View.OnClickListener {

    private String name;

    /**
     * Re-read from UserController before each request, and no request is sent when it is null.
     */
    private AbUser user;

    private CustomListView locker_lv_teamgroup;

    /**
     * Length of the "data" array in the most recent successful response.
     */
    private int teamMessageCount = 0;

    /**
     * Scratch entry, replaced for each parsed JSON element.
     */
    private ABTeamMessage abTeamMessage;
    private View rootView;

    /**
     * Staging list that holds only the latest extra page until the handler appends it to
     * allabTeamMessageList.
     */
    private List<ABTeamMessage> abTeamMessageList;
    private BitmapUtils bitmapUtils;


    private CommonAdapter<ABTeamMessage> adapter;
    AbTeamTacticsLineup abTeamTacticsLineup;
    private int tacticsId;
    private int lineupCount = 0;

    /**
     * Registered in onCreateView and unregistered in onDestroy, so those two calls must stay
     * paired.
     */
    private UpdateTeamMessageReceiver receiver;
    /**
     * Index into baseApplication.getTeams(), or -1 when the broadcast carries no
     * "currTeamPosition" extra.
     */
    private int currTeam;

    /**
     * Backing list of the shown adapter; the click handler looks up rows in it by list position.
     */
    private List<ABTeamMessage> allabTeamMessageList;
    /**
     * Used only to work out the next page number; the requests themselves send a literal pageSize
     * of 20, so the two must agree.
     */
    private int number = 20;//每页返回的数据
    /**
     * With 20 rows per page, paging stops once about 140 rows have been loaded.
     */
    private int maxPage = 7;//最大页数
    /**
     * Loading row that is added while a page request is pending and removed when it ends; it is
     * inflated once and reused.
     */
    View footer;//加载项
    /**
     * Gate that allows one page request at a time; set false when a request starts and true again
     * only in the handler.
     */
    private boolean loadFinish = true;
    private ImageView ivBanner;

    public LockerHallFragment() {
    }

    public LockerHallFragment(Context mContext) {
        this.mContext = mContext;
    }

    public static LockerHallFragment newInstance(Context mContext) {
        return new LockerHallFragment(mContext);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Replaces any context passed to the constructor with the attached activity, so later
        // requests and broadcasts use it.
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_locker_hall, container, false);
        baseApplication = (BaseApplication) getActivity().getApplication();

        // Both lists must exist before the receiver is registered below, because onReceive and the
        // handler use them.
        abTeamMessageList = new ArrayList<ABTeamMessage>();
        allabTeamMessageList = new ArrayList<ABTeamMessage>();

        initView();
        locker_lv_teamgroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position at or past the data size is the footer row, which has no message
                // behind it.
                if (position >= allabTeamMessageList.size()) {
                    return;
                }
                // Only types "R", "T" and "S" are ever added to the list, so each row matches one
                // of these branches.
                if (allabTeamMessageList.get(position).getType().equals("R")) {//入队申请
                    // Passes the request's id, the requesting user's id, name and head image so
                    // the join-request screen can act on that request.
                    Intent intent = new Intent(mContext, RequestJoinActivity.class);
                    intent.putExtra("requestUserId", allabTeamMessageList.get(position).getRequestUserId());
                    intent.putExtra("id", allabTeamMessageList.get(position).getId());
                    intent.putExtra("name", allabTeamMessageList.get(position).getName());
                    intent.putExtra("image", allabTeamMessageList.get(position).getHeadImg());
                    startActivity(intent);
                } else if (allabTeamMessageList.get(position).getType().equals("T")) {//战术安排
                    //发送广播切换到对应页面
                    mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATEMYTEAM").putExtra("position", 2));
                } else if (allabTeamMessageList.get(position).getType().equals("S")) {//日程安排
                    //发送广播切换到对应页面
                    mContext.sendBroadcast(new Intent("COM.LOCKER.UPDATEMYTEAM").putExtra("position", 3));
                }

            }
        });
        // The list is empty until this broadcast arrives, since onCreateView itself starts no
        // request.
        receiver = new UpdateTeamMessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("COM.LOCKER.UPDATETEAMMESSAGE");
        mContext.registerReceiver(receiver, filter);

        bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.configDefaultLoadingImage(R.drawable.team);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.team);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves banner memory
        // at the cost of transparency.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

        return rootView;
    }

    private void initView() {
        locker_lv_teamgroup = (CustomListView) rootView.findViewById(R.id.locker_hall_lv);
        locker_lv_teamgroup.setFocusable(false);
        // Inflated with a null parent so it can be attached as a ListView footer later.
        footer = LayoutInflater.from(mContext).inflate(R.layout.footer, null);
        locker_lv_teamgroup.setOnScrollListener(new ScrollListener());

        // These loading-state views are fields inherited from SuperFragment and are used by
        // initTeamMessage when the team has no messages.
        loadingView = rootView.findViewById(R.id.loading_view);
        llLoadFail = (LinearLayout) rootView.findViewById(R.id.ll_load_fail);
        tvLoadFail = (TextView) rootView.findViewById(R.id.tv_load_fail);
        pbLoding = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        ivBanner = (ImageView)rootView.findViewById(R.id.iv_banner);
    }

    /**
     * Runs on the thread that created the fragment, so the HTTP callbacks hand results back here
     * before the list is changed. Every sender passes abTeamMessageList as obj, so each message
     * appends it; after a failure that list has just been cleared, so nothing is added but the
     * footer is still removed and loadFinish is reset.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj != null) {

                allabTeamMessageList.addAll(abTeamMessageList);
                adapter.notifyDataSetChanged();
                // The footer is removed only when present, because an empty-page response has
                // already removed it.
                if(locker_lv_teamgroup.getFooterViewsCount()>0)locker_lv_teamgroup.removeFooterView(footer);
                loadFinish = true;

            }
        }
    };

    @Override
    public void retry() {
    }

    private class UpdateTeamMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Read first, so the banner lookup below uses the position carried by this broadcast.
            currTeam = intent.getIntExtra("currTeamPosition", -1);
            if (abTeamMessageList.size() > 0) {
                abTeamMessageList.clear();
                adapter.notifyDataSetChanged();
            }
            // Reloads page 1, which replaces the whole shown list rather than appending to it.
            initTeamMessage();
            // An index of -1 or an empty team list skips the banner, and the previous image stays
            // in place.
            if(baseApplication.getTeams().size() > 0 && currTeam != -1) {
                String banner = baseApplication.getTeams().get(currTeam).getBanner();
                bitmapUtils.configDefaultLoadFailedImage(R.drawable.team);
                bitmapUtils.display(ivBanner, banner);
            }
        }
    }

    /**
     * Asks for one more page and leaves the rows in abTeamMessageList; the handler does the
     * append. If no user is stored, nothing is sent, so loadFinish stays false and no further page
     * is requested.
     */
    private void loadMoreTeamMsg(int pageNum){
        user = UserController.getInstance(mContext).getUserInfo();
        if (user != null) {
            RequestParams params = new RequestParams();
            params.put("sessionCode", user.getSessionCode());
            params.put("teamId", baseApplication.getTeamId());
            params.put("pageNum", pageNum);
            params.put("pageSize",20);
            String url = AbConstants.BASE_API_ROOT + "/api/abTeam/teamMessage.do";
            AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // A status of "0" means success and "1" means failure; any other status
                        // changes nothing, so loadFinish stays false.
                        if (response.getString("status").equals("0")) {
                            teamMessageCount = response.getJSONArray("data").length();
                            // When a page comes back empty, no message is sent, so loadFinish
                            // stays false and the scroll listener asks for no further pages; the
                            // loading row added for the request is taken away.
                            if (teamMessageCount != 0) {
                                // Clearing here keeps only this page in the staging list, so the
                                // handler does not append earlier pages a second time.
                                if (abTeamMessageList.size() > 0){
                                    abTeamMessageList.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                for (int i = 0; i < teamMessageCount; i++) {
                                    JSONObject jsonObject = response.getJSONArray("data").getJSONObject(i);
                                    abTeamMessage = new ABTeamMessage();
                                    // An "R" entry carries the request id, requesting user and
                                    // image, a "T" entry only an id and an "S" entry neither;
                                    // entries of any other type are built but never added.
                                    if (jsonObject.getString("type").equals("R")) {
                                        abTeamMessage.setId((response.getJSONArray("data").getJSONObject(i).getLong("id")));
                                        abTeamMessage.setRequestUserId(jsonObject.getLong("requestUserId"));
                                        abTeamMessage.setHeadImg(jsonObject.getString("image"));
                                        abTeamMessage.setType("R");
                                        abTeamMessage.setImageViewBackground(R.drawable.icon_msg);
                                        abTeamMessageList.add(abTeamMessage);
                                    } else if (jsonObject.getString("type").equals("T")) {
                                        abTeamMessage.setId(jsonObject.getLong("id"));
                                        abTeamMessage.setType("T");
                                        abTeamMessage.setImageViewBackground(R.drawable.icon_tactics);
                                        abTeamMessageList.add(abTeamMessage);
                                    } else if (jsonObject.getString("type").equals("S")) {
                                        abTeamMessage.setType("S");
                                        abTeamMessage.setImageViewBackground(R.drawable.icon_schedule);
                                        abTeamMessageList.add(abTeamMessage);
                                    }
                                    // These common fields are set after the entry was added, which
                                    // works because the list holds the same object.
                                    abTeamMessage.setTitle(jsonObject.getString("title"));
                                    abTeamMessage.setMessage(jsonObject.getString("message"));
                                    abTeamMessage.setName(jsonObject.getString("name"));
                                    abTeamMessage.setTime(jsonObject.getString("createTime"));

                                }

                                adapter = new CommonAdapter<ABTeamMessage>(mContext, abTeamMessageList, R.layout.locker_hall_teammsg) {
                                    @Override
                                    public void convert(ViewHolder helper, ABTeamMessage item) {
                                        helper.setText(R.id.msg_name, item.getTitle());
                                        helper.setText(R.id.msg_content, item.getMessage());
                                        // Keeps the text before the first space, so a createTime
                                        // holding a date and a time shows only the date.
                                        helper.setText(R.id.createTime, item.getTime().split(" ")[0]);
                                        helper.setImageResource(R.id.iv, item.getImageViewBackground());
                                    }
                                };
                                locker_lv_teamgroup.setVisibility(View.VISIBLE);
                                // The what value 10 is not checked by the handler; only a non-null
                                // obj matters.
                                handler.sendMessage(handler.obtainMessage(10, abTeamMessageList));

                            } else {
                                locker_lv_teamgroup.removeFooterView(footer);
                            }
                        } else if (response.getString("status").equals("1")) {
                            showToast("请求失败");
                            abTeamMessageList.clear();
                            // The list was cleared just before, so the handler appends nothing but
                            // still releases the gate and removes the footer.
                            handler.sendMessage(handler.obtainMessage(10, abTeamMessageList));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    showToast("请求失败");
                    abTeamMessageList.clear();
                    handler.sendMessage(handler.obtainMessage(10, abTeamMessageList));
                }
            });
        }
    }

    /**
     * Loads page 1 and builds rows directly into allabTeamMessageList, then binds a fresh adapter
     * to the list view.
     */
    private void initTeamMessage() {
        user = UserController.getInstance(mContext)
                .getUserInfo();
        if (user != null) {
            RequestParams params = new RequestParams();
            params.put("sessionCode", user.getSessionCode());
            params.put("teamId", baseApplication.getTeamId());
            params.put("pageNum", 1);
            params.put("pageSize",20);
            String url = AbConstants.BASE_API_ROOT
                    + "/api/abTeam/teamMessage.do";
            AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    try {
                        if (response.getString("status").equals("0")) {
                            teamMessageCount = response.getJSONArray("data").length();
                            // Drops the previous team's rows before parsing, so switching teams
                            // does not mix their messages.
                            if(allabTeamMessageList.size() >0 ){
                                allabTeamMessageList.clear();
                                adapter.notifyDataSetChanged();
                            }
                            // An empty team shows the failure panel with its text in place of the
                            // list; the click listener is set, but onClick does nothing.
                            if (teamMessageCount == 0) {
                                loadingView.setVisibility(View.VISIBLE);
                                llLoadFail.setVisibility(View.VISIBLE);
                                llLoadFail.setOnClickListener(LockerHallFragment.this);
                                pbLoding.setVisibility(View.GONE);
                                tvLoadFail.setText("暂时没有公告");
                            } else {
                                for (int i = 0; i < teamMessageCount; i++) {
                                    JSONObject jsonObject = response.getJSONArray("data").getJSONObject(i);
                                    abTeamMessage = new ABTeamMessage();
                                    if (jsonObject.getString("type").equals("R")) {
                                        abTeamMessage.setId((response.getJSONArray("data").getJSONObject(i).getLong("id")));
                                        abTeamMessage.setRequestUserId(jsonObject.getLong("requestUserId"));
                                        abTeamMessage.setHeadImg(jsonObject.getString("image"));
                                        abTeamMessage.setType("R");
                                        abTeamMessage.setImageViewBackground(R.drawable.icon_msg);
                                        allabTeamMessageList.add(abTeamMessage);
                                    } else if (jsonObject.getString("type").equals("T")) {
                                        abTeamMessage.setId(jsonObject.getLong("id"));
                                        abTeamMessage.setType("T");
                                        abTeamMessage.setImageViewBackground(R.drawable.icon_tactics);
                                        allabTeamMessageList.add(abTeamMessage);
                                    } else if (jsonObject.getString("type").equals("S")) {
                                        abTeamMessage.setType("S");
                                        abTeamMessage.setImageViewBackground(R.drawable.icon_schedule);
                                        allabTeamMessageList.add(abTeamMessage);
                                    }

                                    abTeamMessage.setTitle(jsonObject.getString("title"));
                                    abTeamMessage.setMessage(jsonObject.getString("message"));
                                    abTeamMessage.setName(jsonObject.getString("name"));
                                    abTeamMessage.setTime(jsonObject.getString("createTime"));

                                }
                                adapter = new CommonAdapter<ABTeamMessage>(mContext, allabTeamMessageList, R.layout.locker_hall_teammsg) {
                                    @Override
                                    public void convert(ViewHolder helper, ABTeamMessage item) {
                                        helper.setText(R.id.msg_name, item.getTitle());
                                        helper.setText(R.id.msg_content, item.getMessage());
                                        helper.setText(R.id.createTime, item.getTime().split(" ")[0]);
                                        helper.setImageResource(R.id.iv, item.getImageViewBackground());
                                    }
                                };

                                locker_lv_teamgroup.setVisibility(View.VISIBLE);
                                // Adding a footer before setAdapter makes the ListView wrap the
                                // adapter so footers can be added later; on older platform
                                // versions addFooterView fails otherwise, and the scroll listener
                                // depends on adding it later.
                                locker_lv_teamgroup.addFooterView(footer);
                                locker_lv_teamgroup.setAdapter(adapter);
                                locker_lv_teamgroup.removeFooterView(footer);
                                dismissLoadingView();

                            }
                        } else if (response.getString("status").equals("1")) {
                            // On status "1" the rows cleared above stay gone and the loading view
                            // is not dismissed.
                            showToast("请求失败");

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      Throwable throwable, JSONObject errorResponse) {
                    showToast("请求失败");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the receiver keeps a reference to the destroyed fragment and keeps
        // reloading on broadcasts.
        mContext.unregisterReceiver(receiver);
    }

    @Override
    public void pwdError() {

    }

    @Override
    public void netError() {

    }

    private final class ScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Fires on every scroll frame, so the loadFinish check below stops duplicate requests
            // while one is pending.
            int lastItemId = locker_lv_teamgroup.getLastVisiblePosition();
            // Only loads when the last row is visible, the list is longer than the screen, and it
            // is not empty.
            if (((lastItemId + 1) == totalItemCount) && totalItemCount > visibleItemCount && totalItemCount > 0) {
                // Rounds the row count up to whole pages and adds one. For example, 20 rows gives
                // 20/20 = 1, so page 2 is asked for; 25 rows gives 25/20 + 1 = 2, so page 3 is
                // asked for.
                int nextPage = (totalItemCount%number == 0 ? totalItemCount/number:totalItemCount/number+1) + 1;
                if(nextPage <= maxPage && loadFinish){
                    loadFinish = false;
                    // The footer counts toward totalItemCount, but loadFinish is already false, so
                    // the larger count cannot start a second request.
                    locker_lv_teamgroup.addFooterView(footer);
                    loadMoreTeamMsg(nextPage);
                    Log.d("nextPage", nextPage+"");
                }
            }
        }
    }
}
