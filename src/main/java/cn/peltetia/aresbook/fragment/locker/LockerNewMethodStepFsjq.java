/*
 * Builds the defensive corner-kick setup screen. It reads the lineup list from the application
 * object, sorts it in place, and shows one grid cell per starting player with that player's
 * position, name and corner-kick duty. Missing duties are filled in and written back to the lineup
 * models while the grid is built, so those models hold a value even if the user never taps.
 * Tapping a duty opens a popup of guardItems, and the chosen entry is stored on the model and
 * shown on the tapped text.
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

/**
 * @describe 防守角球设置
 *
 */
public class LockerNewMethodStepFsjq extends SuperFragment implements View.OnClickListener {
	private View mainView;
	private int screenW;
	private List<AbTeamTacticsLineup> abTeamTacticsLineupList;//保存的队形list
	private AbTeamTacticsLineup abTeamTacticsLineup;
	
	private List<String> menuItems=new ArrayList<String>();//弹出框
	/**
	 * Indexed by a player's place in the sorted lineup list, not by grid row. An entry is
	 * overwritten with a player's saved duty when one exists, so the array changes for the life of
	 * this instance.
	 */
	private String[] defaultActionItems = { "留守", "协防", "协防", "干扰门将","前压", "后排插上", "前压", "禁区边缘", "协防", "自动", "前压", "后点" },
						guardItems={"回防","盯人","人墙","前点","后点","盯高球员","盯矮球员","近角球点","防小禁区","前场反击","禁区边缘","自由"};
	
	/**
	 * Keeps the given context in the inherited mContext, which the adapter, the screen-width
	 * lookup and the popup all use.
	 */
	public LockerNewMethodStepFsjq(Context context) {
		this.mContext=context;
	}
	public LockerNewMethodStepFsjq() { }
	   /**
	    * 创建实例
	    */
	   public static LockerNewMethodStepFsjq newInstance(Context mContext) {
		   LockerNewMethodStepFsjq newFragment = new LockerNewMethodStepFsjq(mContext);
	       return newFragment;
	   } 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 mainView = inflater
                .inflate(R.layout.locker_newmethod_step9, container, false);

		// The list is shared through the application object, and Collections.sort below reorders
		// it in place.
		baseApplication=(BaseApplication) getActivity().getApplication();
		if (null != getActivity().getIntent().getStringExtra("action")) {
			abTeamTacticsLineupList = baseApplication.getNewAbTeamTacticsLineupList();
		}else{
			abTeamTacticsLineupList =baseApplication.getNewAbTeamTacticsLineupList();
		}
		
		GridView gvGuard=(GridView) mainView.findViewById(R.id.set_method_gridview_guard);
		List<Map<String, Object>> mDatas = new ArrayList<Map<String, Object>>();
		if (abTeamTacticsLineupList != null) {
			Collections.sort(abTeamTacticsLineupList);//排序
			for (int i = 0; i < abTeamTacticsLineupList.size(); i++) {
				abTeamTacticsLineup=abTeamTacticsLineupList.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				if(abTeamTacticsLineup.isStarting){
					if(abTeamTacticsLineup.getPosition()==null){
						map.put("position", "");
					}else{
						map.put("position", abTeamTacticsLineup.getPosition());
					}
					map.put("name", abTeamTacticsLineup.getName());
					// Example: a non-GK starter at sorted index 3 with no saved duty gets
					// defaultActionItems[3], "干扰门将", in both the grid and the model. A GK within
					// the first 12 indices always gets "自动".
					if(i<defaultActionItems.length){
						if(abTeamTacticsLineup.getPosition()!=null&&abTeamTacticsLineup.getPosition().equals("GK")){
							//如果是门将,直接显示自动
							map.put("action", "自动");
							abTeamTacticsLineup.setDefenceCornerKick("自动");
						}else{
							if(abTeamTacticsLineup.getDefenceCornerKick()!=null){
								defaultActionItems[i]=abTeamTacticsLineup.getDefenceCornerKick();
							}else{
								abTeamTacticsLineup.setDefenceCornerKick(defaultActionItems[i]);
							}
							map.put("action", defaultActionItems[i]);
						}
					}else{
						// Indices past 11 have no default entry, so a player there keeps a saved
						// duty or falls back to "自动", which is also stored.
						if(abTeamTacticsLineup.getDefenceCornerKick()!=null){
							map.put("action", abTeamTacticsLineup.getDefenceCornerKick());
						}else{
							map.put("action", "自动");
							abTeamTacticsLineup.setDefenceCornerKick("自动");
						}
					}
					// The tag is i from the full sorted list, so it skips numbers where bench
					// players are left out. It indexes abTeamTacticsLineupList, not mDatas.
					map.put("tag", i);
					mDatas.add(map);
				}
			}
		}
		
		gvGuard.setAdapter(new CommonAdapter<Map<String,Object>>(mContext, mDatas, R.layout.listitem_attack){
			@Override
			public void convert(ViewHolder helper,Map item) {
				helper.setText(R.id.locker_default_attack_number, item.get("position").toString());
				helper.setText(R.id.locker_default_attack_name, item.get("name").toString());
				helper.setText(R.id.locker_default_attack_action, item.get("action").toString());
				// Every duty view shares this fragment as its listener and is told apart only by
				// the tag set next.
				helper.setOnClickListener(R.id.locker_default_attack_action, LockerNewMethodStepFsjq.this);
				helper.setTag(R.id.locker_default_attack_action, ((Integer) item.get("tag")).intValue());	
			}
		});	
		// initDatas passes values derived from screenW to the popup, so this must be set before
		// the first tap.
		screenW=ScreenUtils.getScreenWidth(mContext);	
		return mainView;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.locker_default_attack_action:
			// Goalkeepers are fixed at "自动", so a tap on their duty opens nothing.
			String position = abTeamTacticsLineupList.get((Integer) v.getTag()).getPosition();
			if (position != null && position.equals("GK")) {// 如果是门将,自动,不出界面
			}else{
				initDatas(v,menuItems,guardItems);
			}
            break;
		}
	}
	/**
	 * 选择框
	 * 参数;1.View,2.List<String>,3.动作参数
	 */
	private void initDatas(final View v,List<String> menuItems2,String[] defaultItems) {
		// menuItems2 is the menuItems field that doAction reads. Clearing it first stops repeated
		// taps from appending the options again.
		menuItems2.clear();
		for(int i=0;i<defaultItems.length;i++){
			menuItems2.add(defaultItems[i]);
		}
		new LockerPopupWindow(mContext,R.layout.locker_menu_lv, menuItems2,screenW/3,-screenW/3+80,-200,v) {
			@Override
			public void doAction(int position) {
				// position is the chosen row's index in menuItems.
				String result = menuItems.get(position);
				abTeamTacticsLineupList.get((Integer) v.getTag()).setDefenceCornerKick(result);
				((TextView)v).setText(result);
				}
		};
	}
	@Override
	public void pwdError() {}
	@Override
	public void retry() {}
	@Override
	public void netError() {}
}
