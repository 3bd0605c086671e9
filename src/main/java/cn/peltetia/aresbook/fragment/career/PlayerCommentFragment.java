/*
 * Lists player score rows built from fixed local data and opens a score screen when a row is
 * tapped. onCreateView fills mDatas through initDatas, then binds it with CommonAdapter, mapping
 * each TeamGroup's getters onto the views of listitem_battle. The click handler picks the target
 * activity by row position alone, not by the row's content.
 */
package cn.peltetia.aresbook.fragment.career;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.MyScoreActivity;
import cn.peltetia.aresbook.activity.career.PlayerDetailScoreActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.entity.TeamGroup;
import cn.peltetia.aresbook.fragment.SuperFragment;

import java.util.ArrayList;
import java.util.List;

public class PlayerCommentFragment extends SuperFragment {
	private View mainView;
	private ListView lvScore; // 球员评分
	/**
	 * The adapter is built over this same list, so initDatas must fill it before setAdapter for
	 * the rows to appear.
	 */
	private List<TeamGroup> mDatas = new ArrayList<TeamGroup>();

	public PlayerCommentFragment() {
	}

	public PlayerCommentFragment(Context context) {
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_career_playercomment, container,false);
		lvScore = (ListView) mainView.findViewById(R.id.career_playerscore_lv);
		// This runs before setAdapter, so the adapter starts with a populated list and needs no
		// notifyDataSetChanged.
		initDatas();
		lvScore.setAdapter(new CommonAdapter<TeamGroup>(mContext, mDatas, R.layout.listitem_battle)
		{
			@Override
			public void convert(ViewHolder help, TeamGroup item)
			{
				help.setText(R.id.number, item.getNumber());
				help.setText(R.id.name, item.getName());
				help.setText(R.id.position, item.getDes());
				// getEnter feeds the goalIn view and getAttack feeds the assists view.
				help.setText(R.id.goalIn, item.getEnter());
				help.setText(R.id.assists, item.getAttack());
				help.setText(R.id.score, item.getScore());
				// 使用item对象的 数据完成对ITEM 每个控件的属性赋值
			}
		});
		lvScore.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// view 你在效果里面选中的item
			// item依照你ADAPTER返回的view
			// position 从0开始的ITEM 位置
			// id 是你在ADAPTER里面返回的ID值
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Rows 0 to 5 open PlayerDetailScoreActivity and every later row opens
				// MyScoreActivity. For example, tapping row 6 opens MyScoreActivity. Neither
				// intent carries extras.
				if (position < 6) {
					startActivity(new Intent(mContext,PlayerDetailScoreActivity.class));
				} else {
					startActivity(new Intent(mContext,MyScoreActivity.class));
				}
			}
		});
		return mainView;
	}
	
	private void initDatas() {
		// This adds 120 identical fixed rows. mDatas is a field, so it is cleared first and each
		// onCreateView call leaves exactly 120 rows.
		mDatas.clear();
		for (int i = 0; i < 120; i++)
		{
			TeamGroup bean = new TeamGroup("6", "梅西", "GK", "6", "10", "6");
			mDatas.add(bean);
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
