/*
 * Loads the signed-in user's friends from the server and shows them as a checkable list. The ids
 * of checked friends are recorded in the AbTeam held by the application. onCreateView empties that
 * team's friend id list, binds the loading and failure views, and starts the request. It also
 * installs a click listener that flips a friend's checked flag, redraws only that row, and adds or
 * removes the friend's id. The request callback fills the friends list, then either sets the
 * adapter and dismisses the loading view or shows the failure panel with a message.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.content.Context;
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
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.FriendSelectHolder;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbTeam;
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
 * locker创建团队第五步邀请好友
 *
 */
public class LockerNewTeamStep5 extends SuperFragment {

    /**
     * Root view inflated in onCreateView; the views that updateItem and the request callback touch
     * are looked up from it.
     */
    private View mainView;
    /**
     * Shared team object from the application; this step only writes the ids of checked friends
     * into its friend id list.
     */
    private AbTeam abTeam;

    public LockerNewTeamStep5() {
    }

    public LockerNewTeamStep5(Context context) {
        this.mContext = context;
    }

    public static LockerNewTeamStep5 newInstance(Context context) {
        LockerNewTeamStep5 fragment = new LockerNewTeamStep5(context);

        return fragment;
    }

    private ListView friendListLv;
    /**
     * Row data shared by the click listener and the adapter built in the request callback; a
     * ListView position indexes straight into it.
     */
    private List<FriendSelectHolder> friends;
    private CommonAdapter<FriendSelectHolder> friendAdapter;
    /**
     * Size of the response's data array, and the loop bound that fills friendNames and friendIds
     * in step.
     */
    private int friendNumbers;
    private String[] friendNames;
    private String[] friendIds;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.locker_newteam_step5, container,
                false);
        baseApplication = (BaseApplication) getActivity().getApplication();
        abTeam = baseApplication.getAbTeam();
        // Replaced with a fresh list on every view creation, so checks made on an earlier view of
        // this step are dropped.
        abTeam.setFriendIdList(new ArrayList<>());
        friendListLv = (ListView) mainView.findViewById(R.id.friendListLv);

        loadingView = mainView.findViewById(R.id.loading_view);
        llLoadFail = (LinearLayout) mainView.findViewById(R.id.ll_load_fail);
        tvLoadFail = (TextView) mainView.findViewById(R.id.tv_load_fail);
        pbLoding = (ProgressBar) mainView.findViewById(R.id.pb_loading);

        friends = new ArrayList<>();
        sendFriendList();
        friendListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id is added only when the flag was false and removed only when it was true,
                // so each checked friend appears in the team list once, as long as nothing else
                // edits that list.
                boolean checked = friends.get(position).checked;
                if (!checked) {
                    friends.get(position).checked = true;
                    updateItem(position);
                    abTeam.getFriendIdList().add(friends.get(position).id);

                } else {
                    friends.get(position).checked = false;
                    updateItem(position);
                    abTeam.getFriendIdList().remove(friends.get(position).id);
                }
            }
        });

        return mainView;
    }
    /**
     * Redraws one row's checkbox without rebuilding the adapter. getChildAt takes an index among
     * the rows on screen, so the position is shifted by the first visible one: with rows 5 to 12
     * showing, position 7 is child 2. Rows off screen are left alone and get their flag from
     * convert when they scroll back in.
     */
    private void updateItem(int position) {
        int firstVisiblePosition, lastVisiblePosition;
        firstVisiblePosition = friendListLv.getFirstVisiblePosition();
        lastVisiblePosition = friendListLv.getLastVisiblePosition();

        View view = friendListLv.getChildAt(position - firstVisiblePosition);
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // The cast relies on each row's tag being a ViewHolder.
            ViewHolder helper = (ViewHolder) view.getTag();
            helper.setChecked(R.id.checkbox,friends.get(position).checked);
        }
    }
    /**
     * Posts the user's session code to the friend list endpoint. Without a connection it only
     * shows a toast and dismisses the loading view, and no request is sent.
     */
    private void sendFriendList() {
        if (!NetUtils.isConnected(mContext)) {
            showToast("请检查网络连接");
            dismissLoadingView();
        } else {
            RequestParams params = new RequestParams();
            params.put("sessionCode", UserController.getInstance(mContext).getUserInfo().getSessionCode());

            String url = AbConstants.BASE_API_ROOT + "/api/abUser/friendList.do";
            AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // 请求成功
                    try {
                        // A missing "data" key or field throws JSONException. That is printed
                        // and the load failure panel is shown.
                        friendNumbers = response.getJSONArray("data").length();
                        // With zero friends no adapter is set, and the failure panel shows a
                        // no-friends message.
                        if (friendNumbers> 0) {
                            friendNames = new String[friendNumbers];
                            friendIds = new String[friendNumbers];
                            JSONArray jsonArray = response.getJSONArray("data");
                            // Each entry must carry name, id and headImg strings. One that lacks a
                            // field throws partway through, so the rows before it stay in friends
                            // while the failure panel is shown.
                            for (int i = 0; i < friendNumbers; i++) {
                                friendNames[i] = jsonArray.getJSONObject(i).getString("name");
                                friendIds[i] = jsonArray.getJSONObject(i).getString("id");
                                // Every friend starts unchecked, which matches the empty id list
                                // set up in onCreateView.
                                friends.add(new FriendSelectHolder(jsonArray.getJSONObject(i).getString("headImg"), friendNames[i], friendIds[i], false));
                            }
                            // convert binds avatar, name and checked flag for each row as it is
                            // shown, so recycled rows always reflect the flags in friends.
                            friendAdapter = new CommonAdapter<FriendSelectHolder>(mContext, friends, R.layout.item_user_select) {
                                @Override
                                public void convert(ViewHolder helper, FriendSelectHolder item) {
                                    helper.setImageUrl(R.id.img_friend_avatar, item.headImg);
                                    helper.setText(R.id.title, item.name);
                                    helper.setChecked(R.id.checkbox, item.checked);
                                }
                            };

                            friendListLv.setAdapter(friendAdapter);
                            // Loading is dismissed only after the adapter is set, so the list
                            // never appears empty while it fills.
                            dismissLoadingView();
                        } else {
                            llLoadFail.setVisibility(View.VISIBLE);
                            pbLoding.setVisibility(View.GONE);
                            tvLoadFail.setText("暂时没有好友");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        llLoadFail.setVisibility(View.VISIBLE);
                        pbLoding.setVisibility(View.GONE);
                        tvLoadFail.setText("请求失败");
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // On failure this shows a toast and the load failure panel.
                    showToast("请求失败");
                    // The panel is made visible and its progress bar hidden, so it shows a message
                    // rather than a spinner.
                    llLoadFail.setVisibility(View.VISIBLE);
                    pbLoding.setVisibility(View.GONE);
                    tvLoadFail.setText("请求失败");
                }
            });
        }
    }

    /**
     * Empty overrides of SuperFragment's callbacks; nothing happens on these events here.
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
