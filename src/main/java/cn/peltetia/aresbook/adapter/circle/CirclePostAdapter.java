/*
 * Renders circle posts as list rows. Each row shows the poster's avatar and name, a time formatted
 * by TimeFormat.formatToMDHM, the title, the content flattened to one line, like and comment
 * counts, and up to three thumbnail images. A row's views are looked up once, when
 * item_circle_post is inflated, and kept in a ViewHolder tag. getView then refills them from the
 * AbCirclePost at that position. The image strip is emptied and rebuilt on each bind, because a
 * recycled row still holds the previous post's images.
 */
package cn.peltetia.aresbook.adapter.circle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.model.AbCirclePost;
import cn.peltetia.aresbook.utils.DensityUtils;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.TimeFormat;

import java.util.List;

public class CirclePostAdapter extends BaseAdapter {
    private List<AbCirclePost> mList;
    private Context mContext;

    public CirclePostAdapter(Context context, List<AbCirclePost> data) {
        this.mContext = context;
        this.mList = data;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AbCirclePost getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        return position >= mList.size() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, not the post's own id.
        return position;
    }

    private void setLikeListener(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    default:
                        return;
                }
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_circle_post, null);
            mViewHolder = new ViewHolder();
            mViewHolder.circle_post_user_head = ((ImageView) convertView.findViewById(R.id.circle_post_user_head));
            mViewHolder.circle_post_user_name = ((TextView) convertView.findViewById(R.id.circle_post_user_name));
            mViewHolder.circle_post_time = ((TextView) convertView.findViewById(R.id.circle_post_time));
            mViewHolder.circle_post_title = ((TextView) convertView.findViewById(R.id.circle_post_title));
            mViewHolder.circle_post_content = ((TextView) convertView.findViewById(R.id.circle_post_content));
            // 赞、评
            mViewHolder.circle_post_like_btn = ((Button) convertView.findViewById(R.id.item_circle_post_like_btn));
            mViewHolder.circle_post_comment_btn = ((Button) convertView
                    .findViewById(R.id.item_circle_post_comment_btn));
            // 图片列表
            mViewHolder.circle_post_image_list = ((LinearLayout) convertView.findViewById(R.id.circle_post_image_list));

            // Listeners are attached only when a row is first created; recycled rows keep the ones
            // set here.
            setLikeListener(mViewHolder.circle_post_like_btn);
            setLikeListener(mViewHolder.circle_post_comment_btn);
            convertView.setTag(mViewHolder);
        } else {
            // A reused row brings its ViewHolder back through the tag, so no view lookups are
            // repeated.
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        AbCirclePost mTitle = mList.get(position);

        String userHeadImg = mTitle.getAbUserHeadImg();
        DownloadPic.loadHeadIMG(mContext, mViewHolder.circle_post_user_head, userHeadImg);
        mViewHolder.circle_post_user_name.setText(mTitle.getAbUserName());
        mViewHolder.circle_post_time.setText(TimeFormat.formatToMDHM(mTitle.getCreateTime()));
        mViewHolder.circle_post_title.setText(mTitle.getTitle());
        // Line breaks become two spaces, so a multi-line post shows as one continuous line of
        // text.
        mViewHolder.circle_post_content.setText(mTitle.getContent().replace("\n", "  "));
        // 赞、评
        mViewHolder.circle_post_like_btn.setText("" + mTitle.getPraiseNum());
        // The like button carries the post id as its tag, reset on every bind so a recycled row
        // points at the post it now shows.
        mViewHolder.circle_post_like_btn.setTag(mTitle.getPostId());
        mViewHolder.circle_post_comment_btn.setText("" + mTitle.getCommentNum());
        // Both calls empty the strip; without this, a recycled row would append new thumbnails
        // after the previous post's.
        mViewHolder.circle_post_image_list.removeAllViewsInLayout();
        mViewHolder.circle_post_image_list.removeAllViews();
        // 图片列表
        int picNum;
        // At most three images are shown: a post with 5 images gets picNum 3, one with 2 gets 2,
        // and one with none adds nothing.
        if (mTitle.getImageList().size() > 3) {
            picNum = 3;
        } else picNum = mTitle.getImageList().size();
        for (int i = 0; i < picNum; i++) {
            ImageView imageView = new ImageView(mContext);
            // Each thumbnail is square, DensityUtils.dp2px(mContext, 100) on both sides, and
            // center-cropped to fill that square.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.dp2px(mContext, 100),
                    DensityUtils.dp2px(mContext, 100));
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Images are taken from the front of the post's list, so the first three are shown and
            // the rest are skipped.
            DownloadPic.loadPostIMG(mContext, imageView, mTitle.getImageList().get(i));
            mViewHolder.circle_post_image_list.addView(imageView);
            // A 10-pixel-wide empty TextView follows every thumbnail as a spacer, so three images
            // put six children into the strip.
            TextView textView = new TextView(mContext);
            textView.setWidth(10);
            mViewHolder.circle_post_image_list.addView(textView);
        }


        return convertView;
    }


    static class ViewHolder {
        ImageView circle_post_user_head;
        TextView circle_post_user_name;
        TextView circle_post_time;

        TextView circle_post_title;
        TextView circle_post_content;

        Button circle_post_like_btn;
        Button circle_post_comment_btn;

        LinearLayout circle_post_image_list;

    }

}
