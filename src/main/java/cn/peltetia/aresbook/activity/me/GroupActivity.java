/*
 * Lists the groups the logged-in user belongs to and opens a RongIM group chat when one is tapped.
 * onCreate binds the views, including the loading and failure views inherited from BaseActivity.
 * It then posts to myGroups and wires the click handlers. The response fills abChatMyGroupList and
 * a CommonAdapter over it; an empty result swaps the spinner for a no-groups message. Row
 * positions index straight into abChatMyGroupList, so the list and the adapter must stay in step.
 */
package cn.peltetia.aresbook.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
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

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *  群组
 */

public class GroupActivity extends BaseActivity implements View.OnClickListener{

    private ImageView groupBarBack = null;
    private ListView groupListView = null;
    private SimpleAdapter groupAdapter = null;
    private List<HashMap<String,Object>> groupList = new ArrayList<HashMap<String, Object>>();
    private AbUser user;
    /**
     * Filled from the myGroups response and shared by the adapter and the item click handler.
     */
    private List<ABChatMyGroup> abChatMyGroupList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_group);
        abChatMyGroupList = new ArrayList<ABChatMyGroup>();
        initViews();
        initDatas();
        // Runs before initEvents, but the request is asynchronous, so the click listener is in
        // place before any rows can appear.
        initGroup();
        initEvents();
    }

    private void initGroup() {
        user = UserController.getInstance(this).getUserInfo();
        // With no stored user, no request is sent and the loading view stays as it is.
        if(user != null) {
            RequestParams params = new RequestParams();
            params.put("sessionCode", user.getSessionCode());
            String url = AbConstants.BASE_API_ROOT + "/api/chat/myGroups.do";
            AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Any status other than "0" is ignored, which leaves the loading view
                        // showing.
                        if (response.getString("status").equals("0")) {
                            JSONArray jsonArray = response.getJSONArray("data");
                            // Each array element becomes one ABChatMyGroup with id, name,
                            // isManager and portraitUri. A missing key throws and ends the loop,
                            // so groups added before it stay in the list but no adapter is set.
                            for (int i = 0; i < response.getJSONArray("data").length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ABChatMyGroup abChatMyGroup = new ABChatMyGroup();
                                abChatMyGroup.setId(jsonObject.getInt("id"));
                                abChatMyGroup.setName(jsonObject.getString("name"));
                                abChatMyGroup.setIsManager(jsonObject.getBoolean("isManager"));
                                abChatMyGroup.setPortraitUri(jsonObject.getString("portraitUri"));
                                abChatMyGroupList.add(abChatMyGroup);
                            }
                            if(abChatMyGroupList.size() > 0){
                                // The adapter shows each group's name and portrait. The loading
                                // view is dismissed only after the adapter is set.
                                groupListView.setAdapter(new CommonAdapter<ABChatMyGroup>(
                                        GroupActivity.this, abChatMyGroupList, R.layout.activity_me_group_item) {
                                    public void convert(ViewHolder helper, ABChatMyGroup item) {
                                        helper.setText(R.id.groupName, item.getName());
                                        helper.setImageUrl(R.id.groupLogo, item.getPortraitUri());
                                    }
                                });
                                dismissLoadingView();
                            }else {
                                // For an empty list, the failure layout is shown without the
                                // spinner, with the no-groups message.
                                llLoadFail.setVisibility(View.VISIBLE);
                                pbLoding.setVisibility(View.GONE);
                                tvLoadFail.setText("暂时没有加入群组");
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    showShortToast("请求失败");
                }
            });
        }
    }

    @Override
    protected void initViews() {
        groupBarBack = (ImageView)findViewById(R.id.groupBarBack);
        groupListView = (ListView)findViewById(R.id.groupListView);
        // These four fields are not declared in this class, so they come from BaseActivity. They
        // must be bound here before the response handlers use them.
        loadingView = findViewById(R.id.loading_view);
        llLoadFail = (LinearLayout) findViewById(R.id.ll_load_fail);
        tvLoadFail = (TextView) findViewById(R.id.tv_load_fail);
        pbLoding = (ProgressBar) findViewById(R.id.pb_loading);
    }

    private void initDatas() {
    }

    @Override
    protected void initEvents() {
        groupBarBack.setOnClickListener(this);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The group id is passed to RongIM as a string, so id 12 becomes "12", with the
                // group name as the chat title.
                long groupid =abChatMyGroupList.get(position).getId();
                String groupName = abChatMyGroupList.get(position).getName();
                RongIM.getInstance().startGroupChat(GroupActivity.this, String.valueOf(groupid),groupName);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.groupBarBack:
                finish();
                break;
        }
    }
}
