/*
 * Shows one player's score record for a match and lets the user review it or submit a rating for
 * it. onCreate binds the views, reads the session code, record id and flags from the launching
 * Intent, and asks the server for the record. The response fills a one-row list, fills the rating
 * fields and works out capped goal and assist points. When scoring is open, the submit button
 * validates the fields and posts the derived points, the adjustment and a short message to a
 * second endpoint, closing the screen on success. Both requests use the sessionCode and
 * abBallScoreId read in initData, so initData must run before either request.
 */
package cn.peltetia.aresbook.activity.career;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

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
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerDetailScoreActivity extends BaseActivity implements View.OnClickListener{
	private ListView lvPlayer;
	private Button playerdetailscore_score_btn;
	private ImageButton playerdetailscore_title_back;//返回键
	private EditText jq_et,zg_et,fs_et,gx_et,sw_et,tz_et,sm_et;
	private TextView jq_tv,zg_tv,tz_tv;
	private String sessionCode = "";
	/**
	 * Defaults to -1 when the launching Intent has no id, and that value is sent unchanged in both
	 * requests.
	 */
	private long  abBallScoreId = -1;//星级评分ID
	CommonAdapter commonAdapter;
	/**
	 * Decides in initData whether the adjustment and message fields are editable and whether the
	 * submit button is shown.
	 */
	private boolean isOpen = false;//是否可以评分
	private boolean isManager = false;
	TeamGroup bean = null;
	/**
	 * Backs the list adapter; each successful load appends one row built from the server record.
	 */
	private List<TeamGroup> mDatas=new ArrayList<TeamGroup>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_career_playerdetailscore);
		
		// The order matters: initData and initEvents use the view fields, which stay null until
		// initViews has run.
		initViews();
		initData();
		initEvents();
	}
	/** 初始化数据. */
	private void initData() {
		Intent intent = getIntent();
		sessionCode = intent.getStringExtra("sessionCode");
		abBallScoreId = intent.getLongExtra("abBallScoreId", -1);// 星级评分ID
		isOpen = intent.getBooleanExtra("isOpen", false);
		isManager = intent.getBooleanExtra("isManager", false);// 是否是管理员
		// The request returns at once. Its success callback calls
		// commonAdapter.notifyDataSetChanged, so commonAdapter must be assigned below before the
		// response is handled.
		loadScoreDetails();
		lvPlayer.setVisibility(View.VISIBLE);
		// Maps each TeamGroup to a listitem_battle row: number, name, position (getDes), goals
		// (getEnter), assists (getAttack) and score.
		commonAdapter = new CommonAdapter<TeamGroup>(
				PlayerDetailScoreActivity.this, mDatas, R.layout.listitem_battle) {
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
		lvPlayer.setAdapter(commonAdapter);
		// 如果是能否提交
		if (isOpen) {
			tz_et.setEnabled(true);
			sm_et.setEnabled(true);
			playerdetailscore_score_btn.setVisibility(View.VISIBLE);
		} else {
			jq_tv.setEnabled(false);
			zg_tv.setEnabled(false);
			tz_et.setEnabled(false);
			sm_et.setEnabled(false);
			sm_et.setHint("什么也没写。。。");
			playerdetailscore_score_btn.setVisibility(View.GONE);
		}
	}
	
		/**
		 * 加载数据
		 */
		private void loadScoreDetails(){
			RequestParams params = new RequestParams();
			params.put("sessionCode", sessionCode);
			params.put("abBallScoreId", abBallScoreId);
			String url = AbConstants.BASE_API_ROOT + "/api/abBall/loadBallScore.do";
			AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					showLoadingDialog("正在加载中,请稍候...");
				}
				@Override
				public void onFinish() {
					dismissLoadingDialog();
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						String status = response.getString("status");
						// A status of "0" means success; any other status carries a readable
						// message in data.errorMsg.
						if ("0".equals(status)) {
							JSONObject data = response.getJSONObject("data");
							JSONObject bs = data.getJSONObject("abBallScore");
							// The argument order (number, name, positionNum, goalNum, assistsNum,
							// score) must match the getters used in convert above.
							bean = new TeamGroup(
									bs.getString("number"), 
									bs.getString("name"), bs.getString("positionNum"), 
									bs.getString("goalNum"), bs.getString("assistsNum"), 
									bs.getString("score"));
							mDatas.add(bean);
							commonAdapter.notifyDataSetChanged();
							JSONObject bsu = data.getJSONObject("abBallScoreUser");
							jq_et.setText(bs.getString("goalNum"));
							zg_et.setText(bs.getString("assistsNum"));
							fs_et.setText(bsu.getString("defenseScore"));
							gx_et.setText(bsu.getString("importantContributionScore"));
							sw_et.setText(bsu.getString("importantErrorScore"));
							tz_et.setText(bsu.getString("scoreAdjustment").trim());
							sm_et.setText(bsu.getString("message"));
							// Goal points are goals × 1 and assist points are assists × 0.5, each
							// capped at 3. For example, 5 goals gives 5 > 3, so jq_tv shows "3.0",
							// and 3 assists gives 1.5, so zg_tv shows "1.5". commitData later
							// parses these labels back and submits them.
							double t1= (Double.parseDouble(bs.getString("goalNum").trim()))*1;
							double t2= (Double.parseDouble(bs.getString("assistsNum").trim()))*0.5;
							Double.parseDouble(jq_et.getText().toString().trim());
							jq_tv.setText(""+ (t1>3?3:t1));
							zg_tv.setText(""+(t2>3?3:t2));
							tz_tv.setText("");
						} else {
							// 请求失败
							JSONObject data = response.getJSONObject("data");
							String errorMsg = data.getString("errorMsg");
							T.showShort(PlayerDetailScoreActivity.this, errorMsg);
							
						}
					} catch (JSONException e) {
						// Missing keys or non-numeric goal or assist counts end up here. Fields
						// already filled before the failure keep their values.
						e.printStackTrace();
						T.showShort(PlayerDetailScoreActivity.this, "解释错误");
					} catch (NumberFormatException e) {
						e.printStackTrace();
						T.showShort(PlayerDetailScoreActivity.this, "解释错误");
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					throwable.printStackTrace();
					// A refused connection shows a network error. For other failures a message
					// appears only if the error body parsed as JSON with data.errorMsg; otherwise
					// nothing is shown.
					if (throwable instanceof ConnectException) {
						T.showShort(PlayerDetailScoreActivity.this, "网络连接错误");
					} else {
						if(errorResponse != null){
							try {
								JSONObject data = errorResponse.getJSONObject("data");
								String errorMsg = data.getString("errorMsg");
								T.showShort(PlayerDetailScoreActivity.this, errorMsg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}

	/**
	 * 提交评分
	 */
	private void commitData() {
		RequestParams params = new RequestParams();
		try {
			// The submitted points come from the computed labels, not the editable goal and assist
			// fields, so edits to jq_et or zg_et do not change what is sent.
			double goalScore = Double.parseDouble(jq_tv.getText().toString().trim());
			double assistsScore = Double.parseDouble(zg_tv.getText().toString().trim());
			// These three fields are parsed as integers only as validation: a blank or non-integer
			// entry stops the submission, but their values are not sent.
			Integer.parseInt(fs_et.getText().toString().trim());
			Integer.parseInt(gx_et.getText().toString().trim());
			Integer.parseInt(sw_et.getText().toString().trim());
			double scoreAdjustment = Double.parseDouble(tz_et.getText().toString());
			// The range is inclusive: 10 is accepted, while 10.5 or -11 is rejected before any
			// request is made.
			if (scoreAdjustment < -10 || scoreAdjustment > 10) {
				T.showShort(this, "抱歉，请按规则填写评分！-10至10分");
				return;
			}
			String message = sm_et.getText().toString().trim();
			// The limit counts UTF-16 characters after trimming, so six Chinese characters pass
			// and a seventh fails.
			if (message.length() > 6) {
				T.showShort(this, "抱歉，评论不能超六个字！");
				return;
			}
			params.put("sessionCode", sessionCode);
			params.put("abBallScoreId", abBallScoreId);
			params.put("goalScore", Double.valueOf(goalScore));
			params.put("assistsScore", Double.valueOf(assistsScore));
			params.put("scoreAdjustment", Double.valueOf(scoreAdjustment));
			params.put("message", message);
		} catch (NumberFormatException e) {
			// Any parse failure above, including an empty field, aborts before the button is
			// disabled or a request is sent.
			T.showShort(this, "请输入数字，否则不能提交！");
			return;
		}
		// The button stays disabled until onFinish re-enables it, which blocks a second submission
		// while this one is in flight.
		playerdetailscore_score_btn.setEnabled(false);
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/editBallScore.do";
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onStart() {
				showLoadingDialog("正在提交中,请稍候...");
			}
			
			@Override
			public void onFinish() {
				dismissLoadingDialog();
				playerdetailscore_score_btn.setEnabled(true);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				playerdetailscore_score_btn.setEnabled(true);
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						// The toast still shows after finish, because it only needs the activity
						// as a Context.
						PlayerDetailScoreActivity.this.finish();
						T.showShort(PlayerDetailScoreActivity.this, "提交成功！");
					} else {
						// 请求失败
						JSONObject data = response.getJSONObject("data");
						String errorMsg = data.getString("errorMsg");
						T.showShort(PlayerDetailScoreActivity.this, errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(PlayerDetailScoreActivity.this, "解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				playerdetailscore_score_btn.setEnabled(true);
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(PlayerDetailScoreActivity.this, "网络连接错误");
				} else {
					if(errorResponse != null){
						try {
							JSONObject data = errorResponse.getJSONObject("data");
							String errorMsg = data.getString("errorMsg");
							T.showShort(PlayerDetailScoreActivity.this, errorMsg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	@Override
	protected void initViews() {
		// Every id looked up here must exist in activity_career_playerdetailscore; a missing one
		// leaves its field null and fails later in initData or initEvents.
		lvPlayer = (ListView) this.findViewById(R.id.playerdetailscore_player_lv);
		playerdetailscore_score_btn = (Button) this.findViewById(R.id.playerdetailscore_score_btn);
		playerdetailscore_title_back = (ImageButton) this.findViewById(R.id.playerdetailscore_title_back);
		jq_et = (EditText) this.findViewById(R.id.jq_et);
		zg_et = (EditText) this.findViewById(R.id.zg_et);
		fs_et = (EditText) this.findViewById(R.id.fs_et);
		gx_et = (EditText) this.findViewById(R.id.gx_et);
		sw_et = (EditText) this.findViewById(R.id.sw_et);
		tz_et = (EditText) this.findViewById(R.id.tz_et);
		sm_et = (EditText) this.findViewById(R.id.sm_et);
		jq_tv = (TextView) this.findViewById(R.id.jq_tv);
		zg_tv = (TextView) this.findViewById(R.id.zg_tv);
		tz_tv = (TextView) this.findViewById(R.id.tz_tv);
	}

	@Override
	protected void initEvents() {
		playerdetailscore_score_btn.setOnClickListener(this);
		playerdetailscore_title_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playerdetailscore_title_back://返回键
			// Going back closes the screen without submitting anything entered.
			PlayerDetailScoreActivity.this.finish();
			break;
		case R.id.playerdetailscore_score_btn://提交
			commitData();
			
			break;
		default:
			break;
		}
	}

}
