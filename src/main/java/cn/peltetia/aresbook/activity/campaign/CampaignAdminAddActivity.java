/*
 * Lists the user's friends who are not already managers of a campaign and adds the checked ones as
 * managers. onCreate binds the views and reads the session code, the campaign id and the existing
 * manager ids from the intent. loadFriendList then fetches the friends, skips those ids and builds
 * a checkbox list, and initEvents toggles a friend's checked flag on each row tap. The submit
 * button reuses managerIdList to hold the checked ids, and inviteFriend posts them in one request,
 * finishing on success so the manager screen reloads when it resumes.
 */
package cn.peltetia.aresbook.activity.campaign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.FriendSelectHolder;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignAdminAddActivity extends BaseActivity{
    @ViewInject(R.id.friendListLv)
    private ListView friendListLv;
    private String sessionCode = "";
    private long campaignId = -1;
    /**
     * Holds the existing manager ids until the friend list is filtered; the submit handler then
     * overwrites it with the selected ids.
     */
    private ArrayList<Long> managerIdList = null;
    /**
     * Null until the friend list loads with status "0"; the submit handler returns early while it
     * is null.
     */
    private List<FriendSelectHolder> friends;
    private CommonAdapter<FriendSelectHolder> friendAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_admin_add);
        ViewUtils.inject(this);
        // Runs before loadFriendList so the loading fields are bound before any callback hides the
        // loading view.
        initViews();
        Intent intent = getIntent();
        sessionCode = intent.getStringExtra("sessionCode");
        campaignId = intent.getLongExtra("campaignId", -1);
        long[] longs = intent.getLongArrayExtra("managerIdList");
        // Always created, even without the extra, so the later contains and clear calls never meet
        // a null list.
        managerIdList = new ArrayList<>();
        // the list is absent when the manager list has not been loaded yet
        if (longs != null) {
            for (long l : longs) {
                managerIdList.add(l);
            }
        }
        loadFriendList();
        initEvents();
    }


    private void loadFriendList(){
        RequestParams params = new RequestParams();
        params.put("sessionCode",sessionCode);
        String url = AbConstants.BASE_API_ROOT + "/api/abUser/friendList.do"; // 调用接口
        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers,
                                  JSONObject response) {
                try {
                    String status = response.getString("status");
                    if ( "0".equals(status)) {
                        JSONArray userList = response.getJSONArray("data");
                        friends = new ArrayList<FriendSelectHolder>();
                        for(int i = 0; i < userList.length(); i ++) {
                            JSONObject jsonObject = userList.getJSONObject(i);
                            // contains compares the autoboxed Long by value, so an id of 42 in the
                            // intent array hides the friend whose JSON id is 42; kept friends
                            // store the id as a string.
                            if (! managerIdList.contains(jsonObject.getLong("id"))) {
                                FriendSelectHolder friendSelectHolder = new FriendSelectHolder(jsonObject.getString("headImg"), jsonObject.getString("name"), jsonObject.getString("id"), false);
                                friends.add(friendSelectHolder);
                            }
                        }
                        // The adapter wraps the same friends list that the click handler changes,
                        // so convert redraws each checkbox from item.checked when a row is
                        // recycled.
                        friendAdapter = new CommonAdapter<FriendSelectHolder>(CampaignAdminAddActivity.this, friends, R.layout.item_user_select) {
                            @Override
                            public void convert(ViewHolder helper, FriendSelectHolder item) {
                                helper.setImageUrl(R.id.img_friend_avatar, item.headImg);
                                helper.setText(R.id.title, item.name);
                                helper.setChecked(R.id.checkbox, item.checked);
                            }
                        };
                        friendListLv.setAdapter(friendAdapter);
                        // The loading view is dismissed only on this path; error statuses and
                        // failures only show toasts.
                        dismissLoadingView();
                    } else {
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        T.showShort(CampaignAdminAddActivity.this, "" + errorMsg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    T.showShort(CampaignAdminAddActivity.this, "解释错误");
                }

            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                if(throwable instanceof ConnectException){
                    T.showShort(CampaignAdminAddActivity.this, "网络连接错误");
                } else if(errorResponse != null) {
                    try {
                        String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                        T.showShort(CampaignAdminAddActivity.this, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }


    @Override
    protected void initViews() {
    	loadingView = findViewById(R.id.loading_view);
		llLoadFail = (LinearLayout) findViewById(R.id.ll_load_fail);
		tvLoadFail = (TextView) findViewById(R.id.tv_load_fail);
		pbLoding = (ProgressBar) findViewById(R.id.pb_loading);
    }

    @Override
    protected void initEvents() {
        // position indexes friends directly because the adapter wraps that list. The handler flips
        // the model flag and then updates only the tapped row's checkbox through the ViewHolder
        // stored as the row's tag, without a full refresh.
        friendListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                friends.get(position).changedChecked();
                ViewHolder helper = (ViewHolder) view.getTag();
                helper.setChecked(R.id.checkbox, friends.get(position).checked);
            }
        });
    }

    @OnClick(R.id.barBack)
    private void barBack(View view){
        finish();
    }



    @OnClick(R.id.btnComment)
    private void inviteFriend(View view){
        if (friends == null) {
            return;
        }
        // Filtering is already done, so the old manager ids are no longer needed. If nothing is
        // checked, the request is still sent with no ids.
        managerIdList.clear();
        for (FriendSelectHolder friendSelectHolder : friends){
            if (friendSelectHolder.checked == true){
                // Parses the string id stored in the holder; a non-numeric id throws
                // NumberFormatException.
                managerIdList.add(Long.valueOf(friendSelectHolder.id));
            }
        }
        inviteFriend();
    }

    private void inviteFriend(){
        RequestParams params = new RequestParams();
        String url = AbConstants.BASE_API_ROOT + "/api/abEvent/addManager.do";
        params.put("sessionCode", sessionCode);
        params.put("eventId", campaignId);
        // add appends rather than replaces, so each id becomes its own "ids" value; selecting 7
        // and 9 sends ids=7 and ids=9.
        for(long id : managerIdList){
            params.add("ids", "" + id);
        }
        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int code, Header[] headers, JSONObject response) {
                try {
                    // Status "0" closes the screen, "1" shows a failure toast, and any other
                    // status is ignored without a message.
                    if (response.getString("status").equals("0")) {
                        showShortToast("添加管理员成功");
                        finish();
                    }else if (response.getString("status").equals("1")){
                        showShortToast("添加管理员失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Shows a generic message for every failure and ignores any server errorMsg.
                showShortToast("请求失败");
            }
        });
    }

}
