/*
 * Form for entering one football career record (a time, three counts and a log text) and sending
 * it to the server as a new record or as an edit of an existing one. onCreate reads the session
 * code and, in modify mode, swaps the save button for the modify button and loads the stored
 * record to prefill the fields. Button taps go through onClick to saveInfo, which validates the
 * input and hands it to saveToServer or editToServer. Both post through AsyncHttpUtil, keep their
 * button disabled while the request runs, and close the activity when the response status is "0".
 */
package cn.peltetia.aresbook.activity.career;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.custom.time.SlideDateTimeListener;
import cn.peltetia.aresbook.custom.time.SlideDateTimePicker;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.utils.TimeFormat;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增或修改 足球生涯记录
 */
public class AddCareerRecordActivity extends BaseActivity implements OnClickListener{
	private ImageButton mBack;
	/**
	 * In modify mode onCreate hides mSave and shows mModify, so each flow has its own button, and
	 * each is disabled only while its own request is in flight.
	 */
	private Button mSave,mModify;
	private EditText career_newrecord_time, career_newrecord_jq, career_newrecord_zg,
			career_newrecord_dq,career_newrecord_log_Et;
	
	private String currentTime = "";
	
	private String sessionCode = "";
	
	/**
	 * Stays -1 in add mode; in modify mode it comes from the intent extra, also with -1 as the
	 * fallback, and is sent by both the load and the edit requests.
	 */
	private long abBallHistoryId = -1;//历史记录ID

	/**
	 * Formats picker results to minute precision, with a four-digit year, then month and day, then
	 * a 24-hour hour and the minutes.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_career_newrecord);
		// Views must be bound before initEvents attaches listeners and before the modify branch
		// changes button visibility or fills the fields.
		initViews();
		initEvents();
		sessionCode = getIntent().getStringExtra("sessionCode");
		// Only the exact string "modify" in the extra of that name turns on edit mode; a missing
		// or different value leaves the add form.
		if("modify".equals(getIntent().getStringExtra("modify"))){
			abBallHistoryId = getIntent().getLongExtra("abBallHistoryId",-1);
			mSave.setVisibility(View.GONE);
			mModify.setVisibility(View.VISIBLE);
			// Runs after abBallHistoryId is read, because the load request sends that id.
			initDatas();
		}
	}

	/**
	 * 修改之前先初始化内容
	 */
	private void initDatas() {
		// On status "0" the response fills every field, replacing the current time set by
		// initViews; the counts are read with getInt, so a non-numeric value throws and ends in
		// the catch block.
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/loadHistory.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", getIntent().getStringExtra("sessionCode"));
		params.put("abBallHistoryId", abBallHistoryId);

		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						JSONObject data = response.getJSONObject("data");
						career_newrecord_time.setText(""+ data.getString("time"));
						career_newrecord_jq.setText("" + data.getInt("goalNum"));
						career_newrecord_zg.setText("" + data.getInt("assistsNum"));
						career_newrecord_dq.setText("" + data
								.getInt("popAndTipNum"));
						career_newrecord_log_Et
								.setText(data.getString("description"));

					} else {
						// A non-zero status is expected to carry data.errorMsg; if it is absent,
						// the JSONException falls into the catch below.
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(AddCareerRecordActivity.this,errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(AddCareerRecordActivity.this,"解释错误！");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Connection errors get a fixed message and stop here; other failures show the
				// server's errorMsg only when a JSON body came back, and otherwise show nothing.
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(AddCareerRecordActivity.this,"网络连接错误");
					return;
				}
				if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(AddCareerRecordActivity.this,errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void initViews() {
		mSave = (Button) findViewById(R.id.newrecord_save_btn);
		mModify = (Button) findViewById(R.id.newrecord_edit_btn);
		mBack = (ImageButton) findViewById(R.id.career_newrecord_title_back);
		career_newrecord_time = (EditText) findViewById(R.id.career_newrecord_time);
		career_newrecord_jq = (EditText) findViewById(R.id.career_newrecord_jq);
		career_newrecord_zg = (EditText) findViewById(R.id.career_newrecord_zg);
		career_newrecord_dq = (EditText) findViewById(R.id.career_newrecord_dq);
		career_newrecord_log_Et = (EditText) findViewById(R.id.career_newrecord_log_Et);

		// Gives add mode a default time, so a record can be saved without opening the picker.
		currentTime = TimeFormat.getCurrentTime();
		career_newrecord_time.setText(currentTime);

	}

	@Override
	protected void initEvents() {
		mSave.setOnClickListener(this);
		mModify.setOnClickListener(this);
		mBack.setOnClickListener(this);
		career_newrecord_time.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Opening only on ACTION_DOWN keeps one tap from opening the picker again on later
				// events of the same gesture; returning false leaves the event unconsumed so the
				// EditText still handles it. The picker always starts at the present moment, not
				// at the time in the field.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					new SlideDateTimePicker.Builder(getSupportFragmentManager())
							.setListener(new SlideDateTimeListener() {

								@Override
								public void onDateTimeSet(Date date) {
									career_newrecord_time
											.setText(mFormatter.format(date));
								}

								@Override
								public void onDateTimeCancel() {

								}
							}).setInitialDate(new Date()).build().show();
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Routes by view id; ids without a case are ignored.
		switch (v.getId()) {

		case R.id.career_newrecord_title_back:
			finish();
			break;
		case R.id.newrecord_save_btn:
			saveInfo(0);
			break;
		case R.id.newrecord_edit_btn:
			saveInfo(1);
			break;
		default:
			break;
		}
	}

	/**
	 * order 0 adds a record and any other value edits one. The checks stop at the first empty
	 * count; only zero length counts as empty, because these three values are not trimmed, so a
	 * single space passes. The trimmed description may be up to 200 characters: 200 is sent, 201
	 * is rejected. The time is not checked.
	 */
	private void saveInfo(int order) {
		String time = career_newrecord_time.getText().toString();
		String jq = career_newrecord_jq.getText().toString();
		String zg = career_newrecord_zg.getText().toString();
		String dq = career_newrecord_dq.getText().toString();

		if ("".equals(jq)) {
			T.showShort(AddCareerRecordActivity.this,"进攻数不能为空！");
		} else if ("".equals(zg)) {
			T.showShort(AddCareerRecordActivity.this,"助攻数不能为空！");
		} else if ("".equals(dq)) {
			T.showShort(AddCareerRecordActivity.this,"颠球数不能为空！");
		} else {
			String description = career_newrecord_log_Et.getText().toString().trim();
			if(description.length() > 200){
				T.showShort(AddCareerRecordActivity.this,"亲，日志太长了，敢再短一点吗？");
			}else{
				if(order == 0){
					saveToServer(time, jq, zg, dq, description);	
				}else{
					editToServer(time, jq, zg, dq, description);	
				}	
			}
			
		}
	}

	/**
	 * 修改记录
	 */
	private void editToServer(String time, String jq, String zg, String dq,
			String description) {
		// Sends the same fields as saveToServer plus abBallHistoryId, which picks the record to
		// change.
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/editHistory.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abBallHistoryId", abBallHistoryId);
		params.put("time", time);
		params.put("goalNum", jq);
		params.put("assistsNum", zg);
		params.put("popAndTipNum", dq);
		params.put("description", description);

		// Disabled before posting so repeated taps cannot send duplicate edits; both onSuccess and
		// onFailure enable it again.
		mModify.setEnabled(false);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onStart() {
				// onStart and onFinish pair the loading dialog around the request, whatever its
				// result.
				showLoadingDialog("正在加载中,请稍候...");
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				mModify.setEnabled(true);
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						T.showShort(AddCareerRecordActivity.this,"修改成功！");
						// Closing on success returns to the previous screen; the form is not
						// reset.
						finish();
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(AddCareerRecordActivity.this,errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(AddCareerRecordActivity.this,"解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				mModify.setEnabled(true);
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(AddCareerRecordActivity.this,"网络连接错误");
					return;
				}
				if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(AddCareerRecordActivity.this,errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}

	private void saveToServer(String time, String jq, String zg, String dq,
			String description) {
		
		// Same request shape as the edit, but without abBallHistoryId.
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/addHistory.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("time", time);
		params.put("goalNum", jq);
		params.put("assistsNum", zg);
		params.put("popAndTipNum", dq);
		params.put("description", description);

		// Blocks repeated taps so a slow response cannot create duplicate records; both handlers
		// below enable it again.
		mSave.setEnabled(false);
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
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Re-enabled before the status check, so a rejected save can be corrected and sent
				// again.
				mSave.setEnabled(true);
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						T.showShort(AddCareerRecordActivity.this,"保存成功！");
						finish();
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(AddCareerRecordActivity.this,errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(AddCareerRecordActivity.this,"解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// The same failure handling as the edit: connection errors stop after the fixed
				// message, and a server error body shows its errorMsg.
				mSave.setEnabled(true);
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(AddCareerRecordActivity.this,"网络连接错误");
					return;
				}
				if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(AddCareerRecordActivity.this,errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}

}
