/*
 * Binds the player leaderboard (scorers and assists) from a list of AbCampaignRank entries into a
 * list view. Each row has a horizontally scrollable statistics area. getView inflates or recycles
 * a row and fills in ranking, player, team, matches, goals, assists and card counts, coloured by
 * ranking number. It also wires the player and team names to open their detail screens, using ids
 * stored in the view tags. Each newly inflated row's CHScrollView goes through addHViews into the
 * caller-owned mCHScrollViews list and starts at the horizontal offset of the previously
 * registered one.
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
import cn.peltetia.aresbook.activity.me.FriendsInfoActivity;
import cn.peltetia.aresbook.model.AbCampaignRank;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.view.CHScrollView;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import java.util.List;

/**
 * 赛程积分榜列表的adapter
 * <p>
 * 射手榜/助攻榜
 */
public class CampaignRankPlayerAdapter extends BaseAdapter implements View.OnClickListener {

    private Context mContext;
    private List<AbCampaignRank> mList;
    /**
     * The caller owns this list and addHViews appends one scroll view per inflated row, so its
     * size counts row views created, not data entries.
     */
    private List<CHScrollView> mCHScrollViews;
    /**
     * Used only to post the scroll-offset task onto the list view's message queue.
     */
    private PullToRefreshListView mCampaignRankPlayerListLv;

    /**
     * Keeps the given references as they are; the data list is read on every getCount and getView,
     * so changes to it appear after notifyDataSetChanged.
     */
    public CampaignRankPlayerAdapter(Context context, List<AbCampaignRank> data,
                                     List<CHScrollView> scrollViews,
                                     PullToRefreshListView campaignRankPlayerListLv) {
        this.mContext = context;
        this.mList = data;
        this.mCHScrollViews = scrollViews;
        this.mCampaignRankPlayerListLv = campaignRankPlayerListLv;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing; a negative position still
        // reaches List.get and throws.
        return position >= mList.size() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a slot, not to a particular ranking
        // entry.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh inflate builds a holder and registers a scroll view; recycled views take
        // the holder from their tag, so addHViews runs once per row view.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.campaign_rank_player_list_item, null);

            holder = new ViewHolder();
            // Registration happens at inflate time, before the row is returned to the list view,
            // so the offset task is queued for the new view.
            addHViews(((CHScrollView) convertView.findViewById(R.id.item_scroll)));

            holder.rank_player_layout = (LinearLayout) convertView.findViewById(R.id.rank_player_layout);
            holder.rankListItemRanking = (TextView) convertView.findViewById(R.id.rankListItemRanking);
            holder.rankListItemPlayer = (TextView) convertView.findViewById(R.id.rankListItemPlayer);
            holder.rankListItemName = (TextView) convertView.findViewById(R.id.rankListItemName);
            holder.rankListItemScreenings = (TextView) convertView.findViewById(R.id.rankListItemScreenings);
            holder.rankListItemGoal = (TextView) convertView.findViewById(R.id.rankListItemGoal);
            holder.rankListItemAssists = (TextView) convertView.findViewById(R.id.rankListItemAssists);
            holder.rankListItemLogo = (ImageView) convertView.findViewById(R.id.rankListItemLogo);
            holder.rankListItemRed = (TextView) convertView.findViewById(R.id.rankListItemRed);
            holder.rankListItemYellow = (TextView) convertView.findViewById(R.id.rankListItemYellow);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 信息填充

        final AbCampaignRank abCampaignRank = mList.get(position);

        //设置球队图标
        DownloadPic.loadCampaignRankLogoIMG(mContext, holder.rankListItemLogo,
                abCampaignRank.getTeamIcon());


        // The stripe follows the ranking number, not the list position: ranking 2 is white and
        // ranking 3 transparent, so tied or skipped rankings can give neighbouring rows the same
        // colour.
        if (abCampaignRank.getRankingNum() % 2 == 0) {//满足条件说明，listView的行是奇数行，变白色
            holder.rank_player_layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {//满足条件说明，listView的行是偶数行，变透明。
            holder.rank_player_layout.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        }
        // The empty-string prefix turns numbers and objects into text; a null field is shown as
        // the text "null".
        holder.rankListItemRanking.setText("" + abCampaignRank.getRankingNum());
        holder.rankListItemPlayer.setText("" + abCampaignRank.getPlayerName());
        // The player id is kept as text in the tag so the click handler reads the id of whichever
        // entry the view currently shows.
        holder.rankListItemPlayer.setTag("" + abCampaignRank.getPlayerId());
        holder.rankListItemName.setText("" + abCampaignRank.getTeamName());
        holder.rankListItemName.setTag("" + abCampaignRank.getTeamId());
        holder.rankListItemScreenings.setText("" + abCampaignRank.getMatchNum());
        holder.rankListItemGoal.setText("" + abCampaignRank.getGoalInNum());
        holder.rankListItemAssists.setText("" + abCampaignRank.getAssistsNum());
        holder.rankListItemRed.setText("" + abCampaignRank.getRedNum());
        holder.rankListItemYellow.setText("" + abCampaignRank.getYellowNum());

        // Rankings of 3 or less get the highlight colour (3 is highlighted, 4 is normal), which
        // includes 0 or negative values; both branches set all eight texts so a recycled row never
        // keeps the other colour.
        if (abCampaignRank.getRankingNum() <= 3) {
            holder.rankListItemRanking.setTextColor(mContext.getResources().getColor(R.color.text_press_color));
            holder.rankListItemPlayer.setTextColor(mContext.getResources().getColor(R.color.text_press_color));
            holder.rankListItemName.setTextColor(mContext.getResources().getColor(R.color.text_press_color));
            holder.rankListItemScreenings.setTextColor(mContext.getResources().getColor(R.color.text_press_color));
            holder.rankListItemGoal.setTextColor(mContext.getResources().getColor(R.color.text_press_color));
            holder.rankListItemAssists.setTextColor(mContext.getResources().getColor(R.color.text_press_color));
            holder.rankListItemRed.setTextColor(mContext.getResources().getColor(R.color.text_press_color));
            holder.rankListItemYellow.setTextColor(mContext.getResources().getColor(R.color.text_press_color));
        } else {
            holder.rankListItemRanking.setTextColor(mContext.getResources().getColor(R.color.text_color_list_item_normal));
            holder.rankListItemPlayer.setTextColor(mContext.getResources().getColor(R.color.text_color_list_item_normal));
            holder.rankListItemName.setTextColor(mContext.getResources().getColor(R.color.text_color_list_item_normal));
            holder.rankListItemScreenings.setTextColor(mContext.getResources().getColor(R.color.text_color_list_item_normal));
            holder.rankListItemGoal.setTextColor(mContext.getResources().getColor(R.color.text_color_list_item_normal));
            holder.rankListItemAssists.setTextColor(mContext.getResources().getColor(R.color.text_color_list_item_normal));
            holder.rankListItemRed.setTextColor(mContext.getResources().getColor(R.color.text_color_list_item_normal));
            holder.rankListItemYellow.setTextColor(mContext.getResources().getColor(R.color.text_color_list_item_normal));
        }

        // 点击跳转到球队介绍页面
        holder.rankListItemName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TeamIntroActivity.class);
                intent.putExtra("id", v.getTag().toString().trim());
                mContext.startActivity(intent);
            }
        });
        //点击跳转到球员信息界面
        holder.rankListItemPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(mContext, FriendsInfoActivity.class);
                // The tag text is trimmed and parsed back into a long; a non-numeric player id
                // would throw NumberFormatException here.
                intent2.putExtra("friendId", Long.valueOf(v.getTag().toString().trim()));
                intent2.putExtra("FriendInfo", "FriendInfo");
                intent2.putExtra("sessionCode", "");
                mContext.startActivity(intent2);
            }
        });
        return convertView;
    }

    /**
     * Gives a newly inflated row's scroll view the horizontal offset of the most recently
     * registered one, then adds it to the shared list. With an empty list or an offset of 0
     * nothing is scheduled. Example: if the last registered view sits at scrollX 120, the new view
     * is scrolled to (120, 0) when the posted task runs.
     */
    public void addHViews(final CHScrollView hScrollView) {
        if (!mCHScrollViews.isEmpty()) {
            int size = mCHScrollViews.size();
            CHScrollView scrollView = mCHScrollViews.get(size - 1);
            // The offset is captured now, so the value applied later is the one at registration
            // time even if that view scrolls again before the task runs.
            final int scrollX = scrollView.getScrollX();
            if (scrollX != 0) {
                // Posting defers scrollTo until the list view's message queue runs it, after the
                // current getView call has returned.
                mCampaignRankPlayerListLv.post(new Runnable() {
                    @Override
                    public void run() {
                        hScrollView.scrollTo(scrollX, 0);
                    }
                });
            }
        }
        mCHScrollViews.add(hScrollView);
        System.out.println("-----------------------> mCHScrollViews size ；"+mCHScrollViews.size());
    }


    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    static class ViewHolder {
        LinearLayout rank_player_layout;
        TextView rankListItemRanking;
        TextView rankListItemPlayer;
        TextView rankListItemName;
        TextView rankListItemScreenings;
        TextView rankListItemGoal;
        TextView rankListItemAssists;
        TextView rankListItemRed;
        TextView rankListItemYellow;
        ImageView rankListItemLogo;
        long abUserId;
        long abTeamId;
    }

    @Override
    public void onClick(View v) {

    }
}
