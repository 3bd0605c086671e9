/*
 * Shows the members of one chat group in a grid and lets the user switch each member's manager
 * flag on or off. onCreate finds the views, creates the empty member list and then calls
 * initEvents, which reads groupId and abChatMyGroup from the launching Intent and starts
 * initMember to fetch the members and install the adapter. The tv_manager button toggles
 * isShowCheckbox, which the adapter reads each time it binds a cell. While checkboxes show,
 * tapping a member flips its isManager flag at once and sends it with updateGroupManager, which
 * flips it back if the server does not confirm; otherwise a tap opens FriendsInfoActivity for that
 * member.
 */
package cn.peltetia.aresbook.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.ABChatMyGroup;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组管理
 *
 */

public class GroupManagerActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton rMenuBtn;

    private ImageButton lBackBtn;

    private TextView tvTitle;

    private List<String> menuDatas;

    /**
     * X coordinate of the latest ACTION_DOWN on the grid, written by the touch listener set in
     * initEvents.
     */
    private float x;

    private GridView lvMember;

    private List<ABChatMyGroup> abChatMyGroupList;
    private ABChatMyGroup abChatMyGroup;
    private AbUser user;
    private String groupId;//群组ID
    /**
     * Number of members in the last successful groupMember response.
     */
    private int abChatMyGroupCount = 0;

    private TextView tvmanager;
    /**
     * Edit mode flag; the adapter's convert and the item click listener both read it, and onClick
     * flips it.
     */
    private boolean isShowCheckbox = false;

    private int count = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_groupmanager);

        this.initViews();
        // The list must exist before initEvents, because initEvents calls initMember, whose
        // success callback appends to this list.
        abChatMyGroupList = new ArrayList<>();
        this.initEvents();

    }

    /**
     * Redraws one cell's checkbox without rebuilding the adapter. Grid children are indexed from
     * the first visible cell: with cells 6 to 11 on screen, position 8 is child 2. Cells off
     * screen are skipped; convert gives them the current isManager value when they scroll back in.
     */
    private void updateItem(int position) {
        int firstVisiblePosition = lvMember.getFirstVisiblePosition();
        int lastVisiblePosition = lvMember.getLastVisiblePosition();
        View child = lvMember.getChildAt(position - firstVisiblePosition);
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // The cell's tag is cast to the ViewHolder the CommonAdapter works with.
            ViewHolder helper = (ViewHolder) child.getTag();
            helper.setChecked(R.id.checkbox, abChatMyGroupList.get(position).isManager);
        }
    }

    /**
     * Sends nothing when no user is logged in or no groupId came with the Intent.
     */
    private void initMember() {
        user = UserController.getInstance(this).getUserInfo();
        if (user != null && groupId != null) {
            RequestParams params = new RequestParams();
            params.put("sessionCode", user.getSessionCode());
            params.put("groupId", groupId);

            String url = AbConstants.BASE_API_ROOT + "/api/chat/groupMember.do";
            AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    try {
                        // Only status "0" fills the grid and hides the loading view.
                        if (response.getString("status").equals("0")) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            // Kept in a field as well as used for the loop bound.
                            abChatMyGroupCount = jsonArray.length();
                            for (int i = 0; i < abChatMyGroupCount; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ABChatMyGroup abChatMyGroup = new ABChatMyGroup();
                                abChatMyGroup.setId(jsonObject.getLong("id"));
                                abChatMyGroup.setName(jsonObject.getString("name"));
                                abChatMyGroup.setIsManager(jsonObject.getBoolean("isManager"));
                                abChatMyGroup.setPortraitUri(jsonObject.getString("portraitUri"));
                                abChatMyGroupList.add(abChatMyGroup);
                            }
                            // The adapter wraps the same list object, so later in-place changes to
                            // isManager show up whenever a cell is rebound.
                            lvMember.setAdapter(new CommonAdapter<ABChatMyGroup>(GroupManagerActivity.this, abChatMyGroupList, R.layout.listitem_groupmember) {
                                @Override
                                public void convert(ViewHolder helper, ABChatMyGroup item) {
                                    helper.setImageUrl(R.id.iv_memberheadimg, item.getPortraitUri());
                                    helper.setText(R.id.membername, item.getName());
                                    // Visibility is decided at bind time, which is why onClick
                                    // calls invalidateViews after toggling edit mode.
                                    helper.setVisiable(R.id.checkbox, isShowCheckbox ? View.VISIBLE : View.GONE);
                                    helper.setChecked(R.id.checkbox, item.isManager);
                                }
                            });
                            dismissLoadingView();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // On a transport failure the loading view is hidden and a load-failed toast is
                    // shown.
                    dismissLoadingView();
                    showShortToast("加载失败");
                }
            });
        }
    }

    @Override
    protected void initViews() {
        rMenuBtn = (ImageButton) findViewById(R.id.locker_title_rt);
        lBackBtn = (ImageButton) findViewById(R.id.locker_title_back);
        tvTitle = (TextView) findViewById(R.id.locker_title_name);

        tvTitle.setText("群组信息");
        // This screen has no right-hand title menu.
        rMenuBtn.setVisibility(View.GONE);
        lBackBtn.setOnClickListener(this);
        tvmanager = (TextView) findViewById(R.id.tv_manager);
        tvmanager.setOnClickListener(this);
        // These loading-state views are fields inherited from BaseActivity and are set here.
        loadingView = findViewById(R.id.loading_view);
        llLoadFail = (LinearLayout) findViewById(R.id.ll_load_fail);
        tvLoadFail = (TextView) findViewById(R.id.tv_load_fail);
        pbLoding = (ProgressBar) findViewById(R.id.pb_loading);

        lvMember = (GridView) findViewById(R.id.me_groupmember_lv);
    }

    @Override
    protected void initEvents() {
        menuDatas = new ArrayList<>();
        // If the extra is absent, groupId stays null and initMember sends no request.
        if (getIntent().getStringExtra("groupId") != null) {
            groupId = getIntent().getStringExtra("groupId");
        }
        if (getIntent().getSerializableExtra("abChatMyGroup") != null) {
            abChatMyGroup = (ABChatMyGroup) getIntent().getSerializableExtra("abChatMyGroup");
        }
        initMember();

        lvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While the checkboxes show, a tap makes the member a manager or stops him being one.
                if (isShowCheckbox) {
                    // The flag is flipped before the request is sent; updateGroupManager sends
                    // this new value and undoes the flip if the server does not confirm.
                    abChatMyGroupList.get(position).isManager = !abChatMyGroupList.get(position).isManager;
                    updateItem(position);
                    updateGroupManager(position);
                    return;
                }
                // Outside edit mode a tap opens the member's profile; sessionCode is added only
                // when a user is logged in.
                user = UserController.getInstance(GroupManagerActivity.this).getUserInfo();
                Intent intent = new Intent(GroupManagerActivity.this, FriendsInfoActivity.class);
                intent.putExtra("friendName", abChatMyGroupList.get(position).getName());
                if (user != null) {
                    intent.putExtra("sessionCode", user.getSessionCode());
                }
                intent.putExtra("friendId", abChatMyGroupList.get(position).getId());
                intent.putExtra("FriendInfo", "FriendInfo");
                startActivity(intent);
            }

        });

        lvMember.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    x = event.getX();
                }

                // Returning false leaves the event to the grid, so item clicks still fire.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locker_title_back:
                finish();
                break;
            case R.id.tv_manager:
                // 显示/隐藏管理员勾选框
                isShowCheckbox = !isShowCheckbox;
                // While checkboxes show, the label reads "完成"; otherwise it reads "设置管理员".
                tvmanager.setText(isShowCheckbox ? "完成" : "设置管理员");
                // Rebinds every visible cell so convert picks up the new isShowCheckbox value.
                lvMember.invalidateViews();
                break;
        }
    }

    // 更改群管理员
    private void updateGroupManager(final int position) {
        // Sends the member's already-flipped isManager value. For example, a member with false is
        // tapped, the list holds true, and "true" is posted; if that fails, the value goes back to
        // false and the cell is redrawn. Nothing is sent without a logged-in user or a groupId.
        user = UserController.getInstance(GroupManagerActivity.this).getUserInfo();
        if (user != null && groupId != null) {
            com.lidroid.xutils.http.RequestParams params = new com.lidroid.xutils.http.RequestParams();
            params.addBodyParameter("sessionCode", user.getSessionCode());
            params.addBodyParameter("groupId", groupId);
            // userId is the member's id from the groupMember response.
            params.addBodyParameter("userId", String.valueOf(abChatMyGroupList.get(position).getId()));
            params.addBodyParameter("isManager", String.valueOf(abChatMyGroupList.get(position).isManager));
            String url = AbConstants.BASE_API_ROOT + "/api/chat/updateGroupManager.do";
            loadData(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    showLoadingDialog("请稍候");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Only status "0" in the response body is reported as success.
                    boolean ok = false;
                    try {
                        // An unparsable body leaves ok false, so it is handled like a refused
                        // change.
                        ok = new JSONObject(responseInfo.result).getString("status").equals("0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (ok) {
                        showShortToast("修改管理员成功");
                    } else {
                        // Undoes the optimistic flip from the item click so the list and checkbox
                        // match the server again.
                        abChatMyGroupList.get(position).isManager = !abChatMyGroupList.get(position).isManager;
                        updateItem(position);
                        showShortToast("修改管理员失败");
                    }
                    dismissLoadingDialog();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Transport errors undo the flip the same way as a refused change.
                    abChatMyGroupList.get(position).isManager = !abChatMyGroupList.get(position).isManager;
                    updateItem(position);
                    showShortToast("修改管理员失败");
                    dismissLoadingDialog();
                }
            });
        }
    }

    // 发送xUtils网络请求
    protected void loadData(HttpRequest.HttpMethod method, String url, com.lidroid.xutils.http.RequestParams params, RequestCallBack<String> callBack) {
        // Each call builds its own HttpUtils instance and sets a 1000 ms cache expiry on it.
        com.lidroid.xutils.HttpUtils http = new com.lidroid.xutils.HttpUtils();
        http.configCurrentHttpCacheExpiry(1000 * 1);
        // allowD is a static field, so this turns on debug logging for every LogUtils caller in
        // the process.
        com.lidroid.xutils.util.LogUtils.allowD = true;
        if (params != null) {
            if (params.getQueryStringParams() != null) {
                // Logs the URL followed by the query-string parameters, when any are set.
                com.lidroid.xutils.util.LogUtils.d(url + params.getQueryStringParams().toString());
            }
        } else {
            // A null params argument is replaced with an empty one, so send always gets an object.
            params = new com.lidroid.xutils.http.RequestParams();
        }
        http.send(method, url, params, callBack);
    }

}
