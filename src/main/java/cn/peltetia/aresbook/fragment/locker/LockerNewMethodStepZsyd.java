/*
 * Shows a grid of 15 tactic settings, such as mentality, discipline and formation, each with a
 * current value that can be changed from a popup of choices. onCreateView loads the current values
 * into menuItemDefaults: with an "action" extra they come from the application's existing tactics,
 * otherwise from the new tactics when its mentality is set, else the built-in defaults are written
 * into it. Clicking a value cell routes by its tag to initDatas with that setting's choice array.
 * The chosen entry then updates menuItemDefaults, the tactics object through loadData, and the
 * cell text. menuItemNames, menuItemDefaults, the onClick switch and the loadData switch all share
 * one index order.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.ABTeamTactics;
import cn.peltetia.aresbook.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 战术思想
 */
public class LockerNewMethodStepZsyd extends SuperFragment implements
		View.OnClickListener {

	private View mainView;
	private int screenW;

	/**
	 * One map per grid cell, holding the setting name, its current value under "action" and the
	 * cell index under "tag".
	 */
	private List<Map<String, Object>> mDatas;

	/**
	 * Tactics object being edited; which one it is depends on the "action" extra, as in loadData.
	 */
	private ABTeamTactics abTeamTactics;
	/* 文本项 */
	private List<String> menuItems = new ArrayList<String>();
	/* 项名称 */
	private String[] menuItemNames = new String[] { "心态", "纪律", "阵形", "配合", "传中",
			"突破", "攻击", "射门", "节奏", "防线", "防守", "解围", "传控", "位置", "-" };
	/* 项默认值 */
	private String[] menuItemDefaults = new String[] { "全线压上", "十分自由",
			"充分拉开", "多传空档", "低平传中", "尝试突破", "两翼齐飞", "控制浪射", "加快节奏", "大幅前压",
			"高位逼抢", "短传解围", "更多直传", "灵活跑位", "-" };
	/* 心态项 */
	private String[] mindItems = { "全线压上", "进攻", "控制", "标准", "反击", "防守",
			"全力防守" };
	/* 纪律项 */
	private String[] ruleItems = { "十分严格", "严格", "均衡", "自由", "十分自由" };
	/* 阵形项 */
	private String[] zxItems = { "阵形拉开", "阵形收缩" };
	/* 突破项 */
	private String[] tpItems = { "尝试突破", "减少突破" };
	/* 传控项 */
	private String[] ckItems = { "长传冲吊", "更多直传", "短传出球", "保持持球", };
	/* 射门项 */
	private String[] goalItems = { "多多射门", "控制浪射" };
	/* 配合项 */
	private String[] coordinationItems = { "多种尝试", "多传空挡" };
	/* 传中项 */
	private String[] passCenterItems = { "混合", "高球", "低平传中", "下低传中",
			"45度斜传" };
	/* 位置项 */
	private String[] placeItems = { "灵活跑位", "坚守位置" };
	/* 解围项 */
	private String[] getHelpItems = { "短传解围", "大脚解围", "边路出球" };
	/* 节奏项 */
	private String[] rhythmItems = { "极快节奏", "均衡" };
	/* 攻击项 */
	private String[] attackItems = { "中路突破", "多走左路", "多走右路", "两翼齐飞",
			"轮流插上" };
	/* 防线项 */
	private String[] fxItems = { "大幅前压", "前压", "收缩", "大幅收缩", "造越位" };
	/* 防守项 */
	private String[] guardItems = { "高位逼抢", "保持距离", "凶狠铲断", "控制动作",
			"紧逼盯人" };

	/**
	 * No-argument constructor leaves mContext unset; newInstance uses the context constructor
	 * instead.
	 */
	public LockerNewMethodStepZsyd() {
	};

	public LockerNewMethodStepZsyd(Context context) {
		this.mContext = context;
	};

	public static LockerNewMethodStepZsyd newInstance(Context context) {
		return new LockerNewMethodStepZsyd(context);
	}

	/**
	 * menuItemDefaults is filled before mDatas is built, so the grid shows the stored values
	 * rather than the built-in ones.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.locker_newmethod_step5, container,
				false);

		this.baseApplication = (BaseApplication) getActivity().getApplication();

		/* 初始化各个项的文本 */

		GridView gridView_settting = (GridView) mainView
				.findViewById(R.id.set_method_gridview_zhanshu_imp);

		// 带 action 参数时使用已有战术
		if (getActivity().getIntent().getStringExtra("action") != null) {

			// Slots 0..13 take the existing tactics' values; slot 14 keeps "-", which no setter
			// reads or writes.
			menuItemDefaults[0] = baseApplication.getAbTeamTactics()
					.getMentality();
			menuItemDefaults[1] = baseApplication.getAbTeamTactics()
					.getDiscipline();
			menuItemDefaults[2] = baseApplication.getAbTeamTactics()
					.getLineup();
			menuItemDefaults[3] = baseApplication.getAbTeamTactics()
					.getCoordination();
			menuItemDefaults[4] = baseApplication.getAbTeamTactics()
					.getPassCenter();
			menuItemDefaults[5] = baseApplication.getAbTeamTactics()
					.getBreakThrough();
			menuItemDefaults[6] = baseApplication.getAbTeamTactics()
					.getAttack();
			menuItemDefaults[7] = baseApplication.getAbTeamTactics().getGoal();
			menuItemDefaults[8] = baseApplication.getAbTeamTactics()
					.getRhythm();
			menuItemDefaults[9] = baseApplication.getAbTeamTactics()
					.getLineOfDefense();
			menuItemDefaults[10] = baseApplication.getAbTeamTactics()
					.getDefense();
			menuItemDefaults[11] = baseApplication.getAbTeamTactics()
					.getGetHelp();
			menuItemDefaults[12] = baseApplication.getAbTeamTactics()
					.getPossessingAndPassing();
			menuItemDefaults[13] = baseApplication.getAbTeamTactics()
					.getPlace();

			abTeamTactics = baseApplication.getAbTeamTactics();

			// Each field is set back to the value just read, so the tactics and menuItemDefaults
			// hold the same 14 values.
			if (abTeamTactics != null) {
				abTeamTactics.setMentality(menuItemDefaults[0]);
				abTeamTactics.setDiscipline(menuItemDefaults[1]);
				abTeamTactics.setLineup(menuItemDefaults[2]);
				abTeamTactics.setCoordination(menuItemDefaults[3]);
				abTeamTactics.setPassCenter(menuItemDefaults[4]);
				abTeamTactics.setBreakThrough(menuItemDefaults[5]);
				abTeamTactics.setAttack(menuItemDefaults[6]);
				abTeamTactics.setGoal(menuItemDefaults[7]);
				abTeamTactics.setRhythm(menuItemDefaults[8]);
				abTeamTactics.setLineOfDefense(menuItemDefaults[9]);
				abTeamTactics.setDefense(menuItemDefaults[10]);
				abTeamTactics.setGetHelp(menuItemDefaults[11]);
				abTeamTactics.setPossessingAndPassing(menuItemDefaults[12]);
				abTeamTactics.setPlace(menuItemDefaults[13]);
			}

		} else {
			abTeamTactics = baseApplication.getNewABTeamTactics();
			// A non-null mentality is taken to mean the new tactics already holds values, e.g.
			// from an earlier visit to this step.
			if (abTeamTactics != null && abTeamTactics.getMentality() != null) {
				menuItemDefaults[0] = abTeamTactics.getMentality();
				menuItemDefaults[1] = abTeamTactics.getDiscipline();
				menuItemDefaults[2] = abTeamTactics.getLineup();
				menuItemDefaults[3] = abTeamTactics.getCoordination();
				menuItemDefaults[4] = abTeamTactics.getPassCenter();
				menuItemDefaults[5] = abTeamTactics.getBreakThrough();
				menuItemDefaults[6] = abTeamTactics.getAttack();
				menuItemDefaults[7] = abTeamTactics.getGoal();
				menuItemDefaults[8] = abTeamTactics.getRhythm();
				menuItemDefaults[9] = abTeamTactics.getLineOfDefense();
				menuItemDefaults[10] = abTeamTactics.getDefense();
				menuItemDefaults[11] = abTeamTactics.getGetHelp();
				menuItemDefaults[12] = abTeamTactics.getPossessingAndPassing();
				menuItemDefaults[13] = abTeamTactics.getPlace();
			} else {
				// When the new tactics has no mentality, the built-in defaults are written into
				// it, so cells the user never touches still carry a value.
				abTeamTactics.setMentality(menuItemDefaults[0]);
				abTeamTactics.setDiscipline(menuItemDefaults[1]);
				abTeamTactics.setLineup(menuItemDefaults[2]);
				abTeamTactics.setCoordination(menuItemDefaults[3]);
				abTeamTactics.setPassCenter(menuItemDefaults[4]);
				abTeamTactics.setBreakThrough(menuItemDefaults[5]);
				abTeamTactics.setAttack(menuItemDefaults[6]);
				abTeamTactics.setGoal(menuItemDefaults[7]);
				abTeamTactics.setRhythm(menuItemDefaults[8]);
				abTeamTactics.setLineOfDefense(menuItemDefaults[9]);
				abTeamTactics.setDefense(menuItemDefaults[10]);
				abTeamTactics.setGetHelp(menuItemDefaults[11]);
				abTeamTactics.setPossessingAndPassing(menuItemDefaults[12]);
				abTeamTactics.setPlace(menuItemDefaults[13]);
			}
		}

		mDatas = new ArrayList<Map<String, Object>>();

		// Builds 15 entries, one for each name including the trailing "-".
		for (int i = 0; i < menuItemNames.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();

			map.put("name", menuItemNames[i]);
			// The "action" key here holds the setting's current value, not the intent extra.
			map.put("action", menuItemDefaults[i]);
			map.put("tag", i);

			mDatas.add(map);
		}

		gridView_settting.setAdapter(new CommonAdapter<Map<String, Object>>(
				mContext, mDatas, R.layout.listitem_zhanshu) {

			@Override
			public void convert(ViewHolder helper, Map item) {

				helper.setText(R.id.locker_default_zhanshu_name, item.get(
						"name").toString());
				helper.setText(R.id.locker_default_alternate_action,
						item.get("action").toString());
				helper.setOnClickListener(
						R.id.locker_default_alternate_action,
						LockerNewMethodStepZsyd.this);
				// The tag is the setting index that onClick switches on and loadData writes to.
				helper.setTag(R.id.locker_default_alternate_action,
						(Integer) item.get("tag"));
			}
		});

		// Screen width in pixels, used to size and offset the popup in initDatas.
		screenW = ScreenUtils.getScreenWidth(mContext);

		return mainView;
	}

	@Override
	public void onClick(View v) {
		// Tag-to-choice mapping follows menuItemNames, not the order the arrays are declared in;
		// e.g. tag 4 (传中) uses passCenterItems and tag 12 (传控) uses ckItems.
		switch ((Integer) v.getTag()) {
		case 0:
			initDatas(v, menuItems, mindItems);
			break;
		case 1:
			initDatas(v, menuItems, ruleItems);
			break;
		case 2:
			initDatas(v, menuItems, zxItems);
			break;
		case 3:
			initDatas(v, menuItems, coordinationItems);
			break;
		case 4:
			initDatas(v, menuItems, passCenterItems);
			break;
		case 5:
			initDatas(v, menuItems, tpItems);
			break;
		case 6:
			initDatas(v, menuItems, attackItems);
			break;
		case 7:
			initDatas(v, menuItems, goalItems);
			break;
		case 8:
			initDatas(v, menuItems, rhythmItems);
			break;
		case 9:
			initDatas(v, menuItems, fxItems);
			break;
		case 10:
			initDatas(v, menuItems, guardItems);
			break;
		case 11:
			initDatas(v, menuItems, getHelpItems);
			break;
		case 12:
			initDatas(v, menuItems, ckItems);
			break;
		case 13:
			initDatas(v, menuItems, placeItems);
			break;

		// Tag 14, the "-" cell, and any other tag open no popup.
		default:
			break;
		}

	}

	/**
	 * Refills the shared menuItems list with the given choices and opens a popup on that same
	 * list; every click clears and refills it, so the list always holds the choices of the last
	 * cell clicked.
	 */
	private void initDatas(final View v, final List<String> menuItems,
			String[] nameItems) {

		menuItems.clear();

		for (int i = 0; i < nameItems.length; i++) {
			menuItems.add(nameItems[i]);
		}

		@SuppressWarnings({ "unused", "unchecked" })
		LockerPopupWindow mWindow = new LockerPopupWindow(mContext,
				R.layout.locker_menu_lv, menuItems, screenW / 3,
				-screenW / 3 + 80, -200, v) {

			public void doAction(int position) {
				String result = menuItems.get(position);
				// Keeps menuItemDefaults in step with the chosen value for that setting.
				menuItemDefaults[(Integer) v.getTag()] = result;
				// loadData writes the chosen value into the tactics field that matches the tag.
				loadData((Integer) v.getTag(), result);
				((TextView) v).setText(result);
			}

		};
	}

	// 加载策略
	@SuppressWarnings("static-access")
	public void loadData(int find, String value) {

		// Re-fetches the tactics object on every call using the same "action" rule as
		// onCreateView, then sets only the one field selected by find.
		if (getActivity().getIntent().getStringExtra("action") != null) {
			abTeamTactics = baseApplication.getAbTeamTactics();

		} else {
			abTeamTactics = baseApplication.getNewABTeamTactics();
		}

		// 第一个参数 接收tag值
		switch (find) {
		// The cases follow menuItemNames order, from 0 for mentality to 13 for position.
		case 0:
			abTeamTactics.setMentality(value);
			break;
		case 1:
			abTeamTactics.setDiscipline(value);
			break;
		case 2:
			abTeamTactics.setLineup(value);
			break;
		case 3:
			abTeamTactics.setCoordination(value);
			break;
		case 4:
			abTeamTactics.setPassCenter(value);
			break;
		case 5:
			abTeamTactics.setBreakThrough(value);
			break;
		case 6:
			abTeamTactics.setAttack(value);
			break;
		case 7:
			abTeamTactics.setGoal(value);
			break;
		case 8:
			abTeamTactics.setRhythm(value);
			break;
		case 9:
			abTeamTactics.setLineOfDefense(value);
			break;
		case 10:
			abTeamTactics.setDefense(value);
			break;
		case 11:
			abTeamTactics.setGetHelp(value);
			break;
		case 12:
			abTeamTactics.setPossessingAndPassing(value);
			break;
		case 13:
			abTeamTactics.setPlace(value);
			break;

		// Values for 14 or for any other index are not stored.
		default:
			break;
		}
	}

	/**
	 * pwdError, netError and retry are required by SuperFragment and do nothing here.
	 */
	@Override
	public void pwdError() {

	}

	@Override
	public void netError() {

	}

	@Override
	public void retry() {

	}

}
