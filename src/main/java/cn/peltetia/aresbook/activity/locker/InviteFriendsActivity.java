/*
 * Shows the current user's friends as a checkable list and sends the checked ones as team
 * invitations. onCreate fetches friends from friendList.do into friends and binds them through a
 * CommonAdapter. Tapping an item toggles that holder's checked flag, redraws only that row, and
 * adds or removes the friend's id in friendIdList. Tapping invite posts the session, the
 * application's team id and each collected id as a repeated "ids" value to inviteFriend.do; on
 * status "0" it broadcasts an update action and closes. The sending flag makes onClick ignore
 * button taps while the invite request runs.
 */
package cn.peltetia.aresbook.activity.locker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.FriendSelectHolder;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.NetUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友
 */
public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener {
    private Button btnInviteFriend;
    private ImageButton ibBack;
    private TextView tvTitle;

    private BaseApplication baseApplication;
    private AbUser user;

    private ListView friendListLv;
    private ImageButton iblMenu;

    private CommonAdapter<FriendSelectHolder> friendAdapter;
    /**
     * Backing list shared with the adapter; each index matches a list position, which the item
     * click handler relies on.
     */
    private List<FriendSelectHolder> friends;
    /**
     * Ids in the order they were checked; remove(Object) removes the first equal string.
     */
    private List<String> friendIdList;
    /**
     * friendNames and friendIds are parallel arrays, each friendNumbers long, filled from the
     * response.
     */
    private String[] friendNames;
    private String[] friendIds;
    private int friendNumbers;

    private boolean sending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invitefriend);
        baseApplication = (BaseApplication)getApplication();
        friendIdList = new ArrayList<String>();
        sending = false;
        initViews();

        friends = new ArrayList<>();
        sendFriendList();

        friendListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flag is changed before updateItem so the redrawn checkbox shows the new
                // state.
                boolean checked = friends.get(position).checked;
                if(!checked) {
                    friends.get(position).checked = true;
                    updateItem(position);
                    friendIdList.add(friends.get(position).id);
                }else{
                    friends.get(position).checked = false;
                    updateItem(position);
                    friendIdList.remove(friends.get(position).id);
                }
            }
        });
    }

    /**
     * Redraws one row instead of refreshing the whole adapter; child indexes count from the first
     * visible row, so position 12 with first visible 10 is child 2. Rows off screen pick up the
     * flag later through convert.
     */
    private void updateItem(int position) {
        int visiblePosition = friendListLv.getFirstVisiblePosition();
        int lastVisiblePosition = friendListLv.getLastVisiblePosition();
        View view = friendListLv.getChildAt(position -visiblePosition);
        if(position>=visiblePosition && position<=lastVisiblePosition){
            ViewHolder helper = (ViewHolder)view.getTag();
            helper.setChecked(R.id.checkbox, friends.get(position).checked);
        }
    }

    /**
     * With no network it shows a toast and hides the loading view without sending a request;
     * otherwise it needs a logged-in user, since getSessionCode is called without a null check.
     */
    private void sendFriendList() {
        if(!NetUtils.isConnected(this)) {
            showShortToast("请检查网络连接");
            dismissLoadingView();
        } else {
            user = UserController.getInstance(this).getUserInfo();

            RequestParams params = new RequestParams();
            params.put("sessionCode", user.getSessionCode());

            String url = AbConstants.BASE_API_ROOT + "/api/abUser/friendList.do";

            AsyncHttpUtil.post(url,
                    params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                // Every element of "data" needs name, id and headImg; a missing
                                // key throws JSONException, which stops the loop and is printed.
                                // The response status is not checked.
                                friendNumbers = response.getJSONArray("data").length();
                                friendNames = new String[friendNumbers];
                                friendIds = new String[friendNumbers];

                                JSONArray userList = response.getJSONArray("data");
                                for (int i = 0; i < friendNumbers; i++) {
                                    friendNames[i] = userList.getJSONObject(i).getString("name");
                                    friendIds[i] = userList.getJSONObject(i).getString("id");
                                    friends.add(new FriendSelectHolder(userList.getJSONObject(i).getString("headImg"), friendNames[i], friendIds[i], false));
                                }

                                // The adapter is created only after friends is filled; convert
                                // copies each holder's avatar URL, name and checked flag into its
                                // row.
                                friendAdapter = new CommonAdapter<FriendSelectHolder>(InviteFriendsActivity.this,
                                        friends, R.layout.item_user_select) {
                                    @Override
                                    public void convert(ViewHolder helper, FriendSelectHolder item) {
                                        helper.setImageUrl(R.id.img_friend_avatar,item.headImg);
                                        helper.setText(R.id.title, item.name);
                                        helper.setChecked(R.id.checkbox, item.checked);
                                    }
                                };
                                friendListLv.setAdapter(friendAdapter);
                                dismissLoadingView();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            showShortToast("请求失败");
                            dismissLoadingView();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        if(!sending){
            if(v.getId() == R.id.locker_invitefriend){
                inviteFriends();
            }else if(v.getId() == R.id.locker_title_back){
                finish();
            }
        }
    }

    /**
     * sending is set before the user lookup; an empty friendIdList still sends a request, only
     * without any ids.
     */
    private void inviteFriends() {
        sending = true;

        user = UserController.getInstance(this).getUserInfo();
        if(user != null) {
            RequestParams params = new RequestParams();
            params.put("sessionCode", user.getSessionCode());
            params.put("teamId", baseApplication.getTeamId());
            // add appends rather than replaces, so each id becomes its own "ids" value.
            for(int i=0; i<friendIdList.size(); i++) {
                params.add("ids", friendIdList.get(i));
            }

            String url = AbConstants.BASE_API_ROOT + "/api/abTeam/inviteFriend.do";
            AsyncHttpUtil.post(url,
                    params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                if (response.getString("status").equals("0")) {
                                    showShortToast("邀请好友成功");
                                    // Lets any receiver registered for this action refresh team
                                    // membership before this screen closes.
                                    sendBroadcast(new Intent("COM.LOCKER.UPDATETEAMNUMBER"));
                                    sending = false;
                                    finish();
                                } else {
                                    sending = false;
                                    showShortToast("邀请好友失败");
                                }
                            } catch (JSONException e) {
                                sending = false;
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            sending = false;
                            showShortToast("请求失败");
                        }
                    });
        }else
            sending = false;
    }

    @Override
    protected void initViews() {
        friendListLv = (ListView)findViewById(R.id.friendListLv);
        btnInviteFriend = (Button)findViewById(R.id.locker_invitefriend);
        btnInviteFriend.setOnClickListener(this);
        ibBack = (ImageButton)findViewById(R.id.locker_title_back);
        iblMenu = (ImageButton)findViewById(R.id.locker_title_rt);
        iblMenu.setVisibility(View.GONE);
        ibBack.setOnClickListener(this);
        tvTitle = (TextView)findViewById(R.id.locker_title_name);
        tvTitle.setText("邀请好友");
        // These loading and failure views are fields declared outside this class;
        // dismissLoadingView works on them, so they must be assigned before sendFriendList runs.
        loadingView = findViewById(R.id.loading_view);
        llLoadFail = (LinearLayout)findViewById(R.id.ll_load_fail);
        tvLoadFail = (TextView)findViewById(R.id.tv_load_fail);
        pbLoding = (ProgressBar)findViewById(R.id.pb_loading);
    }

    /**
     * Left empty because event wiring happens in initViews and onCreate.
     */
    @Override
    protected void initEvents() {
    }
}
