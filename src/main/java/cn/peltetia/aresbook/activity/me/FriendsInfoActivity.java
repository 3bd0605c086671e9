/*
 * Shows another user's profile: it fetches the profile from the server and fills the header, a
 * strip of colored attribute tags, a collapsible team list and a combined chart of per-match
 * goals, assists and score. onCreate binds the views, reads the target id from the Intent, starts
 * the asynchronous load and wires the listeners. The network callback fills teamList and mDatas
 * and then calls initDatas, which builds the adapter and chart from those two lists, so they must
 * be filled first. The friend, error and modify fields carry the load result between the callback,
 * the click handler and onResume. The buttons shown depend on the returned friend status, and the
 * menu offers deleting the friend.
 */
package cn.peltetia.aresbook.activity.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.locker.TeamIntroActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.model.AbTeam;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.utils.TimeFormat;
import cn.peltetia.aresbook.view.CircularImage;
import cn.peltetia.aresbook.view.FullScreenListView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.components.YAxis.AxisDependency;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsInfoActivity extends BaseActivity  implements OnClickListener{
    
	/**
	 * True after any failed or rejected load and false after a successful one; the profile-area
	 * tap only opens the editor while this is false.
	 */
	private boolean error = false;
	private Button friendRequestAdd = null;
	private Button infoModify = null;
	private Button friendSendMessage = null;
	/**
	 * Set only when this screen opens the editor for the logged-in user's own profile; onResume
	 * then reloads once and resets it.
	 */
	private boolean modify = false;
	
	/**
	 * Stays null until a load succeeds and is reset to null when the server rejects the request;
	 * chat, delete and the editor read its id.
	 */
	private AbUser friend = null;
	
	/**
	 * The value "A" makes the chat button and the menu visible; any other value shows the
	 * add-friend button instead.
	 */
	private String friendStatus = "";
	
	private String  sessionCode = "";
	private String userName = null;
	private TextView friendName = null;
	private CircularImage friendHead = null;
	private TextView friendAddr_city = null;
	
	/**
	 * -1 when the Intent carries no "friendId"; it is sent as the "id" parameter of the profile
	 * request.
	 */
	private long  friendId = -1 ;
	
	private ImageView friendBarBrackIV = null;
	private RelativeLayout friendInfoRl = null;
	private LinearLayout friendTeamLL = null;
	private ImageView friendTeamIV = null;
	private LinearLayout friendInfoTab = null;
	/**
	 * One color per attribute tag, indexed by tag position; initDatas adds at most five tags
	 * (sex/age, position, foot, height, weight), matching these five entries.
	 */
	int[] tabBrackground = new int[] {
		Color.rgb(143,177,193),
		Color.rgb(193,213,157),
		Color.rgb(103,113,128),
		Color.rgb(90,182,234),
		Color.rgb(234,189,90),
	};
	
	ArrayList<String> tabText = new ArrayList<String>();
	/**
	 * Shared by the response parser, the list adapter and the item-click handler, so list
	 * positions map directly to entries here.
	 */
	List<AbTeam> teamList =  new ArrayList<AbTeam>();
	private FullScreenListView friendTeamLv =  null;
	private LinearLayout friendTeamItemLL = null;
	/**
	 * One map per match with String values; the chart builders parse "goalNum", "assistsNum" and
	 * "score" from it as floats.
	 */
	private List<Map<String, Object>> mDatas = new ArrayList<Map<String,Object>>();
	//技能部分
	private CombinedChart friendInfoChart;
	private TextView sumGoalNum; 
	private TextView sumAssistsNum; 
	private TextView avgSocre; 
	private ImageButton rMenuBtn = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_personal_info_friend);
		// initViews must run first because getIntentData changes button visibility, and
		// getIntentData must run before loadFriendInfo so sessionCode and friendId are set for the
		// request.
		initViews();
		getIntentData(getIntent());
		loadFriendInfo();
		initEvents();
		// Runs after initEvents because the click listener is attached there; the tap toggles the
		// team list from its layout-defined visibility.
		friendTeamLL.performClick();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, but modify starts false, so the profile is not
		// requested twice.
		if(modify){
			modify = false;
			loadFriendInfo();
		}		
	}


	@Override
	protected void initViews() {
		friendName = (TextView) findViewById(R.id.friendName);
		friendHead = (CircularImage) findViewById(R.id.friendHead);
		friendAddr_city = (TextView)findViewById(R.id.friendAddr_city);
		friendBarBrackIV = (ImageView) findViewById(R.id.friendBarBrackIV);
		friendTeamLL = (LinearLayout) findViewById(R.id.friendTeamLL);
		friendTeamIV = (ImageView) findViewById(R.id.friendTeamIV);
		friendInfoTab = (LinearLayout) findViewById(R.id.friendInfoTab);
		friendInfoRl = (RelativeLayout) findViewById(R.id.friendInfoRl);
		friendTeamItemLL = (LinearLayout) findViewById(R.id.friendTeamItemLL);
		friendTeamLv = (FullScreenListView) findViewById(R.id.friendTeamLv);
		friendRequestAdd = (Button)findViewById(R.id.friendRequestAdd);
		infoModify = (Button) findViewById(R.id.infoModify);
		friendSendMessage = (Button)findViewById(R.id.friendSendMessage);
		friendSendMessage.setOnClickListener(this);
		
		friendInfoChart = (CombinedChart) findViewById(R.id.friendInfoChart);
		sumGoalNum = (TextView) findViewById(R.id.sumGoalNum);
		sumAssistsNum = (TextView) findViewById(R.id.sumAssistsNum);
		avgSocre = (TextView) findViewById(R.id.avgSocre);
		
		rMenuBtn = (ImageButton) findViewById(R.id.locker_title_rt);
		rMenuBtn.setOnClickListener(this);
	}
	
	public void getIntentData(Intent _intent){
		userName = _intent.getStringExtra("friendName");
		// If nobody is logged in, sessionCode keeps its empty default and the request is sent
		// without a real session.
		if(UserController.getInstance(this).getUserInfo()!=null){
			sessionCode = UserController.getInstance(this).getUserInfo().getSessionCode();
		}
		friendId = _intent.getLongExtra("friendId",-1);
		String action = getIntent().getStringExtra("addFriendInfo");
		// Coming from the add-friend flow shows only the add button; a later successful load
		// resets these visibilities from friendStatus.
		if(action!=null&&action.equals("addFriendInfo")){
			friendRequestAdd.setVisibility(View.VISIBLE);
			friendSendMessage.setVisibility(View.GONE);
			rMenuBtn.setVisibility(View.GONE);
		}
		getIntent().getStringExtra("FriendInfo");
	}
	
	protected void initDatas(AbUser abUser){
		friendName.setText(abUser.getName());
		DownloadPic.loadHeadIMG(FriendsInfoActivity.this, friendHead, abUser.getHeadImg());
		String cityPinyin = abUser.getCity();
		// The city is stored as a key into cityPinyinList, whose positions line up with
		// cityNameList; an unknown city gives -1 and leaves the text unchanged.
		int cityPinyinIndex = AbConstants.cityPinyinList.indexOf(cityPinyin);
		if(cityPinyinIndex>=0&&cityPinyinIndex<AbConstants.cityNameList.size()){
			friendAddr_city.setText(AbConstants.cityNameList.get(cityPinyinIndex));
		}
		// Cleared on every call so a reload after editing does not append a second set of tags.
		tabText.clear();
		friendInfoTab.removeAllViews();
		//添加性别和年龄
		if(!"".equals(abUser.getSex())){
			// "F" gives the female sign and any other non-empty value the male sign, followed by
			// the age; for example sex "F" and age 25 produce "♀25".
			tabText.add(("F".equals(abUser.getSex())?"♀":"♂")+abUser.getAge().toString());
		}
		//位置
		if(!"".equals(abUser.getPosition())){
			tabText.add(abUser.getPosition());
		}
		//惯用脚
		if(!"".equals(abUser.getHeavyFoot())){
			tabText.add(abUser.getHeavyFoot());
		}
		//身高
		if(!"".equals(abUser.getHeight())){
			tabText.add(abUser.getHeight()+"cm");
		}
		//体重
		if(!"".equals(abUser.getWeight())){
			tabText.add(abUser.getWeight()+"kg");
		}
		//填充数据表格
		for (int i = 0; i < tabText.size(); i++) {
			TextView textView = new TextView(this);
			textView.setText(tabText.get(i));
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setTextColor(0xFFFFFFFF);
			textView.setPadding(10, 0, 10, 0);
			textView.setBackgroundColor(tabBrackground[i]);
			friendInfoTab.addView(textView);
			TextView textView1=new TextView(this);
			textView1.setWidth(3);
			friendInfoTab.addView(textView1);
		}
		
		// A new adapter over teamList is set on each call, so the list shows whatever the latest
		// response put there.
		friendTeamLv.setAdapter( new CommonAdapter<AbTeam>(this, teamList, R.layout.activity_me_personal_info_myteam_item){

			@Override
			public void convert(ViewHolder helper, AbTeam item) {
				helper.setText(R.id.myteam_item_name, item.getName());
				
			}});
		
		friendInfoChart.setDescription("");
		
		friendInfoChart.setPinchZoom(false);
		
		friendInfoChart.setDrawBarShadow(false);
		friendInfoChart.setDrawGridBackground(false);
		friendInfoChart.setMaxVisibleValueCount(14);
		friendInfoChart.setTouchEnabled(false);
		XAxis xAxis = friendInfoChart.getXAxis();
		xAxis.setDrawGridLines(false); 
		
		YAxis leftAxis = friendInfoChart.getAxisLeft();
		// The right axis is fixed to 0–10 with six forced labels, giving 0, 2, 4, 6, 8 and 10; the
		// formatter truncates each label to an integer. Both bar sets are bound to this axis.
		leftAxis.setLabelCount(6, false); 
		leftAxis.setAxisMaxValue(10f); 
		leftAxis.setDrawGridLines(false);
		
		YAxis rightAxis = friendInfoChart.getAxisRight();
		rightAxis.setLabelCount(6, true);  
		rightAxis.setAxisMaxValue(10f);
		rightAxis.setAxisMinValue(0f);rightAxis.setValueFormatter(new ValueFormatter() {
			
			@Override
			public String getFormattedValue(float value) {
				int v = (int)value;
				return v+"";
			}
		});
		
		// Twenty empty strings become the combined data's x values, so the x axis shows no label
		// text.
		String[] mMonths = new String[] {
			        "", "", "", "", "", "", "", "", "", "","","","","","","","","","",""
			    };
		CombinedData data = new CombinedData(mMonths); 
		
		data.setData(generateBarData());
		data.setData(generateLineData());
		
		
		friendInfoChart.setData(data);
		friendInfoChart.invalidate();
		
	}
	
	
	private void loadFriendInfo() {
		// Posts sessionCode and the target id; the handler's onStart and onFinish show and hide
		// the loading dialog around the request.
		String url = AbConstants.BASE_API_ROOT + "/api/abUser/friendProfile.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("id", friendId);
		System.out.println("-----------------------> friend info id : " + friendId);
		AsyncHttpUtil.post(this,url, params, new JsonHttpResponseHandler(){
			
			@Override
			public void onStart() {
				showLoadingDialog("正在加载,请稍候...");
			}
			
			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}
			
			@Override
		    public void onSuccess(int code,  Header[] headers,  JSONObject response) {
				try {
					String status = response.getString("status");
					// Status "0" means success; any other status carries an "errorMsg" inside
					// "data".
					if("0".equals(status)){
						// Both lists are emptied before parsing so a repeated load replaces the
						// data instead of adding to it.
						teamList.clear();
						mDatas.clear();
						JSONObject dataJson = response.getJSONObject("data");
						
						//技能基本信息
						JSONObject total = dataJson.getJSONObject("total");
						sumGoalNum.setText(total.getString("sumGoalNum"));
						sumAssistsNum.setText(total.getString("sumAssistsNum"));
						avgSocre.setText(total.getString("avgSocre"));
						//所属球队
						JSONArray teamListjsonArray = dataJson.getJSONArray("teamList");
						// getJSONArray throws when the key is missing, and that exception is
						// caught by the handler below.
						if(teamListjsonArray!=null){
							for(int i = 0;i<teamListjsonArray.length();i++){
								JSONObject jsonObject = teamListjsonArray.getJSONObject(i);
								AbTeam abTeam = new AbTeam();
								abTeam.setName(jsonObject.getString("name"));
								abTeam.setCreateUserId(jsonObject.getLong("createUserId"));
								abTeam.setId(jsonObject.getInt("id"));
								teamList.add(abTeam);
							}
						}
						
						
						//技能列表
						JSONArray pageList = dataJson.getJSONArray("pageList");
						for (int i = 0; i < pageList.length(); i++) {
							Map<String, Object> map = new HashMap<String, Object>();
							JSONObject jsonObject = pageList.getJSONObject(i);
							// The single "matchTime" string is split into separate date and time
							// entries by TimeFormat.
							map.put("date", TimeFormat.formatToYMD(jsonObject.getString("matchTime")));
							map.put("time",TimeFormat.formatToHms(jsonObject.getString("matchTime")));
							map.put("id", jsonObject.getString("id"));
							map.put("team1", jsonObject.getString("teamName1"));
							map.put("team2", jsonObject.getString("teamName2"));
							map.put("goalNum", jsonObject.getString("goalNum"));
							map.put("assistsNum", jsonObject.getString("assistsNum"));
							map.put("score", jsonObject.getString("score"));
							mDatas.add(map);
						}
						//朋友基本信息
						JSONObject friendBean = dataJson.getJSONObject("friendBean");
						String name = friendBean.getString("name");
						Long id = friendBean.getLong("id");
						String headImg  = friendBean.getString("headImg");
						String sex = friendBean.getString("sex");
						String createTime = friendBean.getString("createTime");
						String city = friendBean.getString("city");
						String email =friendBean.getString("email");
						String mobile = friendBean.getString("mobile");
						String heavyFoot = friendBean.getString("heavyFoot");
						String height = friendBean.getString("height");
						String nickName = friendBean.getString("nickName");
						String position = friendBean.getString("position");
						String province = friendBean.getString("province");
						String username = friendBean.getString("username");
						String weight = friendBean.getString("weight");
						Integer age = friendBean.getInt("age");
						friendStatus = friendBean.getString("friendStatus");
						System.out.println("---------------------> friend status : " + friendStatus);
						// A friend ("A") gets chat and the delete menu. Anyone else gets the add
						// button, except when the returned id equals the logged-in user's own id,
						// where the add button is hidden again.
						if (friendStatus.equals("A")) {
							friendRequestAdd.setVisibility(View.GONE);
							rMenuBtn.setVisibility(View.VISIBLE);
							friendSendMessage.setVisibility(View.VISIBLE);
						} else {
							rMenuBtn.setVisibility(View.GONE);
							friendSendMessage.setVisibility(View.GONE);
							friendRequestAdd.setVisibility(View.VISIBLE);
							if (UserController.getInstance(FriendsInfoActivity.this).getUserInfo() != null) {
								if (UserController.getInstance(FriendsInfoActivity.this)
										.getUserInfo().getId() == id.longValue()) {
									friendRequestAdd.setVisibility(View.GONE);
								}
							}
						}
						
						// The parsed fields are copied into a new AbUser that the click handlers
						// and the editor Intent use later.
						friend = new AbUser();
						friend.setName(name);
						friend.setId(id);
						friend.setHeadImg(headImg);
						friend.setSex(sex);
						friend.setCreateTime(createTime);
						friend.setCity(city);
						friend.setEmail(email);
						friend.setMobile(mobile);
						friend.setHeavyFoot(heavyFoot);
						friend.setHeight(height);
						friend.setNickName(nickName);
						friend.setPosition(position);
						friend.setProvince(province);
						friend.setUsername(username);
						friend.setWeight(weight);
						friend.setAge(age);
						
						// Called only after teamList and mDatas are filled, because the adapter
						// and the chart are built from them.
						initDatas(friend);
						
						error = false;
					}else{
						// A rejected request clears friend, so taps on the profile area do nothing
						// until a later load succeeds.
						JSONObject dataJson = response.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(FriendsInfoActivity.this,errorMsg);
						friend = null;
						error = true;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(FriendsInfoActivity.this,"解释错误");
					error = true;
				}	              
		    }
	         // Connection failures, server error bodies and unknown failures each get their own
	         // message, and all of them mark the load as failed.
	         @Override
	         public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	        	 if(throwable instanceof ConnectException){
	        		 T.showShort(FriendsInfoActivity.this,"网络连接错误");
	        	 }else if(errorResponse!=null){
	        		try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort( FriendsInfoActivity.this,errorMsg);
	        		} catch (JSONException e) {
						e.printStackTrace();
					}
	        	 }else{
	        		 T.showShort( FriendsInfoActivity.this,"未知错误");
	        	 }
	        	 error = true;
	         }
	     });
	}

	@Override
	protected void initEvents() {
		friendTeamLL.setOnClickListener(this);
		friendBarBrackIV.setOnClickListener(this);
		friendInfoRl.setOnClickListener(this);
		friendRequestAdd.setOnClickListener(this);
		friendTeamLv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The team's id and creator id are passed as strings for the team screen.
				Intent intent = new Intent(FriendsInfoActivity.this , TeamIntroActivity.class);
				intent.putExtra("id", ""+teamList.get(position).getId());
				intent.putExtra("createUserId",""+teamList.get(position).getCreateUserId());
				startActivity(intent);
			}
		});
		infoModify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.friendBarBrackIV:
			this.finish();
			break;
		case R.id.locker_title_rt:
			// This local list shadows the match-data field; its single entry means doAction only
			// ever gets position 0.
			final List<String> mDatas = new ArrayList<String>();
	    	mDatas.add("删除好友");
	    	
	    	@SuppressWarnings("unused")
			LockerPopupWindow menuWindow = new LockerPopupWindow(this, R.layout.locker_menu_lv, mDatas, 0, 0, rMenuBtn, true) {
				@Override
				public void doAction(int position) {
					switch (position) {
					case 0:
						AbUser user = UserController.getInstance(FriendsInfoActivity.this).getUserInfo();
						if(user!=null){
							RequestParams params = new RequestParams();
							params.put("sessionCode", user.getSessionCode());
							params.put("friendId", friend.getId());
							String url = AbConstants.BASE_API_ROOT+"/api/abUser/deleteFriend.do";
							// Only status "0" has an effect: it broadcasts COM.ME.UPDATEFRIENDS so
							// listening screens can refresh, removes the private RongIM
							// conversation, clears its unread state and closes this screen. Other
							// statuses are ignored without a message.
							AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
								
								@Override
								public void onSuccess(int code, Header[] headers, JSONObject response) {
									try {
										if(response.getString("status").equals("0")){
											showShortToast("删除好友成功");
											Intent intent = new Intent();
											intent.setAction("COM.ME.UPDATEFRIENDS");
											sendBroadcast(intent);
											RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, String.valueOf(friend.getId()), null);
											RongIMClient.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, String.valueOf(friend.getId()), null);
											finish();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									showShortToast("请求失败,状态码:"+statusCode);
								}
							});
						}
						break;
					}
				}
			};
			break;
		case R.id.friendInfoRl:
			System.out.println("------------------> friend error : " + error + friend);
					// When the shown profile is the logged-in user's own, the editor opens in
					// personal mode and modify is set so onResume reloads after editing. Otherwise
					// it opens in friend mode without a reload.
					if(friend!=null&&!error){
						Intent intent = new Intent(this, PersonalInfoModifyActivity.class);
						AbUser abUser = UserController.getInstance(this).getUserInfo();
						if (abUser != null && abUser.getId() == friend.getId()) {
							intent.putExtra("personalInfo", "personalInfo");
							intent.putExtra("abUser", abUser);
							intent.putExtra("sessionCode", sessionCode);
							modify = true;
						} else {
							intent.putExtra("friendInfo", "friendInfo");
							intent.putExtra("friend", friend);
						}
						startActivity(intent);
					}
					break;
			// Toggles the team list and swaps the arrow icon to match the new state.
			case R.id.friendTeamLL:
				if(friendTeamItemLL.getVisibility()==View.VISIBLE){
					friendTeamIV.setImageResource(R.drawable.btn_category_close);
					friendTeamItemLL.setVisibility(View.GONE);
				}else{
					friendTeamIV.setImageResource(R.drawable.btn_category_open);
					friendTeamItemLL.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.friendRequestAdd:
				// Without a logged-in user, the add request is replaced by a message and the login
				// screen.
				if(UserController.getInstance(this).getUserInfo()==null){
					T.showShort(this, "您尚未登录，不能添加好友!");
					startActivity(LoginActivity.class);
				}else{
					Intent intent = new Intent(this, AddFriendRequestActivity.class);
				    intent.putExtra("friendName", userName);
				    // The id comes from the Intent value, not from the loaded profile, and is sent
				    // as a string.
				    intent.putExtra("id", String.valueOf(friendId));
				    startActivity(intent);
				}				
				break;
			case R.id.infoModify:
				AbUser abUser = UserController.getInstance(this).getUserInfo();
				if(abUser!=null){
					Intent intent = new Intent(this, PersonalInfoModifyActivity.class);
					intent.putExtra("personalInfo", "personalInfo");
					intent.putExtra("abUser", abUser);
					intent.putExtra("sessionCode", sessionCode);
					startActivity(intent);
				}
				break;
			case R.id.friendSendMessage:
				// The chat target is the friend's numeric id as a string, which is the same id
				// used when deleting the conversation.
				RongIM.getInstance().startPrivateChat(this, String.valueOf(friend.getId()), friend.getName());
				break;
			default:
				break;
		}
	}
	
	/**
	 * Builds one x slot per match and two bar sets, goals and assists, both with entries at index
	 * i. For example, goals 2 and 0 with assists 1 and 3 give goal entries (2,0),(0,1) and assist
	 * entries (1,0),(3,1).
	 */
	private BarData generateBarData() {
		
		ArrayList<String> xValues = new ArrayList<>();
		for (int i = 0; i < mDatas.size(); i++) {
			xValues.add("");
		}
		ArrayList<BarEntry> yValues = new ArrayList<BarEntry>();
		ArrayList<BarEntry> yValues2 = new ArrayList<BarEntry>();
		for (int i = 0; i < mDatas.size(); i++) {
			float value = Float.parseFloat(mDatas.get(i).get("goalNum").toString());
			yValues.add(new BarEntry( value, i));
		}
		for (int i = 0; i < mDatas.size(); i++) {
			float value = Float.parseFloat(mDatas.get(i).get("assistsNum").toString());
			yValues2.add(new BarEntry( value, i));
		}
		BarDataSet barDataSet = new BarDataSet(yValues,"进球");
		barDataSet.setAxisDependency(AxisDependency.RIGHT);
		barDataSet.setColor(getResources().getColor(R.color.red));
		// A value-text size of 0 keeps numbers off the bars; the values can be read from the right
		// axis instead.
		barDataSet.setValueTextSize(0f);
	
		BarDataSet barDataSet2 = new BarDataSet(yValues2,"助攻");
		barDataSet2.setAxisDependency(AxisDependency.RIGHT);
		barDataSet2.setColor(getResources().getColor(R.color.green));
		barDataSet2.setValueTextSize(0f);
		
		
		ArrayList<BarDataSet> barDataSets = new ArrayList<BarDataSet>();
		barDataSets.add(barDataSet);

		barDataSets.add(barDataSet2);
		
		BarData barData = new BarData(xValues, barDataSets);
		return barData;
	}
	
	/**
	 * Uses three x slots per match and puts each score at slot 1, 4, 7 and so on. For example, two
	 * matches scored 7.5 and 6 give six slots and entries (7.5,1) and (6,4).
	 */
	private LineData generateLineData() {

		ArrayList<String> xValues = new ArrayList<>();
		for (int i = 0; i < mDatas.size()*3; i++) {
			xValues.add("");
		}
		ArrayList<Entry> yVals1 = new ArrayList<Entry>();
		// 每场比赛占三个横坐标，评分点放在中间那个
		int j = 0;
		for (int i = 0; i < mDatas.size(); i++) {
			float val = Float.parseFloat(mDatas.get(i).get("score").toString());
			// The pre-increment places the point at the middle slot, and the two further
			// increments skip to the next match's middle slot.
			yVals1.add(new Entry(val, ++j));
			j++;
			j++;
		}
		

		LineDataSet set1;
			set1 = new LineDataSet(yVals1, "评分");
			set1.setColor(getResources().getColor(R.color.msg_short_line_selected));
			set1.setLineWidth(2f);
			set1.setDrawCircles(true);
			set1.setFillAlpha(65);
			set1.setFillColor(ColorTemplate.getHoloBlue());
			set1.setHighLightColor(getResources().getColor(R.color.msg_short_line_selected));
			set1.setDrawCircleHole(false);
			

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); 

		LineData data = new LineData(xValues,dataSets);
		// Unlike the bars, score values are drawn on the points in black at size 9.
		data.setValueTextColor(Color.BLACK);
		data.setValueTextSize(9f);
		return data;
	}

}
