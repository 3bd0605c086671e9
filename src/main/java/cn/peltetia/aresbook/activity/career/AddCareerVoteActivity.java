/*
 * Builds a vote from a title, a single or multiple choice setting and a list of option names, then
 * posts it to the server. It either creates a new vote for a schedule or, when launched with
 * "modify", edits an existing one. onCreate binds the views and, in modify mode, fetches the
 * current vote to fill the form. The options live in itemList, which backs the grid adapter, so
 * every add, rename or delete changes that list and then calls notifyDataSetChanged. Tapping a row
 * opens a dialog whose callback edits the last tapped row, and the release button validates the
 * form before submitting.
 */
package cn.peltetia.aresbook.activity.career;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.dialog.VoteItemModifyDialog;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.view.FullScreenGridView;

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
 * 投票发布
 */
public class AddCareerVoteActivity extends BaseActivity implements View.OnClickListener {

    private String sessionCode = "";
    /**
     * Server id of the vote being edited; it stays -1 when creating a new vote and is sent to the
     * server only in modify mode.
     */
    private long abBallVoteId = -1;
    private long scheduledId = -1;

    private ImageButton backBtn;
    private Button releaseBtn;
    private ImageButton voteAddItemIb;
    private TextView voteAddItemTv;
    private EditText voteTitle;
    private RadioButton multiSelect;    //多选框
    private RadioButton radio;  //单选框
    private FullScreenGridView lvItem;

    /**
     * Each entry holds "name" (String) and "id" (Long); id -1 marks an option that exists only
     * locally, and any other value is the server id of an option loaded by loadVoteDetails.
     */
    private List<Map<String, Object>> itemList = new ArrayList<>(); //投票项
    private CommonAdapter commonAdapter;

    /**
     * Row index last tapped in the grid; the dialog callback uses it to pick the option to delete
     * or rename, so it must be set before the dialog is shown.
     */
    private int currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_career_vote);

        // Views and the adapter must exist before loadVoteDetails runs, because its response
        // writes into voteTitle, the radio buttons and commonAdapter.
        initViews();
        initEvents();

        Intent intent = getIntent();
        sessionCode = intent.getStringExtra("sessionCode");
        scheduledId = intent.getLongExtra("scheduledId", -1);
        if ("modify".equals(intent.getStringExtra("modify"))) {
            releaseBtn.setText("提交");
            abBallVoteId = intent.getLongExtra("abBallVoteId", -1);
            loadVoteDetails();  //如果是修改状态，加载投票详情
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.career_offer_title_back:
                finish();
                break;
            case R.id.voteAddItemIb:
                // Forwards to the text view so both controls share the addItem path.
                voteAddItemTv.performClick();
                break;
            case R.id.voteAddItemTv:
                addItem();  //添加投票项
                break;
            case R.id.release_btn:
                submitCheck();
                break;
        }
    }

    /**
     * 添加投票选项
     * @return void
     */
    private void addItem() {
        // A new option starts with an empty name and id -1, so submitCheck rejects it until it is
        // renamed through the dialog, and submit then sends it as a new option.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("name", "");
        hashMap.put("id", -1l);
        itemList.add(hashMap);

        commonAdapter.notifyDataSetChanged();
    }

    /**
     * 检查后提交
     * @return void
     */
    private void submitCheck() {
        // Checks run in order: blank title, then an empty option list, then any option whose
        // trimmed name is blank; the first failure shows a message and nothing is sent. For
        // example, names "A" and "  " stop at the second entry.
        if (voteTitle.getText().toString().trim().equals("")) {
            T.showShort(this, "投票标题不能为空！");
        } else {
            if (itemList.size() > 0) {
                for (int i = 0; i < itemList.size(); i++) {
                    if (itemList.get(i).get("name").toString().trim().equals("")) {
                        T.showShort(this, "有选项为空，不能提交！");
                        return;
                    }
                }
                submit();
            } else {
                T.showShort(this, "投票选项不能为空！");
            }
        }
    }

    /**
     * 发布投票
     * @return void
     */
    private void submit() {

        String url = AbConstants.BASE_API_ROOT + "/api/abBall/addBallVote.do";
        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);
        params.put("abBallTeamScheduleId", scheduledId);
        params.put("title", voteTitle.getText().toString());
        // The single-choice button decides the type: checked sends "S", otherwise "M".
        params.put("voteType", radio.isChecked() ? "S" : "M");

        // Reads the launch intent again rather than a stored flag, so the mode matches what
        // onCreate saw.
        if ("modify".equals(getIntent().getStringExtra("modify"))) {
            params.put("abBallVoteId", abBallVoteId);
            // add, unlike put, lets one key carry several values. With options {id 7, "A"} and {id
            // -1, "B"}, the request gets itemId=7, itemName_7=A and itemName=B, so the server can
            // tell renamed options from new ones by their keys.
            for (int i = 0; i < itemList.size(); i++) {
                HashMap<String, Object> hashMap = (HashMap<String, Object>) itemList.get(i);
                // Unboxes the stored Long; both addItem and loadVoteDetails store a Long, so the
                // cast holds for every entry.
                long id = (long) hashMap.get("id");
                String name = hashMap.get("name").toString();
                if (id == -1l) { //添加新的Item
                    params.add("itemName", name);
                } else {    //更新已有的Item
                    params.add("itemId", id + "");
                    params.add("itemName_" + id, name);
                }
            }
        } else {
            // A new vote has no existing option ids, so every name goes under the repeated
            // itemName key in list order.
            for (int i = 0; i < itemList.size(); i++) {
                params.add("itemName", itemList.get(i).get("name").toString());
            }
        }

        // The button stays disabled until a response arrives, so repeated taps cannot send the
        // vote twice. Each callback enables it again.
        releaseBtn.setEnabled(false);
        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            public void onStart() {}

            public void onFinish() {}

            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                releaseBtn.setEnabled(true);
                try {
                    // A status of "0" means success and closes the screen; any other status
                    // carries its message under data.errorMsg. A missing key or a malformed body
                    // falls into the catch and shows a generic message.
                    String status = jsonObject.getString("status");
                    if ("0".equals(status)) {
                        T.showShort(AddCareerVoteActivity.this, "发布成功！");
                        finish();
                    } else {
                        String errorMsg = jsonObject.getJSONObject("data").getString("errorMsg");
                        T.showShort(AddCareerVoteActivity.this, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    T.showShort(AddCareerVoteActivity.this, "解释错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                throwable.printStackTrace();
                releaseBtn.setEnabled(true);
                if (throwable instanceof ConnectException) {
                    T.showShort(AddCareerVoteActivity.this, "网络连接错误");
                } else {
                    T.showShort(AddCareerVoteActivity.this, "解释错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                releaseBtn.setEnabled(true);
                if (throwable instanceof ConnectException) {
                    T.showShort(AddCareerVoteActivity.this, "网络连接错误");
                } else if (errorResponse != null) {
                    try {
                        String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                        T.showShort(AddCareerVoteActivity.this, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 加载投票详细信息
     * @return void
     */
    private void loadVoteDetails() {

        String url = AbConstants.BASE_API_ROOT + "/api/abBall/loadBallVote.do";
        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);
        params.put("abBallVoteId", abBallVoteId);

        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
            public void onStart() {}

            public void onFinish() {}

            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    String status = jsonObject.getString("status");
                    if ("0".equals(status)) {
                        // The vote fields sit under data.abBallVote, while the options are read
                        // from the top-level itemList array.
                        JSONObject abBallVote = jsonObject.getJSONObject("data").getJSONObject("abBallVote");
                        voteTitle.setText(abBallVote.getString("title"));
                        // Any voteType other than "S" is shown as multiple choice, matching how
                        // submit encodes it.
                        if (abBallVote.getString("voteType").equals("S")) {
                            radio.setChecked(true);
                            multiSelect.setChecked(false);
                        } else {
                            radio.setChecked(false);
                            multiSelect.setChecked(true);
                        }
                        JSONArray itemListJSON = jsonObject.getJSONArray("itemList");
                        // Loaded options keep their server ids, so a later submit sends them as
                        // updates rather than as new items. They are appended to whatever itemList
                        // already holds.
                        for (int i1 = 0; i1 < itemListJSON.length(); i1++) {
                            JSONObject item = itemListJSON.getJSONObject(i1);
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("name", item.getString("name"));
                            hashMap.put("id", item.getLong("id"));
                            itemList.add(hashMap);
                        }
                        commonAdapter.notifyDataSetChanged();
                        System.out.println("---------------------> load vote details : " + itemList);
                    } else {
                        String errorMsg = jsonObject.getJSONObject("data").getString("errorMsg");
                        T.showShort(AddCareerVoteActivity.this, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    T.showShort(AddCareerVoteActivity.this, "解释错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                if (throwable instanceof ConnectException) {
                    T.showShort(AddCareerVoteActivity.this, "网络连接错误");
                } else if (errorResponse != null) {
                    try {
                        String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                        T.showShort(AddCareerVoteActivity.this, errorMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    protected void initViews() {

        backBtn = (ImageButton) findViewById(R.id.career_offer_title_back);
        releaseBtn = (Button) findViewById(R.id.release_btn);
        voteAddItemIb = (ImageButton) findViewById(R.id.voteAddItemIb);
        voteAddItemTv = (TextView) findViewById(R.id.voteAddItemTv);

        voteTitle = (EditText) findViewById(R.id.voteTitle);
        multiSelect = (RadioButton) findViewById(R.id.multiSelect);
        radio = (RadioButton) findViewById(R.id.radio);
        // Single choice is the default, so a new vote is sent as "S" unless the user switches.
        radio.setChecked(true); //默认单选
        lvItem = (FullScreenGridView) findViewById(R.id.lvItem);
        // The adapter is given itemList itself, so the list must be changed in place, not
        // replaced, for the grid to show the changes.
        commonAdapter = new CommonAdapter<Map<String, Object>>(this, itemList, R.layout.listitem_vote_item) {
            @Override
            public void convert(ViewHolder helper, Map<String, Object> item) {
                helper.setText(R.id.listViewVoteItem, item.get("name").toString());
            }
        };
        lvItem.setAdapter(commonAdapter);

    }

    @Override
    protected void initEvents() {

        backBtn.setOnClickListener(this);
        releaseBtn.setOnClickListener(this);
        voteAddItemIb.setOnClickListener(this);
        voteAddItemTv.setOnClickListener(this);
        lvItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                currentPosition = position;
                HashMap<String, Object> hashMap = (HashMap<String, Object>)itemList.get(position);
                VoteItemModifyDialog myDialog = new VoteItemModifyDialog(AddCareerVoteActivity.this);
                myDialog.setContent(hashMap.get("name").toString());
                myDialog.setDialogCallback(dialogCallBack);
                myDialog.show();
            }
        });
    }

    /**
     * 投票项修改对话框回调函数
     **/
    private VoteItemModifyDialog.DialogCallBack dialogCallBack = new VoteItemModifyDialog.DialogCallBack() {
        @Override
        public void dialogdo(int select, String result) {
            // A select of 0 deletes the row at currentPosition; any other value stores result as
            // that row's new name. Either way the adapter is refreshed so the grid and itemList
            // stay in step.
            if (select == 0) {
                itemList.remove(currentPosition);
            } else {
                HashMap<String, Object> temp = (HashMap<String, Object>)itemList.get(currentPosition);
                temp.put("name", result);
            }
            commonAdapter.notifyDataSetChanged();
        }
    };

}
