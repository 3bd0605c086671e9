/*
 * Lets the user search other users by name and then open either a profile screen or a
 * friend-request screen for a result. Typing in the filter box hides the result list and shows a
 * 找人 row that echoes the text. Tapping that row posts the text to the searchUser endpoint and
 * rebuilds newFriendList from the JSON data array. A result counts as already a friend when its id
 * appears in friendIds, which initEvents reads from the application. Both the row taps and the add
 * buttons index into newFriendList, so they act on whatever the last successful search built.
 */
package cn.peltetia.aresbook.activity.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.entity.Friend;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFriendFindActivity extends BaseActivity implements View.OnClickListener{

    private EditText addFriendFilterEdit = null;
    private ImageView addFriendBarBrackIV = null;
    private ListView addFriendLv = null;
    private BaseApplication baseApplication;
    private List<Friend> newFriendList;
    private Friend friend;
    private CommonAdapter addFriendAdapter;
    private boolean isFirst = false;
    private LinearLayout llSearchUsers;
    /**
     * String ids of the current friends, taken from BaseApplication. Search results and row taps
     * both compare a user's id with this list in string form.
     */
    private List<String> friendIds;
    private TextView tvFindUsers;
    /**
     * The logged-in user, set only when the search row is tapped. Row clicks read its session
     * code, and rows only exist after a search that set it.
     */
    private AbUser user;
    private String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_add_friends);
        baseApplication = (BaseApplication) getApplication();
        initViews();
        initEvents();
    }
    @Override
    protected void initViews() {
        addFriendFilterEdit = (EditText)findViewById(R.id.addFriendFilterEdit);
        addFriendBarBrackIV = (ImageView)findViewById(R.id.addFriendBarBrackIV);
        addFriendLv = (ListView)findViewById(R.id.addFriendLv);
        newFriendList = new ArrayList<Friend>();
        llSearchUsers=(LinearLayout)findViewById(R.id.frame_search);
        // Hidden until the first text change, so the find-people row appears only once the user
        // starts typing.
        llSearchUsers.setVisibility(View.GONE);
        tvFindUsers=(TextView)findViewById(R.id.tv_findusers);
        tvFindUsers.setText("找人："+addFriendFilterEdit.getText());
        tvFindUsers.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {
        friendIds=baseApplication.getFriendIds();
        addFriendBarBrackIV.setOnClickListener(this);
        addFriendLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AddFriendFindActivity.this, FriendsInfoActivity.class);
                TextView userName = (TextView) view.findViewById(R.id.addFriendUserName);
                // Known friends go to FriendsInfoActivity with an AbUser holding the name and id.
                // Anyone else gets the addFriendInfo extra instead. Both branches pass the row's
                // displayed name as friendName, the session code, and the id as a Long.
                if(friendIds.contains(String.valueOf(newFriendList.get(position).getId()))){
                    AbUser us=new AbUser();
                    us.setName(newFriendList.get(position).getName());
                    us.setId(newFriendList.get(position).getId());
                    intent.putExtra("sessionCode", user.getSessionCode());
                    intent.putExtra("friend", us);
                    intent.putExtra("friendName", userName.getText().toString());
                    intent.putExtra("friendId", Long.valueOf(newFriendList.get(position).getId()));
                }else {
                    intent.putExtra("friendName", userName.getText().toString());
                    intent.putExtra("addFriendInfo", "addFriendInfo");
                    intent.putExtra("sessionCode", user.getSessionCode());
                    intent.putExtra("friendId", Long.valueOf(newFriendList.get(position).getId()));
                }
                startActivity(intent);
            }
        });
        addFriendFilterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               // When the search row is hidden (at the start, or after a search), a text change
               // shows it and hides the results. In both branches the label is rebuilt from the
               // whole current text, so typing "ab" reads "找人：ab".
               if(llSearchUsers.getVisibility() == View.GONE){
                   llSearchUsers.setVisibility(View.VISIBLE);
                   addFriendLv.setVisibility(View.GONE);
                   tvFindUsers.setText("找人："+addFriendFilterEdit.getText());
               }else {
                   tvFindUsers.setText("找人："+addFriendFilterEdit.getText());
               }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addFriendBarBrackIV:
                finish();
                break;
            case R.id.tv_findusers:
                // The search row is hidden before posting. It comes back only if the response
                // fails to parse or the user types again.
                llSearchUsers.setVisibility(View.GONE);
                user= UserController.getInstance(this).getUserInfo();
                if(user != null) {
                    RequestParams params = new RequestParams();
                    params.put("sessionCode", user.getSessionCode());
                    params.put("name", addFriendFilterEdit.getText());
                    String url = AbConstants.BASE_API_ROOT + "/api/abUser/searchUser.do";
                    AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                int searchResult = response.getJSONArray("data").length();
                                JSONArray userList = response.getJSONArray("data");
                                // On a non-empty result, the old rows are cleared and the list is
                                // rebuilt from the data array. Each entry is tagged with its index
                                // i so its add button can find it again in onClick.
                                if (searchResult > 0) {
                                    if (newFriendList.size() > 0) {
                                        newFriendList.clear();
                                    }
                                    for (int i = 0; i < searchResult; i++) {
                                        JSONObject jsonObject = userList.getJSONObject(i);
                                        friend = new Friend();
                                        friend.setHeadImg(jsonObject.getString("headImg"));
                                        friend.setName(jsonObject.getString("username"));
                                        friend.setId(jsonObject.getInt("id"));
                                        // Ids are compared as strings, to match friendIds. A
                                        // friend gets a gray 已添加 label on a transparent
                                        // background; anyone else gets a white 添加 label on blue.
                                        // onClick acts only on the 添加 label.
                                        if(friendIds.contains(jsonObject.getString("id"))){
                                            friend.setIsFriend(true);
                                            friend.setTextColor(Color.GRAY);
                                            friend.setText("已添加");
                                            friend.setTextViewBackground(R.drawable.transparent);
                                        }else {
                                            friend.setIsFriend(false);
                                            friend.setTextColor(Color.WHITE);
                                            friend.setText("添加");
                                            friend.setTextViewBackground(R.drawable.bg_blue);
                                        }
                                        friend.setTag(i);
                                        newFriendList.add(friend);
                                    }
                                    // A new adapter is built for each search. convert binds the
                                    // name, label, colours, head image and index tag, and sends
                                    // button clicks to this activity's onClick.
                                    addFriendAdapter = new CommonAdapter<Friend>(
                                            AddFriendFindActivity.this, newFriendList, R.layout.activity_me_new_friends_item) {
                                        public void convert(ViewHolder helper, Friend item) {
                                            helper.setText(R.id.addFriendUserName, item.getName());
                                            helper.setText(R.id.addFriendAddBt, item.getText());
                                            helper.setTextColor(R.id.addFriendAddBt,item.getTextColor());
                                            helper.setTextViewBackground(R.id.addFriendAddBt,item.getTextViewBackground());
                                            helper.setOnClickListener(R.id.addFriendAddBt,AddFriendFindActivity.this);
                                            helper.setImageUrl(R.id.addFriendUserHead, item.getHeadImg());
                                            helper.setTag(R.id.addFriendAddBt, item.getTag());
                                        }
                                    };
                                    addFriendLv.setAdapter(addFriendAdapter);
                                } else {
                                    // On an empty result, any previous rows are cleared. The list
                                    // can only be non-empty after an earlier search created
                                    // addFriendAdapter, so notify is reached only when the adapter
                                    // exists.
                                    if (newFriendList.size() > 0) {
                                        newFriendList.clear();
                                        addFriendAdapter.notifyDataSetChanged();
                                    }
                                }
                                // The list is shown again in both branches, because the text
                                // watcher may have hidden it.
                                addFriendLv.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure brings back the search row so the user can
                                // search again.
                                llSearchUsers.setVisibility(View.VISIBLE);
                                showShortToast("请求失败");
                            }
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            // A network or HTTP failure only shows a toast; the search row stays
                            // hidden.
                            showShortToast("请求失败");
                        }
                    });
                }
                break;
            case R.id.addFriendAddBt:
                // Only the 添加 label starts a request. The tag is the result index set during the
                // search: the third row's button carries 2, so it reads newFriendList.get(2) and
                // sends that id as a string.
                if (((TextView) v).getText().equals("添加")) {
                    Intent intent = new Intent(AddFriendFindActivity.this, AddFriendRequestActivity.class);
                    intent.putExtra("friendName", newFriendList.get((int) v.getTag()).getName());
                    intent.putExtra("id", String.valueOf(newFriendList.get((int) v.getTag()).getId()));
                    startActivity(intent);
                }
                break;
        }
    }

}
