/*
 * Edits one team member's number, manager status and up to three roles, then posts the changes to
 * the server. onCreate wires the widgets and attaches the checkbox listeners. It then loads the
 * TeamMember passed in the intent and presets the widgets from it. From then on the listeners
 * write every change straight back into that same TeamMember object, so it holds the pending edit.
 * The publish button sends all of its fields in one POST, and on success broadcasts an update
 * action and closes the screen, while a sending flag locks all clicks during the request.
 */
package cn.peltetia.aresbook.activity.locker;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.entity.TeamMember;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberManagerActivity extends BaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener ,RadioGroup.OnCheckedChangeListener{

	/**
	 * Role checkboxes in a fixed order; a box's index here is also its tag, and both initData and
	 * the onCheckedChanged switch rely on index 0 being chairman through 14 being fan.
	 */
	private List<CheckBox> checkBoxs;


	/**
	 * Count of role boxes currently checked, kept at no more than 3 by onCheckedChanged; it starts
	 * from the roles preset in initData, because those setChecked calls fire the listener.
	 */
	private int selectedCount = 0;

	/**
	 * True from the moment the update POST is sent until its callback runs; while true, onClick
	 * ignores both the back and publish buttons.
	 */
	private boolean sending = false;

	/**
	 * Member being edited, deserialized from the intent; the text watcher and both checked-change
	 * listeners mutate it, and onClick posts its current values.
	 */
	private TeamMember teamNumber;

	private AbUser user;

	private ImageButton lBackBtn;
	private Button publishBtn;
	private ImageButton rMenuBtn;
	private TextView tvTitle;

	private RadioGroup rgManager;

	private RadioButton rbIsManager;
	private RadioButton rbNoManager;

	private TextView tv_name;
	private TextView tv_username;
	private EditText et_number;

	/**
	 * 球队领导，董事长等管理层职位
	 */
	private CheckBox cb_Chairman;
	private CheckBox cb_GeneralManager;
	private CheckBox cb_ChiefInspector;
	private CheckBox cb_FootballDirector;

	/**
	 * 球队技术团队
	 */
	private CheckBox cb_HeadCoach;
	private CheckBox cb_Coach;
	private CheckBox cb_Leader;
	private CheckBox cb_Scout;
	private CheckBox cb_Doctor;
	private CheckBox cb_Commentary;

	/**
	 * 球队运动员
	 */
	private CheckBox cb_Captain;
	private CheckBox cb_TeamMember;

	/**
	 * 球队啦啦团等非运动员的附属成员
	 */
	private CheckBox cb_CheerLeader;
	private CheckBox cb_FootballBaby;

	/**
	 * 球队球迷
	 */
	private CheckBox cb_Fan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locker_membermanager);
		checkBoxs = new ArrayList<CheckBox>();
		sending = false;
		// Order matters: initViews fills checkBoxs, initEvents then tags and listens on them, and
		// initData checks boxes last so each preset role passes through onCheckedChanged and is
		// counted in selectedCount.
		initViews();
		initEvents();
		initData();
		// The watcher is added only after initData has called setText, so loading the stored
		// number does not echo back into the member; each later edit copies the whole field text
		// into it.
		et_number.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				teamNumber.setNumber(et_number.getText().toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 
	 * 描述：获取传递过来的数据
	 */
	private void initData() {
		// Requires the launching intent to carry a TeamMember under "teamNumber"; it is assigned
		// before any box is checked because the listeners write into it.
		teamNumber=(TeamMember) getIntent().getSerializableExtra("teamNumber");
		tv_username.setText(teamNumber.getUsername());
		// Falls back to the username when the member has no name, so a null name does not leave
		// the name view blank.
		if(teamNumber.getName()==null){
			tv_name.setText(teamNumber.getUsername());
		}else{
			tv_name.setText(teamNumber.getName());

		}
		et_number.setText(teamNumber.getNumber());
		// A CompoundButton fires its listener only on a real state change, so each flag that turns
		// a box on is counted into selectedCount and written back into the member; with more than
		// three such flags, the fourth and later are refused by the limit and stored as false.
		checkBoxs.get(0).setChecked(teamNumber.isChairman);
		checkBoxs.get(1).setChecked(teamNumber.isGeneralManager);
		checkBoxs.get(2).setChecked(teamNumber.isChiefInspector);
		checkBoxs.get(3).setChecked(teamNumber.isFootballDirector);
		checkBoxs.get(4).setChecked(teamNumber.isHeadCoach);
		checkBoxs.get(5).setChecked(teamNumber.isCoach);
		checkBoxs.get(6).setChecked(teamNumber.isLeader);
		checkBoxs.get(7).setChecked(teamNumber.isScout);
		checkBoxs.get(8).setChecked(teamNumber.isDoctor);
		checkBoxs.get(9).setChecked(teamNumber.isCommentary);
		checkBoxs.get(10).setChecked(teamNumber.isCaptain);
		checkBoxs.get(11).setChecked(teamNumber.isTeamMember);
		checkBoxs.get(12).setChecked(teamNumber.isCheerLeader);
		checkBoxs.get(13).setChecked(teamNumber.isFootballBaby);
		checkBoxs.get(14).setChecked(teamNumber.isFan);
		if(teamNumber.isManager){
			rbIsManager.setChecked(true);
		}else{
			rbNoManager.setChecked(true);
		}
	}

	@Override
	protected void initViews() {
		lBackBtn = (ImageButton) findViewById(R.id.locker_title_back);
		lBackBtn.setOnClickListener(this);
		publishBtn=(Button) findViewById(R.id.locker_membermanager_btn);
		publishBtn.setOnClickListener(this);
		rMenuBtn = (ImageButton) findViewById(R.id.locker_title_rt);
		tvTitle = (TextView) findViewById(R.id.locker_title_name);
		tvTitle.setText("成员管理");
		rMenuBtn.setVisibility(View.GONE);
		// The group listener is attached here, before teamNumber is assigned, which works because
		// no radio button is checked until initData has assigned it.
		rgManager=(RadioGroup) findViewById(R.id.mangergroup);
		rbIsManager=(RadioButton) findViewById(R.id.yes);
		rbNoManager=(RadioButton) findViewById(R.id.no);
		rgManager.setOnCheckedChangeListener(this);
		/**
		 * 
		 * 描述：定义复选框
		 */
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_username=(TextView) findViewById(R.id.tv_username);
		et_number=(EditText) findViewById(R.id.et_number);
		cb_Chairman = (CheckBox) findViewById(R.id.cb_Chairman);
		cb_GeneralManager = (CheckBox) findViewById(R.id.cb_GeneralManager);
		cb_ChiefInspector = (CheckBox) findViewById(R.id.cb_ChiefInspector);
		cb_FootballDirector = (CheckBox) findViewById(R.id.cb_FootballDirector);
		cb_HeadCoach = (CheckBox) findViewById(R.id.cb_HeadCoach);
		cb_Coach = (CheckBox) findViewById(R.id.cb_Coach);
		cb_Leader = (CheckBox) findViewById(R.id.cb_Leader);
		cb_Scout = (CheckBox) findViewById(R.id.cb_Scout);
		cb_Doctor = (CheckBox) findViewById(R.id.cb_Doctor);
		cb_Commentary = (CheckBox) findViewById(R.id.cb_Commentary);
		cb_Captain = (CheckBox) findViewById(R.id.cb_Captain);
		cb_TeamMember = (CheckBox) findViewById(R.id.cb_TeamMember);
		cb_CheerLeader = (CheckBox) findViewById(R.id.cb_CheerLeader);
		cb_FootballBaby = (CheckBox) findViewById(R.id.cb_FootballBaby);
		cb_Fan = (CheckBox) findViewById(R.id.cb_Fan);

		// Insertion order defines each box's index and tag; keep it in step with initData's get(n)
		// calls and the switch cases in onCheckedChanged.
		checkBoxs.add(cb_Chairman);
		checkBoxs.add(cb_GeneralManager);
		checkBoxs.add(cb_ChiefInspector);
		checkBoxs.add(cb_FootballDirector);
		checkBoxs.add(cb_HeadCoach);
		checkBoxs.add(cb_Coach);
		checkBoxs.add(cb_Leader);
		checkBoxs.add(cb_Scout);
		checkBoxs.add(cb_Doctor);
		checkBoxs.add(cb_Commentary);
		checkBoxs.add(cb_Captain);
		checkBoxs.add(cb_TeamMember);
		checkBoxs.add(cb_CheerLeader);
		checkBoxs.add(cb_FootballBaby);
		checkBoxs.add(cb_Fan);
	}

	@Override
	protected void initEvents() {
		for (int i = 0; i < checkBoxs.size(); i++) {
			checkBoxs.get(i).setOnCheckedChangeListener(this);
			// The tag holds the box's list index as an Integer, which onCheckedChanged unboxes to
			// pick the member flag to update.
			checkBoxs.get(i).setTag(i);
		}
	}

	/**
	 * 复选框选中或取消选中时判断是第几个按钮，true或false
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Example: with three roles on, ticking a fourth raises selectedCount to 4, then
		// setChecked(false) re-enters this method with isChecked false, lowering it back to 3 and
		// setting that box's flag false in the switch; the outer call returns before the switch,
		// so the member keeps exactly three roles.
		CheckBox checkBox = (CheckBox) buttonView;
		// 判断是否已经选择了3个
		if (isChecked) {
			if (selectedCount == 3) {
				showShortToast("每个成员最多能选3个角色");
				// 撤销勾选会再次回调并减一，这里先加一抵消
				selectedCount++;
				checkBox.setChecked(!isChecked);
				return;
			} else {
				selectedCount++;
			}
		} else {
			selectedCount--;
		}
		// Each case maps a tag to its flag setter; a tag outside 0 to 14 changes nothing.
		switch ((Integer) checkBox.getTag()) {
		case 0:
			teamNumber.setIsChairman(isChecked);
			break;
		case 1:
			teamNumber.setIsGeneralManager(isChecked);
			break;
		case 2:
			teamNumber.setIsChiefInspector(isChecked);
			break;
		case 3:
			teamNumber.setIsFootballDirector(isChecked);
			break;
		case 4:
			teamNumber.setIsHeadCoach(isChecked);
			break;
		case 5:
			teamNumber.setIsCoach(isChecked);
			break;
		case 6:
			teamNumber.setIsLeader(isChecked);
			break;
		case 7:
			teamNumber.setIsScout(isChecked);
			break;
		case 8:
			teamNumber.setIsDoctor(isChecked);
			break;
		case 9:
			teamNumber.setIsCommentary(isChecked);
			break;
		case 10:
			teamNumber.setIsCaptain(isChecked);
			break;
		case 11:
			teamNumber.setIsTeamMember(isChecked);
			break;
		case 12:
			teamNumber.setIsCheerLeader(isChecked);
			break;
		case 13:
			teamNumber.setIsFootballBaby(isChecked);
			break;
		case 14:
			teamNumber.setIsFan(isChecked);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// While a request is in flight every click, including back, is dropped, so the screen
		// neither closes nor resends mid-request.
		if (!sending) {
			if (v.getId() == R.id.locker_title_back) {
				finish();
			} else if ((v.getId() == R.id.locker_membermanager_btn)) {
				// Without a logged-in user nothing is sent and the click has no visible effect.
				user = UserController.getInstance(this).getUserInfo();
				if (user != null) {
					sending = true;
					RequestParams params = new RequestParams();
					// Besides the session code, the body carries the member id, the number text
					// and 16 booleans, isManager plus the 15 role flags, all sent whatever their
					// value so the server gets the full state.
					params.put("sessionCode", user.getSessionCode());
					// 传递参数
					params.put("id", teamNumber.getId());
					params.put("number", teamNumber.getNumber());
					params.put("isManager",Boolean.valueOf(teamNumber.isManager));
					params.put("isChairman",Boolean.valueOf(teamNumber.isChairman));
					params.put("isGeneralManager",Boolean.valueOf(teamNumber.isGeneralManager));
					params.put("isChiefInspector",Boolean.valueOf(teamNumber.isChiefInspector));
					params.put("isFootballDirector",Boolean.valueOf(teamNumber.isFootballDirector));
					params.put("isHeadCoach",Boolean.valueOf(teamNumber.isHeadCoach));
					params.put("isCoach",Boolean.valueOf(teamNumber.isCoach));
					params.put("isLeader",Boolean.valueOf(teamNumber.isLeader));
					params.put("isScout",Boolean.valueOf(teamNumber.isScout));
					params.put("isDoctor",Boolean.valueOf(teamNumber.isDoctor));
					params.put("isCommentary",Boolean.valueOf(teamNumber.isCommentary));
					params.put("isCaptain",Boolean.valueOf(teamNumber.isCaptain));
					params.put("isTeamMember",Boolean.valueOf(teamNumber.isTeamMember));
					params.put("isCheerLeader",Boolean.valueOf(teamNumber.isCheerLeader));
					params.put("isFootballBaby",Boolean.valueOf(teamNumber.isFootballBaby));
					params.put("isFan",Boolean.valueOf(teamNumber.isFan));
					String url = AbConstants.BASE_API_ROOT+ "/api/abTeam/updateTeamMember.do";
					AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
										@Override
										public void onSuccess(int code,Header[] headers,JSONObject response) {
											try {
												// A status of "0" means success; any other status
												// value shows the failure toast and re-enables
												// clicks.
												if (response.getString("status").equals("0")) {
													showShortToast("编辑成员资料成功");
													Intent intent = new Intent();
													// Announces the change under this action string,
													// which a receiver must match exactly; sending is
													// cleared before finish so the flag ends false.
													intent.setAction("COM.LOCKER.UPDATETEAMNUMBER");
													sendBroadcast(intent);
													sending = false;
													finish();
												} else {
													sending = false;
													showShortToast("编辑成员资料失败");
												}	
											} catch (JSONException e) {
												// A response without a status field lands here;
												// clicks are re-enabled but no toast is shown.
												sending = false;
												e.printStackTrace();
											}
										}

										@Override
										public void onFailure(int statusCode,Header[] headers,Throwable throwable,JSONObject errorResponse) {
											// Network or HTTP errors clear the flag so the user
											// can press publish again.
											sending = false;
											showShortToast("请求失败");
										}
									});
				} else {
					sending = false;
				}
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the two known ids change isManager; any other id leaves it as it was.
		if(checkedId==R.id.yes){
			teamNumber.isManager=true;
		}else if(checkedId==R.id.no){
			teamNumber.isManager=false;
		}
		
	}

}
