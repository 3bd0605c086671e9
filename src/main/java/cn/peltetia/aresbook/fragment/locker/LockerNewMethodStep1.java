/*
 * Lets the user pick a team size and a formation for a tactic, and draws one player-position
 * button per spot on a pitch layout. onCreateView picks which shared ABTeamTactics object in
 * BaseApplication to work on. With an "action" extra on the launching intent it uses the existing
 * tactic; otherwise it uses the new one, creating it with the 5-a-side "1-2-2" default on the
 * first visit. The two label TextViews open popup menus, and every formation change goes through
 * loadLineup, which replaces playerLocationList and the buttons together. onStop copies the labels
 * and positions back into the shared object.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.custom.locker.MyButton;
import cn.peltetia.aresbook.custom.locker.MyRelativeLayout;
import cn.peltetia.aresbook.entity.PlayerLocation;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.ABTeamTactics;
import cn.peltetia.aresbook.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class LockerNewMethodStep1 extends SuperFragment implements View.OnClickListener {
	private ABTeamTactics abTeamTactics;
	private View mainView;
	/**可选人数*/
	private List<String> numberDatas;
	/**放置球员位置按钮的球场布局*/
	private MyRelativeLayout addMybtnLayout;
	/**当前人数对应阵型的数组*/
	private List<String> lineupData;
	/**阵型选项弹出框的数据*/
	private List<String> lineupList;
	/**位置对应的坐标集合*/
	private List<PlayerLocation> playerLocationList;
	/**人数选择标签*/
	private TextView tvNumber;
	/**阵形选择标签*/
	private TextView tvLineup;
	public LockerNewMethodStep1() {
	}

	public LockerNewMethodStep1(Context context) {
		mContext = context;
	}

	public static LockerNewMethodStep1 newInstance(Context context) {
		return new LockerNewMethodStep1(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.locker_newmethod_step1, container, false);
		baseApplication = (BaseApplication) getActivity().getApplication();
		initViews();
		lineupList = new ArrayList<>();
		lineupData = new ArrayList<>();
		playerLocationList = new ArrayList<>();
		// Measuring with UNSPECIFIED specs makes the pitch layout report its natural height before
		// it has been laid out, so that height and the screen width are handed to it before
		// loadLineup adds any button.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		addMybtnLayout.measure(w, h);
		int height = addMybtnLayout.getMeasuredHeight();
		addMybtnLayout.setScreenHeight(height);
		addMybtnLayout.setScreenWidth(ScreenUtils.getScreenWidth(mContext));
		if (getActivity().getIntent().getStringExtra("action")!=null){
			if (baseApplication.getAbTeamTactics().getFormation()!=null){
				if (baseApplication.getNewAbTeamTacticsLineupList()==null){
					baseApplication.setNewAbTeamTacticsLineupList(new ArrayList<>());
				}
				loadLineup(baseApplication.getAbTeamTactics().getFormation());
				String peopleNum=baseApplication.getAbTeamTactics().getPeopleNum();
				String formation=baseApplication.getAbTeamTactics().getFormation();
				tvNumber.setText(peopleNum);
				// Maps the stored size label to its initFormation index, in the same order as the
				// size menu in onClick; for example "8人制" gives index 2. An unknown label leaves
				// lineupData empty.
				switch (peopleNum) {
					case "5人制":
						initFormation(0);
						break;
					case "7人制":
						initFormation(1);
						break;
					case "8人制":
						initFormation(2);
						break;
					case "9人制":
						initFormation(3);
						break;
					case "11人制":
						initFormation(4);
						break;
					default:
						break;
				}
				tvLineup.setText(formation);
				loadLineup(formation);
			}
		}else if (baseApplication.getNewABTeamTactics()==null){
			baseApplication.setNewABTeamTactics(new ABTeamTactics());
			baseApplication.setNewAbTeamTacticsLineupList(new ArrayList<>());
			lineupData.add("1-2-2");
			lineupData.add("1-3-1");
			loadLineup("1-2-2");
		}else {
			loadLineup(baseApplication.getNewABTeamTactics().getFormation());
			String peopleNum=baseApplication.getNewABTeamTactics().getPeopleNum();
			String formation=baseApplication.getNewABTeamTactics().getFormation();
			tvNumber.setText(peopleNum);
			switch (peopleNum) {
				case "5人制":
					initFormation(0);
					break;
				case "7人制":
					initFormation(1);
					break;
				case "8人制":
					initFormation(2);
					break;
				case "9人制":
					initFormation(3);
					break;
				case "11人制":
					initFormation(4);
					break;
				default:
					break;
			}
			tvLineup.setText(formation);
			loadLineup(formation);
		}
		return mainView;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Writes the visible choices back into whichever shared tactic onCreateView used; the
		// positions stored are the ones last built by loadLineup.
		if (getActivity().getIntent().getStringExtra("action")!=null){
			abTeamTactics =baseApplication.getAbTeamTactics();
			if (abTeamTactics!=null){
				abTeamTactics.setPeopleNum(tvNumber.getText().toString());
				abTeamTactics.setFormation(tvLineup.getText().toString());
				abTeamTactics.setPlayerLocationList(playerLocationList);
			}
		}else {
			abTeamTactics=baseApplication.getNewABTeamTactics();
			if (abTeamTactics!=null){
				abTeamTactics.setPeopleNum(tvNumber.getText().toString());
				abTeamTactics.setFormation(tvLineup.getText().toString());
				abTeamTactics.setPlayerLocationList(playerLocationList);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_number:
			// Menu entries follow initFormation's index order, so the chosen position is passed
			// straight through.
			numberDatas = new ArrayList<>();
			numberDatas.add("5人制");
			numberDatas.add("7人制");
			numberDatas.add("8人制");
			numberDatas.add("9人制");
			numberDatas.add("11人制");

			new LockerPopupWindow(mContext, R.layout.locker_menu_lv, numberDatas, tvNumber, true) {
				@Override
				public void doAction(int position) {
					super.doAction(position);
					tvNumber.setText(numberDatas.get(position));
					// initFormation only appends, so the old options are cleared first; the first
					// option of the new size then becomes the current formation.
					lineupData.clear();
					initFormation(position);
					tvLineup.setText(lineupData.get(0));
					loadLineup(lineupData.get(0));
					// Stored lineup entries in the application are emptied whenever the formation
					// changes.
					if (baseApplication.getAbTeamTacticsLineupList()!=null&&baseApplication.getAbTeamTacticsLineupList().size()>0){
						baseApplication.getAbTeamTacticsLineupList().clear();
					}
				}
			};
			break;
		case R.id.tv_zhenxing:
			lineupList.clear();
			for (String lineup : lineupData) {
				lineupList.add(lineup);
			}
			new LockerPopupWindow(mContext, R.layout.locker_menu_lv, lineupList, tvLineup, true) {

				@Override
				public void doAction(int position) {
					super.doAction(position);
					tvLineup.setText(lineupData.get(position));
					loadLineup(lineupData.get(position));
					if (baseApplication.getAbTeamTacticsLineupList()!=null&&baseApplication.getAbTeamTacticsLineupList().size()>0){
						baseApplication.getAbTeamTacticsLineupList().clear();
					}
				}
			};
			break;
		}
	}

	/**
	 * Appends the formation strings for a size index (0 = 5, 1 = 7, 2 = 8, 3 = 9, 4 = 11 players)
	 * without clearing. For example, index 3 adds six options starting with "4-3-1". Any other
	 * index adds nothing.
	 */
	private void initFormation(int position) {
		switch (position) {
		case 0:
			lineupData.add("1-2-2");
			lineupData.add("1-3-1");
			break;
		case 1:
			lineupData.add("3-3-0");
			lineupData.add("3-2-1");
			lineupData.add("2-3-1");
			lineupData.add("2-2-2");
			lineupData.add("3-1-2");
			break;
		case 2:
			lineupData.add("3-3-1");
			lineupData.add("3-2-2");
			lineupData.add("3-1-2-1");
			lineupData.add("2-4-1");
			lineupData.add("2-3-2");
			break;
		case 3:
			lineupData.add("4-3-1");
			lineupData.add("4-2-2");
			lineupData.add("3-4-1");
			lineupData.add("3-3-2");
			lineupData.add("3-1-2-1-1");
			lineupData.add("3-2-3");
			break;
		case 4:
			lineupData.add("5-4-1");
			lineupData.add("4-2-3-1");
			lineupData.add("4-3-2-1");
			lineupData.add("4-4-2");
			lineupData.add("4-1-2-1-2");
			lineupData.add("4-3-3");
			lineupData.add("3-5-2");
			lineupData.add("3-4-3");
			break;
		}
	}

	private void initViews() {
		addMybtnLayout = (MyRelativeLayout) mainView.findViewById(R.id.locker_football);
		tvNumber = (TextView) mainView.findViewById(R.id.tv_number);
		tvLineup = (TextView) mainView.findViewById(R.id.tv_zhenxing);
		tvNumber.setOnClickListener(this);
		tvLineup.setOnClickListener(this);
	}

	public MyButton newMyButton() {
		MyButton btn = new MyButton(mContext);
		return btn;
	}

	public void addItem(int x, int y, MyButton myButton) {
		addMybtnLayout.addItem(x, y, myButton);
	}

	public void removeItem() {
		addMybtnLayout.removeItem();
	}

	/**
	 * Clears the pitch, then gets the named formation's positions from AbConstants and draws them,
	 * keeping the list and the buttons in step.
	 */
	private void loadLineup(String name) {
		removeItem();
		playerLocationList = AbConstants.initLineup(name);
		showFootView();
	}

	/**
	 * Adds one MyButton per location at its x and y, labelled with the location's mark.
	 */
	private void showFootView() {
		MyButton btn;
		for (PlayerLocation playerLocation : playerLocationList) {
			btn = newMyButton();
			addItem(playerLocation.getX(), playerLocation.getY(), btn);
			btn.setPlaerPos(playerLocation.getMark());
		}
	}

	/**
	 * These callbacks do nothing on this screen.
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
