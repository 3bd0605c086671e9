/*
 * Builds a tactics editor with one three-column grid per starting player from the application's
 * lineup list, and writes each edit straight into that player's lineup object. onCreateView
 * fetches the list and calls loadPlayer. For each starter, loadPlayer fills the shared label and
 * value arrays, copies them into item maps for that grid, and pushes every shown value from slot 1
 * on into the model through loadData. Tapping a value cell sends its slot tag through onClick,
 * which opens either a popup menu (initDatas) or, for slot 17, a text dialog; either way loadData
 * gets the grid's player index and the slot index. The player is found by climbing from the
 * clicked TextView through its item root to the GridView, so that parent chain must hold.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.custom.locker.CustomGridView;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbTeamTacticsLineup;
import cn.peltetia.aresbook.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance is the click listener for every value cell in every grid, so a single onClick
 * serves all players.
 */
public class LockerNewMethodStepGrzs extends SuperFragment implements
		OnClickListener {
	/**
	 * Reassigned for each lineup entry in loadPlayer, so after loading it refers only to the last
	 * grid created; click handling finds grids through view parents, not this field.
	 */
	private CustomGridView gridView;
	/**
	 * Grid tags are indices into this list, including entries skipped as non-starters, and
	 * loadData calls setters on its elements.
	 */
	private List<AbTeamTacticsLineup> abTeamTacticsLineupList;

	private LinearLayout llPlayerTacics;// ll_playertacics
	/**
	 * Set in onCreateView after loadPlayer runs; only read when a popup opens after a click.
	 */
	private int screenW;
	/**
	 * One list reused by every popup: initDatas refills it before each popup and doAction reads
	 * the chosen entry from it.
	 */
	private List<String> menuItems = new ArrayList<String>();

	/**
	 * Cell labels in slot order 0 to 17; each index is the tag that onClick and loadData switch
	 * on, and slot 0 is replaced per player with the position, or an empty string when it is null.
	 */
	private String[] menuNameItems = { "GK", "角色", "职责", "传控", "节奏", "突破",
			"空间", "跑位", "射门", "传中", "线路", "防守", "进任", "进角", "开球", "防任",
			"防角", "盯人" };

	/**
	 * These arrays are shared by every grid and overwritten in place per player. Each starting
	 * player begins from the defaults, so a slot whose getter returns null shows its default.
	 */
	private String[] menuDefaultActionItems = { "张三", "门卫", "防守", "混合",
			"-", "-", "混合", "服从团队", "减少突破", "利用宽度", "混合", "混合", "混合",
			"混合", "混合", "混合", "混合", "-" };
	/**
	 * Cloned before any player is loaded, so it keeps the original defaults that loadPlayer copies
	 * back at the start of each starter.
	 */
	private final String[] defaultActionValues = menuDefaultActionItems.clone();

	/**
	 * Option lists shown by initDatas; onClick picks one by cell tag, for example tag 1 shows
	 * jsItems and tag 7 shows pwItems.
	 */
	private String[] jsItems = { "门将", "门卫", "中卫", "出球中卫", "清球中卫",
			"边卫", "带刀边卫", "防守边卫", "全能边卫", "后腰", "防守后腰", "组织核心", "抢球机器",
			"节拍器", "中场", "全能中场", "边锋", "防守边锋", "边前卫", "前腰", "攻击中场", "古典前腰",
			"九号半", "影锋", "前锋", "拖后前锋", "突前前锋", "柱式中锋", "抢点前锋", "全能前锋",
			"防守前锋" };

	private String[] zeItems = { "防守", "阻截", "协防", "均衡", "策应", "进攻" };
	private String[] pwItems = { "多多前插", "坚守位置", "抱紧边路", "收回中路", "空档接球",
			"灵活跑位" };
	private String[] papItems = { "服从团队", "短传", "长传", "直塞", "混合" };
	private String[] rhythmItems = { "服从团队", "加快节奏", "放慢节奏" };
	private String[] breakThroughItems = { "服从团队", "多多盘带", "减少盘带" };
	private String[] spaceItems = { "利用宽度", "带球内切" };
	private String[] goalItems = { "服从团队", "多多射门", "控制浪射" };
	private String[] passCenterItems = { "多多传中", "减少传中" };
	private String[] lineItems = { "服从团队", "混合", "高球传中", "低平传中", "下低传中",
			"45度斜传", "传向前点", "传向后点", "传给空霸" };
	private String[] defenceItems = { "服从团队", "更多逼抢", "保持距离", "凶狠铲断",
			"控制动作", "紧逼盯人" };
	private String[] openBallItems = { "快速手抛", "大脚开球", "传给后卫" };
	private String[] attackItems = { "留守", "协防", "前压", "干扰人墙", "牵扯防线", "自由",
			"进攻禁区" };
	private String[] guardItems = { "回防", "盯人", "人墙", "前点", "后点", "前场反击",
			"自由" };
	/**
	 * Offered for tag 13 in onClick; not related to menuDefaultActionItems or defaultActionValues.
	 */
	private String[] defaultActionItems = { "留守", "协防", "前压", "前点攻击",
			"后排埋伏", "后排插上", "禁区边缘", "干扰门将", "战术接应", "自动" };
	private String[] guardCornerItems = { "回防", "盯人", "人墙", "前点", "后点",
			"盯高球员", "盯矮球员", "近角球点", "防小禁区", "前场反击", "禁区边缘", "自由" };
	private View mainView;

	/**
	 * No-argument constructor the framework uses when it re-creates a fragment; it does not set
	 * mContext.
	 */
	public LockerNewMethodStepGrzs (){
		
	}
	public LockerNewMethodStepGrzs(Context context) {
		this.mContext = context;
	}
	/**
	 * 返回一个Fragment对象
	 */
	public static LockerNewMethodStepGrzs newInstance(Context context) {



		return new LockerNewMethodStepGrzs(context);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; the framework attaches the returned view to container.
		mainView = inflater.inflate(R.layout.locker_newmethod_step4, container, false);
        baseApplication=(BaseApplication) getActivity().getApplication();
		// Both branches take the same list, so the action extra does not change which list is
		// used.
		if (getActivity().getIntent().getStringExtra("action") != null) {
			abTeamTacticsLineupList = baseApplication.getNewAbTeamTacticsLineupList();
		} else {
			abTeamTacticsLineupList = baseApplication.getNewAbTeamTacticsLineupList(); 
		}
		llPlayerTacics = (LinearLayout) mainView.findViewById(R.id.ll_playertacics);
		// Grids are built before screenW is set; screenW is only read later, when a cell is
		// clicked.
		loadPlayer();
		screenW = ScreenUtils.getScreenWidth(mContext);
		return mainView;
	}

	private void loadPlayer() {
		// 首先判断是否能正常获取到球员
		if (abTeamTacticsLineupList != null) {
			// i runs over every entry, not just starters, so grid tags stay valid indices into
			// abTeamTacticsLineupList when non-starters are skipped.
			for (int i = 0; i < abTeamTacticsLineupList.size(); i++) {
				// A grid is created for every entry but added only for starters; the continue
				// below drops it for the others.
				gridView = new CustomGridView(mContext);
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				gridView.setLayoutParams(layoutParams);
				gridView.setBackgroundDrawable(getResources().getDrawable(R.drawable.locker_gridview_border));
				gridView.setGravity(Gravity.CENTER);
				gridView.setNumColumns(3);
				gridView.setVerticalScrollBarEnabled(true);
				gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
				gridView.setVerticalSpacing(1);
				AbTeamTacticsLineup abTeamTacticsLineup = abTeamTacticsLineupList
						.get(i);
				// Resetting from the pristine copy stops values leaking between players: without
				// it, a null getter would show the previous starter's value instead of the
				// default.
				if (abTeamTacticsLineup.isStarting) {
					System.arraycopy(defaultActionValues, 0, menuDefaultActionItems, 0,
							defaultActionValues.length);
					if (abTeamTacticsLineup.getPosition() == null) {
						menuNameItems[0] = "";
					} else {
						menuNameItems[0] = abTeamTacticsLineup.getPosition();
					}
					// The name is never written back, because loadData has no case 0 and the
					// write-back loop starts at 1.
					menuDefaultActionItems[0] = abTeamTacticsLineup.getName();
					if (abTeamTacticsLineup.getRole() != null) {
						menuDefaultActionItems[1] = abTeamTacticsLineup
								.getRole();
					}
					if (abTeamTacticsLineup.getDuty() != null) {
						menuDefaultActionItems[2] = abTeamTacticsLineup
								.getDuty();
					}
					if (abTeamTacticsLineup.getPossessingAndPassing() != null) {
						menuDefaultActionItems[3] = abTeamTacticsLineup
								.getPossessingAndPassing();
					}
					if (abTeamTacticsLineup.getRhythm() != null) {
						menuDefaultActionItems[4] = abTeamTacticsLineup
								.getRhythm();
					}
					if (abTeamTacticsLineup.getBreakThrough() != null) {
						menuDefaultActionItems[5] = abTeamTacticsLineup
								.getBreakThrough();
					}
					if (abTeamTacticsLineup.getSpace() != null) {
						menuDefaultActionItems[6] = abTeamTacticsLineup
								.getSpace();
					}
					if (abTeamTacticsLineup.getPositioning() != null) {
						menuDefaultActionItems[7] = abTeamTacticsLineup
								.getPositioning();
					}
					if (abTeamTacticsLineup.getGoal() != null) {
						menuDefaultActionItems[8] = abTeamTacticsLineup
								.getGoal();
					}
					if (abTeamTacticsLineup.getPassCenter() != null) {
						menuDefaultActionItems[9] = abTeamTacticsLineup
								.getPassCenter();
					}
					if (abTeamTacticsLineup.getLine() != null) {
						menuDefaultActionItems[10] = abTeamTacticsLineup
								.getLine();
					}
					if (abTeamTacticsLineup.getDefence() != null) {
						menuDefaultActionItems[11] = abTeamTacticsLineup
								.getDefence();
					}
					if (abTeamTacticsLineup.getOpenBall() != null) {
						menuDefaultActionItems[14] = abTeamTacticsLineup
								.getOpenBall();
					}
					if (abTeamTacticsLineup.getMarking() != null) {
						menuDefaultActionItems[17] = abTeamTacticsLineup
								.getMarking();
					}
					menuDefaultActionItems[12] = abTeamTacticsLineup
							.getAttackFreeKick();
					menuDefaultActionItems[13] = abTeamTacticsLineup
							.getAttackCornerKick();
					menuDefaultActionItems[15] = abTeamTacticsLineup
							.getDefenceFreeKick();
					menuDefaultActionItems[16] = abTeamTacticsLineup
							.getDefenceCornerKick();
				} else {
					continue;
				}
				// Each map keeps the string references current at this point, so overwriting the
				// shared arrays for the next player leaves this grid's cells unchanged.
				List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
				for (int j = 0; j < menuNameItems.length; j++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("name", menuNameItems[j]);
					map.put("action", menuDefaultActionItems[j]);
					// The slot index becomes the value view's tag in convert, where onClick and
					// loadData read it.
					map.put("tag", j);
					mDatas.add(map);
				}
				// Stores every shown value from slot 1 to 17 on the player, so a default shown for
				// a null field becomes the stored value; for example, a starter with no rhythm
				// gets "-" from slot 4.
				for (int k = 1; k < menuDefaultActionItems.length; k++) {
					loadData(i, k, menuDefaultActionItems[k]);
				}
				gridView.setAdapter(new CommonAdapter<Map<String, Object>>(
						mContext, mDatas, R.layout.listitem_zhanshu) {

					@Override
					public void convert(ViewHolder helper, Map item) {
						helper.setText(R.id.locker_default_zhanshu_name, item
								.get("name").toString());
						helper.setText(R.id.locker_default_alternate_action,
								item.get("action").toString());
						helper.setOnClickListener(
								R.id.locker_default_alternate_action,
								LockerNewMethodStepGrzs.this);
						helper.setTag(
								R.id.locker_default_alternate_action,
								(Integer) item.get("tag"));
						// Position 0 is the name cell; it is highlighted, and its clicks reach
						// onClick with tag 0, which matches no case.
						if (helper.mPosition == 0) {
							helper.setTextViewBackgroundColor(
									R.id.locker_default_alternate_action,
									Color.GRAY);
							helper.setTextColor(
									R.id.locker_default_alternate_action,
									Color.WHITE);
						}
					}

				});
				// The player's index in the full list, read back through v.getParent().getParent()
				// on click.
				gridView.setTag(Integer.valueOf(i));
				gridView.setPadding(0, 0, 0, 10);
				llPlayerTacics.addView(gridView);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag is the slot index set in convert; tag 0, the name cell, falls to default and
		// does nothing.
		switch ((Integer) v.getTag()) {
		case 1:// 角色
			initDatas(v, menuItems, jsItems);
			break;
		case 2:// 职责
			initDatas(v, menuItems, zeItems);
			break;
		case 3:// 传控
			initDatas(v, menuItems, papItems);
			break;
		case 4:// 节奏
			initDatas(v, menuItems, rhythmItems);
			break;
		case 5:// 突破
			initDatas(v, menuItems, breakThroughItems);
			break;
		case 6:// 空间
			initDatas(v, menuItems, spaceItems);
			break;
		case 7:// 跑位
			initDatas(v, menuItems, pwItems);
			break;
		case 8:// 射门
			initDatas(v, menuItems, goalItems);
			break;
		case 9:// 传中
			initDatas(v, menuItems, passCenterItems);
			break;
		case 10:// 线路
			initDatas(v, menuItems, lineItems);
			break;
		case 11:// 防守
			initDatas(v, menuItems, defenceItems);
			break;
		case 12:// 进攻任意球
			// Climbs from the value TextView to its GridView to get the player index; a player
			// whose position is "GK" gets no menu here, nor for slots 13, 15 and 16.
			int tag = (Integer) ((GridView) v.getParent().getParent()).getTag();
			String position = abTeamTacticsLineupList.get(tag).getPosition();
			if (position != null && position.equals("GK")) {
				return;
			}
			initDatas(v, menuItems, attackItems);
			break;
		case 13:// 进角
			tag = (Integer) ((GridView) v.getParent().getParent()).getTag();
			position = abTeamTacticsLineupList.get(tag).getPosition();
			if (position != null && position.equals("GK")) {
				return;
			}
			initDatas(v, menuItems, defaultActionItems);
			break;
		case 14:// 开球
			initDatas(v, menuItems, openBallItems);
			break;
		case 15:// 防守任意球
			tag = (Integer) ((GridView) v.getParent().getParent()).getTag();
			position = abTeamTacticsLineupList.get(tag).getPosition();
			if (position != null && position.equals("GK")) {
				return;
			}
			initDatas(v, menuItems, guardItems);
			break;
		case 16:// 防角
			tag = (Integer) ((GridView) v.getParent().getParent()).getTag();
			position = abTeamTacticsLineupList.get(tag).getPosition();
			if (position != null && position.equals("GK")) {
				return;
			}
			initDatas(v, menuItems, guardCornerItems);
			break;
		case 17:// 盯人
			// Marking is typed as free text instead of picked from a menu; the view is inflated
			// without a parent because the dialog hosts it.
			final View childView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_marking, null);
			new AlertDialog.Builder(mContext).setTitle("请输入盯人")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setView(childView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									EditText editText = (EditText) childView
											.findViewById(R.id.et_marking);
									// Empty input stores and shows "-", the same value slot 17
									// defaults to, and warns with a toast; cancelling leaves the
									// value unchanged.
									if (editText.getText().toString().equals("")) {
										((TextView) v).setText("-");
										loadData(
												(Integer) ((GridView) v
														.getParent()
														.getParent()).getTag(),
												(Integer) v.getTag(), "-");
										showToast("盯人不能为空");
									} else {
										loadData((Integer) ((GridView) v
												.getParent().getParent())
												.getTag(), (Integer) v.getTag(),
												editText.getText().toString());
										((TextView) v).setText(editText
												.getText());
									}
								}
							}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	private void initDatas(final View v, final List<String> menuItems,
			String[] items) {
		// Cleared first so the popup lists only this slot's options, for example three entries for
		// openBallItems.
		menuItems.clear();
		for (int i = 0; i < items.length; i++) {
			menuItems.add(items[i]);
		}
		// Sizes come from screenW with integer division: for a width of 1080, screenW / 3 is 360
		// and -screenW / 3 + 80 is -280.
		new LockerPopupWindow(mContext, R.layout.locker_menu_lv, menuItems,
				screenW / 3, -screenW / 3 + 80, -200, v) {

			@Override
			public void doAction(int position) {
				// The shared list still holds this popup's options until initDatas runs again.
				String result = menuItems.get(position);
				// The model is updated before the cell text, using the grid's player index and the
				// cell's slot tag.
				loadData(
						(Integer) ((GridView) v.getParent().getParent())
								.getTag(), (Integer) v.getTag(), result);
				((TextView) v).setText(result);
			}

		};

	}

	/**
	 * position is an index into abTeamTacticsLineupList and tag a slot index from menuNameItems; a
	 * tag outside 1 to 17, such as 0, changes nothing.
	 */
	private void loadData(int position, int tag, String result) {
		AbTeamTacticsLineup abTeamTacticsLineup = abTeamTacticsLineupList
				.get(position);
		switch (tag) {
		case 1:// 角色
			abTeamTacticsLineup.setRole(result);
			break;
		case 2:// 职责
			abTeamTacticsLineup.setDuty(result);
			break;
		case 3:// 传控
			abTeamTacticsLineup.setPossessingAndPassing(result);
			break;
		case 4:// 节奏
			abTeamTacticsLineup.setRhythm(result);
			break;
		case 5:// 突破
			abTeamTacticsLineup.setBreakThrough(result);
			break;
		case 6:// 空间
			abTeamTacticsLineup.setSpace(result);
			break;
		case 7:// 跑位
			abTeamTacticsLineup.setPositioning(result);
			break;
		case 8:// 射门
			abTeamTacticsLineup.setGoal(result);
			break;
		case 9:// 传中
			abTeamTacticsLineup.setPassCenter(result);
			break;
		case 10:// 线路
			abTeamTacticsLineup.setLine(result);
			break;
		case 11:// 防守
			abTeamTacticsLineup.setDefence(result);
			break;
		case 12:// 进攻任意球
			abTeamTacticsLineup.setAttackFreeKick(result);
			break;
		case 13:// 进角
			abTeamTacticsLineup.setAttackCornerKick(result);
			break;
		case 14:// 开球
			abTeamTacticsLineup.setOpenBall(result);
			break;
		case 15:// 防守任意球
			abTeamTacticsLineup.setDefenceFreeKick(result);
			break;
		case 16:// 防角
			abTeamTacticsLineup.setDefenceCornerKick(result);
			break;
		case 17:// 盯人
			abTeamTacticsLineup.setMarking(result);
			break;
		}
	}

	/**
	 * Empty: this fragment takes no action on this SuperFragment callback.
	 */
	@Override
	public void pwdError() {
		
	}

	/**
	 * Empty, like pwdError; nothing here is retried.
	 */
	@Override
	public void retry() {
		
	}

	/**
	 * Empty, like the other callbacks.
	 */
	@Override
	public void netError() {
		
	}
}
