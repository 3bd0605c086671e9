/*
 * Shows the score details of one match for the signed-in player: a single-row player summary list
 * and a list of comments from other users. onCreate builds the views and both adapters first, then
 * reads the session code and score id from the launching Intent and posts them to the
 * loadBallScore endpoint. The asynchronous response fills the two shared lists, mDatas and
 * commentItems, and notifies the adapters bound to them. Failures and non-zero statuses are shown
 * as short toasts.
 */
package cn.peltetia.aresbook.activity.career;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.entity.TeamGroup;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;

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
 * 比赛评分界面
 *
 */
public class MyScoreActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton backdBtn;

    private ImageButton rBtn;

    // 球员信息
    private ListView lvPlayer;
    /**
     * Bound to mDatas in initViews; the request callback appends to mDatas and then notifies this
     * adapter, so it must exist before the request is sent.
     */
    private CommonAdapter playerCommonAdapter;

    // 评论信息
    private ListView lvComment;
    private CommonAdapter commentCommonAdapter;

    /**
     * Both are overwritten by initData from the Intent; getStringExtra gives null when the extra
     * is absent, and abBallScoreId keeps -1 when its extra is missing.
     */
    private String sessionCode = "";
    private long abBallScoreId = -1;

    /**
     * Holds the TeamGroup built from each successful response, so one load gives exactly one
     * player row.
     */
    private List<TeamGroup> mDatas = new ArrayList<TeamGroup>();
    private TeamGroup bean = null;
    /**
     * One map per reviewer, keyed "message", "name", "score" and "number"; the comment adapter
     * reads all four keys.
     */
    private List<Map<String, Object>> commentItems = new ArrayList<Map<String, Object>>();
    private String[] comments = {"踢得好", "再接再厉", "加油GOGOGO", "跟我一样厉害", "可以更好"};

    @SuppressWarnings("unchecked")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_career_myscore);

		// initViews must run before initData, because initData starts the request whose callbacks
		// notify the adapters created here, and before initEvents, which uses backdBtn.
		initViews();

		initData();

		initEvents();
	}

    @SuppressWarnings("unchecked")
    private void loadCommentDetails() {
        // Posts the session code and score id, then turns the JSON reply into one TeamGroup for
        // the player list and one map per entry of abBallScoreUserList for the comment list.
        RequestParams params = new RequestParams();
        params.put("sessionCode", sessionCode);
        params.put("abBallScoreId", abBallScoreId);
        String url = AbConstants.BASE_API_ROOT + "/api/abBall/loadBallScore.do";
        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart(){
                // The dialog stays up for the whole request; onFinish dismisses it after either
                // success or failure.
                showLoadingDialog("正在提交中,请稍候...");
            }

            @Override
            public void onFinish(){
                dismissLoadingDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    String status = response.getString("status");
                    // Only status "0" is treated as success; any other status reads data.errorMsg
                    // and shows it as a toast.
                    if ("0".equals(status)) {
                        JSONObject data = response.getJSONObject("data");
                        JSONObject abBallScore = data.getJSONObject("abBallScore");
                        // All six fields are read as strings; if any key is missing, getString
                        // throws and the catch below runs before the row is added.
                        bean = new TeamGroup(abBallScore.getString("number"), abBallScore.getString("name"), abBallScore.getString("positionNum"),
                                abBallScore.getString("goalNum"), abBallScore.getString("assistsNum"), abBallScore.getString("score"));
                        mDatas.add(bean);
                        playerCommonAdapter.notifyDataSetChanged();

                        // A JSONException inside this loop leaves the player row shown and the
                        // comments parsed so far in commentItems, but the comment adapter is not
                        // notified.
                        JSONArray abBallScoreUserList = data.getJSONArray("abBallScoreUserList");
                        for (int i = 0; i < abBallScoreUserList.length(); i++) {
                            HashMap<String, Object> hashMap = new HashMap<String, Object>();
                            JSONObject jsonObject = abBallScoreUserList.getJSONObject(i);
                            hashMap.put("message", jsonObject.getString("message"));
                            hashMap.put("name", jsonObject.getString("name"));
                            hashMap.put("score", jsonObject.getString("score"));
                            // A 1-based position in the response array, stored as an Integer: the
                            // entry at i = 2 gets 3, which convert turns into the text "3".
                            hashMap.put("number", i + 1);

                            commentItems.add(hashMap);
                        }
                        System.out.println("----------------------> commentItems : " + commentItems);
                        // Notified once, after the whole array has been copied.
                        commentCommonAdapter.notifyDataSetChanged();
                    } else {
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        T.showShort(MyScoreActivity.this, errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached for any missing key or wrongly typed value in the reply.
                    T.showShort(MyScoreActivity.this, "解释错误");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                // A ConnectException gets a fixed network message; other failures show
                // data.errorMsg only when an error body was parsed, otherwise only the stack trace
                // is printed.
                if (throwable instanceof ConnectException) {
                    T.showShort(MyScoreActivity.this, "网络连接错误");
                } else {
                    if( errorResponse != null ){
                        try {
                            String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                            T.showShort(MyScoreActivity.this, errorMsg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        });
    }

	@SuppressWarnings("unchecked")
    @Override
	protected void initViews() {

        this.backdBtn = (ImageButton) findViewById(R.id.career_fightrecord_title_back);
        this.rBtn = (ImageButton) findViewById(R.id.career_fightrecord_title_rt);
        this.rBtn.setVisibility(View.GONE);

        this.lvPlayer = (ListView) findViewById(R.id.fightfile_player_lv);
        // Fills the six text views of a row from the TeamGroup built in onSuccess.
        this.playerCommonAdapter = new CommonAdapter<TeamGroup>(this, mDatas ,R.layout.listitem_battle){

            @Override
            public void convert(ViewHolder help, TeamGroup item) {
                help.setText(R.id.number, item.getNumber());
                help.setText(R.id.name, item.getName());
                help.setText(R.id.position, item.getDes());
                help.setText(R.id.goalIn, item.getEnter());
                help.setText(R.id.assists, item.getAttack());
                help.setText(R.id.score, item.getScore());

            }
        };

        this.lvPlayer.setAdapter(playerCommonAdapter);
        this.lvComment = (ListView) findViewById(R.id.fightfile_comment_lv);
        // Calls toString on each value, so every map needs all four keys; onSuccess always puts
        // them.
        this.commentCommonAdapter = new CommonAdapter<Map<String , Object>>(this, commentItems, R.layout.listitem_fightfile_comment) {

            @Override
            public void convert(ViewHolder helper, Map<String, Object> item) {
                helper.setText(R.id.fightfile_number, item.get("number").toString());
                helper.setText(R.id.fightfile_name, item.get("name").toString());
                helper.setText(R.id.fightfile_comment, item.get("message").toString());
                helper.setText(R.id.fightfile_score, item.get("score").toString());
            }
        };

        lvComment.setAdapter(commentCommonAdapter);

	}


	@SuppressWarnings("unchecked")
    private void initData() {
	    Intent intent = getIntent();
	    this.sessionCode = intent.getStringExtra("sessionCode");
	    this.abBallScoreId = intent.getLongExtra("abBallScoreId", -1l);
	    loadCommentDetails();
	}


	@Override
	protected void initEvents() {
	    this.backdBtn.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
	    // Only the back button is registered with this listener, so every other id falls through
	    // to default.
	    switch (v.getId()) {
            case R.id.career_fightrecord_title_back:
                finish();
                break;

            default:
                break;
        }
	}

}
