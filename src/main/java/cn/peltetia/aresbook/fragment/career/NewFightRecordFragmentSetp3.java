/*
 * Fills a list with six identical rows, each holding a number, a name, a second name and a time,
 * and shows them through a CommonAdapter. The adapter reads the row values from the same keys that
 * initDatas writes, so the two must change together.
 */
package cn.peltetia.aresbook.fragment.career;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.fragment.SuperFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFightRecordFragmentSetp3 extends SuperFragment{

	private View mainView;
	
	//替补队员列表
	private ListView lvTb;
	private List<Map<String,Object>> mdatas;
	
	public NewFightRecordFragmentSetp3() {
		super();
	}

	public NewFightRecordFragmentSetp3(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_newfightrecordsetp3, container,false);
		lvTb = (ListView)mainView.findViewById(R.id.career_info_lv);
		// Must run before setAdapter, since the adapter is built on mdatas.
		initDatas();
		lvTb.setAdapter(new CommonAdapter<Map<String,Object>>
			(mContext,mdatas,R.layout.listitem_career_tibu) {
			@Override
			public void convert(ViewHolder helper, Map<String, Object> item) {
				// The keys read here, including the capitalised "Thname", must match those written
				// in initDatas or get() returns null.
				helper.setText(R.id.number, (String)item.get("number").toString());
			    helper.setText(R.id.name, (String)item.get("name").toString());
			    helper.setText(R.id.th_name, (String)item.get("Thname").toString());
			    helper.setText(R.id.time, (String)item.get("time").toString());
			}
		});
		return mainView;
	}
	
	private void initDatas() {
		mdatas = new ArrayList<Map<String,Object>>();
		// Six rows are built from one set of values, so every row shows the same content.
		for (int i = 0; i < 6; i++) {
			Map<String,Object> map = new HashMap<>();
			map.put("number", "6");
			map.put("name", "梅西里");
			map.put("Thname","MESSI-1");
			map.put("time", "20′");
			
			mdatas.add(map);
		}
	};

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
