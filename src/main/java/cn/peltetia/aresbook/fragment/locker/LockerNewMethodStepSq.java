/*
 * Shows a 15-cell grid of set-piece takers, in five rows of three: penalty, free kick and corner
 * kick. onCreateView takes the lineup list and the tactics object from the application and fills
 * name[] from the tactics' stored takers in initData. initData then builds mDatas, one map per
 * cell holding its row number, taker name and cell index. Clicking a cell opens a
 * LockerPopupWindow over nameItems, and the chosen index goes to modifyPeople, which writes that
 * player's id and name into the tactics slot for the clicked cell. nameItems and idItems are
 * filled in lineup order, so a popup index is also an index into abTeamTacticsLineupList.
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
import cn.peltetia.aresbook.model.AbTeamTacticsLineup;
import cn.peltetia.aresbook.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定位球设置（点球、任意球、角球）
 */
public class LockerNewMethodStepSq extends SuperFragment implements
		View.OnClickListener {

	private View mainView;

	/* 位列 */
	private List<Map<String, Object>> mDatas;
	/* 队列 */
	private List<AbTeamTacticsLineup> abTeamTacticsLineupList;

	/**
	 * Tactics object returned by the application; modifyPeople calls its setters on this same
	 * reference rather than on a copy made here.
	 */
	private ABTeamTactics abTeamTactics;

	/* 默认位 */
	private int pos[];

	/* 位列名 */
	private String[] name = new String[] { "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "" };

	/* 名字 */
	private List<String> nameItems;

	/* id */
	private List<Long> idItems;

	/**
	 * Screen width in pixels, used by onClick to size and offset the popup.
	 */
	private int screenW;

	/**
	 * No-argument constructor leaves mContext unset; newInstance uses the context constructor
	 * instead.
	 */
	public LockerNewMethodStepSq() {
	};

	public LockerNewMethodStepSq(Context context) {
		this.mContext = context;
	};

	public static LockerNewMethodStepSq newInstance(Context context) {
		return new LockerNewMethodStepSq(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The order of steps matters: pos and abTeamTactics must be set before initData reads
		// them, and mDatas must exist before the adapter is built from it.
		mainView = inflater.inflate(R.layout.locker_newmethod_step10, container,
				false);

		this.baseApplication = (BaseApplication) getActivity().getApplication();

		// Row number shown for each cell, three cells per row; cell i shows i / 3 + 1, e.g. cell 7
		// shows row 3.
		pos = new int[] { 1, 1, 1, 2, 2, 2, 3, 3, 3, 4, 4, 4, 5, 5, 5 };

		// The "action" extra decides which tactics object is edited, the existing one or the new
		// one; the lineup list comes from getNewAbTeamTacticsLineupList in both branches.
		if (getActivity().getIntent().getStringExtra("action") != null) {
			abTeamTacticsLineupList = baseApplication.getNewAbTeamTacticsLineupList();
			abTeamTactics = baseApplication.getAbTeamTactics();
		} else {
			abTeamTacticsLineupList = baseApplication.getNewAbTeamTacticsLineupList();
			abTeamTactics = baseApplication.getNewABTeamTactics();
		}

		nameItems = new ArrayList<String>();
		idItems = new ArrayList<Long>();

		GridView gridView_setting = (GridView) mainView
				.findViewById(R.id.set_method_gridview_all);

		initData();

		gridView_setting.setAdapter(new CommonAdapter<Map<String, Object>>(
				mContext, mDatas, R.layout.list_method_default_tv) {

			@Override
			public void convert(ViewHolder helper, Map item) {

				// "id" holds the row number from pos, not a player id.
				helper.setText(R.id.number, item.get("id").toString());
				helper.setText(R.id.name, item.get("name").toString());
				helper.setOnClickListener(R.id.name, LockerNewMethodStepSq.this);
				// The tag is the cell index 0..14 that onClick passes on to modifyPeople.
				helper.setTag(R.id.name, (Integer) item.get("tag"));
			}
		});

		screenW = ScreenUtils.getScreenWidth(mContext);

		// 取队列
		if (abTeamTacticsLineupList != null) {
			// Names and ids are appended in lineup order, so popup position n refers to
			// abTeamTacticsLineupList.get(n).
			for (AbTeamTacticsLineup abTeamTacticsLineup : abTeamTacticsLineupList) {
				this.nameItems.add(abTeamTacticsLineup.getName());
				this.idItems.add(abTeamTacticsLineup.getPlayerId());
			}
		}

		return mainView;
	}

	/**
	 * Fills name[] from the tactics and builds one map per cell; the slot for row k and kind c is
	 * index 3 * (k - 1) + c, where c is 0 for penalty, 1 for free kick and 2 for corner kick.
	 */
	private void initData() {

		this.mDatas = new ArrayList<Map<String, Object>>();

		// A slot whose id is null, or every slot when abTeamTactics is null, keeps its earlier
		// entry in name[], which starts as an empty string.
		if (abTeamTactics != null) {
			if (abTeamTactics.getPenalty1Id() != null)
				name[0] = abTeamTactics.getPenalty1Name();
			if (abTeamTactics.getPenalty2Id() != null)
				name[3] = abTeamTactics.getPenalty2Name();
			if (abTeamTactics.getPenalty3Id() != null)
				name[6] = abTeamTactics.getPenalty3Name();
			if (abTeamTactics.getPenalty4Id() != null)
				name[9] = abTeamTactics.getPenalty4Name();
			if (abTeamTactics.getPenalty5Id() != null)
				name[12] = abTeamTactics.getPenalty5Name();
			if (abTeamTactics.getFreeKick1Id() != null)
				name[1] = abTeamTactics.getFreeKick1Name();
			if (abTeamTactics.getFreeKick2Id() != null)
				name[4] = abTeamTactics.getFreeKick2Name();
			if (abTeamTactics.getFreeKick3Id() != null)
				name[7] = abTeamTactics.getFreeKick3Name();
			if (abTeamTactics.getFreeKick4Id() != null)
				name[10] = abTeamTactics.getFreeKick4Name();
			if (abTeamTactics.getFreeKick5Id() != null)
				name[13] = abTeamTactics.getFreeKick5Name();
			if (abTeamTactics.getCornerKick1Id() != null)
				name[2] = abTeamTactics.getCornerKick1Name();
			if (abTeamTactics.getCornerKick2Id() != null)
				name[5] = abTeamTactics.getCornerKick2Name();
			if (abTeamTactics.getCornerKick3Id() != null)
				name[8] = abTeamTactics.getCornerKick3Name();
			if (abTeamTactics.getCornerKick4Id() != null)
				name[11] = abTeamTactics.getCornerKick4Name();
			if (abTeamTactics.getCornerKick5Id() != null)
				name[14] = abTeamTactics.getCornerKick5Name();
		}

		// Exactly 15 cells, matching the lengths of pos and name.
		for (int i = 0; i < 15; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", pos[i]);
			map.put("name", name[i]);
			map.put("tag", i);
			mDatas.add(map);
		}

	}

	/**
	 * A popup is shown only when the lineup supplied at least one name; with an empty lineup a
	 * click does nothing.
	 */
	@Override
	public void onClick(final View v) {
		// 判断名字
		if (this.nameItems.size() > 0) {

			@SuppressWarnings("unused")
			LockerPopupWindow mWindow = new LockerPopupWindow(mContext,
					R.layout.locker_menu_lv, this.nameItems, screenW / 3,
					-screenW / 3 + 80, -200, v) {

				// The chosen position indexes nameItems for the text shown and
				// abTeamTacticsLineupList in modifyPeople.
				public void doAction(int position) {
					String result = nameItems.get(position);
					modifyPeople((Integer) v.getTag(), position);
					((TextView) v).setText(result);
				}
			};
		}
	}

	/**
	 * 修改属性
	 * 
	 * @param index 位列序号
	 * @param position 队员在队列中的位置
	 */
	@SuppressWarnings({ "static-access" })
	public void modifyPeople(int index, int position) {

		// id
		long personId = abTeamTacticsLineupList.get(position).getPlayerId();
		// The player's id and name are read from the same lineup entry, so the slot's id and name
		// always match.
		String personName = abTeamTacticsLineupList.get(position).getName();

		// Cell index maps to slot as in initData; e.g. index 10 = 3 * (4 - 1) + 1 is the fourth
		// free kick.
		switch (index) {
		case 0: {
			abTeamTactics.setPenalty1Id(personId);
			abTeamTactics.setPenalty1Name(personName);
			break;
		}
		case 1: {
			abTeamTactics.setFreeKick1Id(personId);
			abTeamTactics.setFreeKick1Name(personName);
			break;
		}
		case 2: {
			abTeamTactics.setCornerKick1Id(personId);
			abTeamTactics.setCornerKick1Name(personName);
			break;
		}
		case 3: {
			abTeamTactics.setPenalty2Id(personId);
			abTeamTactics.setPenalty2Name(personName);
			break;
		}
		case 4: {
			abTeamTactics.setFreeKick2Id(personId);
			abTeamTactics.setFreeKick2Name(personName);
			break;
		}
		case 5: {
			abTeamTactics.setCornerKick2Id(personId);
			abTeamTactics.setCornerKick2Name(personName);
			break;
		}
		case 6: {
			abTeamTactics.setPenalty3Id(personId);
			abTeamTactics.setPenalty3Name(personName);
			break;
		}
		case 7: {
			abTeamTactics.setFreeKick3Id(personId);
			abTeamTactics.setFreeKick3Name(personName);
			break;
		}
		case 8: {
			abTeamTactics.setCornerKick3Id(personId);
			abTeamTactics.setCornerKick3Name(personName);
			break;
		}
		case 9: {
			abTeamTactics.setPenalty4Id(personId);
			abTeamTactics.setPenalty4Name(personName);
			break;
		}
		case 10: {
			abTeamTactics.setFreeKick4Id(personId);
			abTeamTactics.setFreeKick4Name(personName);
			break;
		}
		case 11: {
			abTeamTactics.setCornerKick4Id(personId);
			abTeamTactics.setCornerKick4Name(personName);
			break;
		}
		case 12: {
			abTeamTactics.setPenalty5Id(personId);
			abTeamTactics.setPenalty5Name(personName);
			break;
		}
		case 13: {
			abTeamTactics.setFreeKick5Id(personId);
			abTeamTactics.setFreeKick5Name(personName);
			break;
		}
		case 14: {
			abTeamTactics.setCornerKick5Id(personId);
			abTeamTactics.setCornerKick5Name(personName);
			break;
		}
		// Indexes outside 0..14 leave the tactics unchanged.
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
