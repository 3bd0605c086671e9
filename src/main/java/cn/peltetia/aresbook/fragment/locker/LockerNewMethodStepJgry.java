/*
 * Builds the free-kick attack screen: one grid row per starting player plus a last pass row, each
 * changed through a popup menu. onCreateView takes the lineup from the application and fills in
 * missing free-kick actions and the pass choice. It then binds rows with a tag per action cell, so
 * onClick can pick the option list for that row. The popup's doAction stores the pick in the
 * player or in the tactics object chosen by the intent's "action" extra.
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
import cn.peltetia.aresbook.model.AbTeamTacticsLineup;
import cn.peltetia.aresbook.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockerNewMethodStepJgry extends SuperFragment implements View.OnClickListener {
	private View mainView;
	private List<String> menuItems = new ArrayList<String>();
	private String[] defaultActionItems = { "留守", "协防", "协防", "干扰门将", "前压",
			"后排插上", "前压", "禁区边缘", "协防", "自动", "前压", "后点" };
	/**
	 * Options offered for a player row; defaultActionItems supplies only starting values.
	 */
	private String[] attackItems = { "留守", "协防", "前压", "干扰人墙", "牵扯防线", "自由",
			"进攻禁区" };
	private List<AbTeamTacticsLineup> abTeamTacticsLineupList;
	/**
	 * Options for the pass row; the first entry is used when no pass choice exists.
	 */
	private String[] cqItems = { "混合", "短传", "长传", "近点", "中央", "远点", "空霸" };
	private int screenW;
	private AbTeamTacticsLineup abTeamTacticsLineup;
	/**
	 * Last pass pick from the popup, kept across view rebuilds of this instance for the new-tactic
	 * path.
	 */
	private String passGoal;

	public LockerNewMethodStepJgry() {
		super();
	}

	public LockerNewMethodStepJgry(Context context) {
		super();
		this.mContext = context;
	}

	public static LockerNewMethodStepJgry newInstance(Context context) {
		return new LockerNewMethodStepJgry(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		mainView = inflater.inflate(R.layout.locker_newmethod_step6, container,
				false);
		this.baseApplication = (BaseApplication) getActivity()
				.getApplication();
		if (getActivity().getIntent().getStringExtra("action") != null) {
			abTeamTacticsLineupList = baseApplication
					.getNewAbTeamTacticsLineupList();
			// An edited tactic keeps its saved pass choice; only a missing one starts at cqItems[0].
			if (baseApplication.getAbTeamTactics().getAttackFreeKickPass() == null) {
				baseApplication.getAbTeamTactics().setAttackFreeKickPass(
						cqItems[0]);
			}

		} else {
			abTeamTacticsLineupList = baseApplication
					.getNewAbTeamTacticsLineupList();
			// Unlike the edit path's plain default, a stored new-tactic pass choice is kept here;
			// only a missing one takes passGoal, or cqItems[0] when passGoal is null.
			if (baseApplication.getNewABTeamTactics().getAttackFreeKickPass() == null) {
				if (passGoal == null) {
					baseApplication.getNewABTeamTactics()
							.setAttackFreeKickPass(cqItems[0]);
				} else {
					baseApplication.getNewABTeamTactics()
							.setAttackFreeKickPass(passGoal);
				}
			}

		}

		GridView gridView = (GridView) mainView
				.findViewById(R.id.set_method_gridview_attack);
		List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
		if (abTeamTacticsLineupList != null) {
			// After sorting, index i serves as the player's default slot and as its row tag, so
			// tags point back into this list.
			Collections.sort(abTeamTacticsLineupList);
			for (int i = 0; i < abTeamTacticsLineupList.size(); i++) {
				abTeamTacticsLineup = abTeamTacticsLineupList.get(i);

				if (abTeamTacticsLineup.isStarting) {
					Map<String, Object> map = new HashMap<String, Object>();
					if (abTeamTacticsLineup.getPosition() == null) {
						map.put("position", "");
					} else {
						map.put("position", abTeamTacticsLineup.getPosition());
					}
					map.put("name", abTeamTacticsLineup.getName());

					// Twelve sorted slots have defaults. A non-goalkeeper at index 3 with no saved
					// action gets "干扰门将", which is written back to it; a saved action instead
					// overwrites slot 3.
					if (i < defaultActionItems.length) {
						// Goalkeepers always get "自动" and no menu.
						if (abTeamTacticsLineup.getPosition() != null
								&& abTeamTacticsLineup.getPosition()
										.equals("GK")) {
							map.put("action", "自动");
							abTeamTacticsLineup.setAttackFreeKick("自动");
						} else {
							if (abTeamTacticsLineup.getAttackFreeKick() != null) {
								defaultActionItems[i] = abTeamTacticsLineup
										.getAttackFreeKick();
							} else {
								abTeamTacticsLineup
										.setAttackFreeKick(defaultActionItems[i]);
							}
							map.put("action", defaultActionItems[i]);
						}

					} else {
						// Players past slot eleven keep a saved action or get "自动", which is also
						// stored on them.
						if (abTeamTacticsLineup.getAttackFreeKick() != null) {
							map.put("action", abTeamTacticsLineup
									.getAttackFreeKick());
						} else {
							map.put("action", "自动");
							abTeamTacticsLineup.setAttackFreeKick("自动");
						}

					}

					map.put("tag", i);
					mDatas.add(map);

				}
			}
			// The pass row's tag equals the list size, one past every player index.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("position", " ");
			map.put("name", "传球");
			if (getActivity().getIntent().getStringExtra("action") != null) {
				map.put("action", baseApplication.getAbTeamTactics()
						.getAttackFreeKickPass());
			} else {

				if (baseApplication.getNewABTeamTactics()
						.getAttackFreeKickPass() == null) {
					if (passGoal == null) {
						map.put("action", cqItems[0]);
					} else {
						map.put("action", passGoal);
					}
				}
				map.put("action", baseApplication.getNewABTeamTactics()
						.getAttackFreeKickPass());
			}

			map.put("tag", abTeamTacticsLineupList.size());
			mDatas.add(map);
		}
		gridView.setAdapter(new CommonAdapter<Map<String, Object>>(mContext,
				mDatas, R.layout.listitem_attack) {

			@Override
			public void convert(ViewHolder helper, Map item) {
				helper.setText(R.id.locker_default_attack_number, item.get(
						"position").toString());
				helper.setText(R.id.locker_default_attack_name,
						item.get("name").toString());
				helper.setText(R.id.locker_default_attack_action,
						item.get("action").toString());
				helper.setOnClickListener(R.id.locker_default_attack_action,
						LockerNewMethodStepJgry.this);
				helper.setTag(R.id.locker_default_attack_action,
						((Integer) item.get("tag")).intValue());

			}
		});
		screenW = ScreenUtils.getScreenWidth(mContext);

		return mainView;
	}

	@Override
	public void onClick(View v) {
		// Goalkeeper cells open nothing; other players get attackItems and the pass row gets
		// cqItems.
		if (v.getId() == R.id.locker_default_attack_action) {
			// tag 等于列表长度的是传球行
			if ((Integer) v.getTag() == abTeamTacticsLineupList.size()) {
				initDatas(v, menuItems, cqItems);
			} else {
				String s = abTeamTacticsLineupList.get((Integer) v.getTag())
						.getPosition();
				if (s != null && s.equals("GK")) {

				} else {
					initDatas(v, menuItems, attackItems);
				}

			}

		}
	}

	/**
	 * Clears and refills the shared menuItems list so the popup shows only this row's options;
	 * doAction reads its pick from the same list.
	 */
	private void initDatas(View v, final List<String> menuItems, String[] items) {
		menuItems.clear();
		for (int i = 0; i < items.length; i++) {
			menuItems.add(items[i]);
		}
		new LockerPopupWindow(mContext, R.layout.locker_menu_lv, menuItems,
				screenW / 3, -screenW / 3 + 80, -200, v) {

			@Override
			public void doAction(int position) {
				String result = menuItems.get(position);
				if ((Integer) v.getTag() == abTeamTacticsLineupList.size()) {
					((TextView) v).setText(result);
					if (getActivity().getIntent().getStringExtra("action") != null) {
						baseApplication.getAbTeamTactics()
								.setAttackFreeKickPass(result);
					} else {
						baseApplication.getNewABTeamTactics()
								.setAttackFreeKickPass(result);
					}
					// Stored so that onCreateView can reuse it when no new-tactic pass choice
					// exists.
					passGoal = result;

				} else {
					// The free-kick action changes in place on the lineup object taken from the
					// application's list.
					abTeamTacticsLineupList.get((Integer) v.getTag())
							.setAttackFreeKick(result);
					((TextView) v).setText(result);
				}

			}

		};
	}

	/**
	 * These callbacks are overridden empty, so the screen does nothing on them.
	 */
	@Override
	public void pwdError() {

	}

	@Override
	public void retry() {

	}

	@Override
	public void netError() {

	}

}
