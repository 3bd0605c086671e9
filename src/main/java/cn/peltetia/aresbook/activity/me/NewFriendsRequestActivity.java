/*
 * Lists the friend requests the logged-in user has received and lets them accept the ones still
 * pending. initDatas posts to the friend-request list endpoint, rebuilds friendRequestsList from
 * the response, maps each request's status to a button label, background and color, and installs a
 * new adapter. initDatas runs in onCreate, again after NewFriendsRequestHandleActivity returns
 * result code 2, and on each "COM.ME.FRIENDREQUEST" broadcast caught by the receiver registered in
 * onCreate and unregistered in onDestroy. Tapping a row opens the handling screen with the
 * request's details. Tapping the button of a request with status "S" accepts it directly and
 * broadcasts "COM.ME.UPDATEFRIENDS".
 */
package cn.peltetia.aresbook.activity.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.model.FriendRequests;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友请求界面
 */
public class NewFriendsRequestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Reloads the list whenever a "COM.ME.FRIENDREQUEST" broadcast arrives while this activity is
     * alive.
     */
    private UpdateFriendRequestReceiver receiver;
    private ImageView friendRequestBarBrackIV = null;
    private ListView newFriendsRequestList = null;
    private CommonAdapter addFriendsAdapter;
    private List<FriendRequests> friendRequestsList;
    private JSONArray requestList;
    private FriendRequests friendRequests;
    private int currentSelectedPosition = -1;
    private boolean isFirst = false;
    /**
     * Friend ids held by BaseApplication as strings; numeric ids are turned into strings before
     * they are looked up here.
     */
    private List<String> friendIds;
    private String message;
    private AbUser user;
    private View childView;
    private int mPosition;
    private String requestId;
    private String friendId;
    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    private final int REQUESTCODE = 1;

    private BaseApplication baseApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_new_friend_request);
        baseApplication = (BaseApplication) getApplication();
        friendIds = baseApplication.getFriendIds();
        friendRequestsList = new ArrayList<>();
        initViews();
        initDatas();
        initEvents();
        // The receiver is registered after the first load has started; onDestroy unregisters it.
        receiver = new UpdateFriendRequestReceiver();
        IntentFilter intentFilter = new IntentFilter("COM.ME.FRIENDREQUEST");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void initViews() {
        newFriendsRequestList = (ListView) findViewById(R.id.newFriendsRequestList);
        friendRequestBarBrackIV = (ImageView) findViewById(R.id.friendRequestBarBrackIV);
        loadingView = findViewById(R.id.loading_view);
        llLoadFail = (LinearLayout) findViewById(R.id.ll_load_fail);
        tvLoadFail = (TextView) findViewById(R.id.tv_load_fail);
        pbLoding = (ProgressBar) findViewById(R.id.pb_loading);
    }

    /**
     * 获取好友请求列表
     */
    private void initDatas() {
        // Sends nothing when no user is logged in.
        user = UserController.getInstance(this).getUserInfo();
        if (user != null) {
            RequestParams params = new RequestParams();
            params.put("sessionCode", user.getSessionCode());
            String url = AbConstants.BASE_API_ROOT + "/api/abUser/friendRequestList.do";
            AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int code, Header[] headers, JSONObject jsonObject) {
                    try {
                        if (jsonObject.getString("status").equals("0")) {
                            int requesNumbers = jsonObject.getJSONArray("data").length();
                            requestList = jsonObject.getJSONArray("data");
                            // Clears the old rows before refilling, so reloads from the receiver
                            // or onActivityResult do not duplicate entries. The list is only
                            // filled in this callback just before addFriendsAdapter is created, so
                            // the adapter exists whenever the list is non-empty.
                            if (friendRequestsList.size() > 0) {
                                friendRequestsList.clear();
                                addFriendsAdapter.notifyDataSetChanged();
                            }
                            for (int i = 0; i < requesNumbers; i++) {
                                friendRequests = new FriendRequests();
                                // Requester details sit under "fromUser"; the request's own id,
                                // message and status sit at the top level of each element.
                                JSONObject fromUserJsonObject = requestList.getJSONObject(i).getJSONObject("fromUser");
                                JSONObject statusJSONObject = requestList.getJSONObject(i);
                                friendRequests.setRequestId(statusJSONObject.getLong("id"));
                                friendRequests.setFromId(fromUserJsonObject.getLong("id"));
                                friendRequests.setHeadImg(fromUserJsonObject.getString("headImg"));
                                friendRequests.setFromUsername(fromUserJsonObject.getString("name"));
                                friendRequests.setMessage(statusJSONObject.getString("message"));
                                friendRequests.setStatus(statusJSONObject.getString("status"));
                                // Status decides the button. "A" shows a grey "已添加" and "R" shows
                                // a grey "拒绝", both on a transparent background. "S" shows a white
                                // "同意" on blue, the only state the button click acts on. Any other
                                // status shows "已添加" only if the requester is already in
                                // friendIds, and no text color is set in that case.
                                if (statusJSONObject.getString("status").equals("A")) {
                                    friendRequests.setText("已添加");
                                    friendRequests.setTextViewBackground(R.drawable.transparent);
                                    friendRequests.setTextColor(Color.GRAY);
                                } else if (statusJSONObject.getString("status").equals("R")) {
                                    friendRequests.setText("拒绝");
                                    friendRequests.setTextViewBackground(R.drawable.transparent);
                                    friendRequests.setTextColor(Color.GRAY);
                                } else if (statusJSONObject.getString("status").equals("S")) {
                                    friendRequests.setText("同意");
                                    friendRequests.setTextViewBackground(R.drawable.bg_blue);
                                    friendRequests.setTextColor(Color.WHITE);
                                } else if (friendIds.contains(fromUserJsonObject.getString("id"))) {
                                    friendRequests.setText("已添加");
                                    friendRequests.setTextViewBackground(R.drawable.transparent);
                                }
                                // The tag is the row index i, because rows are added in order
                                // starting at 0. onClick reads it back from the button to find
                                // this request in friendRequestsList.
                                friendRequests.setTag(i);
                                friendRequestsList.add(friendRequests);
                            }
                            // A new adapter is built on each successful load.
                            addFriendsAdapter = new CommonAdapter<FriendRequests>(NewFriendsRequestActivity.this, friendRequestsList, R.layout.activity_me_new_friends_item) {
                                @Override
                                public void convert(ViewHolder helper, FriendRequests item) {
                                    helper.setText(R.id.addFriendUserName, item.getFromUsername());
                                    helper.setText(R.id.addFriendAddBt, item.getText());
                                    helper.setImageUrl(R.id.addFriendUserHead, item.getHeadImg());
                                    helper.setTag(R.id.addFriendAddBt, item.getTag());
                                    helper.setTextColor(R.id.addFriendAddBt, item.getTextColor());
                                    helper.setTextViewBackground(R.id.addFriendAddBt, item.getTextViewBackground());
                                    // The activity itself handles the button clicks; onClick tells
                                    // them apart by view id.
                                    helper.setOnClickListener(R.id.addFriendAddBt, NewFriendsRequestActivity.this);
                                }
                            };
                            newFriendsRequestList.setAdapter(addFriendsAdapter);
                        } else if (jsonObject.getString("status").equals("1")) {
                            showShortToast("加载失败");
                        }
                        // Runs for any status that parsed. A JSON error skips it, so the loading
                        // view stays.
                        dismissLoadingView();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                    // On a network failure the spinner is hidden and the load-failed layout is
                    // shown in its place.
                    pbLoding.setVisibility(View.GONE);
                    llLoadFail.setVisibility(View.VISIBLE);
                    showShortToast("请求失败");
                }
            });
        }
    }

    @Override
    protected void initEvents() {
        friendRequestBarBrackIV.setOnClickListener(this);
        newFriendsRequestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NewFriendsRequestActivity.this, NewFriendsRequestHandleActivity.class);
                friendId = String.valueOf(friendRequestsList.get(position).getFromId());
                // The "friends" extra is added only when the requester is already a friend.
                if (friendIds.contains(friendId)) {
                    AbUser abUser = new AbUser();
                    abUser.setName(friendRequestsList.get(position).getFromUsername());
                    abUser.setId(friendRequestsList.get(position).getFromId());
                    intent.putExtra("friends", abUser);
                }
                requestId = String.valueOf(friendRequestsList.get(position).getRequestId());
                message = friendRequestsList.get(position).getMessage();
                // isDeal is true only for a pending request ("S") from someone not yet in
                // friendIds. For example, status "S" with an id already in friendIds gives false.
                if (friendRequestsList.get(position).getStatus().equals("S") && !friendIds.contains(String.valueOf(friendRequestsList.get(position).getFromId()))) {
                    intent.putExtra("isDeal", true);
                } else {
                    intent.putExtra("isDeal", false);
                }
                // The name comes from the row's on-screen TextView, not from the list item.
                intent.putExtra("friendName", ((TextView) view.findViewById(R.id.addFriendUserName)).getText().toString());
                intent.putExtra("requestId", requestId);
                intent.putExtra("message", message);
                // The row position is passed along so the result can point back to this row.
                intent.putExtra("position", position);
                intent.putExtra("headImg", friendRequestsList.get(position).getHeadImg());
                intent.putExtra("friendId", friendId);
                startActivityForResult(intent, REQUESTCODE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 from the handling screen is acted on; "requestResult" must be "Agree"
        // or "Refuse" for anything to change.
        if (resultCode == 2 && requestCode == REQUESTCODE) {
            String request = data.getStringExtra("requestResult");
            // Defaults to -1 if the handling screen sent no position.
            mPosition = data.getIntExtra("position", -1);
            if (request.equals("Agree")) {
                // list children are indexed relative to the first visible row
                childView = newFriendsRequestList.getChildAt(mPosition - newFriendsRequestList.getFirstVisiblePosition());
                // The row is null when it is not on screen; the initDatas call below restores its
                // state from the server in either case.
                if (childView != null) {
                    TextView tvAgree = (TextView) childView.findViewById(R.id.addFriendAddBt);
                    tvAgree.setTextColor(Color.GRAY);
                    tvAgree.setBackgroundResource(R.color.transparent);
                }
                // After restyling the row at once, the whole list is reloaded so each row's status
                // and text match the server.
                initDatas();
            } else if (request.equals("Refuse")) {
                childView = newFriendsRequestList.getChildAt(mPosition - newFriendsRequestList.getFirstVisiblePosition());
                if (childView != null) {
                    TextView tvreject = (TextView) childView.findViewById(R.id.addFriendAddBt);
                    tvreject.setTextColor(Color.GRAY);
                    tvreject.setBackgroundResource(R.color.transparent);
                    // A refusal also replaces the button text; an acceptance keeps the old text
                    // until the reload finishes.
                    tvreject.setText("拒绝");
                }
                initDatas();
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.friendRequestBarBrackIV:
                // Tells other screens that listen for "COM.ME.UPDATEFRIENDS" to refresh before
                // this one closes.
                sendBroadcast(new Intent("COM.ME.UPDATEFRIENDS"));
                finish();
                break;
        }

        // Acts only on a request button whose item still has status "S". The back button's id
        // fails this check, so it does not reach this block after the switch. The tag must be the
        // Integer set in convert for the int cast to work.
        if (v.getId() == R.id.addFriendAddBt && friendRequestsList.get((int) v.getTag()).getStatus().equals("S")) {
            requestId = String.valueOf(friendRequestsList.get((int) v.getTag()).getRequestId());
            // The item is captured at click time so the callback updates the request that was
            // tapped.
            final FriendRequests clickedRequest = friendRequestsList.get((int) v.getTag());
            user = UserController.getInstance(this).getUserInfo();
            if (user != null) {
                RequestParams params = new RequestParams();
                params.put("sessionCode", user.getSessionCode());
                params.put("requestId", requestId);
                String url = AbConstants.BASE_API_ROOT + "/api/abUser/acceptFriendRequest.do";
                AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int code, Header[] headers, JSONObject jsonObject) {
                        try {
                            if (jsonObject.getString("status").equals("0")) {
                                showShortToast("同意添加好友请求成功");
                                ((TextView) v).setBackgroundColor(Color.TRANSPARENT);
                                ((TextView) v).setTextColor(Color.GRAY);
                                ((TextView) v).setText("已添加");
                                // Marking the model "A" keeps the row as "已添加" when it is rebound,
                                // and further taps no longer pass the "S" check.
                                clickedRequest.setStatus("A");
                                clickedRequest.setText("已添加");
                                clickedRequest.setTextViewBackground(R.drawable.transparent);
                                clickedRequest.setTextColor(Color.GRAY);
                                // Asks other screens to refresh their friend lists after the
                                // acceptance.
                                sendBroadcast(new Intent("COM.ME.UPDATEFRIENDS"));
                            } else if (jsonObject.getString("status").equals("1")) {
                                showShortToast("请求失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                        showShortToast("请求失败");
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(receiver);
    }

    /**
     * Any broadcast that matches the filter triggers a full reload of the request list.
     */
    private class UpdateFriendRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            initDatas();
        }
    }
}
