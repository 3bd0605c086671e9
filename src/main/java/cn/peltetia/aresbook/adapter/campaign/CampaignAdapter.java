/*
 * Feeds a list with one row per AbCampaign from the caller's list, which it keeps by reference, so
 * later edits to that list show after a data-change notify. getView inflates item_campaign only
 * when no recycled row is given and caches its views in a ViewHolder tag. It then fills the title,
 * logo, sponsor, time, city and status. A "D" status shows as draft in blue and "V" as published
 * in gray. Each row's campaignIdLayout is tagged with the campaign id as text.
 */
package cn.peltetia.aresbook.adapter.campaign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbCampaign;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.DownloadPic;

import java.util.List;

/**
 * @Description: Activity-我创建的——Adapter
 */
public class CampaignAdapter extends BaseAdapter {
	private Context mContext;
	private List<AbCampaign> mList;

	public CampaignAdapter(Context mContext, List<AbCampaign> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Asking past the end returns null instead of throwing; a negative position still throws.
		return position >= mList.size() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the row position, not the campaign id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is being recycled, so the layout is inflated and its
		// views looked up once; a recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_campaign, null);
			holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.logo = (ImageView) convertView.findViewById(R.id.logo);
			holder.sponsor = (TextView) convertView.findViewById(R.id.sponsor);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.city = (TextView) convertView.findViewById(R.id.city);

			holder.campaignIdLayout = (LinearLayout) convertView.findViewById(R.id.campaignIdLayout);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AbCampaign abCampaign = mList.get(position);
		
		holder.title.setText(abCampaign.getName());// 标题
		
		// 图片
		DownloadPic.loadCampaignRankLogoIMG(mContext, holder.logo, abCampaign.getLogo());
		
		// Empty values still set "" because a recycled row would otherwise keep the previous
		// campaign's text.
		if (!TextUtils.isEmpty(abCampaign.getSponsor())) {
			holder.sponsor.setText(abCampaign.getSponsor());// 主办方
		} else {
			holder.sponsor.setText("");
		}
		if (!TextUtils.isEmpty(abCampaign.getTime())) {
			holder.time.setText(abCampaign.getTime());// 时间
		} else {
			holder.time.setText("");
		}
		if (!TextUtils.isEmpty(abCampaign.getCity())) {
			holder.city.setText(abCampaign.getCity());// 地点
		} else {
			holder.city.setText("");
		}
		
		// 赛事状态
		String state = abCampaign.getStatus();// 状态
		// Codes other than D and V stay on screen as their raw text from the setText just below.
		if (!"".equals(state) && state != null) {
			holder.state.setVisibility(View.VISIBLE);
			holder.state.setText(state);
			//（V：已发布  D：草稿）
			if (state.equals("D"))// 草稿
			{
				holder.state.setText("草稿");
				holder.state.setTextColor(mContext.getResources().getColor(R.color.blue));
			} else if (state.equals("V"))// 已发布
			{
				holder.state.setText("已发布");
				holder.state.setTextColor(mContext.getResources().getColor(R.color.gray));
			}
		}

		// The id is stored as text on the row; each list opens the detail from its own item click.
		holder.campaignIdLayout.setTag(abCampaign.getId()+"");

		return convertView;
	}

	//定义 ViewHolder 类用来记录控件状态
	static class ViewHolder {
		TextView title;
		TextView state;
		ImageView logo;
		TextView sponsor;
		TextView time;
		TextView city;

		LinearLayout campaignIdLayout;
	}
}
