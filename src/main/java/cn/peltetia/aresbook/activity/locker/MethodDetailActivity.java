/*
 * Shows one saved team tactic: its formation drawn as player buttons on a pitch layout, a table of
 * fourteen tactical points, and the penalty, free-kick and corner-kick takers. onCreate reads the
 * tactic id, manager flag and title from the intent, then loadTactics fetches load.do.
 * parseTactics and parseLineups fill abTeamTactics and abTeamTacticsLineupList, and showTactics
 * redraws everything from them. Managers get a menu that hands the loaded tactic to
 * NewMethodActivity through BaseApplication, or calls setDefault.do or delete.do through
 * postTactics, which then broadcasts a list update. A receiver registered in onCreate reloads the
 * tactic on each COM.LOCKER.UPDATETACTICS broadcast.
 */
package cn.peltetia.aresbook.activity.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.custom.locker.MyButton;
import cn.peltetia.aresbook.custom.locker.MyRelativeLayout;
import cn.peltetia.aresbook.dialog.PopuDialog;
import cn.peltetia.aresbook.entity.PlayerLocation;
import cn.peltetia.aresbook.model.ABTeamTactics;
import cn.peltetia.aresbook.model.AbTeamTacticsLineup;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.ScreenUtils;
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
 * 战术详情：场上阵容、战术要点和定位球主罚队员。管理员可以编辑、设为默认或删除该战术。
 * 由LockerMethodFragment打开，extras：name（战术名），isManager，id（战术id）。
 */
public class MethodDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView methodDetailBack;
	private TextView methodDetailTitle;
	private TextView methodDetailMenu;
	private TextView methodDetailFormation;
	private TextView methodDetailRemark;
	private TextView methodDetailPenalty;
	private TextView methodDetailFreeKick;
	private TextView methodDetailCornerKick;
	private MyRelativeLayout addMybtnLayout;
	private FullScreenGridView gridView;

	private BaseApplication baseApplication;
	/**
	 * Read with default 0, so a missing id extra makes every request ask for tactic 0.
	 */
	private int tacticsId;
	/**
	 * Decides whether the manage menu is visible; it is false when the extra is missing.
	 */
	private boolean isManager;

	/**
	 * Null until the first successful load; showManageMenu checks this before building its menu.
	 */
	private ABTeamTactics abTeamTactics;
	private List<AbTeamTacticsLineup> abTeamTacticsLineupList;
	/**
	 * One button per formation slot, in the order AbConstants.initLineup returns them; a lineup
	 * entry with positionNum n is drawn on element n-1.
	 */
	private List<MyButton> myButtonList = new ArrayList<MyButton>();

	private UpdateTacticsReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_method_detail);
		baseApplication = (BaseApplication) getApplication();
		Intent intent = getIntent();
		tacticsId = intent.getIntExtra("id", 0);
		isManager = intent.getBooleanExtra("isManager", false);
		// initViews must run before the title is set and before loadTactics, because both write
		// into views it looks up. It also reads isManager, so the extras are read first.
		initViews();
		// 默认战术传来的是CharSequence（"默认战术：xx"），列表传来的是String，两者都能这样读
		CharSequence name = intent.getCharSequenceExtra("name");
		if (name != null) {
			methodDetailTitle.setText(name);
		}
		initEvents();
		// The intent's title shows at once; a successful load makes showTactics replace it with
		// the name from the server.
		loadTactics();

		// 修改战术后（或从编辑页返回时）NewMethodActivity发出此广播，重新加载
		receiver = new UpdateTacticsReceiver();
		registerReceiver(receiver, new IntentFilter("COM.LOCKER.UPDATETACTICS"));
	}

	@Override
	protected void initViews() {
		methodDetailBack = (TextView) findViewById(R.id.methodDetailBack);
		methodDetailTitle = (TextView) findViewById(R.id.methodDetailTitle);
		methodDetailMenu = (TextView) findViewById(R.id.methodDetailMenu);
		methodDetailFormation = (TextView) findViewById(R.id.methodDetailFormation);
		methodDetailRemark = (TextView) findViewById(R.id.methodDetailRemark);
		methodDetailPenalty = (TextView) findViewById(R.id.methodDetailPenalty);
		methodDetailFreeKick = (TextView) findViewById(R.id.methodDetailFreeKick);
		methodDetailCornerKick = (TextView) findViewById(R.id.methodDetailCornerKick);
		gridView = (FullScreenGridView) findViewById(R.id.methodDetailGridView);
		addMybtnLayout = (MyRelativeLayout) findViewById(R.id.methodDetailFootball);

		// 与LockerMethodFragment一样，用布局的自然高度和屏幕宽度来摆放球员
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measuring with UNSPECIFIED in both directions gives the layout's natural height before
		// it has been laid out, and that height is stored; the width comes from the screen
		// instead. Both are set before any player is placed.
		addMybtnLayout.measure(w, h);
		addMybtnLayout.setScreenHeight(addMybtnLayout.getMeasuredHeight());
		addMybtnLayout.setScreenWidth(ScreenUtils.getScreenWidth(this));

		// 只有管理员看得到管理菜单
		methodDetailMenu.setVisibility(isManager ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initEvents() {
		methodDetailBack.setOnClickListener(this);
		methodDetailMenu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.methodDetailBack:
			finish();
			break;
		case R.id.methodDetailMenu:
			showManageMenu();
			break;
		}
	}

	/**
	 * 管理菜单：编辑战术、设为默认战术（已是默认时不显示）、删除战术
	 */
	private void showManageMenu() {
		// 战术还没加载完时没有可编辑的内容
		if (abTeamTactics == null) {
			return;
		}
		final List<String> menuDatas = new ArrayList<String>();
		menuDatas.add("编辑战术");
		// The default entry is left out for a tactic that is already default, so menu positions
		// differ between the two cases. doAction therefore matches on the item text rather than
		// the index.
		if (!abTeamTactics.isDefault()) {
			menuDatas.add("设为默认战术");
		}
		menuDatas.add("删除战术");
		new LockerPopupWindow(this, R.layout.locker_menu_lv, menuDatas, 0, 0, methodDetailMenu, true) {
			@Override
			public void doAction(int position) {
				super.doAction(position);
				String item = menuDatas.get(position);
				if ("编辑战术".equals(item)) {
					// NewMethodActivity的修改模式从BaseApplication读取原战术和阵容
					baseApplication.setAbTeamTactics(abTeamTactics);
					baseApplication.setAbTeamTacticsLineupList(abTeamTacticsLineupList);
					// Clears the shared new-lineup slot before NewMethodActivity opens in modify
					// mode, so that slot holds nothing when the edit screen starts.
					baseApplication.setNewAbTeamTacticsLineupList(null);
					Intent intent = new Intent(MethodDetailActivity.this, NewMethodActivity.class);
					intent.putExtra("action", "modify");
					startActivity(intent);
				} else if ("设为默认战术".equals(item)) {
					setDefaultTactics();
				} else if ("删除战术".equals(item)) {
					PopuDialog myDialog = new PopuDialog(MethodDetailActivity.this);
					myDialog.setContent("您确定要删除该战术吗？");
					myDialog.setDialogCallback(new PopuDialog.DialogCallback() {
						@Override
						public void dialogdo(String str) {
							// Only the "ok" answer deletes; any other answer does nothing here.
							if ("ok".equals(str)) {
								deleteTactics();
							}
						}
					});
					myDialog.show();
				}
			}
		};
	}

	/**
	 * 加载战术详情
	 */
	private void loadTactics() {
		// Without a logged-in user no request is sent, and the screen keeps what it showed before.
		AbUser user = UserController.getInstance(this).getUserInfo();
		if (user == null) {
			showShortToast("用户未登录");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionCode", user.getSessionCode());
		params.put("id", tacticsId);
		String url = AbConstants.BASE_API_ROOT + "/api/abTeamTactics/load.do";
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
				try {
					// Status "0" means data holds a tactics object and a lineups array. Both are
					// parsed before showTactics, so a missing field skips the redraw.
					if ("0".equals(response.getString("status"))) {
						JSONObject data = response.getJSONObject("data");
						parseTactics(data.getJSONObject("tactics"));
						parseLineups(data.getJSONArray("lineups"));
						showTactics();
					} else {
						T.showShort(MethodDetailActivity.this, response.getJSONObject("data").getString("errorMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(MethodDetailActivity.this, "解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// Only a lost connection gets a fixed message here. Timeouts and other failures
				// show text only if the server sent JSON with data.errorMsg.
				if (throwable instanceof ConnectException) {
					T.showShort(MethodDetailActivity.this, "网络连接错误");
				} else if (errorResponse != null) {
					try {
						T.showShort(MethodDetailActivity.this, errorResponse.getJSONObject("data").getString("errorMsg"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void parseTactics(JSONObject tactics) throws JSONException {
		// A fresh object replaces the previous one on every load, so a reload after an edit keeps
		// no old values.
		abTeamTactics = new ABTeamTactics();
		abTeamTactics.setTacticsId(tactics.getInt("id"));
		abTeamTactics.setAbTeamId(tactics.getInt("abTeamId"));
		// Each getX call throws JSONException for an absent key, so the reply must carry every
		// field read here. A JSON null read with getString becomes the text "null", which
		// joinNames later skips.
		abTeamTactics.setIsDefault(tactics.getBoolean("isDefault"));
		abTeamTactics.setName(tactics.getString("name"));
		abTeamTactics.setRemark(tactics.getString("remark"));
		abTeamTactics.setPeopleNum(tactics.getString("peopleNum"));
		abTeamTactics.setFormation(tactics.getString("formation"));
		abTeamTactics.setMentality(tactics.getString("mentality"));
		abTeamTactics.setDiscipline(tactics.getString("discipline"));
		abTeamTactics.setLineup(tactics.getString("lineup"));
		abTeamTactics.setCoordination(tactics.getString("coordination"));
		abTeamTactics.setPassCenter(tactics.getString("passCenter"));
		abTeamTactics.setBreakThrough(tactics.getString("breakThrough"));
		abTeamTactics.setAttack(tactics.getString("attack"));
		abTeamTactics.setGoal(tactics.getString("goal"));
		abTeamTactics.setRhythm(tactics.getString("rhythm"));
		abTeamTactics.setLineOfDefense(tactics.getString("lineOfDefense"));
		abTeamTactics.setDefense(tactics.getString("defense"));
		abTeamTactics.setGetHelp(tactics.getString("getHelp"));
		abTeamTactics.setPossessingAndPassing(tactics.getString("possessingAndPassing"));
		abTeamTactics.setPlace(tactics.getString("place"));
		abTeamTactics.setAttackFreeKickPass(tactics.getString("attackFreeKickPass"));
		abTeamTactics.setAttackCornerKickPass(tactics.getString("attackCornerKickPass"));

		// There are five takers per set piece, each with an id and a name; this screen shows only
		// the names.
		abTeamTactics.setPenalty1Id(tactics.getLong("penalty1Id"));
		abTeamTactics.setPenalty1Name(tactics.getString("penalty1Name"));
		abTeamTactics.setPenalty2Id(tactics.getLong("penalty2Id"));
		abTeamTactics.setPenalty2Name(tactics.getString("penalty2Name"));
		abTeamTactics.setPenalty3Id(tactics.getLong("penalty3Id"));
		abTeamTactics.setPenalty3Name(tactics.getString("penalty3Name"));
		abTeamTactics.setPenalty4Id(tactics.getLong("penalty4Id"));
		abTeamTactics.setPenalty4Name(tactics.getString("penalty4Name"));
		abTeamTactics.setPenalty5Id(tactics.getLong("penalty5Id"));
		abTeamTactics.setPenalty5Name(tactics.getString("penalty5Name"));

		abTeamTactics.setFreeKick1Id(tactics.getLong("freeKick1Id"));
		abTeamTactics.setFreeKick1Name(tactics.getString("freeKick1Name"));
		abTeamTactics.setFreeKick2Id(tactics.getLong("freeKick2Id"));
		abTeamTactics.setFreeKick2Name(tactics.getString("freeKick2Name"));
		abTeamTactics.setFreeKick3Id(tactics.getLong("freeKick3Id"));
		abTeamTactics.setFreeKick3Name(tactics.getString("freeKick3Name"));
		abTeamTactics.setFreeKick4Id(tactics.getLong("freeKick4Id"));
		abTeamTactics.setFreeKick4Name(tactics.getString("freeKick4Name"));
		abTeamTactics.setFreeKick5Id(tactics.getLong("freeKick5Id"));
		abTeamTactics.setFreeKick5Name(tactics.getString("freeKick5Name"));

		abTeamTactics.setCornerKick1Id(tactics.getLong("cornerKick1Id"));
		abTeamTactics.setCornerKick1Name(tactics.getString("cornerKick1Name"));
		abTeamTactics.setCornerKick2Id(tactics.getLong("cornerKick2Id"));
		abTeamTactics.setCornerKick2Name(tactics.getString("cornerKick2Name"));
		abTeamTactics.setCornerKick3Id(tactics.getLong("cornerKick3Id"));
		abTeamTactics.setCornerKick3Name(tactics.getString("cornerKick3Name"));
		abTeamTactics.setCornerKick4Id(tactics.getLong("cornerKick4Id"));
		abTeamTactics.setCornerKick4Name(tactics.getString("cornerKick4Name"));
		abTeamTactics.setCornerKick5Id(tactics.getLong("cornerKick5Id"));
		abTeamTactics.setCornerKick5Name(tactics.getString("cornerKick5Name"));
	}

	private void parseLineups(JSONArray lineups) throws JSONException {
		// Rebuilt on every load, so entries from an earlier load never mix in.
		abTeamTacticsLineupList = new ArrayList<AbTeamTacticsLineup>();
		for (int i = 0; i < lineups.length(); i++) {
			JSONObject jsonObject = lineups.getJSONObject(i);
			AbTeamTacticsLineup abTeamTacticsLineup = new AbTeamTacticsLineup();
			abTeamTacticsLineup.setName(jsonObject.getString("name"));
			abTeamTacticsLineup.setNumber(jsonObject.getString("number"));
			abTeamTacticsLineup.setRole(jsonObject.getString("role"));
			abTeamTacticsLineup.setDuty(jsonObject.getString("duty"));
			abTeamTacticsLineup.setPossessingAndPassing(jsonObject.getString("possessingAndPassing"));
			abTeamTacticsLineup.setRhythm(jsonObject.getString("rhythm"));
			abTeamTacticsLineup.setBreakThrough(jsonObject.getString("breakThrough"));
			abTeamTacticsLineup.setSpace(jsonObject.getString("space"));
			abTeamTacticsLineup.setPositioning(jsonObject.getString("positioning"));
			abTeamTacticsLineup.setGoal(jsonObject.getString("goal"));
			abTeamTacticsLineup.setPassCenter(jsonObject.getString("passCenter"));
			abTeamTacticsLineup.setLine(jsonObject.getString("line"));
			abTeamTacticsLineup.setDefence(jsonObject.getString("defence"));
			abTeamTacticsLineup.setOpenBall(jsonObject.getString("openBall"));
			abTeamTacticsLineup.setMarking(jsonObject.getString("marking"));
			abTeamTacticsLineup.setPlayerId(jsonObject.getLong("playerId"));
			abTeamTacticsLineup.setRelativeHeadImg(jsonObject.getString("relativeHeadImg"));
			abTeamTacticsLineup.setAttackFreeKick(jsonObject.getString("attackFreeKick"));
			abTeamTacticsLineup.setDefenceFreeKick(jsonObject.getString("defenceFreeKick"));
			// positionNum ties a player to a formation slot; initLineup uses it as a 1-based index
			// into myButtonList.
			abTeamTacticsLineup.setPositionNum(jsonObject.getInt("positionNum"));
			abTeamTacticsLineup.setAttackCornerKick(jsonObject.getString("attackCornerKick"));
			abTeamTacticsLineup.setDefenceCornerKick(jsonObject.getString("defenceCornerKick"));
			abTeamTacticsLineup.setIsStarting(jsonObject.getBoolean("isStarting"));
			abTeamTacticsLineupList.add(abTeamTacticsLineup);
		}
	}

	private void showTactics() {
		methodDetailTitle.setText(abTeamTactics.getName());
		// Two spaces separate the player count and the formation: a peopleNum of "11" with
		// formation "4-4-2" shows as "11  4-4-2".
		methodDetailFormation.setText(abTeamTactics.getPeopleNum() + "  " + abTeamTactics.getFormation());
		methodDetailRemark.setText(abTeamTactics.getRemark());
		// Both helpers read the fields just filled by parseTactics and parseLineups, so
		// showTactics is called only after both parses succeed.
		initLineup();
		initYd();
		methodDetailPenalty.setText("点球：" + joinNames(abTeamTactics.getPenalty1Name(), abTeamTactics.getPenalty2Name(),
				abTeamTactics.getPenalty3Name(), abTeamTactics.getPenalty4Name(), abTeamTactics.getPenalty5Name()));
		methodDetailFreeKick.setText("任意球：" + joinNames(abTeamTactics.getFreeKick1Name(), abTeamTactics.getFreeKick2Name(),
				abTeamTactics.getFreeKick3Name(), abTeamTactics.getFreeKick4Name(), abTeamTactics.getFreeKick5Name()));
		methodDetailCornerKick.setText("角球：" + joinNames(abTeamTactics.getCornerKick1Name(), abTeamTactics.getCornerKick2Name(),
				abTeamTactics.getCornerKick3Name(), abTeamTactics.getCornerKick4Name(), abTeamTactics.getCornerKick5Name()));
	}

	/**
	 * 主罚队员按顺序用"、"连接，空名字跳过
	 */
	private String joinNames(String... names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			// Example: the names "A", "", "null", "B" and null give "A、B". With all five empty,
			// the label shows only its prefix, such as "点球：".
			if (name == null || "".equals(name) || "null".equals(name)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("、");
			}
			sb.append(name);
		}
		return sb.toString();
	}

	/**
	 * 按阵型摆出位置按钮，再把首发球员填到各自的位置（positionNum从1开始）
	 */
	private void initLineup() {
		// Clearing both the layout and myButtonList matters on reloads. Without it, new buttons
		// would pile onto the old ones and positionNum would index stale buttons.
		addMybtnLayout.removeItem();
		myButtonList.clear();
		List<PlayerLocation> playerLocationList = AbConstants.initLineup(abTeamTactics.getFormation());
		for (PlayerLocation playerLocation : playerLocationList) {
			MyButton btn = new MyButton(this);
			myButtonList.add(btn);
			addMybtnLayout.addItem(playerLocation.getX(), playerLocation.getY(), btn);
			btn.setPlaerPos(playerLocation.getMark());
		}
		for (AbTeamTacticsLineup abTeamTacticsLineup : abTeamTacticsLineupList) {
			int positionNum = abTeamTacticsLineup.getPositionNum();
			// Only starters are placed, and a positionNum outside 1..size is skipped: with 11
			// slots, a value of 0 or 12 draws nothing. If two starters share a number, the later
			// one's name, picture and number end up on that button.
			if (abTeamTacticsLineup.isStarting && positionNum > 0 && positionNum <= myButtonList.size()) {
				MyButton btn = myButtonList.get(positionNum - 1);
				btn.setTextViewText(abTeamTacticsLineup.getName());
				// The server gives a relative head-image path, which is joined to
				// BASE_API_IMAGE_PATH here.
				btn.setImageUrl(AbConstants.BASE_API_IMAGE_PATH + abTeamTacticsLineup.getRelativeHeadImg());
				btn.setPlayerNum(abTeamTacticsLineup.getNumber());
			}
		}
	}

	/**
	 * 战术要点表格，名称与取值按下标一一对应
	 */
	private void initYd() {
		// The two arrays line up by index, 14 names to 14 values; a new point needs an entry in
		// both at the same position.
		String[] menuItemNames = {"心态", "纪律", "阵形", "配合", "传中", "突破", "攻击",
				"射门", "节奏", "防线", "防守", "解围", "传控", "位置"};
		String[] menuItemValues = {abTeamTactics.getMentality(), abTeamTactics.getDiscipline(),
				abTeamTactics.getLineup(), abTeamTactics.getCoordination(), abTeamTactics.getPassCenter(),
				abTeamTactics.getBreakThrough(), abTeamTactics.getAttack(), abTeamTactics.getGoal(),
				abTeamTactics.getRhythm(), abTeamTactics.getLineOfDefense(), abTeamTactics.getDefense(),
				abTeamTactics.getGetHelp(), abTeamTactics.getPossessingAndPassing(), abTeamTactics.getPlace()};
		List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < menuItemNames.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", menuItemNames[i]);
			map.put("action", menuItemValues[i]);
			mDatas.add(map);
		}
		// A new adapter is set on every reload, so the table always reflects the latest
		// abTeamTactics.
		gridView.setAdapter(new CommonAdapter<Map<String, Object>>(this, mDatas, R.layout.listitem_zhanshu) {
			@Override
			public void convert(ViewHolder helper, Map<String, Object> item) {
				helper.setText(R.id.locker_default_zhanshu_name, String.valueOf(item.get("name")));
				helper.setText(R.id.locker_default_alternate_action, String.valueOf(item.get("action")));
			}
		});
	}

	/**
	 * 设为球队默认战术
	 */
	private void setDefaultTactics() {
		postTactics("/api/abTeamTactics/setDefault.do", "设置默认战术成功", new Runnable() {
			@Override
			public void run() {
				// Updating the local flag after success means the next menu no longer offers this
				// action, with no reload needed.
				abTeamTactics.setIsDefault(true);
			}
		});
	}

	/**
	 * 删除战术，成功后刷新战术列表并关闭本页
	 */
	private void deleteTactics() {
		postTactics("/api/abTeamTactics/delete.do", "删除战术成功", new Runnable() {
			@Override
			public void run() {
				// After deletion there is nothing to show, so the screen closes once the
				// list-update broadcast has been sent.
				finish();
			}
		});
	}

	/**
	 * 对本战术发请求，成功后提示、刷新战术列表并执行 onSuccess
	 */
	private void postTactics(String path, final String successText, final Runnable onSuccess) {
		AbUser user = UserController.getInstance(this).getUserInfo();
		if (user == null) {
			showShortToast("用户未登录");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionCode", user.getSessionCode());
		params.put("id", tacticsId);
		// Unlike loadTactics, this request shows no loading dialog, and every failure, whatever
		// its cause, gives the same toast.
		AsyncHttpUtil.post(AbConstants.BASE_API_ROOT + path, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					if ("0".equals(response.getString("status"))) {
						showShortToast(successText);
						// The list broadcast is sent before onSuccess runs, so it goes out even
						// when onSuccess closes this screen.
						sendBroadcast(new Intent("COM.LOCKER.UPDATETACTICSLIST"));
						onSuccess.run();
					} else {
						showShortToast(response.getJSONObject("data").getString("errorMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				showShortToast("请求失败");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so the receiver stops getting
		// broadcasts once the screen is destroyed.
		unregisterReceiver(receiver);
	}

	private class UpdateTacticsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each update broadcast triggers a full reload and redraw, loading dialog included.
			loadTactics();
		}
	}
}
