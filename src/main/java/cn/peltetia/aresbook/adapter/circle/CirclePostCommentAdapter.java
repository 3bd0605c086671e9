/*
 * Renders the comments under a circle post and lets a logged-in user praise a comment. getView
 * fills each row from an AbCirclePostComment. It tags the like button with the comment id and tags
 * the avatar and name with the commenter's user id. Avatar and name taps open FriendsInfoActivity.
 * A like tap checks the user captured at construction, sends a praise request through
 * AsyncHttpUtil, and on a success status raises the number on that button via addPraise. Server
 * error messages and connection errors are shown as short toasts through T.
 */
package cn.peltetia.aresbook.adapter.circle;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.me.FriendsInfoActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbCirclePostComment;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CirclePostCommentAdapter extends BaseAdapter {
    /**
     * Read once in the constructor and never refreshed. Null means no logged-in user, so the like
     * handler sees the login state as it was when the adapter was built.
     */
    AbUser abUser;
    private List<AbCirclePostComment> mList;
    private Context mContext;

    public CirclePostCommentAdapter(Context context, List<AbCirclePostComment> data) {
        this.mContext = context;
        this.abUser = UserController.getInstance(this.mContext).getUserInfo();
        this.mList = data;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public AbCirclePostComment getItem(int position) {
        // Positions at or past the end return null instead of throwing.
        return position >= mList.size() ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, not the comment id.
        return position;
    }

    private void setLikeListener(final View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the comment like button is handled; a click from any other view falls to
                // default and does nothing.
                switch (v.getId()) {
                    case R.id.circle_theme_details_itemdetails_comment_like:
                        // 1、已经登录
                        if (abUser == null) {
                            // A user who is not logged in gets a toast and is sent to
                            // LoginActivity; no request is made.
                            T.showShort(mContext, "您尚未登录，不能点赞!");
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            mContext.startActivity(intent);
                            return;
                        }

                        // 2、发起点赞请求
                        final Button likeBtn = (Button) v;
                        // The tag is the comment id stored as a string in getView, so a tag of
                        // "42" sends id 42. A tag that is not a whole number within int range
                        // makes parseInt throw.
                        praise(Integer.parseInt(likeBtn.getTag().toString()), likeBtn);

                        break;
                    default:
                        break;

                }
            }
        });
    }

    private void addPraise(final Button button) {
        String likeCountStr = button.getText().toString();
        // The button's current text is taken as the count, so a button showing "12" becomes "13".
        // Only the button changes; the separate praise count view keeps the old number until the
        // row is rebound.
        int likeCount = Integer.parseInt(likeCountStr);
        button.setText("" + (++likeCount));
    }

    private void praise(int id, final Button button) {
        RequestParams params = new RequestParams();
        // The session code comes from the user captured in the constructor; praise is reached only
        // after the null check in the like handler.
        params.put("sessionCode", abUser.getSessionCode());
        params.put("id", id);
        params.put("type", "C");

        String url = AbConstants.BASE_API_ROOT + "/api/abCircle/praise.do";

        AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // A response without a status field, or an error response lacking
                    // data.errorMsg, throws JSONException. That case is only logged, so the user
                    // sees no toast.
                    String status = response.getString("status");
                    // Status "0" means the praise was accepted, and the shown count is bumped. Any
                    // other status is logged and its error message is shown to the user.
                    if ("0".equals(status)) {
                        addPraise(button);
                    } else {
                        String errorMsg = response.getJSONObject("data").getString("errorMsg");
                        System.out.println("-------------------->Details post onSuccess error : " + errorMsg);
                        T.showShort(mContext, errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("----------------------->Details AsyncHttpUtil onSuccess JSONException : " + e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                // Connection failures get a network error toast. Otherwise the server's
                // data.errorMsg is shown if an error body came back, or an unknown error toast if
                // there is none.
                if (throwable instanceof ConnectException) {
                    T.showShort(mContext, "网络连接错误");
                } else if (errorResponse != null) {
                    try {
                        String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
                        T.showShort(mContext, errorMsg);
                    } catch (JSONException e) {
                        // A malformed error body is only printed, and no toast appears in that
                        // case.
                        e.printStackTrace();
                    }
                } else {
                    T.showShort(mContext, "未知错误");
                }
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.activity_circle_theme_details_itemdetails_comment_item,
                    null);
            mViewHolder = new ViewHolder();

            mViewHolder.comment_post_ll = ((LinearLayout) convertView.findViewById(R.id.comment_post_ll));// 总布局

            mViewHolder.circle_post_comment_head = ((ImageView) convertView
                    .findViewById(R.id.circle_theme_details_itemdetails_comment_head));
            mViewHolder.circle_post_comment_user_name = ((TextView) convertView
                    .findViewById(R.id.circle_theme_details_itemdetails_comment_name));
            mViewHolder.circle_post_comment_floor = ((TextView) convertView
                    .findViewById(R.id.circle_theme_details_itemdetails_comment_floor));
            mViewHolder.circle_post_comment_time = ((TextView) convertView
                    .findViewById(R.id.circle_theme_details_itemdetails_comment_time));
            mViewHolder.circle_post_comment_content = ((TextView) convertView
                    .findViewById(R.id.circle_theme_details_itemdetails_comment_content));
            mViewHolder.circle_post_comment_like = ((Button) convertView
                    .findViewById(R.id.circle_theme_details_itemdetails_comment_like));

            mViewHolder.comment_post_title = ((TextView) convertView.findViewById(R.id.comment_post_title));
            mViewHolder.comment_post_parise_count = ((TextView) convertView
                    .findViewById(R.id.comment_post_parise_count));// 点赞数
            mViewHolder.comment_post_title_ll = ((LinearLayout) convertView
                    .findViewById(R.id.comment_post_title_ll));// 中间嵌套

            // The like listener is attached only when the row is first created; it reads the
            // comment id from the tag at tap time, so it follows whichever comment the row shows.
            setLikeListener(mViewHolder.circle_post_comment_like);

            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        AbCirclePostComment mTitle = mList.get(position);


        DownloadPic.loadHeadIMG(mContext, mViewHolder.circle_post_comment_head, mTitle.getAbUserHeadImg());
        // The commenter's user id is stored as a tag on both the avatar and the name; the click
        // handlers below read it back.
        mViewHolder.circle_post_comment_head.setTag(mTitle.getAbUserId());
        mViewHolder.circle_post_comment_user_name.setText(mTitle.getAbUserName());
        mViewHolder.circle_post_comment_user_name.setTag(mTitle.getAbUserId());
        mViewHolder.circle_post_comment_floor.setText(mTitle.getFloorNum() + "楼");
        mViewHolder.circle_post_comment_time.setText(mTitle.getCreateTime());
        // The praise count appears twice, on the like button and in comment_post_parise_count;
        // addPraise later updates only the button.
        mViewHolder.circle_post_comment_like.setText("" + mTitle.getPraiseNum());
        mViewHolder.comment_post_parise_count.setText("" + mTitle.getPraiseNum());
        // The comment id is stored as a string tag so the like handler can parse it back with
        // Integer.parseInt.
        mViewHolder.circle_post_comment_like.setTag("" + mTitle.getCommentId());
        mViewHolder.circle_post_comment_content.setText(mTitle.getContent());
        // These listeners are set again on every bind, replacing the previous ones on a recycled
        // row, and read the user id from the tag only when tapped.
        mViewHolder.circle_post_comment_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FriendsInfoActivity.class);
                // The tag is trimmed and parsed to a Long, so a tag of 1007 gives friendId 1007L.
                // A non-numeric tag makes valueOf throw.
                Long friendId = Long.valueOf(v.getTag().toString().trim());
                intent.putExtra("friendId", friendId);
                // A fixed FriendInfo extra goes along with the id on both the avatar and name
                // paths.
                intent.putExtra("FriendInfo", "FriendInfo");
                mContext.startActivity(intent);
            }
        });
        mViewHolder.circle_post_comment_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FriendsInfoActivity.class);
                Long friendId = Long.valueOf(v.getTag().toString().trim());
                intent.putExtra("friendId", friendId);
                intent.putExtra("FriendInfo", "FriendInfo");
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Views of one comment row, found once at inflation and reused while the row is recycled.
     */
    static class ViewHolder {
        LinearLayout comment_post_ll;
        ImageView circle_post_comment_head;
        TextView circle_post_comment_user_name;
        TextView circle_post_comment_floor;
        TextView circle_post_comment_time;
        TextView circle_post_comment_content;
        Button circle_post_comment_like;
        TextView comment_post_title;
        TextView comment_post_parise_count;
        LinearLayout comment_post_title_ll;

    }

}
