/*
 * Binds the campaign notice list, where each row shows a notice's picture, title, publisher and
 * creation time. getView inflates item_campaign_notice once per new row and caches its four child
 * views in a ViewHolder kept as the row's tag. On every call it rebinds all four views from the
 * notice at that position, so a recycled row never keeps data from an earlier notice.
 */
package cn.peltetia.aresbook.adapter.campaign;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.model.AbCampaignNotice;
import cn.peltetia.aresbook.utils.DownloadPic;

import java.util.List;

/**
 * @Description: 赛事公告列表——Adapter. A row tap is handled by the notice list itself.
 */
public class CampaignNoticeAdapter extends BaseAdapter {
	private Context mContext;
	private List<AbCampaignNotice> mList;

	public CampaignNoticeAdapter(Context mContext, List<AbCampaignNotice> mList) {
		this.mContext = mContext;
		this.mList = mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// A position at or past the end gives null instead of an IndexOutOfBoundsException, but a
		// negative position still goes to the list and throws.
		return position >= mList.size() ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is only the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_campaign_notice, null);
			holder = new ViewHolder();

			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.sponsor = (TextView) convertView.findViewById(R.id.sponsor);
			holder.time = (TextView) convertView.findViewById(R.id.time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AbCampaignNotice abCampaignNotice = mList.get(position);

		DownloadPic.loadCampaignNoticePicIMG(mContext, holder.icon, abCampaignNotice.getIcon());// 图片
		holder.title.setText(abCampaignNotice.getTitle());// 标题
		holder.sponsor.setText(abCampaignNotice.getSponsor());// 发布者
		holder.time.setText(abCampaignNotice.getCreateTime());// 时间

		return convertView;
	}

	//定义 ViewHolder 类用来记录控件状态
	static class ViewHolder {
		ImageView icon;
		TextView title;
		TextView sponsor;
		TextView time;
	}
}
