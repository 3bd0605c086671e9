/*
 * Binds a list of AbCircle records to cells, one per circle, showing its name, id, popularity,
 * post count and logo. Each cell is inflated from item_circle the first time and then recycled.
 * Its child views are found once, kept in a ViewHolder stored as the cell's tag, and refilled on
 * every getView call. CircleAllListAdapter uses it as the grid inside each expanded category.
 */
package cn.peltetia.aresbook.adapter.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.model.AbCircle;
import cn.peltetia.aresbook.utils.DownloadPic;

import java.util.List;

public class CircleAdapter extends BaseAdapter {
    private List<AbCircle> mList;
    private Context mContext;

    public CircleAdapter(Context context, List<AbCircle> data) {
        this.mContext = context;
        this.mList = data;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end return null instead of throwing; a negative position still
        // reaches List.get.
        return position >= mList.size() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow list order rather than the circle's
        // own id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_circle, null);
            mViewHolder = new ViewHolder();
            mViewHolder.title = ((TextView) convertView.findViewById(R.id.circle_title));
            mViewHolder.id = ((TextView) convertView.findViewById(R.id.circle_id));
            mViewHolder.circle_logo = ((ImageView) convertView.findViewById(R.id.circle_logo));
            mViewHolder.popularity = ((TextView) convertView.findViewById(R.id.circle_popularity));
            mViewHolder.postNum = ((TextView) convertView.findViewById(R.id.circle_postNum));
            // 添加viewHolder到View中
            convertView.setTag(mViewHolder);
        } else {
            // A recycled cell already carries its ViewHolder as tag, so no view lookups are
            // repeated.
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // The holder is refilled for every position, because a recycled cell still shows the
        // circle it was last bound to.
        AbCircle mTitle = mList.get(position);
        mViewHolder.title.setText(mTitle.getName());
        mViewHolder.id.setText(mTitle.getId() + "");
        mViewHolder.popularity.setText("人气  " + mTitle.getPopularity());
        mViewHolder.postNum.setText("帖子  " + mTitle.getPostNum());
        // The logo is handed to DownloadPic with the circle's icon path on every bind, so a reused
        // cell gets the current circle's image.
        DownloadPic.loadCircleLogoIMG(mContext, mViewHolder.circle_logo, mTitle.getIconPath());

        return convertView;
    }

    static class ViewHolder {
        TextView title;
        TextView id;
        ImageView circle_logo;
        TextView popularity;
        TextView postNum;

    }

}
