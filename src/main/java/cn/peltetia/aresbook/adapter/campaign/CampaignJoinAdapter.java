/*
 * Lists the user's join applications, one row per AbCampaignJoin, recycling rows through a
 * ViewHolder tag. Each row shows the team name as its title, the event name in the sponsor slot,
 * the create time and the city. The status codes map as follows: "E" shows as under review in
 * black, "R" as rejected in red and "A" as approved in blue. Any other non-empty code keeps its
 * raw text in gray, and a null or empty status hides the status view.
 */
package cn.peltetia.aresbook.adapter.campaign;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.model.AbCampaignJoin;
import cn.peltetia.aresbook.utils.DownloadPic;

import java.util.List;

/**
 * @Title: CampaignJoinAdapter.java
 * @Description: Activity-我参与的——Adapter
 */
public class CampaignJoinAdapter extends BaseAdapter {
 private Context mContext;
 private List<AbCampaignJoin> mList;

/**
 * The list is held by reference, so the caller's later changes appear once the adapter is
 * notified.
 */
public CampaignJoinAdapter(Context mContext,List<AbCampaignJoin> mList) {
	this.mContext = mContext;
	this.mList = mList;
}

@Override
public int getCount() {
	return mList.size();
}

@Override
public Object getItem(int position) {
	// A position past the end yields null rather than an exception.
	return position >= mList.size() ? null : mList.get(position);
}

@Override
public long getItemId(int position) {
	return position;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	ViewHolder holder;
	// Inflation and view lookup happen only when no recycled row is passed in; otherwise the
	// cached holder is read from the tag.
	if (convertView == null) {
		convertView = View.inflate(mContext,R.layout.item_campaign_join, null);
		holder = new ViewHolder();
		
		holder.title = (TextView) convertView.findViewById(R.id.title);
		holder.state = (TextView) convertView.findViewById(R.id.state);
		holder.logo = (ImageView) convertView.findViewById(R.id.logo);
		holder.sponsor = (TextView) convertView.findViewById(R.id.sponsor);
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.city = (TextView) convertView.findViewById(R.id.city);

		convertView.setTag(holder);
	} else {
		holder = (ViewHolder) convertView.getTag();
	}
	AbCampaignJoin abCampaignJoin = mList.get(position);
	// The title slot shows the applying team's name; the event name goes into the sponsor view
	// below.
	holder.title.setText(abCampaignJoin.getTeamName());// 标题
	
	// 图片
	DownloadPic.loadCampaignLogoIMG(mContext, holder.logo, abCampaignJoin.getLogo());
			
	
	// Empty fields are set to "" so that a recycled row drops the previous application's text.
	if(!TextUtils.isEmpty(abCampaignJoin.getEventName())){
		holder.sponsor.setText(abCampaignJoin.getEventName());// 申请赛事名称
	} else {
		holder.sponsor.setText("");
	}
	if(!TextUtils.isEmpty(abCampaignJoin.getCreateTime())){
		holder.time.setText(abCampaignJoin.getCreateTime());// 申请时间
	} else {
		holder.time.setText("");
	}
	if(!TextUtils.isEmpty(abCampaignJoin.getCity())){
		holder.city.setText(abCampaignJoin.getCity());// 城市
	} else {
		holder.city.setText("");
	}
	
	// 申请状态
	String state = abCampaignJoin.getStatus();// 状态
	if (!"".equals(state)&&state!=null) {
		holder.state.setVisibility(View.VISIBLE);
		// The raw code is set first, so an unknown code such as "X" still shows "X" after the
		// branches below.
		holder.state.setText(state);
		if(state.equals("E"))// 审核中
		{
			holder.state.setText("审核中");
			holder.state.setTextColor(mContext.getResources().getColor(R.color.black));
		} else if(state.equals("R"))// 已拒绝
		{
			holder.state.setText("已拒绝");
			holder.state.setTextColor(mContext.getResources().getColor(R.color.red));
		} else if(state.equals("A"))// 已通过
		{
			holder.state.setText("已通过");
			holder.state.setTextColor(mContext.getResources().getColor(R.color.blue));
		} else// 其它默认
		{
			// Unmapped codes keep their raw text but turn gray.
			holder.state.setTextColor(mContext.getResources().getColor(R.color.gray));
		} 
	} else {
		// Hiding the view matters for recycled rows, which may still show a previous row's status.
		holder.state.setVisibility(View.GONE);
	}
	
	
	return convertView;
}
//定义 ViewHolder 类用来记录控件状态
static class ViewHolder {
	TextView title;
	//	E：审核中  A：已通过  R：已拒绝
	TextView state;
	ImageView logo;
	TextView sponsor;
	TextView time;
	TextView city;
}
}
