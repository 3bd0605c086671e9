/*
 * Shows a form for choosing a member from a spinner, entering a replacement time and a
 * substitute's name, and posting that substitution to the server. onCreate reads the session code,
 * tactics id and schedule id from the intent, then loadMemberList fills the spinner. In modify
 * mode, loadMemberList then calls initDatas to prefill the form from the existing record. The
 * spinner adapter and memberIdList stay position-aligned, so the selected spinner position picks
 * the id that saveAlternate sends.
 */
package cn.peltetia.aresbook.activity.career;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCareerTacticalAlternateActivity extends BaseActivity implements View.OnClickListener{

	private EditText  career_add_alternate_time;
	private Spinner career_add_alternate_name;
	private EditText career_add_alternate_replace_name;
	private Button career_add_alternate_save;
	private ImageView careerAddAlternateBarBack;
	/**
	 * Overwritten in onCreate by getStringExtra, so it can become null if the caller omits the
	 * extra.
	 */
	private String sessionCode = "";
	/**
	 * The long ids below use -1 to mean "not supplied", matching the defaults passed to
	 * getLongExtra.
	 */
	private long tacticsId = -1;
	private long scheduledId = -1;
	private ArrayAdapter memberAdapter;
	private long abTeamTacticsLineupId = -1;
	/**
	 * Stays -1 unless modify mode fills it; saveAlternate sends it only when it is not -1, which
	 * is how an edit is told apart from a new entry.
	 */
	private long abBallTacticsMemberId = -1;
	/**
	 * Entry i holds the id for spinner item i; every add to memberAdapter is paired with an add
	 * here in the same order.
	 */
	private List<Long> memberIdList = new ArrayList<Long>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_career_alternate_add);
		initViews();
		initEvents();
		Intent intent = getIntent();
		sessionCode = intent.getStringExtra("sessionCode");
		tacticsId = intent.getLongExtra("tacticsId", -1);
		scheduledId = intent.getLongExtra("abBallTeamScheduleId", -1);
		// Prints only whether a session code is present, never its value.
		System.out.println("----------------------> sessionCode : " + (sessionCode == null ? "null" : "***"));
		System.out.println("----------------------> tacticsId : " + tacticsId);
		System.out.println("----------------------> scheduledId : " + scheduledId);
		// Called last because the request reads the sessionCode and tacticsId fields set just
		// above.
		loadMemberList();
	}

	/**
	 * Fetches the alternates for tacticsId and builds the spinner adapter; status "0" is the
	 * success branch, and any other status shows the server's data.errorMsg.
	 */
	private void loadMemberList(){
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/listAlternates.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("tacticsId",tacticsId);
		
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						JSONArray data = response.getJSONArray("data");
						// A new adapter is built on each successful response and replaces the
						// spinner's previous one.
						memberAdapter = new ArrayAdapter(AddCareerTacticalAlternateActivity.this,android.R.layout.simple_spinner_item);
						memberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// Name and id are added in the same iteration to keep positions aligned;
						// for data [{name A, id 7}, {name B, id 9}], position 1 maps to id 9.
						for(int i = 0; i < data.length(); i ++){
							JSONObject jsonObject = data.getJSONObject(i);
							memberAdapter.add(jsonObject.getString("name"));
							memberIdList.add(jsonObject.getLong("id"));
						}
						career_add_alternate_name.setAdapter(memberAdapter);
						// Modify mode is signalled by the extra "modify" holding the string
						// "modify". initDatas runs only after the adapter exists, because it
						// appends to memberAdapter.
						if("modify".equals(getIntent().getStringExtra("modify"))){
							abBallTacticsMemberId = getIntent().getLongExtra("abBallTacticsMemberId", -1);
							abTeamTacticsLineupId = getIntent().getLongExtra("abTeamTacticsLineupId", -1);
							System.out.println("----------------------> abBallTacticsMemberId : " + abBallTacticsMemberId);
							System.out.println("----------------------> abTeamTacticsLineupId : " + abTeamTacticsLineupId);
							initDatas();
						}
					} else {
						// If data.errorMsg is missing, the JSONException falls to the catch below
						// and the generic parse message is shown.
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(AddCareerTacticalAlternateActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(AddCareerTacticalAlternateActivity.this, "member 解释错误！");
				}					
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// Connection failures get a network message. Other failures show the server's
				// errorMsg only when the error body parsed as JSON; otherwise nothing is shown.
				if(throwable instanceof ConnectException){
					T.showShort(AddCareerTacticalAlternateActivity.this, "网络连接错误");
				} else {
					if(errorResponse != null){
						try {
							String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
							T.showShort(AddCareerTacticalAlternateActivity.this, errorMsg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Loads the stored substitution for abBallTacticsMemberId and fills the time and substitute
	 * name fields.
	 */
	private void initDatas(){
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/loadPlayAlternate.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abBallTacticsMemberId", abBallTacticsMemberId);
		
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						JSONObject data = response.getJSONObject("data");
						career_add_alternate_time.setText(data.getString("replaceTime"));
						career_add_alternate_replace_name.setText(data.getString("replaceMemberName"));
						String temp = data.getString("name");
						// Appends the record's member name to the spinner and its
						// abTeamTacticsLineupId to memberIdList, as one more aligned pair.
						memberAdapter.add(data.getString("name"));
						career_add_alternate_name.setAdapter(memberAdapter);
						memberAdapter.notifyDataSetChanged();
						memberIdList.add(data.getLong("abTeamTacticsLineupId"));
						
						// Selects the first matching name. If the list already held that name, the
						// earlier copy wins; for items [A, B] plus an appended B, the selection is
						// position 1.
						for(int i = 0; i< memberAdapter.getCount(); i++){
							if(temp.equals(memberAdapter.getItem(i))){
								career_add_alternate_name.setSelection(i);
								break;
							}
						}
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(AddCareerTacticalAlternateActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(AddCareerTacticalAlternateActivity.this, "load data 解释错误！");
				}					
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if(throwable instanceof ConnectException){
					T.showShort(AddCareerTacticalAlternateActivity.this, "网络连接错误");
				} else {
					if(errorResponse != null){
						try {
							String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
							T.showShort(AddCareerTacticalAlternateActivity.this, errorMsg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
	}
	/**
	 * Validates the form, then posts the substitution. It sends the record id only in edit mode.
	 */
	private void saveAlternate() {
		String time = career_add_alternate_time.getText().toString().trim();
		int namePosition = career_add_alternate_name.getSelectedItemPosition();
		String replaceName = career_add_alternate_replace_name.getText().toString().trim();
		RequestParams params = new RequestParams();
		
		// The spinner reports -1 when it has no items or no selection, so an empty alternates list
		// stops here.
		if(namePosition < 0){
			T.showShort(this, "抱歉，您没有替补人员");
			return;
		}
		// The value was trimmed, so whitespace-only input counts as empty.
		if (time.equals("") || time == null) {
			T.showShort(this, "请填写时间");
			return;
		} else {
			params.put("replaceTime",time);
		}
		if (replaceName.equals("") || time == null) {
			T.showShort(this, "请填写替补人员姓名");
			return;
		} else {
			params.put("replaceMemberName", replaceName);
		}

		// Maps the selected position to its id through the alignment kept by loadMemberList and
		// initDatas.
		params.put("abTeamTacticsLineupId", memberIdList.get(namePosition));
		if(abBallTacticsMemberId != -1){
			params.put("abBallTacticsMemberId", abBallTacticsMemberId);
		}
		params.put("abBallTacticsId", tacticsId);
		params.put("abBallTeamScheduleId",scheduledId);
		
		String url = AbConstants.BASE_API_ROOT + "/api/abBall/addPlayAlternate.do";
		System.out.println("---------------> params : " + params);
		// added after logging so the session code stays out of the log
		params.put("sessionCode",sessionCode);
		
		// Disabled to block a second submit while the request is in flight; every success and
		// failure callback below re-enables it.
		career_add_alternate_save.setEnabled(false);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onStart() {
				// Dismissed in onFinish, which the library calls after either success or failure.
				showLoadingDialog("正在加载中,请稍候...");
			}

			// A JSON array is not the expected reply shape, so it is reported as a parse error.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				career_add_alternate_save.setEnabled(true);
				T.showShort(AddCareerTacticalAlternateActivity.this, "解释错误");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				throwable.printStackTrace();
				career_add_alternate_save.setEnabled(true);
				T.showShort(AddCareerTacticalAlternateActivity.this, "解释错误");
			}

			// Reached when the body could not be parsed as JSON at all.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				throwable.printStackTrace();
				career_add_alternate_save.setEnabled(true);
				if(throwable instanceof ConnectException){
					T.showShort(AddCareerTacticalAlternateActivity.this, "网络连接错误");
				} else {
					T.showShort(AddCareerTacticalAlternateActivity.this, "解释错误");
				}
			}
			
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				career_add_alternate_save.setEnabled(true);
				try {
					String status = response.getString("status");
					// On success the screen closes, returning to the previous activity.
					if ("0".equals(status)) {
						T.showShort(AddCareerTacticalAlternateActivity.this, "保存成功！");
						finish();
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(AddCareerTacticalAlternateActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					T.showShort(AddCareerTacticalAlternateActivity.this, "解释错误");
				}					
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				career_add_alternate_save.setEnabled(true);
				if(throwable instanceof ConnectException){
					T.showShort(AddCareerTacticalAlternateActivity.this, "网络连接错误");
				} else {
					// Without a JSON error body no message is shown, although the button is
					// already re-enabled.
					if(errorResponse != null){
						try {
							String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
							T.showShort(AddCareerTacticalAlternateActivity.this, errorMsg);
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
		career_add_alternate_time = (EditText) findViewById(R.id.career_add_alternate_time);
		// The spinner comes from the view id career_add_alternate_type, and the substitute name
		// comes from career_add_alternate_place_name.
		career_add_alternate_name = (Spinner) findViewById(R.id.career_add_alternate_type);
		career_add_alternate_replace_name = (EditText) findViewById(R.id.career_add_alternate_place_name);
		career_add_alternate_save = (Button) findViewById(R.id.career_add_alternate_save);
		careerAddAlternateBarBack = (ImageView) findViewById(R.id.careerAddAlternateBarBack);
	}

	@Override
	protected void initEvents() {
		career_add_alternate_save.setOnClickListener(this);
		careerAddAlternateBarBack.setOnClickListener(this);
	}

	/**
	 * Dispatches on the clicked view's id; back closes the screen without saving.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.careerAddAlternateBarBack:
			finish();
			break;
		case R.id.career_add_alternate_save:
			saveAlternate();
			break;
		}
	}

}
