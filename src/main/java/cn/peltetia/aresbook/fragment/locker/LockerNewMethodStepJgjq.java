/*
 * Builds the corner-kick attack screen: a grid with one row per starting player, plus a final pass
 * row, each opening a popup menu to change it. onCreateView reads the lineup and tactics objects
 * from the application and fills in any missing player action or pass choice. It then binds the
 * rows through CommonAdapter, with each action cell tagged by its row. onClick uses that tag to
 * choose an option list, and the popup's doAction writes the pick back into the player or into the
 * tactics object that the intent's "action" extra selects.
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

public class LockerNewMethodStepJgjq extends SuperFragment implements View.OnClickListener {
	private View mainView;
	private List<String> menuItems = new ArrayList<String>();
	/**
	 * Default action for each row, indexed by the player's place in the sorted lineup list. A
	 * saved action overwrites its slot.
	 */
	private String[] defaultActionItems = { "留守", "协防", "前压", "前点攻击", "后排埋伏",
			"后排插上", "禁区边缘", "干扰门将", "战术接应", "自动" };
	/** The options of the popup menu: the defaults as they are before any saved action overwrites one. */
	private final String[] actionItems = defaultActionItems.clone();
	/**
	 * Last pass choice picked in the popup. It outlives a rebuild of the view while this instance
	 * lives, and the new-tactic path uses it in place of cqItems[0].
	 */
	private String passGoal;
	private String[] cqItems = { "混合", "短传", "远门柱", "近门柱", "大禁区", "小禁区" };
	private List<AbTeamTacticsLineup> abTeamTacticsLineupList;
	private AbTeamTacticsLineup abTeamTacticsLineup;
	/**
	 * Screen width in pixels, read at the end of onCreateView and used only to place the popup.
	 */
	private int screenW;

	public LockerNewMethodStepJgjq() {
		super();
	}

	public LockerNewMethodStepJgjq(Context context) {
		super();
		this.mContext = context;
	}

	public static LockerNewMethodStepJgjq newInstance(Context context) {
		return new LockerNewMethodStepJgjq(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mainView = inflater.inflate(R.layout.locker_newmethod_step8, container,
				false);
		this.baseApplication = (BaseApplication) getActivity()
				.getApplication();
		// A non-null "action" extra sends pass reads and writes to getAbTeamTactics(), otherwise
		// to getNewABTeamTactics(); both paths take players from the same new-lineup list.
		if (getActivity().getIntent().getStringExtra("action") != null) {
			abTeamTacticsLineupList = baseApplication
					.getNewAbTeamTacticsLineupList();
			// An edited tactic keeps its saved pass choice; only a missing one starts at cqItems[0].
			if (baseApplication.getAbTeamTactics().getAttackCornerKickPass() == null) {
				baseApplication.getAbTeamTactics().setAttackCornerKickPass(
						cqItems[0]);
			}

		} else {
			abTeamTacticsLineupList = baseApplication
					.getNewAbTeamTacticsLineupList();
			// On the new-tactic path the pass choice is always overwritten here, with passGoal if
			// the popup set one earlier, else with cqItems[0].
			if (passGoal == null) {
				baseApplication.getNewABTeamTactics().setAttackCornerKickPass(
						cqItems[0]);
			} else {
				baseApplication.getNewABTeamTactics().setAttackCornerKickPass(
						passGoal);
			}

		}
		GridView gridView = (GridView) mainView
				.findViewById(R.id.set_method_gridview_attack);
		List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
		if (abTeamTacticsLineupList != null) {
			// Sorting fixes the order, so a player's index is both its slot in defaultActionItems
			// and its row tag; onClick and doAction find the player by that tag.
			Collections.sort(abTeamTacticsLineupList);
			for (int i = 0; i < abTeamTacticsLineupList.size(); i++) {

				abTeamTacticsLineup = abTeamTacticsLineupList.get(i);
				// Only starters get a row, but i counts every player, so tags can skip numbers:
				// starters at indexes 0, 2 and 5 get tags 0, 2 and 5.
				if (abTeamTacticsLineup.isStarting) {
					Map<String, Object> map = new HashMap<String, Object>();
					if (abTeamTacticsLineup.getPosition() == null) {

						map.put("position", "");
					} else {
						map.put("position", abTeamTacticsLineup.getPosition());
					}

					map.put("name", abTeamTacticsLineup.getName());

					// Only the first ten sorted slots have a default; later players fall back to
					// "自动". For example, a non-goalkeeper at index 3 with no saved action gets
					// "前点攻击", and that value is written back to the player.
					if (i < defaultActionItems.length) {
						// A goalkeeper is forced to "自动" even over a saved action, and onClick
						// opens no menu for it.
						if (abTeamTacticsLineup.getPosition() != null
								&& abTeamTacticsLineup.getPosition()
										.equals("GK")) {
							map.put("action", "自动");
							abTeamTacticsLineup.setAttackCornerKick("自动");
						} else {
							if (abTeamTacticsLineup.getAttackCornerKick() != null) {
								defaultActionItems[i] = abTeamTacticsLineup
										.getAttackCornerKick();
							} else {
								abTeamTacticsLineup
										.setAttackCornerKick(defaultActionItems[i]);
							}
							map.put("action", defaultActionItems[i]);
						}

					} else {
						if (abTeamTacticsLineup.getAttackCornerKick() != null) {
							map.put("action", abTeamTacticsLineup
									.getAttackCornerKick());
						} else {
							map.put("action", "自动");
							abTeamTacticsLineup.setAttackCornerKick("自动");
						}

					}

					map.put("tag", i);
					mDatas.add(map);
				}
			}
			// The pass row comes last, and its tag equals the list size, one past any player
			// index, which is how onClick and doAction tell it apart.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("position", "");
			map.put("name", "传球");
			if (getActivity().getIntent().getStringExtra("action") != null) {
				map.put("action", baseApplication.getAbTeamTactics()
						.getAttackCornerKickPass());

			} else {
				if (baseApplication.getNewABTeamTactics()
						.getAttackCornerKickPass() == null) {
					if (passGoal == null) {
						map.put("action", cqItems[0]);
					} else {
						map.put("action", passGoal);
					}
				}
				map.put("action", baseApplication.getNewABTeamTactics()
						.getAttackCornerKickPass());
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
						LockerNewMethodStepJgjq.this);
				helper.setTag(R.id.locker_default_attack_action,
						((Integer) item.get("tag")).intValue());

			}
		});
		screenW = ScreenUtils.getScreenWidth(mContext);

		return mainView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.locker_default_attack_action) {
			// tag 等于列表长度的是传球行
			if ((Integer) v.getTag() == abTeamTacticsLineupList.size()) {
				initDatas(v, menuItems, cqItems);
			} else {
				String s = abTeamTacticsLineupList.get((Integer) v.getTag())
						.getPosition();
				if (s != null && s.equals("GK")) {

				} else {
					initDatas(v, menuItems, actionItems);
				}

			}

		}
	}

	/**
	 * Refills the shared menuItems list and opens a popup anchored at v; doAction reads the pick
	 * from that same list. The numeric arguments come from screenW: a 1080-pixel screen gives 360,
	 * -280 and -200.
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
								.setAttackCornerKickPass(result);
					} else {
						baseApplication.getNewABTeamTactics()
								.setAttackCornerKickPass(result);
					}
					// Keeping the pick lets a later onCreateView on the new-tactic path restore it
					// instead of resetting to cqItems[0].
					passGoal = result;

				} else {
					abTeamTacticsLineupList.get((Integer) v.getTag())
							.setAttackCornerKick(result);
					((TextView) v).setText(result);
				}

			}

		};
	}

	/**
	 * These three callbacks are overridden with empty bodies, so this screen ignores them.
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
