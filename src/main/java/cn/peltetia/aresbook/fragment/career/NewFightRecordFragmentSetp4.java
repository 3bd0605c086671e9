/*
 * Shows a grid of tactic categories, each paired with a default action label, as one step of
 * building a fight record. onCreateView turns two parallel string arrays into a list of maps, one
 * per index, and binds it to the grid through CommonAdapter. Each cell's action label reports
 * clicks to this fragment's onClick.
 */
package cn.peltetia.aresbook.fragment.career;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.fragment.SuperFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 战术
 */
public class NewFightRecordFragmentSetp4 extends SuperFragment implements View.OnClickListener {
	private View mainView;
	private List<String> menuItems = new ArrayList<>();
	/**
	 * menuItemNames and menuItemDefaults are parallel arrays: index i of one pairs with index i of
	 * the other. Both must keep the same length (15 each, ending in a "-" entry), because the loop
	 * reads menuItemDefaults by the names' index and a shorter defaults array would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[]menuItemNames = {"心态","纪律","阵形","配合","传中","突破","攻击","射门","节奏","防线","防守","解围","传控","位置","-"};
	private String[]menuItemDefaults = {"全线压上","十分自由","充分拉开","多传空档","低平传中","尝试突破","两翼齐飞","控制浪射","加快节奏","大幅前压","高位逼抢","短传解围","更多直传","灵活跑位","-"};
	private List<Map<String, Object>> mDatas;

	public NewFightRecordFragmentSetp4() {
	}

	public NewFightRecordFragmentSetp4(Context context) {
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_newfightrecordsetp4, container,false);
    	GridView gridView = (GridView)mainView.findViewById(R.id.newfightrecord_gridview_zhanshu_imp);
 		// The list is rebuilt on every onCreateView, so a recreated view starts again from the
 		// default actions.
 		mDatas = new ArrayList<Map<String,Object>>();
 		for(int i = 0 ; i < menuItemNames.length ; i++) {
 			Map<String,Object> map = new HashMap<String,Object>();
 			map.put("name", menuItemNames[i]);
 			map.put("action", menuItemDefaults[i]);
 			mDatas.add(map);
 		}
 		gridView.setAdapter(new CommonAdapter<Map<String, Object>>(mContext, mDatas, R.layout.listitem_zhanshu)
 		{
 			@Override
 			public void convert(ViewHolder helper, Map<String, Object> item)
 			{
 				// Both keys are always put by the loop above, so toString() here never receives
 				// null.
 				helper.setText(R.id.locker_default_zhanshu_name, item.get("name").toString());
 				helper.setText(R.id.locker_default_alternate_action, item.get("action").toString());
 				// Only the action label gets the listener, not the whole cell, so onClick receives
 				// that label view.
 				helper.setOnClickListener(R.id.locker_default_alternate_action, NewFightRecordFragmentSetp4.this);
  			}
 		});
		return mainView;
	}
	
	public void onClick(View v) {
			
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

}
