/*
 * Shows circle categories as a two-level expandable list. Each AbCircleCategory is a group header
 * with its name and an open or closed icon. Each group has exactly one child: a grid listing that
 * category's circles through a CircleAdapter. Tapping a circle in the grid opens
 * CircleDetailsActivity for it, adding the session code and a login flag only when UserController
 * returns user info. Group headers are recycled through a ViewHolder tag, while the child grid and
 * its adapter are rebuilt on every getChildView call.
 */
package cn.peltetia.aresbook.adapter.circle;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.circle.CircleDetailsActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbCircle;
import cn.peltetia.aresbook.model.AbCircleCategory;
import cn.peltetia.aresbook.view.FullScreenGridView;

import java.util.List;

public class CircleAllListAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private List<AbCircleCategory> circleCategoryList;

    public CircleAllListAdapter(Context context, List<AbCircleCategory> data) {
        this.mContext = context;
        this.circleCategoryList = data;
    }

    // 一级
    @Override
    public int getGroupCount() {
        return circleCategoryList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return circleCategoryList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    // 二级
    @Override
    public int getChildrenCount(int groupPosition) {
        // Each category holds a single child row, the grid of all its circles, whatever the number
        // of circles.
        return 1;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.fragment_circle_all_categorylist_item, null);
            mViewHolder.title = ((TextView) convertView.findViewById(R.id.category_list_item_tv));
            mViewHolder.status = ((ImageView) convertView.findViewById(R.id.category_list_item_iv));
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled header gets the name of the category now at this position, so the title is
        // set on every call.
        AbCircleCategory abCircleCategory = circleCategoryList.get(groupPosition);
        mViewHolder.title.setText(abCircleCategory.getName());
        // 根据展开状态切换图标
        if (isExpanded) {
            mViewHolder.status.setImageResource(R.drawable.btn_category_open);
        } else {
            mViewHolder.status.setImageResource(R.drawable.btn_category_close);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The child layout is inflated anew on each call and convertView is not reused, so each
        // expansion builds a fresh grid and CircleAdapter over the group's circle list.
        View childView = View.inflate(mContext, R.layout.fragment_circle_all_categorylist_item_item, null);
        ViewHolder mViewHolder = new ViewHolder();
        mViewHolder.gridView = ((FullScreenGridView) childView
                .findViewById(R.id.category_list_item_gv));
        childView.setTag(mViewHolder);
        final CircleAdapter gridViewAdapter = new CircleAdapter(mContext, circleCategoryList.get(groupPosition)
                .getAbCircleList());
        mViewHolder.gridView.setAdapter(gridViewAdapter);
        gridViewAdapter.notifyDataSetChanged();
        mViewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid's own adapter maps the tapped position back to its AbCircle; the id
                // argument is only that position.
                AbCircle abCircle = (AbCircle) gridViewAdapter.getItem(position);

                Intent intent = new Intent(mContext, CircleDetailsActivity.class);
                intent.putExtra("abCircleId", abCircle.getId());
                // Without user info the intent carries only the circle id, so the details screen
                // gets neither a session code nor the isLogin flag.
                if (UserController.getInstance(mContext).getUserInfo() != null) {
                    intent.putExtra("sessionCode", UserController.getInstance(mContext).getUserInfo().getSessionCode());
                    intent.putExtra("isLogin", true);
                }
                mContext.startActivity(intent);
            }
        });
        // The grid is returned as the child view, not the inflated layout that holds the
        // ViewHolder tag.
        return mViewHolder.gridView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps inside a category are handled by the grid's own
        // item listener.
        return false;
    }

    /**
     * Shared by both levels: group headers fill title and status, and the child row fills only
     * gridView.
     */
    static class ViewHolder {
        TextView title;
        ImageView status;
        GridView gridView;
    }
}
