/*
 * Lets the user choose the team's level, industry, age group and area level from fixed lists, and
 * stores each choice on the team object held by the application. Clicking one of the four text
 * views fills the shared menuItems list with that view's options and opens a LockerPopupWindow.
 * Its doAction callback maps the view's tag to a field through modifyData and shows the chosen
 * text on the view.
 */
package cn.peltetia.aresbook.fragment.locker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbTeam;

import java.util.ArrayList;
import java.util.List;

public class LockerNewTeamStep3 extends SuperFragment implements View.OnClickListener{
	
	/**
	 * 当前布局
	 */
	private View mainView;
	/**
	 * 水平
	 */
	private TextView tvLevel;
	/**
	 * 行业
	 */
	private TextView tvIndusty;
	/**
	 * 年龄
	 */
	private TextView tvAge;
	/**
	 * 地区级别
	 */
	private TextView tvArea;
	/**
	 * 球队信息
	 */
	private AbTeam abTeam;
	
	/**
	 * 弹出选项的菜单
	 */
	private List<String> menuItems=new ArrayList<String>();
	/**
	 * 水平
	 */
	private String[] levelItems={"业余","专业","职业"};
	/**
	 * 行业
	 */
	private String[] industyItems={"校园","社会","综合"};
	/**
	 * 年龄
	 */
	private String[] ageItems={"不限","大学","高中","初中","小学"};
	/**
	 * 地区级别
	 */
	private String[] areaItems={"企业","院校","单位","国家","省级","市级","区级","县级","乡级","镇级","村级"};

	public LockerNewTeamStep3() {
		super();
	}

	public LockerNewTeamStep3(Context context) {
		super();
		mContext = context;
	}

	public static LockerNewTeamStep3 newInstance(Context context) {
		LockerNewTeamStep3 newTeamStep3 = new LockerNewTeamStep3(context);
		return newTeamStep3;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.locker_newteam_step3, container, false);
		baseApplication = (BaseApplication) getActivity().getApplication();
		abTeam=baseApplication.getAbTeam();
		initViews();
		// A non-null level alone triggers restoring all four values, even if the other three are
		// null.
		if(abTeam.getLevel()!=null){
			tvLevel.setText(abTeam.getLevel());
			tvIndusty.setText(abTeam.getIndustry());
			tvAge.setText(abTeam.getAge());
			tvArea.setText(abTeam.getArea());
		}
		// Whatever the views show now, whether restored values or the layout's initial text, is
		// written back, so the team object holds all four fields even if no menu is ever opened.
		abTeam.setLevel(tvLevel.getText().toString());
		abTeam.setIndustry(tvIndusty.getText().toString());
		abTeam.setAge(tvAge.getText().toString());
		abTeam.setArea(tvArea.getText().toString());
		return mainView;
	}
	/**
	 * 初始化控件
	 */
	private void initViews() {
		tvLevel=(TextView) mainView.findViewById(R.id.tv_level);
		tvIndusty=(TextView) mainView.findViewById(R.id.tv_industy);
		tvAge=(TextView) mainView.findViewById(R.id.tv_age);
		tvArea=(TextView) mainView.findViewById(R.id.tv_area);
		
		tvLevel.setOnClickListener(this);
		tvIndusty.setOnClickListener(this);
		tvAge.setOnClickListener(this);
		tvArea.setOnClickListener(this);
		//设置tag
		tvLevel.setTag(0);
		tvIndusty.setTag(1);
		tvAge.setTag(2);
		tvArea.setTag(3);
	}
	@Override
	public void pwdError() {
		
	}

	@Override
	public void retry() {
		
	}

	@Override
	public void netError() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_level:
			initDatas(v,menuItems,levelItems);
			break;
		case R.id.tv_industy:
			initDatas(v,menuItems,industyItems);
			break;
		case R.id.tv_age:
			initDatas(v,menuItems,ageItems);
			break;
		case R.id.tv_area:
			initDatas(v,menuItems,areaItems);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 初始化数据
	 * @param v
	 * @param menuItems
	 * @param items
	 */
	private void initDatas(final View v, final List<String> menuItems,String[] items) {
		// menuItems is one list reused by every menu, so it is cleared and refilled before each
		// popup; doAction reads it by position, so position 1 on the level menu gives the second
		// entry of levelItems.
		menuItems.clear();
		for(int i=0;i<items.length;i++){
			menuItems.add(items[i]);
		}
		new LockerPopupWindow(mContext, R.layout.locker_menu_lv, menuItems, 0, 0, v, true) {
			@Override
			public void doAction(int position) {
				// The chosen text is stored in the team field selected by the clicked view's tag
				// and is also shown on that view.
				String result=menuItems.get(position);
				//修改数据
				modifyData((Integer)v.getTag(), result);
				((TextView)v).setText(result);
			}
		};
	}
	/**
	 * 修改数据
	 * @param position
	 * @param result
	 */
	private void modifyData(int position, String result) {
		switch (position) {
		case 0:
			abTeam.setLevel(result);
			break;
		case 1:
			abTeam.setIndustry(result);
			break;
		case 2:
			abTeam.setAge(result);
			break;
		case 3:
			abTeam.setArea(result);
			break;
		// A tag outside 0 to 3 changes nothing.
		default:
			break;
		}
	}
}
