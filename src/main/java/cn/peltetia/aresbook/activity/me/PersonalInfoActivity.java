/*
 * Shows the signed-in user's profile screen. It posts the session code from the launching Intent
 * to the profile endpoint, turns the reply into an AbUser that is saved through UserController,
 * and draws it as avatar, name, city and coloured tags. The same reply fills the team list, while
 * the ball-circle menu is static and built once in initViews. onCreate runs initViews and
 * initEvents before the load, because the load callbacks write into those views and adapters. The
 * error flag set by each load gates the edit screen and the creation-time hand-off to settings,
 * and the modify flag triggers a reload on return from editing.
 */
package cn.peltetia.aresbook.activity.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.locker.TeamIntroActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.view.CircularImage;
import cn.peltetia.aresbook.view.FullScreenListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息中心
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Outcome of the latest profile load: set true by an error status, a JSON parse failure or a
	 * request failure, and false after a successful parse. True blocks opening the edit screen and
	 * withholds the creation time from settings.
	 */
	private boolean error=false;
	private ImageView personalBarBrackIV=null;
	private String sessionCode="";
	private String token="";
	private AbUser abUser=null;
	/**
	 * Set just before the edit screen is launched and cleared in onResume, so the profile is
	 * reloaded once when the user comes back from editing.
	 */
	private boolean modify=false;
	//个人资料
	private CircularImage personalHead=null;
	private TextView personalName=null;
	private TextView personalAddr_shen=null;
	private LinearLayout personalInfoTab=null;
	private RelativeLayout personalInfoRl=null;
	/**
	 * Background colours for the profile tags, picked by tag position. initDatas builds at most
	 * five tags (sex and age, position, foot, height, weight), one per colour.
	 */
	int[] tabBrackground = new int[]{
			Color.rgb(143, 177, 193), 
			Color.rgb(193, 213, 157), 
			Color.rgb(103, 113, 128), 
			Color.rgb(90, 182, 234), 
			Color.rgb(234, 189, 90)
	};
	/**
	 * Tag texts, cleared at the start of every initDatas call so a reload does not append a second
	 * set.
	 */
	ArrayList<String> tabText=new ArrayList<String>();
	//我的球队
	private LinearLayout personalMyTeamLL=null;
	private ImageView personalMyTeamIV=null;
	private FullScreenListView personalMyTeamLV=null;
	//我的球圈
	private LinearLayout personalMyCircleLL=null;
	private ImageView personalMyCircleIV=null;
	private FullScreenListView personalMyCircleLV=null;
	/**
	 * Icons and labels of the ball-circle menu, paired by index in initViews. The row position is
	 * later passed as the action of the details screen, so 0 is posts, 1 replies and 2 likes.
	 */
	int[] myCircleImage={R.drawable.activity_personal_info_mycircle_post,R.drawable.activity_personal_info_mycircle_mycomment,R.drawable.activity_personal_info_mycircle_like,R.drawable.activity_personal_info_mycircle_commentme};
	String[] myCircleName={"我的帖子","我的回复","赞我的"};
	//设置
	private Button personalSettingBtn=null;
	
	private SimpleAdapter MyTeamAdapter = null;
	/**
	 * Team rows parsed from the profile reply. The same list backs MyTeamAdapter and is indexed by
	 * the team click handler, so row position and list index match.
	 */
	private List<HashMap<String, Object>> MyTeamList = new ArrayList<HashMap<String, Object>>();
	
	private SimpleAdapter MyCircleAdapter = null;
	private List<HashMap<String, Object>> MyCircleList = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_personal_info);
		// getStringExtra returns null when an extra is missing. Both values are reused for the
		// profile request, the AbUser record and the detail screens.
		sessionCode=getIntent().getStringExtra("sessionCode");
		token=getIntent().getStringExtra("token");
		initViews();
		initEvents();
		// Each performClick goes through onClick, which flips the list's visibility and sets the
		// matching open or closed arrow, so the arrows agree with the lists before any user tap.
		personalMyTeamLL.performClick();
		personalMyCircleLL.performClick();
		// Runs last because its callbacks show a dialog and write into the views and adapters set
		// up above.
		loadPersonalInfo();
	}

	@Override
	protected void initViews() {
		this.personalBarBrackIV=(ImageView) findViewById(R.id.personalBarBrackIV);
		this.personalHead=(CircularImage) findViewById(R.id.personalHead);
		this.personalName=(TextView) findViewById(R.id.personalName);
		this.personalInfoRl=(RelativeLayout) findViewById(R.id.personalInfoRl);
		this.personalInfoTab=(LinearLayout) findViewById(R.id.personalInfoTab);
		this.personalAddr_shen=(TextView) findViewById(R.id.personalAddr_shen);
		this.personalMyTeamLL=(LinearLayout) findViewById(R.id.personalMyTeamLL);
		this.personalMyTeamIV=(ImageView) findViewById(R.id.personalMyTeamIV);
		this.personalMyTeamLV=(FullScreenListView) findViewById(R.id.personalMyTeamLV);
		this.personalMyCircleLL=(LinearLayout) findViewById(R.id.personalMyCircleLL);
		this.personalMyCircleIV=(ImageView) findViewById(R.id.personalMyCircleIV);
		this.personalMyCircleLV=(FullScreenListView) findViewById(R.id.personalMyCircleLV);
		this.personalSettingBtn=(Button) findViewById(R.id.personalSettingBtn);
		// One row per label: with three labels the map list gets three entries, keyed by the same
		// names the adapter binds below.
		for(int i=0;i<myCircleName.length;i++){
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("activity_personal_mycircle_item_iv", myCircleImage[i]);
			hashMap.put("activity_personal_mycircle_item_tv", myCircleName[i]);
			MyCircleList.add(hashMap);
		}
		MyCircleAdapter = new SimpleAdapter(this, 
					MyCircleList, 
					R.layout.activity_me_personal_info_mycircle_item, 
					new String[]{"activity_personal_mycircle_item_tv","activity_personal_mycircle_item_iv"}, 
					new int[]{
						R.id.activity_personal_mycircle_item_tv,
						R.id.activity_personal_mycircle_item_iv
					});
		personalMyCircleLV.setAdapter(MyCircleAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, but modify is still false then, so the first
		// load is not duplicated.
		if(modify){
			modify=false;
			loadPersonalInfo();
		}
	}
	
	/**
	 * Called only from the load success path, after abUser has been replaced, to redraw the
	 * profile from it.
	 */
	protected void initDatas() {
		DownloadPic.loadHeadIMG(this, this.personalHead, abUser.getHeadImg());
		// A null or empty nick name falls back to the login user name.
		if(abUser.getNickName()==null||"".equals(abUser.getNickName())) {
			this.personalName.setText(abUser.getUsername());
		}else {
			this.personalName.setText(abUser.getNickName());
		}
		String cityPinyin=abUser.getCity();
		// The city arrives as pinyin. Its index in cityPinyinList picks the display name at the
		// same index of cityNameList, and a value not in the list (index -1) leaves the previous
		// text in place.
		int cityPinyinIndex=AbConstants.cityPinyinList.indexOf(cityPinyin);
		if(cityPinyinIndex>=0&&cityPinyinIndex<AbConstants.cityNameList.size()) {
			this.personalAddr_shen.setText(AbConstants.cityNameList.get(cityPinyinIndex));
		}
		tabText.clear();
		// Sex F gives the female sign and any other non-empty value the male sign, followed by the
		// age; for example, sex F and age 25 give ♀25. An empty field produces no tag.
		if(!"".equals(abUser.getSex()))tabText.add(("F".equals(abUser.getSex())?"♀":"♂")+abUser.getAge().toString());
		if(!"".equals(abUser.getPosition()))tabText.add(abUser.getPosition());
		if(!"".equals(abUser.getHeavyFoot()))tabText.add(abUser.getHeavyFoot());
		if(!"".equals(abUser.getHeight()))tabText.add(abUser.getHeight()+"cm");
		if(!"".equals(abUser.getWeight()))tabText.add(abUser.getWeight()+"kg");
		personalInfoTab.removeAllViewsInLayout();
		personalInfoTab.removeAllViews();
		// Each tag is followed by an empty TextView 3 pixels wide that acts as a gap. Tag i takes
		// colour i, so the third tag gets the third colour of tabBrackground.
		for(int i=0;i<tabText.size();i++) {
			TextView tv=new TextView(this);
			tv.setText(tabText.get(i));
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setTextColor(Color.WHITE);
			tv.setPadding(10, 0, 10, 0);
			tv.setBackgroundColor(tabBrackground[i]);
			personalInfoTab.addView(tv);
			TextView tv1=new TextView(this);
			tv1.setWidth(3);
			personalInfoTab.addView(tv1);
		}
		// A new adapter is set over MyTeamList on every redraw, so the list shows the rows parsed
		// just before this call.
		MyTeamAdapter = new SimpleAdapter(this, MyTeamList, R.layout.activity_me_personal_info_myteam_item, new String[]{"myteam_item_name"}, new int[]{R.id.myteam_item_name});
		personalMyTeamLV.setAdapter(MyTeamAdapter);
	}
	
	private void loadPersonalInfo() {
		// Posts only the session code. onStart and onFinish wrap the request in a loading dialog.
		String url = AbConstants.BASE_API_ROOT+"/api/abUser/getProfile.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode",sessionCode);
		AsyncHttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onStart() {
				showLoadingDialog("正在加载,请稍候...");
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				 try {
					String status=response.getString("status");
					// Status 0 means success; any other value carries a message under
					// data.errorMsg.
					if("0".equals(status)) {
						JSONObject dataJson=response.getJSONObject("data");
						
						//我的球队
						JSONArray jsonArray=dataJson.getJSONArray("teamList");
						// Cleared before refilling, so a reload replaces the teams instead of
						// appending to them.
						MyTeamList.clear();
						if(jsonArray!=null){
							for(int i=0;i<jsonArray.length();i++){
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								HashMap<String, Object> hashMap = new HashMap<String, Object>();
								// name is bound to the row view; createUserId and id are kept for
								// the team click handler.
								hashMap.put("myteam_item_name", jsonObject.getString("name"));
								hashMap.put("createUserId", jsonObject.getLong("createUserId"));
								hashMap.put("id", jsonObject.getString("id"));
								MyTeamList.add(hashMap);
							}
						}
						
						//abUserBean
						JSONObject abUserBean=dataJson.getJSONObject("abUserBean");
						// Every field is read with a throwing getter, so a missing key jumps to
						// the JSONException branch before abUser is replaced or saved.
						String name=abUserBean.getString("name");
						Long id=abUserBean.getLong("id");
						String headImg=abUserBean.getString("headImg");
						String sex=abUserBean.getString("sex");
						String createTime=abUserBean.getString("createTime");
						String city=abUserBean.getString("city");
						String email=abUserBean.getString("email");
						String mobile=abUserBean.getString("mobile");
						String heavyFoot=abUserBean.getString("heavyFoot");
						String height=abUserBean.getString("height");
						String nickName=abUserBean.getString("nickName");
						String position=abUserBean.getString("position");
						String province=abUserBean.getString("province");
						String username=abUserBean.getString("username");
						String weight=abUserBean.getString("weight");
						Integer age=abUserBean.getInt("age");
						
						abUser=new AbUser();
						// Session code and token come from the Intent, not the reply, so the saved
						// record keeps the values this screen was opened with.
						abUser.setSessionCode(sessionCode);
						abUser.setToken(token);
						abUser.setName(name);
						abUser.setId(id);
						abUser.setHeadImg(headImg);
						abUser.setSex(sex);
						abUser.setCreateTime(createTime);
						abUser.setCity(city);
						abUser.setEmail(email);
						abUser.setMobile(mobile);
						abUser.setHeavyFoot(heavyFoot);
						abUser.setHeight(height);
						abUser.setNickName(nickName);
						abUser.setPosition(position);
						abUser.setProvince(province);
						abUser.setUsername(username);
						abUser.setWeight(weight);
						abUser.setAge(age);
						// Saved before the redraw, so screens that read getUserInfo from
						// UserController see the new profile.
						UserController mUserController=UserController.getInstance(PersonalInfoActivity.this);
						mUserController.saveUserInfo(abUser);
						
						initDatas();
						error=false;
					}else {
						JSONObject dataJson=response.getJSONObject("data");
						String errorMsg=dataJson.getString("errorMsg");
						T.showShort(PersonalInfoActivity.this, errorMsg);
						error=true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed reply is handled like an error status: a toast is shown and
					// error is set to true.
					T.showShort(PersonalInfoActivity.this, "解释错误");
					error=true;
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// A connection failure shows a network message. Otherwise the server body's
				// data.errorMsg is shown, or "unknown error" if there is no body or no message.
				// error is set in every case.
				if(throwable instanceof ConnectException) {
					T.showShort(PersonalInfoActivity.this, "网络连接错误");
				}else if(errorResponse!=null){
					try {
						String errorMsg=errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(PersonalInfoActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
						T.showShort(PersonalInfoActivity.this, "未知错误");
					}
				}else {
					T.showShort(PersonalInfoActivity.this, "未知错误");
				}
				error=true;
			}
		});
	}

	@Override
	protected void initEvents() {
		this.personalBarBrackIV.setOnClickListener(this);
		this.personalInfoRl.setOnClickListener(this);
		this.personalMyTeamLL.setOnClickListener(this);
		this.personalMyCircleLL.setOnClickListener(this);
		this.personalSettingBtn.setOnClickListener(this);
		this.personalMyTeamLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {//跳转到球队介绍界面
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PersonalInfoActivity.this, TeamIntroActivity.class);
				// id and createUserId are read from the row's map built in loadPersonalInfo and
				// passed on as strings.
				intent.putExtra("id", MyTeamList.get(position).get("id").toString());
				intent.putExtra("createUserId", MyTeamList.get(position).get("createUserId").toString());
				startActivity(intent);
			}
		});
		this.personalMyCircleLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LinearLayout vl=(LinearLayout)view;
				Intent intent = new Intent(PersonalInfoActivity.this, PersonalInfoMyCircleDetailsActivity.class);
				// The row position (0 to 2) tells the details screen which list to show.
				intent.putExtra("action", position);
				intent.putExtra("sessionCode", sessionCode);
				//资料未加载完成时不传头像
				intent.putExtra("headImg", abUser != null ? abUser.getHeadImg() : null);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personalBarBrackIV:
			finish();
			break;
		case R.id.personalInfoRl: {
				// Blocked only after a failed load; a later successful reload clears the flag.
				if(error) {
					T.showShort(this, "无法进入修改页面");
					return;
				}
				Intent intent = new Intent(this, PersonalInfoModifyActivity.class);
				intent.putExtra("personalInfo", "personalInfo");
				//将用户资料传递过去
				intent.putExtra("abUser", this.abUser);
				intent.putExtra("sessionCode", sessionCode);
				modify=true;
				startActivity(intent);
			}
			break;
		case R.id.personalMyTeamLL://点击我的球队展示,收起列表
			//切换
			if(personalMyTeamLV.getVisibility()==View.VISIBLE){
				personalMyTeamIV.setImageResource(R.drawable.btn_category_close);
				personalMyTeamLV.setVisibility(View.GONE);
			}else{
				personalMyTeamIV.setImageResource(R.drawable.btn_category_open);
				personalMyTeamLV.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.personalMyCircleLL://点击我的球圈，收起列表
			//切换
			if(personalMyCircleLV.getVisibility()==View.VISIBLE){
				personalMyCircleIV.setImageResource(R.drawable.btn_category_close);
				personalMyCircleLV.setVisibility(View.GONE);
			}else{
				personalMyCircleIV.setImageResource(R.drawable.btn_category_open);
				personalMyCircleLV.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.personalSettingBtn:
			Intent intent = new Intent(this, PersonalInfoSettingActivity.class);
			// The creation time is handed over only after a successful load; otherwise the
			// settings screen keeps its layout text.
			if(!error && abUser!=null){
				//传递用户创建时间至设置页
				intent.putExtra("createTime", abUser.getCreateTime());
			}
			startActivity(intent);
			break;
		}
	}
}
