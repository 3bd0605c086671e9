/*
 * Builds a record-entry screen filled with placeholder values. initDatas creates four grid cells
 * of "-" name and score and one list row per label in items, with "-" on both sides. The two
 * adapters then show them. The plus button opens AddCareerGoalActivity.
 */
package cn.peltetia.aresbook.fragment.career;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.AddCareerGoalActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.fragment.SuperFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFightRecordFragmentSetp1 extends SuperFragment implements View.OnClickListener{

	private View mainView;
	
	//参赛队伍资料,技术统计信息
	private GridView gvJqInfo;
	private ListView lvInfo;
	private List<Map<String,Object>> mDatas;
	private List<Map<String,Object>> mInfoDatas;
	/**
	 * Each label becomes one list row, so the list has four rows in the order shown.
	 */
	private String[] items={"射门","射正","黄牌","红牌"};
	private ImageButton addJqBtn;
	
	public NewFightRecordFragmentSetp1() {
		super();
	}
	
	public NewFightRecordFragmentSetp1(Context context) {
		super();
		this.mContext = context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_newfightrecordsetp1, container,false);
		addJqBtn = (ImageButton)mainView.findViewById(R.id.newfightrecord_plus);
		addJqBtn.setOnClickListener(this);
		gvJqInfo = (GridView)mainView.findViewById(R.id.newfightrecord_info_jq_gv);
		lvInfo = (ListView)mainView.findViewById(R.id.newfightrecord_info_lv);
		// Must run before the adapters are created, because they take mDatas and mInfoDatas as
		// their data.
		initDatas();
		gvJqInfo.setAdapter(new CommonAdapter<Map<String,Object>>
		(mContext,mDatas,R.layout.listitem_info_jq) {
			@Override
			public void convert(ViewHolder helper, Map<String, Object> item) {
				helper.setText(R.id.career_info_name, item.get("name").toString());
			    helper.setText(R.id.career_info_score, item.get("score").toString());
			}
		});
		lvInfo.setAdapter(new CommonAdapter<Map<String,Object>>(mContext, mInfoDatas, R.layout.listitem_info_data) {
			@Override
			public void convert(ViewHolder helper, Map<String, Object> item) {
				helper.setText(R.id.career_info_data1, item.get("data1").toString());
			    helper.setText(R.id.career_info_item, item.get("item").toString());
			    helper.setText(R.id.career_info_data2, item.get("data2").toString());
			}
		});
		return mainView;
	}
	
	private void initDatas() {
		
		mDatas = new ArrayList<Map<String,Object>>();
		mInfoDatas = new ArrayList<Map<String,Object>>();
		
		// The grid always gets four cells, no matter how many labels there are.
		for (int i = 0; i < 4; i++) {
			Map<String,Object> map = new HashMap<>();
			
			map.put("name", "-");
		    map.put("score", "-");
		    
		    mDatas.add(map);
		}
		
		// data1 and data2 sit on the two sides of the label in listitem_info_data, both starting
		// as "-".
		for(int i = 0;i<items.length;i++){
			Map<String,Object> map = new HashMap<>();
			
			map.put("data1", "-");
			map.put("item", items[i]);
			map.put("data2", "-");
		    mInfoDatas.add(map);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newfightrecord_plus:
			startActivity(new Intent(mContext,AddCareerGoalActivity.class));
			break;

		default:
			break;
		}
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
