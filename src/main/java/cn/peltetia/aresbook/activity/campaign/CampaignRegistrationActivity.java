/*
 * Runs a two-step form for registering one of the user's teams in a campaign. Startup reads the
 * session code and campaign id from the intent, then loads the user's teams into the spinner and
 * into teamIdList in the same order. Only after that load succeeds, and only when the "modify"
 * extra equals "modify", does it fetch an existing registration to prefill the form and note which
 * players were chosen before. "Next" validates the first form, swaps to the second and loads the
 * team's members as lineup rows whose toggles keep teamJoinPlayerId and teamJoinPlayerRoleKey in
 * step. "Submit" re-reads the inputs and posts the registration with one roleUserKey value per
 * selected player, closing the page on success.
 */
package cn.peltetia.aresbook.activity.campaign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.entity.Team;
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

/**
 * 报名表单页
 */
public class CampaignRegistrationActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Sent with every request; getStringExtra yields null when the intent has no such extra.
	 */
	private String sessionCode = "";
	/**
	 * Stays -1 when the intent has no campaignId; loadRegisterDetails overwrites it with the
	 * server's abEventId.
	 */
	private long campaignId = -1;
	/**
	 * Empty until a registration is loaded; "A" or "E" locks the inputs, hides Submit and disables
	 * the lineup toggles built by addRow.
	 */
	private String registrationStatus = "";
	
	private ImageView campaignRegisterBarReturn;
	private EditText campaignRegistrationContacts;
	private EditText campaignRegistrationPhone;
	private EditText campaignRegistrationRemarks;
	private Spinner campaignRegistrationTeam;
	private TableLayout campaignRegistrationLineup;

	private Button campaignRegistrationNext;
	private Button campaignRegistrationSubmit;

	private RelativeLayout campaignRegisterForm1;
	private RelativeLayout campaignRegisterForm2;

	/**
	 * Filled in the same order as the spinner adapter, so a spinner position indexes teamIdList
	 * directly; position 1 maps to the second team's id.
	 */
	private List<Team> teamList = new ArrayList<Team>();
	private List<Integer> teamIdList = new ArrayList<Integer>();

	/**
	 * Player keys of a loaded registration; addRow pre-ticks any row whose key appears here, so
	 * these must be loaded before the rows are built.
	 */
	private List<String> roleUserKey = new ArrayList<String>();

	private String contacts = "";
	private String phone = "";
	private String remarks = "";
	/**
	 * 0 until saveInfo or loadRegisterDetails sets it; loadTeamMembers and register send whatever
	 * value it holds.
	 */
	private long teamId;

	/**
	 * Parallel with teamJoinPlayerRoleKey: each tick adds one entry to both lists and each untick
	 * removes one from both. Only the role keys are submitted, while this list's size decides
	 * whether submitting is allowed.
	 */
	private List<Long> teamJoinPlayerId = new ArrayList<Long>();
	private List<String> teamJoinPlayerRoleKey = new ArrayList<String>();

	/**
	 * Counts added rows for striping: rows 0, 2, 4 and so on get the light gray background.
	 */
	private int rowCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_registration);

		// Views must be bound before initDatas, because its asynchronous callbacks write into the
		// spinner and the text fields.
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void initViews() {
		campaignRegisterBarReturn = (ImageView) findViewById(R.id.campaignRegisterBarReturn);
		campaignRegistrationContacts = (EditText) findViewById(R.id.campaignRegistrationContacts);
		campaignRegistrationPhone = (EditText) findViewById(R.id.campaignRegistrationPhone);
		campaignRegistrationRemarks = (EditText) findViewById(R.id.campaignRegistrationRemarks);

		campaignRegistrationTeam = (Spinner) findViewById(R.id.campaignRegistrationTeam);
		campaignRegistrationLineup = (TableLayout) findViewById(R.id.campaignRegistrationLineup);

		campaignRegistrationNext = (Button) findViewById(R.id.campaignRegistrationNext);
		campaignRegistrationSubmit = (Button) findViewById(R.id.campaignRegistrationSubmit);

		campaignRegisterForm1 = (RelativeLayout) findViewById(R.id.campaignRegisterForm1);
		campaignRegisterForm2 = (RelativeLayout) findViewById(R.id.campaignRegisterForm2);
	}

	protected void initDatas() {
		// Must run first, since loadMyTeamData sends the sessionCode read here.
		getIntentDatas();
		loadMyTeamData();
	}

	private void getIntentDatas() {
		Intent intent = getIntent();
		sessionCode = intent.getStringExtra("sessionCode");
		campaignId = intent.getLongExtra("campaignId", -1);
	}

	/**
	 * Builds one lineup row for a team member, appends it to the table and wires its tick toggle
	 * to the two selection lists.
	 */
	private void addRow(String roleUserKey, String position, String number,
			String nickname, long id, String name) {

		View inflate = View.inflate(this,
				R.layout.campaign_registration_lineup_list_item, null);

		final TextView registrationLineupSelete = (TextView) inflate.findViewById(R.id.registrationLineupSelete);
		
		final TextView roleUserKeyTv = (TextView) inflate.findViewById(R.id.roleUserKey);
		TextView registrationLineupPosition = (TextView) inflate.findViewById(R.id.registrationLineupPosition);
		TextView registrationLineupNumber = (TextView) inflate.findViewById(R.id.registrationLineupNumber);
		
		TextView rankListItemNick = (TextView) inflate.findViewById(R.id.rankListItemNick);
		TextView rankListItemName = (TextView) inflate.findViewById(R.id.rankListItemName);

		// The member id is stored as a boxed Long and later turned back into a long through
		// toString and parseLong.
		registrationLineupSelete.setTag(id);
		roleUserKeyTv.setText(roleUserKey);
		rankListItemName.setText(name);
		rankListItemNick.setText(nickname);
		registrationLineupNumber.setText(number);
		registrationLineupPosition.setText(position);
		
		// When the member was in the loaded registration, it is ticked and recorded right away, so
		// a reopened registration resubmits its old lineup unless the user changes it.
		if(this.roleUserKey.contains(roleUserKey)){
			registrationLineupSelete.setText("√");
			registrationLineupSelete.setTextColor(getResources().getColor(
					R.color.blue));
			teamJoinPlayerId.add(Long.parseLong(registrationLineupSelete
					.getTag().toString()));
			teamJoinPlayerRoleKey.add(roleUserKeyTv.getText().toString());
		}
		
		if(registrationStatus.equals("A") || registrationStatus.equals("E")){
			registrationLineupSelete.setEnabled(false);
		}

		registrationLineupSelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read from the shown text: "√" means selected, and any other text is
				// treated as unselected, so the first click selects.
				if (registrationLineupSelete.getText().toString().equals("√")) {
					registrationLineupSelete.setText("-");
					registrationLineupSelete.setTextColor(getResources()
							.getColor(R.color.gray));
					// parseLong returns a primitive long, which cannot narrow to remove(int), so
					// it is boxed and remove(Object) drops the first equal id instead of an index.
					teamJoinPlayerId.remove(Long
							.parseLong(registrationLineupSelete.getTag()
									.toString()));
					teamJoinPlayerRoleKey
							.remove(roleUserKeyTv.getText().toString());
				} else {
					registrationLineupSelete.setText("√");
					registrationLineupSelete.setTextColor(getResources()
							.getColor(R.color.blue));
					teamJoinPlayerId.add(Long
							.parseLong(registrationLineupSelete.getTag()
									.toString()));
					teamJoinPlayerRoleKey
							.add(roleUserKeyTv.getText().toString());
				}
			}
		});

		// Uses the count before incrementing, so the first row gets the stripe.
		if (rowCount % 2 == 0) {
			inflate.setBackgroundColor(getResources().getColor(
					R.color.light_gray));
		}
		rowCount++;
		campaignRegistrationLineup.addView(inflate);
	}

	@Override
	protected void initEvents() {
		campaignRegisterBarReturn.setOnClickListener(this);
		campaignRegistrationNext.setOnClickListener(this);
		campaignRegistrationSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.campaignRegisterBarReturn:
			finish();
			break;

		case R.id.campaignRegistrationNext:
			// Copies the inputs and the spinner's team id into fields; when no team is selected it
			// shows its own toast.
			saveInfo();

			if ("".equals(contacts)) {
				T.showShort(this, "联系人不能为空！");
			} else if ("".equals(phone)) {
				T.showShort(this, "联系电话不能为空！");
			} else if (phone.length() != 11) {
				T.showShort(this, "请输入正确手机号码");
			} else if (campaignRegistrationTeam.getSelectedItemPosition() < 0 && teamId == 0) {
				// No team is selected nor saved; saveInfo has already shown the message.
			} else {
				// The second form appears at once while the members load; rows arrive in the
				// asynchronous callback.
				campaignRegisterForm1.setVisibility(View.GONE);
				campaignRegisterForm2.setVisibility(View.VISIBLE);

				loadTeamMembers();
			}
			break;

		case R.id.campaignRegistrationSubmit:
			// Refreshes the stored values from the inputs so register sends what is shown now.
			saveInfo();
			register();
			break;

		default:
			break;
		}
	}

	protected void saveInfo() {
		// Looks up the lineup table again by id before reading the inputs.
		campaignRegistrationLineup = (TableLayout) findViewById(R.id.campaignRegistrationLineup);
		contacts = campaignRegistrationContacts.getText().toString();
		phone = campaignRegistrationPhone.getText().toString();
		remarks = campaignRegistrationRemarks.getText().toString();

		// getSelectedItemPosition is -1 when nothing is selected, for example when no teams were
		// loaded; teamId then keeps its previous value.
		if (campaignRegistrationTeam.getSelectedItemPosition() < 0) {
			T.showShort(this, "抱歉，参赛球队不能为空");
		} else {
			// Relies on teamIdList having the adapter's order: selected position n gives the id of
			// the n-th team loaded.
			teamId = teamIdList.get(campaignRegistrationTeam
					.getSelectedItemPosition());
		}
	}
	
	/**
	 * Loads an existing registration by its join id and prefills the form. It is only called from
	 * loadMyTeamData's success path, so teamIdList is already filled when the team is selected.
	 */
	private void loadRegisterDetails(long joinId) {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/loadJoinTeam.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		// joinId is -1 when the intent has no registrationId extra.
		params.put("id", joinId);
		
		System.out.println("----------------->registration activity params ；"+joinId);
		
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject responseObj) {
				try {
					String status = responseObj.getString("status");
					if ("0".equals(status)) {
						JSONObject data = responseObj.getJSONObject("data");
						JSONObject abEventUserJoinBean = data
								.getJSONObject("abEventUserJoinBean");
						campaignRegistrationContacts
								.setText(abEventUserJoinBean
										.getString("name"));
						campaignRegistrationPhone.setText(abEventUserJoinBean
								.getString("phone"));
						campaignRegistrationRemarks
								.setText(abEventUserJoinBean
										.getString("description"));
						
						// The server's event and team ids replace the values from the intent.
						registrationStatus = abEventUserJoinBean.getString("status");
						campaignId = abEventUserJoinBean.getLong("abEventId");
						teamId = abEventUserJoinBean.getLong("abTeamId");
						System.out.println("-------------------> teamId ; "+teamId);

						// teamIdList holds Integer values, so teamId is cast to int first; an
						// Integer never equals a boxed Long, which would always give -1.
						int position = teamIdList.indexOf((int)teamId);
						System.out.println("-------------------> position ; "+position);
						campaignRegistrationTeam.setSelection(position);
						
						System.out.println("---------------------> roleUserKeyList 1 ；"+data.get("roleUserKeyList"));
						// A JSON null arrives as the JSONObject.NULL sentinel; checking for it
						// first avoids getJSONArray throwing on a non-array value.
						if(data.get("roleUserKeyList") != JSONObject.NULL){
							System.out.println("---------------------> roleUserKeyList 2 ；"+data.get("roleUserKeyList"));
							if(data.getJSONArray("roleUserKeyList") != null){
								System.out.println("---------------------> roleUserKeyList 3 ；"+data.get("roleUserKeyList"));
								JSONArray roleUserKeyList = data.getJSONArray("roleUserKeyList");
								// Keys are appended to the field and only take effect when addRow
								// builds rows after the user presses Next.
								for (int i = 0; i < roleUserKeyList.length(); i++) {
									roleUserKey.add(roleUserKeyList.getString(i));
								}
								System.out.println("---------------------> roleUserKey ；"+roleUserKey);
							}
						}
						
						// A or E locks every first-form input and hides Submit, but Next stays
						// usable, so the lineup can still be viewed with disabled toggles.
						if(!registrationStatus.equals("") && (registrationStatus.equals("A") || registrationStatus.equals("E"))){
							campaignRegistrationContacts.setEnabled(false);
							campaignRegistrationPhone.setEnabled(false);
							campaignRegistrationTeam.setEnabled(false);
							campaignRegistrationRemarks.setEnabled(false);
							
							campaignRegistrationSubmit.setVisibility(View.GONE);
						}

					} else {
						// A non-"0" status carries the server's message in data.errorMsg.
						JSONObject dataObj = responseObj
								.getJSONObject("data");
						String msg = dataObj.getString("errorMsg");
						T.showShort(CampaignRegistrationActivity.this, msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any missing key or malformed response ends up here and shows a generic parse
					// error toast.
					T.showShort(CampaignRegistrationActivity.this, "解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// A connection failure gets a fixed message; other failures show the server's
				// errorMsg only when an error body exists, otherwise nothing is shown.
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignRegistrationActivity.this, "网络连接错误");
				} else {
					try {
						if (errorResponse != null) {
							JSONObject dataObject = errorResponse
									.getJSONObject("data");
							String msg = dataObject.getString("errorMsg");
							T.showShort(CampaignRegistrationActivity.this, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Builds the join request from the values saveInfo stored, plus one roleUserKey entry per
	 * selected player.
	 */
	private void register() {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/join.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("name", contacts);
		params.put("phone", phone);
		params.put("description", remarks);
		params.put("abEventId", campaignId);
		params.put("abTeamId", teamId);
		// With no player ticked, nothing is sent and the parameters built above are dropped.
		if (teamJoinPlayerId.size() <= 0) {
			T.showShort(this, "参赛阵容尚未选择！");
		} else {
			// each selected player is sent as a repeated "roleUserKey" parameter
			for (int i = 0; i < teamJoinPlayerRoleKey.size(); i++) {
				params.add("roleUserKey",teamJoinPlayerRoleKey.get(i).toString());
			}
			// Disabled until the request ends, to block a second submission; both the success and
			// failure callbacks enable it again.
			campaignRegistrationSubmit.setEnabled(false);
			AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onStart() {
					showLoadingDialog("正在提交中,请稍候...");
				}

				@Override
				public void onFinish() {
					dismissLoadingDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject responseObj) {
					campaignRegistrationSubmit.setEnabled(true);
					try {
						String status = responseObj.getString("status");
						if ("0".equals(status)) {
							// Status "0" means the registration was accepted, and the page closes.
							finish();
						} else {
							JSONObject dataObj = responseObj
									.getJSONObject("data");
							String msg = dataObj.getString("errorMsg");
							T.showShort(CampaignRegistrationActivity.this, msg);
						}
					} catch (Exception e) {
						// A parse failure is only logged, and the user sees no message.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					campaignRegistrationSubmit.setEnabled(true);
					throwable.printStackTrace();
					if (throwable instanceof ConnectException) {
						T.showShort(CampaignRegistrationActivity.this, "网络连接错误");
					} else {
						try {
							if (errorResponse != null) {
								JSONObject dataObject = errorResponse
										.getJSONObject("data");
								String msg = dataObject.getString("errorMsg");
								T.showShort(CampaignRegistrationActivity.this, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	/**
	 * Fetches the members of the team in teamId, which saveInfo set just before, and adds one
	 * lineup row per member.
	 */
	private void loadTeamMembers() {
		String url = AbConstants.BASE_API_ROOT
				+ "/api/abEvent/teamMembers.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abTeamId", teamId);

		System.out.println("--------------------> params : " + teamId);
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
					JSONObject responseObj) {
				try {
					String status = responseObj.getString("status");
					if ("0".equals(status)) {
						JSONArray dataArray = responseObj.getJSONArray("data");

						// Rows follow the response order; a member missing any read key throws,
						// which stops the loop while the rows already added stay.
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject teamMember = dataArray.getJSONObject(i);
							addRow(teamMember.getString("roleUserKey"),
									teamMember.getString("roleName"),
									teamMember.getString("number"),
									teamMember.getString("nickname"),
									teamMember.getLong("id"),
									teamMember.getString("name"));
						}

					} else {
						JSONObject dataObj = responseObj
								.getJSONObject("data");
						String msg = dataObj.getString("errorMsg");
						T.showShort(CampaignRegistrationActivity.this, msg);
					}
				} catch (Exception e) {
					// Errors are only logged here, unlike loadRegisterDetails, which also shows a
					// toast.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignRegistrationActivity.this, "网络连接错误");
				} else {
					try {
						if (errorResponse != null) {
							JSONObject dataObject = errorResponse
									.getJSONObject("data");
							String msg = dataObject.getString("errorMsg");
							T.showShort(CampaignRegistrationActivity.this, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Loads the user's teams. On success it fills the spinner, teamList and teamIdList, then may
	 * chain loadRegisterDetails.
	 */
	private void loadMyTeamData() {
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/myTeamList.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);

		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject responseObj) {
				try {
					String status = responseObj.getString("status");
					if ("0".equals(status)) {
						JSONArray dataArray = responseObj.getJSONArray("data");

						// Filled in the same loop iteration as teamList and teamIdList, keeping
						// adapter positions aligned with both lists.
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								CampaignRegistrationActivity.this,
								android.R.layout.simple_spinner_item);

						for (int i = 0; i < dataArray.length(); i++) {
							Team team = new Team();

							JSONObject teamObj = dataArray.getJSONObject(i);

							// Every listed key must be present with a matching type; otherwise a
							// JSONException stops the loop before the adapter is attached.
							team.setAge(teamObj.getString("age"));
							team.setArea(teamObj.getString("area"));
							// The response's banner field is stored as the team image.
							team.setImage(teamObj.getString("banner"));
							team.setCity(teamObj.getString("city"));
							team.setCreateTime(teamObj.getString("createTime"));
							team.setCreateUserId(teamObj
									.getString("createUserId"));
							team.setDescription(teamObj
									.getString("description"));
							team.setDrawMatch(teamObj.getInt("drawMatch"));
							team.setCampaignTotalGoal(teamObj
									.getInt("eventTotalGoal"));
							team.setFoundDate(teamObj.getString("foundDate"));
							team.setAbTeamId(teamObj.getInt("id"));
							team.setIndustry(teamObj.getString("industry"));
							team.setLevel(teamObj.getString("level"));
							team.setLogo(teamObj.getString("logo"));
							team.setLostMatch(teamObj.getInt("lostMatch"));
							team.setName(teamObj.getString("name"));
							team.setIsManager(teamObj.getBoolean("isManager"));
							team.setIsMember(teamObj.getBoolean("isMember"));
							team.setMatchTotalGoal(teamObj
									.getInt("matchTotalGoal"));
							team.setTotalMatch(teamObj.getInt("totalMatch"));
							team.setWinMatch(teamObj.getInt("winMatch"));

							teamList.add(team);
							// The id is stored as an int, which is why loadRegisterDetails casts
							// teamId to int before searching this list.
							teamIdList.add(team.getAbTeamId());
							adapter.add(team.getName());
						}

						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						// Attached after the loop, so the spinner only gets its entries if every
						// team parsed.
						campaignRegistrationTeam.setAdapter(adapter);
						System.out
								.println("-----------------------> teamIdList : "
										+ teamIdList);
						
						// Loading the existing registration here, instead of in initDatas, ensures
						// the teams exist before its team id is looked up in teamIdList.
						String modify = getIntent().getStringExtra("modify");
						if("modify".equals(modify)){
							long joinId = getIntent().getLongExtra("registrationId", -1);
							loadRegisterDetails(joinId);
						}
						
					} else {
						JSONObject dataObj = responseObj
								.getJSONObject("data");
						String msg = dataObj.getString("errorMsg");
						T.showShort(CampaignRegistrationActivity.this, msg);
					}
				} catch (Exception e) {
					// Parse failures are only logged, leaving the spinner without entries.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignRegistrationActivity.this, "网络连接错误");
				} else {
					try {
						if (errorResponse != null) {
							JSONObject dataObject = errorResponse
									.getJSONObject("data");
							String msg = dataObject.getString("errorMsg");
							T.showShort(CampaignRegistrationActivity.this, msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
