/*
 * Binds team standings into a list view, one AbCampaignRank per row: group, ranking, team name and
 * logo, matches played, goals scored, goals conceded and total points. Rows alternate white and
 * transparent by list position. Tapping the team name opens the team introduction screen, and the
 * adapter itself is the single click listener for every row.
 */
package cn.peltetia.aresbook.adapter.campaign;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.locker.TeamIntroActivity;
import cn.peltetia.aresbook.model.AbCampaignRank;
import cn.peltetia.aresbook.utils.DownloadPic;

import java.util.List;

/**
 * 赛程球队积分榜列表的adapter
 * 排名/球队
 */
public class CampaignRankTeamAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    /**
     * Held by reference from the caller and read on each getCount and getView.
     */
    private List<AbCampaignRank> mList;

    public CampaignRankTeamAdapter(Context context, List<AbCampaignRank> data) {
        this.mContext = context;
        this.mList = data;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null; negative ones still throw from List.get.
        return position >= mList.size() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is built only when a view is inflated; recycled views get theirs back from the
        // tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.campaign_rank_team_list_item, null);
            holder = new ViewHolder();
            holder.rank_team_layout = (LinearLayout) convertView.findViewById(R.id.rank_team_layout);
            holder.rankListItemGroup = (TextView) convertView.findViewById(R.id.rankListItemGroup);
            holder.rankListItemRanking = (TextView) convertView.findViewById(R.id.rankListItemRanking);
            holder.rankListItemIntegral = (TextView) convertView.findViewById(R.id.rankListItemIntegral);
            holder.rankListItemName = (TextView) convertView.findViewById(R.id.rankListItemName);
            holder.rankListItemScreenings = (TextView) convertView.findViewById(R.id.rankListItemScreenings);
            holder.rankListItemGoal = (TextView) convertView.findViewById(R.id.rankListItemGoal);
            holder.rankListItemFumble = (TextView) convertView.findViewById(R.id.rankListItemFumble);
            holder.rankListItemLogo = (ImageView) convertView.findViewById(R.id.rankListItemLogo);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 信息填充
        AbCampaignRank abCampaignRank = mList.get(position);

        // Striping uses the list position: position 0 is white, 1 transparent, 2 white again.
        if (position % 2 == 0) {//满足条件说明，listView的行是奇数行，变白色
            holder.rank_team_layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {//满足条件说明，listView的行是偶数行，变透明。
            holder.rank_team_layout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
        holder.rankListItemGroup.setText("" + abCampaignRank.getGroup());
        holder.rankListItemRanking.setText("" + abCampaignRank.getRankingNum());
        holder.rankListItemName.setText("" + abCampaignRank.getTeamName());
        // The team id is stored as text so the shared onClick can tell which row's name was
        // tapped.
        holder.rankListItemName.setTag("" + abCampaignRank.getTeamId());
        holder.rankListItemScreenings.setText("" + abCampaignRank.getMatchNum());
        holder.rankListItemGoal.setText("" + abCampaignRank.getGoalInNum());
        //设置球队图标
        DownloadPic.loadCampaignRankLogoIMG(mContext, holder.rankListItemLogo,
                abCampaignRank.getTeamIcon());
        holder.rankListItemIntegral.setText("" + abCampaignRank.getSumScore());
        holder.rankListItemFumble.setText("" + abCampaignRank.getMissGoalNum());
        // 点击跳转到球队介绍页面
        holder.rankListItemName.setOnClickListener(this);

        return convertView;
    }


    static class ViewHolder {

        LinearLayout rank_team_layout;
        TextView rankListItemGroup;
        TextView rankListItemRanking;
        TextView rankListItemIntegral;
        TextView rankListItemName;
        TextView rankListItemScreenings;
        TextView rankListItemGoal;
        TextView rankListItemFumble;
        ImageView rankListItemLogo;
    }

    /**
     * Reads the team id back from the tapped view's tag, trims it and passes it as the "id" extra.
     * The tag is the result of string concatenation set before the listener is attached, so for
     * views bound here it is never null.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(mContext, TeamIntroActivity.class);
        intent.putExtra("id", v.getTag().toString().trim());
        mContext.startActivity(intent);
    }

}
