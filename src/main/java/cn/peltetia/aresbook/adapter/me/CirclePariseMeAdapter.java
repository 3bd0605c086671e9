/*
 * Binds a list of post comments to ListView rows and lets a logged-in user praise a comment from
 * its row. getView reuses rows through ViewHolder, fills each row from its comment, and stores the
 * comment id in the like button's tag. The listener from setLikeListener reads that tag and calls
 * praise. praise posts to the praise API and, when the status is "0", raises the number on the
 * button through addPraise. The user is read once in the constructor, so the login check in the
 * listener uses the user known when the adapter was built.
 */
package cn.peltetia.aresbook.adapter.me;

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

/**
 * 帖子评论 我的赞
 */
public class CirclePariseMeAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list is kept as is, not copied; getCount, getItem and getView all read it
	 * directly, so position must stay below its size.
	 */
	private List<AbCirclePostComment> mList;

	/**
	 * Null when nobody is logged in; praise reads the session code from it, so it may only run
	 * after the listener's null check.
	 */
	AbUser abUser;

	public CirclePariseMeAdapter(Context mContext, List<AbCirclePostComment> mList) {
		abUser = UserController.getInstance(mContext).getUserInfo();
		this.mContext = mContext;
		this.mList = mList;
	}
	

	@Override
	public int getCount() {
		return mList.size();
	}
	@Override
	public AbCirclePostComment getItem(int position) {
		return mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches a row's child views in the row's tag, so findViewById runs once per inflated row
	 * rather than on every bind.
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
	
	/**
	 * The listener is attached only when a row is first inflated. It reads the comment id from the
	 * button's tag at click time, so a recycled row praises whichever comment it currently shows.
	 */
	private void setLikeListener(View view) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.circle_theme_details_itemdetails_comment_like:
						if (abUser == null) {
							T.showShort(mContext, "您尚未登录，不能点赞!");
							Intent login = new Intent(mContext, LoginActivity.class);
							mContext.startActivity(login);
						} else {
							Button likeBtn = (Button) v;
							// The tag holds the comment id as a string, set in getView; for
							// example a tag of "57" praises comment 57.
							praise(Integer.parseInt(likeBtn.getTag().toString()), likeBtn);
						}
						break;
				}
			}
		});
	}
	
	/**
	 * Raises only the button's visible number by one, for example "12" becomes "13"; the comment
	 * in mList and the plain count view are not changed.
	 */
	private void addPraise(Button button) {
		String likeCountStr = button.getText().toString();
		button.setText("" + (Integer.parseInt(likeCountStr) + 1));
	}
	
	/**
	 * Sends the session code, the comment id and type "C"; button is final because the response
	 * handler updates it later.
	 */
	private void praise(int commentId, final Button button) {
		RequestParams params = new RequestParams();
		params.put("sessionCode", abUser.getSessionCode());
		params.put("id", commentId);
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
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {

					String status = response.getString("status");
					// Status "0" means the praise was accepted; any other status leaves the count
					// as it was, logs the server's errorMsg and shows it to the user.
					if ("0".equals(status)) {
						addPraise(button);

					} else {
						String errorMsg = response.getJSONObject("data").getString(
								"errorMsg");
						System.out.println("-------------------->Details post onSuccess error : " + errorMsg);
						T.showShort(mContext, errorMsg);
					}
				} catch (JSONException e) {
					// A missing status, data or errorMsg ends here; it is only logged, and the
					// user sees no message.
					e.printStackTrace();
					System.out.println("----------------------->Details AsyncHttpUtil onSuccess JSONException : " + e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A connection failure gets a fixed network message, a JSON error body shows its
				// data.errorMsg, and anything else gets a generic unknown-error message.
				if (throwable instanceof ConnectException) {
					T.showShort(mContext, "网络连接错误");
				} else if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data")
								.getString("errorMsg");
						T.showShort(mContext, errorMsg);
					} catch (JSONException e) {
						// If the error body has no data.errorMsg, the failure is only logged and
						// nothing is shown.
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
		ViewHolder holder;
		// A view is inflated only when the list has none to recycle, so the holder and the like
		// listener are created once per view.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.activity_circle_theme_details_itemdetails_comment_item, null);
			holder = new ViewHolder();
			holder.comment_post_ll = (LinearLayout) convertView.findViewById(R.id.comment_post_ll);
			holder.circle_post_comment_head = (ImageView) convertView.findViewById(R.id.circle_theme_details_itemdetails_comment_head);
			holder.circle_post_comment_user_name = (TextView) convertView.findViewById(R.id.circle_theme_details_itemdetails_comment_name);
			holder.circle_post_comment_floor = (TextView) convertView.findViewById(R.id.circle_theme_details_itemdetails_comment_floor);
			holder.circle_post_comment_time = (TextView) convertView.findViewById(R.id.circle_theme_details_itemdetails_comment_time);
			holder.circle_post_comment_content = (TextView) convertView.findViewById(R.id.circle_theme_details_itemdetails_comment_content);
			holder.circle_post_comment_like = (Button) convertView.findViewById(R.id.circle_theme_details_itemdetails_comment_like);
			holder.comment_post_title = (TextView) convertView.findViewById(R.id.comment_post_title);
			holder.comment_post_parise_count = (TextView) convertView.findViewById(R.id.comment_post_parise_count);
			holder.comment_post_title_ll = (LinearLayout) convertView.findViewById(R.id.comment_post_title_ll);
			setLikeListener(holder.circle_post_comment_like);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AbCirclePostComment abCirclePost = mList.get(position);
		DownloadPic.loadHeadIMG(mContext, holder.circle_post_comment_head, abCirclePost.getAbUserHeadImg());
		holder.circle_post_comment_user_name.setText(abCirclePost.getAbUserName());
		// A floor of 0 shows no floor text.
		if (abCirclePost.getFloorNum() != 0) {
			holder.circle_post_comment_floor.setText(abCirclePost.getFloorNum() + "楼");
		} else {
			holder.circle_post_comment_floor.setText("");
		}
		holder.circle_post_comment_time.setText(abCirclePost.getCreateTime());
		// The like button and the plain count both get the praise number; the title check below
		// decides which one is visible.
		holder.circle_post_comment_like.setText(abCirclePost.getPraiseNum() + "");
		holder.comment_post_parise_count.setText(abCirclePost.getPraiseNum() + "");
		
		// The click listener reads this tag, so it must be reset on every bind, or a recycled row
		// would praise the previous comment.
		holder.circle_post_comment_like.setTag(abCirclePost.getCommentId() + "");
		holder.circle_post_comment_content.setText(abCirclePost.getContent());
		// With a post title, the like button is hidden and the plain count is shown. Rows without
		// a title hide the title bar and the plain count and show the like button.
		if (abCirclePost.getPostTitle() != null && !"".equals(abCirclePost.getPostTitle())) {
			holder.comment_post_title.setText(abCirclePost.getPostTitle());
			holder.comment_post_title_ll.setVisibility(View.VISIBLE);
			holder.circle_post_comment_like.setVisibility(View.GONE);
			holder.comment_post_parise_count.setVisibility(View.VISIBLE);
			// Content is set from the comment on every bind above, so only rows of type "P" get
			// the title prefix, and a recycled row never keeps an old prefix.
			if ("P".equals(abCirclePost.getPariseType())) {
				holder.circle_post_comment_content.setText(abCirclePost.getPostTitle() + "\n" + abCirclePost.getContent());
			}
		} else {
			holder.comment_post_title_ll.setVisibility(View.GONE);
			holder.circle_post_comment_like.setVisibility(View.VISIBLE);
			holder.comment_post_parise_count.setVisibility(View.GONE);
		}

		return convertView;
	}

}
