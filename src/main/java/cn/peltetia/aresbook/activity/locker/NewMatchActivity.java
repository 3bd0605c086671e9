/*
 * Collects the details for creating a match, or for editing one passed in through the intent, and
 * posts them to the team schedule API. onCreate wires the views, then asks the server for the
 * team's tactics. That response fills the tactics popup menu and, when editing, picks out the
 * stored tactic. Pressing publish checks the fields and calls saveSchedule or modifySchedule. The
 * sending flag is shared by the click handler and both requests, so clicks are ignored while a
 * request is in flight.
 */
package cn.peltetia.aresbook.activity.locker;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.custom.time.SlideDateTimeListener;
import cn.peltetia.aresbook.custom.time.SlideDateTimePicker;
import cn.peltetia.aresbook.model.ABTeamSchedule;
import cn.peltetia.aresbook.model.ABTeamTactics;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMatchActivity extends BaseActivity implements View.OnClickListener{

	private Button publishBtn;
	private ImageButton rMenuBtn,lBackBtn;
	private TextView tvTitle,tvTactivsId;
	/**
	 * Set only when the intent carries an "abTeamSchedule" extra, meaning edit mode; its id is
	 * what turns the save request into an update.
	 */
	private ABTeamSchedule abTeamSchedule;
	private BaseApplication baseApplication;
	private int tacticsCount;
	private EditText etAddress,etEventName,etOpponentTeamName,etTime; 
	private ABTeamTactics abTeamTactics;
	/**
	 * Names shown in the tactics popup, built in the same order as abTeamTacticsList so a popup
	 * position indexes straight into that list.
	 */
	private List<String> tacticsList;
	private List<ABTeamTactics> abTeamTacticsList;
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Id sent as abTeamTacticsId. It stays 0 until the user picks a tactic or the edit-mode lookup
	 * finds the stored one.
	 */
	private int tacticsId;
	private AbUser user;
	/**
	 * True from the moment a request is built until its response is handled; onClick ignores every
	 * click while it is set.
	 */
	private boolean sending = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locker_newcampaign);
		baseApplication = (BaseApplication) getApplication();
		tacticsList = new ArrayList<String>();
		abTeamTacticsList = new ArrayList<ABTeamTactics>();
		sending = false;
		initViews();
		initEvents();

		// Asynchronous, so the tactics menu stays empty until the response arrives.
		initTacticsList();
		// Runs after initViews so the edit title and button text replace the defaults set there.
		if(getIntent().getStringExtra("action")!=null){
//			更改比赛状态
			tvTitle.setText("编辑比赛");
			publishBtn.setText("保存");
			abTeamSchedule = (ABTeamSchedule) getIntent().getSerializableExtra("abTeamSchedule");
			etOpponentTeamName.setText(abTeamSchedule.getOpponentTeamName());
			etAddress.setText(abTeamSchedule.getAddress());
			etTime.setText(abTeamSchedule.getMatchTime());
			etEventName.setText(abTeamSchedule.getEventName());
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks made during a request are dropped, including back, so the activity can't close
		// before the response resets the flag.
		if (!sending) {
			if(v.getId() == R.id.locker_title_back){
				finish();
			}
			
			if(v.getId() == R.id.tv_tacticsid){
				// position indexes abTeamTacticsList because tacticsList, which the popup shows,
				// was filled from it in the same order.
				new LockerPopupWindow(this,R.layout.locker_menu_lv,tacticsList,0,100, 0, v) {
					@Override
					public void doAction(int position) {
						String	result = abTeamTacticsList.get(position).getName();
						tacticsId = abTeamTacticsList.get(position).getTacticsId();
						((TextView) v).setText(result);
					}
				};
			}
			
			if(v.getId()==R.id.locker_newcampaign_btn){
				// The first empty field, checked in this order, gets the only toast. The event
				// name is never checked and may be sent empty.
				if(etOpponentTeamName.getText().toString().trim().equals("")){
					showShortToast("比赛对手不能为空");
				}else if(tvTactivsId.getText().toString().trim().equals("")){
					showShortToast("比赛战术不能为空");
				}else if(etTime.getText().toString().trim().equals("")){
					showShortToast("比赛时间不能为空");
				}else if(etAddress.getText().toString().trim().equals("")){
					showShortToast("比赛地点不能为空");
				}else {
//					发起比赛
					if(getIntent().getStringExtra("action")!=null){
						modifySchedule();
					}else {
						saveSchedule();
					}
				}
			}
		}
	}

//	编辑比赛
	private void modifySchedule(){
		// Set before the user lookup, so the else branch below must clear it or every later click
		// would be ignored.
		sending = true;
		user = UserController.getInstance(this).getUserInfo();
		if(user!=null){
			RequestParams params = new RequestParams();
			params.put("sessionCode", user.getSessionCode());
			// This id is the only parameter that differs from saveSchedule; both post to the same
			// endpoint.
			params.put("id", abTeamSchedule.getId());
			params.put("teamId", baseApplication.getTeamId());
			params.put("opponentTeamName", etOpponentTeamName.getText());
			params.put("abTeamTacticsId", tacticsId);
	    	params.put("matchTime", etTime.getText());
	    	params.put("address", etAddress.getText());
	    	params.put("eventName", etEventName.getText());
	    	String url = AbConstants.BASE_API_ROOT + "/api/abTeam/saveSchedule.do";
			AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					showLoadingDialog("正在加载数据");
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						// Status "0" is success. Status "1" and any other value are handled the
						// same way.
						if(response.getString("status").equals("0")){
							showShortToast("修改比赛成功");
							// Tells other screens listening for this action to reload the
							// schedule.
							sendBroadcast(new Intent().setAction("COM.LOCKER.UPDATESCHEDULE"));
							sending = false;
							finish();
						}else if(response.getString("status").equals("1")){
							sending = false;
							showShortToast("修改比赛失败");
						}else{
							sending = false;
							showShortToast("修改比赛失败");
						}
						dismissLoadingDialog();
					} catch (JSONException e) {
						sending = false;
						e.printStackTrace();
						dismissLoadingDialog();
						showShortToast("修改比赛失败");
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// Clears the flag so the user can retry after a transport or HTTP error.
					sending = false;
					showShortToast("请求失败");
					dismissLoadingDialog();
				}
			});			
		}else {
			sending = false;
		}
	}

//	发起比赛
	private void saveSchedule(){
		// Follows the same flag rules as modifySchedule.
		sending = true;
		user = UserController.getInstance(this).getUserInfo();
		if(user!=null){
			// Sends no id, so the server treats the request as a new schedule.
			RequestParams params = new RequestParams();
			params.put("sessionCode", user.getSessionCode());
			params.put("teamId", baseApplication.getTeamId());
			params.put("opponentTeamName", etOpponentTeamName.getText());
			params.put("abTeamTacticsId", tacticsId);
	    	params.put("matchTime", etTime.getText());
	    	params.put("address", etAddress.getText());
	    	params.put("eventName", etEventName.getText());
	    	String url = AbConstants.BASE_API_ROOT + "/api/abTeam/saveSchedule.do";
			AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
				@Override
				public void onStart() {
					super.onStart();
					showLoadingDialog("正在加载数据");
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					try {
						if(response.getString("status").equals("0")){
							showShortToast("创建日程成功");
							sendBroadcast(new Intent().setAction("COM.LOCKER.UPDATESCHEDULE"));
							sending = false;
							finish();
						}else if(response.getString("status").equals("1")){
							showShortToast("创建日程失败");
							sending = false;
						}else{
							showShortToast("创建日程失败");
							sending = false;
						}
						dismissLoadingDialog();
					} catch (JSONException e) {
						sending = false;
						e.printStackTrace();
						dismissLoadingDialog();
						showShortToast("创建日程失败");
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
						sending = false;
						showShortToast("请求失败");
						dismissLoadingDialog();
				}
			});			
		}else {
			// Without a logged-in user, nothing is sent and the button is unlocked again.
			sending = false;
		}
	}
	
	/**
	 * Looks up the form widgets, sets the create-mode title, hides the right menu button and
	 * routes the three clickable views to onClick.
	 */
	@Override
	protected void initViews() {
		etOpponentTeamName = (EditText) findViewById(R.id.et_opponentTeamName);
		tvTactivsId = (TextView) findViewById(R.id.tv_tacticsid);
		etAddress = (EditText) findViewById(R.id.et_address);
		etEventName = (EditText) findViewById(R.id.et_eventName);

		publishBtn = (Button) findViewById(R.id.locker_newcampaign_btn);
		rMenuBtn = (ImageButton) findViewById(R.id.locker_title_rt);
		lBackBtn = (ImageButton) findViewById(R.id.locker_title_back);
		tvTitle = (TextView) findViewById(R.id.locker_title_name);
		tvTitle.setText("创建比赛");
		etTime = (EditText) findViewById(R.id.et_newmatch_time);
		
		rMenuBtn.setVisibility(View.GONE);
		
		publishBtn.setOnClickListener(this);
		lBackBtn.setOnClickListener(this);
		tvTactivsId.setOnClickListener(this);
	}

	/**
	 * Writes the picked moment into the time field with mFormatter's pattern: four-digit year,
	 * two-digit month and day, then 24-hour hours and minutes. That text is sent as matchTime.
	 * Cancelling leaves the field unchanged.
	 */
	private SlideDateTimeListener listener = new SlideDateTimeListener() {

		@Override
		public void onDateTimeSet(Date date) {
			etTime.setText(mFormatter.format(date));
		}

		@Override
		public void onDateTimeCancel() {
		}

	};
	
	@Override
	protected void initEvents() {
		etTime.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the down event opens the picker, so a single tap doesn't open it again on
				// the up event.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(listener)
					.setInitialDate(new Date()).build().show();
				}
				// Returning false leaves the touch unconsumed, so the EditText still handles it in
				// its usual way.
				return false;
			}
		});
	}

//	得到战术列表
	private void initTacticsList(){
		// Without a logged-in user, no request is made and the tactics menu stays empty.
		user = UserController.getInstance(this).getUserInfo();
		if(user!=null){
			RequestParams params = new RequestParams();
			params.put("sessionCode", user.getSessionCode());
			params.put("teamId", baseApplication.getTeamId());
			
			String url = AbConstants.BASE_API_ROOT + "/api/abTeamTactics/list.do";
			AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if(response.getString("status").equals("0")){
							// The tactics list is only filled when the request succeeds and data
							// is non-empty. An error status or empty array leaves both lists as
							// they were.
							tacticsCount = response.getJSONArray("data").length();
							if(tacticsCount!=0){
//								保存战术信息
								if(abTeamTacticsList.size()>0){
									abTeamTacticsList.clear();
								}							
								for(int i=0;i<tacticsCount;i++){
									JSONObject jsonObject = response.getJSONArray("data").getJSONObject(i);
									abTeamTactics = new ABTeamTactics();
									abTeamTactics.setName(jsonObject.getString("name"));
									// A missing key or wrong type throws JSONException, which ends
									// the loop, leaving only the tactics parsed so far.
									abTeamTactics.setIsDefault(jsonObject.getBoolean("isDefault"));
									abTeamTactics.setFormation(jsonObject.getString("formation"));
									abTeamTactics.setPeopleNum(jsonObject.getString("peopleNum"));
									abTeamTactics.setAbTeamId(jsonObject.getInt("abTeamId"));
									abTeamTactics.setTacticsId(jsonObject.getInt("id"));
									abTeamTacticsList.add(abTeamTactics);
								}
//							创建战术菜单
								for(int i=0;i<abTeamTacticsList.size();i++){
									tacticsList.add(abTeamTacticsList.get(i).getName());
								}
								
//							编辑比赛时候获取战术名称
								if (getIntent().getSerializableExtra("abTeamSchedule")!=null) {
									abTeamSchedule = 	(ABTeamSchedule) getIntent().getSerializableExtra("abTeamSchedule");
									for(int j=0;j<abTeamTacticsList.size();j++){
										ABTeamTactics abTeamTactics2 = abTeamTacticsList.get(j);
										if(abTeamTactics2.getTacticsId() == abTeamSchedule.getAbTeamTacticsId()){
											tvTactivsId.setText(abTeamTactics2.getName());
											tacticsId = abTeamTactics2.getTacticsId();
											// Stops at the first match; nothing else in the
											// handler follows the loop.
											return;
										}
									}
								}
							}
						}
					} catch (JSONException e) {
						// Parse errors are only logged, so the user sees no message and the menu
						// may be partly filled.
						e.printStackTrace();
					}
				}
				
				// Overrides only the JSONArray error callback; other failure callbacks fall back
				// to the handler's defaults.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {						
				}
			});
		}
	}
}
