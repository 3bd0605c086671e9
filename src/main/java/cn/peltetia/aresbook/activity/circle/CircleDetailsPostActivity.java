/*
 * Shows one community post with its comments and lets the user like it, comment on it or delete
 * it. onCreate binds the views and reads postId, the login flag and sessionCode from the launching
 * Intent. It then sends two POST requests: loadPostDetails fills the header, text, counters and
 * image grid, and loadCommentDataList fills the featured and full comment lists through two
 * adapters. onClick routes taps to praise, comment or delete, and each sends sessionCode with the
 * post id and treats a JSON status of "0" as success. Response handlers write into the shared
 * fields userId, imageListAll and the two comment lists, and a touch listener on the scroll view
 * reloads both requests when the content is at its top.
 */
package cn.peltetia.aresbook.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.me.FriendsInfoActivity;
import cn.peltetia.aresbook.adapter.circle.CirclePostCommentAdapter;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.dialog.PopuDialog;
import cn.peltetia.aresbook.model.AbCirclePost;
import cn.peltetia.aresbook.model.AbCirclePostComment;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DensityUtils;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.KeyBoardUtils;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.view.FullScreenListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述: 社区帖子详情页面
 * 
 */
public class CircleDetailsPostActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Id of the displayed post, taken from the Intent extra "postId" (0 when absent) and sent with
	 * every request this screen makes.
	 */
	private long postId;
	/**
	 * Replaced by the Intent extra in getIntentDetails, so it is null when the launcher did not
	 * supply "sessionCode"; it is posted unchanged to every endpoint.
	 */
	private String sessionCode = "";
	/**
	 * Gates liking and commenting and decides whether the delete button's visibility is adjusted;
	 * it is read from the Intent and never changed on this screen.
	 */
	private boolean isLogin = false; // 初始化未登录

	private ImageView circle_details_itemdetails_bar_brack_iv = null;
	private ScrollView circle_details_itemdetails_contet_sv = null;

	/**
	 * Author of the post, filled only when loadPostDetails succeeds; until then a tap on the
	 * avatar or name opens the profile screen with -1.
	 */
	private long userId = -1L;
	// 帖子内容部分组件
	private ImageView circle_theme_details_itemdetails_head = null;
	private TextView circle_theme_details_itemdetails_name = null;
	private TextView circle_theme_details_itemdetails_time = null;
	private TextView circle_theme_details_itemdetails_content_title = null;
	private TextView circle_theme_details_itemdetails_content_text = null;
	private LinearLayout circle_theme_details_itemdetails_content_image = null;
	/**
	 * Image URLs of the current post, replaced on each successful load and passed whole to the
	 * viewer so a tapped image's tag indexes into it.
	 */
	private ArrayList<String> imageListAll = new ArrayList<String>();

	/**
	 * Shown only when the logged-in user's id equals the post author's id; when not logged in its
	 * visibility is left as the layout sets it.
	 */
	private Button circle_theme_details_itemdetails_delete = null;// 删除按钮，用于登录的用户删除自己的帖子
	private Button circle_theme_details_itemdetails_like = null;
	private Button circle_theme_details_itemdetails_comment = null;

	// 帖子的评论部分组件
	private LinearLayout circle_theme_details_itemdetails_content_comment_ll = null;
	private ImageView circle_theme_details_itemdetails_content_comment_iv = null;
	private TextView circle_theme_details_itemdetails_content_comment_tv = null;
	private FullScreenListView circle_theme_details_itemdetails_content_comment_lv = null;
	private CirclePostCommentAdapter commentAdapter = null;
	/**
	 * Backing list for the featured comments adapter; the adapter is built over this same
	 * instance, so it must be cleared and refilled in place, never reassigned.
	 */
	private List<AbCirclePostComment> commentList = new ArrayList<AbCirclePostComment>();

	// 帖子的全部评论部分组件
	private LinearLayout circle_theme_details_itemdetails_content_comment_all_ll = null;
	private ImageView circle_theme_details_itemdetails_content_comment_all_iv = null;
	private TextView circle_theme_details_itemdetails_content_comment_all_tv = null;
	private FullScreenListView circle_theme_details_itemdetails_content_comment_all_lv = null;
	private CirclePostCommentAdapter allCommentAdapter = null;
	/**
	 * Backing list for the full comments adapter, kept in step with the response's "commentList"
	 * array the same way as commentList.
	 */
	private List<AbCirclePostComment> allCommentList = new ArrayList<AbCirclePostComment>();

	// 发表评论部分组件
	private ImageView circle_theme_details_itemdetails_content_comment_more = null;
	private EditText circle_theme_details_itemdetails_content_comment_text = null;

	/**
	 * Sets up in a fixed order: views must be bound before events are attached, and the Intent
	 * must be read before initData so the requests carry the right postId and sessionCode.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_theme_details_itemdetails);

		initViews();
		getIntentDetails(getIntent());
		initData();
		initEvents();
		// performClick runs the listener set in initEvents, so these two calls must follow it;
		// each flips its list's visibility and sets the arrow icon to match that state.
		circle_theme_details_itemdetails_content_comment_ll.performClick();
		circle_theme_details_itemdetails_content_comment_all_ll.performClick();
	}

	/**
	 * Missing extras fall back to postId 0 and isLogin false.
	 */
	private void getIntentDetails(Intent intent) {
		postId = intent.getLongExtra("postId", 0l);
		isLogin = intent.getBooleanExtra("isLogin", false);
		sessionCode = intent.getStringExtra("sessionCode");
	}

	@Override
	protected void initViews() {
		circle_details_itemdetails_bar_brack_iv = (ImageView) findViewById(R.id.circle_details_itemdetails_bar_brack_iv);
		circle_details_itemdetails_contet_sv = (ScrollView) findViewById(R.id.circle_details_itemdetails_contet_sv);

		// 初始化帖子内容
		circle_theme_details_itemdetails_head = (ImageView) findViewById(R.id.circle_theme_details_itemdetails_head);
		circle_theme_details_itemdetails_name = (TextView) findViewById(R.id.circle_theme_details_itemdetails_name);
		circle_theme_details_itemdetails_time = (TextView) findViewById(R.id.circle_theme_details_itemdetails_time);
		circle_theme_details_itemdetails_content_title = (TextView) findViewById(R.id.circle_theme_details_itemdetails_content_title);
		circle_theme_details_itemdetails_content_text = (TextView) findViewById(R.id.circle_theme_details_itemdetails_content_text);
		circle_theme_details_itemdetails_content_image = (LinearLayout) findViewById(R.id.circle_theme_details_itemdetails_content_image);

		circle_theme_details_itemdetails_delete = (Button) findViewById(R.id.circle_theme_details_itemdetails_delete);
		circle_theme_details_itemdetails_like = (Button) findViewById(R.id.circle_theme_details_itemdetails_like);
		circle_theme_details_itemdetails_comment = (Button) findViewById(R.id.circle_theme_details_itemdetails_comment);

		// 初始化帖子的评论部分内容
		circle_theme_details_itemdetails_content_comment_ll = (LinearLayout) findViewById(R.id.circle_theme_details_itemdetails_content_comment_ll);
		circle_theme_details_itemdetails_content_comment_lv = (FullScreenListView) findViewById(R.id.circle_theme_details_itemdetails_content_comment_lv);
		circle_theme_details_itemdetails_content_comment_iv = (ImageView) findViewById(R.id.circle_theme_details_itemdetails_content_comment_iv);
		circle_theme_details_itemdetails_content_comment_tv = (TextView) findViewById(R.id.circle_theme_details_itemdetails_content_comment_tv);

		// 初始化帖子的全部评论部分内容
		circle_theme_details_itemdetails_content_comment_all_ll = (LinearLayout) findViewById(R.id.circle_theme_details_itemdetails_content_comment_all_ll);
		circle_theme_details_itemdetails_content_comment_all_lv = (FullScreenListView) findViewById(R.id.circle_theme_details_itemdetails_content_comment_all_lv);
		circle_theme_details_itemdetails_content_comment_all_iv = (ImageView) findViewById(R.id.circle_theme_details_itemdetails_content_comment_all_iv);
		circle_theme_details_itemdetails_content_comment_all_tv = (TextView) findViewById(R.id.circle_theme_details_itemdetails_content_comment_all_tv);

		// 初始化发表评论部分内容
		circle_theme_details_itemdetails_content_comment_more = (ImageView) findViewById(R.id.circle_theme_details_itemdetails_content_comment_more);
		circle_theme_details_itemdetails_content_comment_text = (EditText) findViewById(R.id.circle_theme_details_itemdetails_content_comment_text);

	}

	/**
	 * Starts the post request first, then attaches both adapters before the comment request, so
	 * the response handler always finds non-null adapters to notify.
	 */
	protected void initData() {
		loadPostDetails();

		commentAdapter = new CirclePostCommentAdapter(this, commentList);
		circle_theme_details_itemdetails_content_comment_lv
				.setAdapter(commentAdapter);

		allCommentAdapter = new CirclePostCommentAdapter(this, allCommentList);
		circle_theme_details_itemdetails_content_comment_all_lv
				.setAdapter(allCommentAdapter);

		loadCommentDataList(true);
	}

	@Override
	protected void initEvents() {
		circle_details_itemdetails_bar_brack_iv.setOnClickListener(this);
		circle_theme_details_itemdetails_content_comment_ll
				.setOnClickListener(this);
		circle_theme_details_itemdetails_content_comment_all_ll
				.setOnClickListener(this);
		circle_theme_details_itemdetails_content_comment_more
				.setOnClickListener(this);

		circle_theme_details_itemdetails_delete.setOnClickListener(this);
		circle_theme_details_itemdetails_like.setOnClickListener(this);
		circle_theme_details_itemdetails_comment.setOnClickListener(this);

		// Fires on any focus change, gained or lost, so a user who is not logged in gets the toast
		// and the login screen each time the field's focus changes.
		circle_theme_details_itemdetails_content_comment_text
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						if (!isLogin) {
							T.showShort(
									CircleDetailsPostActivity.this, "您尚未登录，不能评论!");
							Intent login = new Intent(
									CircleDetailsPostActivity.this,
									LoginActivity.class);
							startActivity(login);
						}
					}
				});

		// The returned false lets the ScrollView still scroll normally; the listener only watches
		// for reaching the top.
		circle_details_itemdetails_contet_sv
				.setOnTouchListener(new TouchListenerImpl());

		// Both the avatar and the name open the author's profile; the name case forwards to the
		// avatar's click.
		circle_theme_details_itemdetails_head.setOnClickListener(this);
		circle_theme_details_itemdetails_name.setOnClickListener(this);
	}

	/**
	 * Dispatches by view id; the like and comment cases redirect to LoginActivity and stop when
	 * isLogin is false.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_details_itemdetails_bar_brack_iv:
			this.finish();
			break;
		case R.id.circle_theme_details_itemdetails_head:
			Intent intent2 = new Intent(CircleDetailsPostActivity.this,
					FriendsInfoActivity.class);
			// Boxed to Long so the extra is stored as a long; carries -1 if the post has not
			// loaded yet.
			intent2.putExtra("friendId", Long.valueOf(userId));
			intent2.putExtra("FriendInfo", "FriendInfo");
			intent2.putExtra("sessionCode", sessionCode);
			startActivity(intent2);
			break;
		case R.id.circle_theme_details_itemdetails_name:
			// Reuses the avatar case so both views open the same profile with the same extras.
			circle_theme_details_itemdetails_head.performClick();
			break;
		case R.id.circle_theme_details_itemdetails_delete:
			// Deletion goes through a confirmation dialog; only its callback with "ok" triggers
			// the request.
			PopuDialog popuDialog = new PopuDialog(
					CircleDetailsPostActivity.this);
			popuDialog.setContent("删除帖子", "删除之后将永远删除，不可恢复！");
			popuDialog.setDialogCallback(dialogCallback);
			popuDialog.show();
			break;
		case R.id.circle_theme_details_itemdetails_like:
			if (!isLogin) {
				T.showShort(CircleDetailsPostActivity.this, "您尚未登录，不能点赞!");
				Intent login = new Intent(CircleDetailsPostActivity.this,
						LoginActivity.class);
				startActivity(login);
				break;
			}
			praise();
			break;
		case R.id.circle_theme_details_itemdetails_comment: {
			if (!isLogin) {
				T.showShort(CircleDetailsPostActivity.this, "您尚未登录，不能评论!");
				Intent login = new Intent(CircleDetailsPostActivity.this,
						LoginActivity.class);
				startActivity(login);
				break;
			}
			// Focusing the field also runs its focus listener, which does nothing here because the
			// user is logged in.
			circle_theme_details_itemdetails_content_comment_text
					.requestFocus();
			KeyBoardUtils.openKeyBord(
					circle_theme_details_itemdetails_content_comment_text,
					CircleDetailsPostActivity.this);
			break;
		}
		// Collapses or expands the featured comments list and swaps the arrow drawable to match.
		case R.id.circle_theme_details_itemdetails_content_comment_ll:
			if (circle_theme_details_itemdetails_content_comment_lv
					.getVisibility() == View.VISIBLE) {
				circle_theme_details_itemdetails_content_comment_lv
						.setVisibility(View.GONE);
				circle_theme_details_itemdetails_content_comment_iv
						.setImageResource(R.drawable.btn_category_close);
			} else {
				circle_theme_details_itemdetails_content_comment_lv
						.setVisibility(View.VISIBLE);
				circle_theme_details_itemdetails_content_comment_iv
						.setImageResource(R.drawable.btn_category_open);
			}
			break;
		case R.id.circle_theme_details_itemdetails_content_comment_all_ll:
			if (circle_theme_details_itemdetails_content_comment_all_lv
					.getVisibility() == View.VISIBLE) {
				circle_theme_details_itemdetails_content_comment_all_lv
						.setVisibility(View.GONE);
				circle_theme_details_itemdetails_content_comment_all_iv
						.setImageResource(R.drawable.btn_category_close);
			} else {
				circle_theme_details_itemdetails_content_comment_all_lv
						.setVisibility(View.VISIBLE);
				circle_theme_details_itemdetails_content_comment_all_iv
						.setImageResource(R.drawable.btn_category_open);
			}
			break;
		// Rejects input that is empty after trimming, for example "   ", with a toast; otherwise
		// comment() posts the trimmed text.
		case R.id.circle_theme_details_itemdetails_content_comment_more:
			if ("".equals(circle_theme_details_itemdetails_content_comment_text
					.getText().toString().trim())
					|| circle_theme_details_itemdetails_content_comment_text
							.getText().toString() == null) {
				T.showShort(CircleDetailsPostActivity.this, "亲，请输入评论内容！");
			} else {
				comment();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the dialog's result string; any value other than "ok" leaves the post untouched.
	 */
	private PopuDialog.DialogCallback dialogCallback = new PopuDialog.DialogCallback() {
		@Override
		public void dialogdo(String str) {
			if ("ok".equals(str)) {
				delete();
			}
		}
	};

	/**
	 * On status "0" shows a toast and finishes this activity; any other status shows the server's
	 * data.errorMsg.
	 */
	private void delete() {
		final RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("postId", postId);

		String url = AbConstants.BASE_API_ROOT + "/api/abCircle/deletePost.do";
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
					if ("0".equals(status)) {
						T.showShort(CircleDetailsPostActivity.this,
								"帖子已经删除！");
						CircleDetailsPostActivity.this.finish();
					} else {
						JSONObject dataJson = response
								.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(CircleDetailsPostActivity.this,
								errorMsg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					System.out
							.println("----------------------->Details Post Praise post onSuccess JSONException : "
									+ e);
				}
			}

			// A ConnectException gets a fixed network error toast and stops; other failures show
			// data.errorMsg only when the server sent a JSON body.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();

				if (throwable instanceof ConnectException) {
					T.showShort(CircleDetailsPostActivity.this,
							"网络连接错误");
					return;
				}
				if (errorResponse != null) {
					try {
						JSONObject dataJson = errorResponse
								.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(CircleDetailsPostActivity.this,
								errorMsg);
					} catch (JSONException jsone) {
						jsone.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Posts the trimmed comment text; on success it reloads both comment lists with clean set,
	 * clears the field and hides the keyboard.
	 */
	private void comment() {
		final RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("postId", postId);
		params.put(
				"content",
				circle_theme_details_itemdetails_content_comment_text.getText()
						.toString().trim());

		String url = AbConstants.BASE_API_ROOT + "/api/abCircle/comment.do";
		// Disabled until a response arrives so repeated taps cannot send the same comment twice;
		// both onSuccess and onFailure re-enable it first thing.
		circle_theme_details_itemdetails_content_comment_more
				.setEnabled(false);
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
				circle_theme_details_itemdetails_content_comment_more
						.setEnabled(true);
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						T.showShort(CircleDetailsPostActivity.this,
								"亲，评论发表成功！");
						loadCommentDataList(true);
						circle_theme_details_itemdetails_content_comment_text
								.setText("");
						KeyBoardUtils
								.closeKeyBord(
										circle_theme_details_itemdetails_content_comment_text,
										CircleDetailsPostActivity.this);
					} else {
						JSONObject dataJson = response
								.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(CircleDetailsPostActivity.this,
								errorMsg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					System.out
							.println("----------------------->Details Post Praise post onSuccess JSONException : "
									+ e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				circle_theme_details_itemdetails_content_comment_more
						.setEnabled(true);

				throwable.printStackTrace();

				if (throwable instanceof ConnectException) {
					T.showShort(CircleDetailsPostActivity.this,
							"网络连接错误");
					return;
				}
				if (errorResponse != null) {
					try {
						JSONObject dataJson = errorResponse
								.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(CircleDetailsPostActivity.this,
								errorMsg);
					} catch (JSONException jsone) {
						jsone.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Sends a like with type "P" and the post id under the key "id" rather than "postId".
	 */
	private void praise() {
		final RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("id", postId);
		params.put("type", "P");

		String url = AbConstants.BASE_API_ROOT + "/api/abCircle/praise.do";
		// Disabled before the request goes out so repeated taps do not send more likes while this
		// one is in flight.
		circle_theme_details_itemdetails_like.setEnabled(false);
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
					if ("0".equals(status)) {
						// The new count is computed locally from the button text set by
						// loadPostDetails, for example "12" becomes "13", instead of being read
						// from the response.
						String likeCountStr = circle_theme_details_itemdetails_like
								.getText().toString();
						circle_theme_details_itemdetails_like
								.setText((Integer.parseInt(likeCountStr) + 1)
										+ "");

					} else {
						JSONObject dataJson = response
								.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(CircleDetailsPostActivity.this,
								errorMsg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					System.out
							.println("----------------------->Details Post Praise post onSuccess JSONException : "
									+ e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {

				throwable.printStackTrace();

				if (throwable instanceof ConnectException) {
					T.showShort(CircleDetailsPostActivity.this,
							"网络连接错误");
					return;
				}
				if (errorResponse != null) {
					try {
						JSONObject dataJson = errorResponse
								.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(CircleDetailsPostActivity.this,
								errorMsg);
					} catch (JSONException jsone) {
						jsone.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Fetches both comment groups in one request; with clean true both lists are emptied before
	 * parsing so a reload replaces rather than appends. Every caller here passes true.
	 */
	private void loadCommentDataList(final boolean clean) {
		final RequestParams params = new RequestParams();
		params.put("postId", postId);
		params.put("sessionCode", sessionCode);

		String url = AbConstants.BASE_API_ROOT
				+ "/api/abCircle/loadPostComment.do";
		AsyncHttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// Clearing happens before the status check, so a response with a non-zero status
				// leaves both lists empty until the adapters are next notified.
				if (clean) {
					commentList.clear();
					allCommentList.clear();
				}
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {

						JSONObject dataJson = response
								.getJSONObject("data");

						JSONArray wonderfulBeanList = dataJson
								.getJSONArray("wonderfulBeanList");
						// Each featured entry needs all eight fields; a missing one throws
						// JSONException, which ends parsing and skips the header text and notify
						// steps below.
						for (int i = 0; i < wonderfulBeanList.length(); i++) {
							JSONObject jsonObject = wonderfulBeanList
									.getJSONObject(i);
							AbCirclePostComment abCirclePost = new AbCirclePostComment();
							abCirclePost.setCommentId(jsonObject
									.getLong("commentId"));
							abCirclePost.setAbUserName(jsonObject
									.getString("abUserName"));
							abCirclePost.setAbUserHeadImg(jsonObject
									.getString("abUserHeadImg"));

							abCirclePost.setAbUserId(jsonObject
									.getLong("abUserId"));
							abCirclePost.setContent(jsonObject
									.getString("content"));
							abCirclePost.setCreateTime(jsonObject
									.getString("createTime"));
							abCirclePost.setPraiseNum(jsonObject
									.getInt("praiseNum"));
							abCirclePost.setFloorNum(jsonObject
									.getInt("floorNum"));

							commentList.add(abCirclePost);
						}
						// Header count comes from the response array's length, so for 4 entries it
						// reads 精彩评论（4）.
						circle_theme_details_itemdetails_content_comment_tv
								.setText("精彩评论（" + wonderfulBeanList.length()
										+ "）");
						commentAdapter.notifyDataSetChanged();

						// This local array shadows the field commentList until the end of the
						// block, so from here commentList means the JSON array, not the adapter's
						// list.
						JSONArray commentList = dataJson
								.getJSONArray("commentList");
						for (int i = 0; i < commentList.length(); i++) {
							JSONObject jsonObject = commentList
									.getJSONObject(i);
							AbCirclePostComment abCirclePost = new AbCirclePostComment();
							abCirclePost.setCommentId(jsonObject
									.getLong("commentId"));
							abCirclePost.setAbUserName(jsonObject
									.getString("abUserName"));
							abCirclePost.setAbUserHeadImg(jsonObject
									.getString("abUserHeadImg"));

							abCirclePost.setAbUserId(jsonObject
									.getLong("abUserId"));
							abCirclePost.setContent(jsonObject
									.getString("content"));
							abCirclePost.setCreateTime(jsonObject
									.getString("createTime"));
							abCirclePost.setPraiseNum(jsonObject
									.getInt("praiseNum"));
							abCirclePost.setFloorNum(jsonObject
									.getInt("floorNum"));

							allCommentList.add(abCirclePost);
						}
						circle_theme_details_itemdetails_content_comment_all_tv
								.setText("全部评论（" + commentList.length() + "）");
						allCommentAdapter.notifyDataSetChanged();

					} else {
						// A non-zero status is only printed to stdout; no toast is shown for the
						// comment request.
						JSONObject dataJson = response
								.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						System.out
								.println("-------------------->Details Post post onSuccess error : "
										+ errorMsg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					System.out
							.println("----------------------->Details Post AsyncHttpUtil onSuccess JSONException : "
									+ e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();

				if (throwable instanceof ConnectException) {
					T.showShort(CircleDetailsPostActivity.this,
							"网络连接错误");
					return;
				}
				if (errorResponse != null) {
					try {
						JSONObject dataJson = errorResponse
								.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(CircleDetailsPostActivity.this,
								errorMsg);
					} catch (JSONException jsone) {
						jsone.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Fetches the post, fills the header, text and counters, sets userId and imageListAll, decides
	 * the delete button's visibility and rebuilds the image grid from the returned URL list.
	 */
	private void loadPostDetails() {
		RequestParams params = new RequestParams();
		params.put("postId", postId);
		params.put("sessionCode", sessionCode);

		String url = AbConstants.BASE_API_ROOT + "/api/abCircle/loadPost.do";
		AsyncHttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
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
					if ("0".equals(status)) {

						JSONObject dataJson = response
								.getJSONObject("data");
						AbCirclePost abCirclePost = new AbCirclePost();
						abCirclePost.setAbUserId(dataJson.getLong("abUserId"));
						abCirclePost.setAbUserName(dataJson
								.getString("abUserName"));
						abCirclePost.setAbUserHeadImg(dataJson
								.getString("abUserHeadImg"));
						abCirclePost.setCommentNum(dataJson
								.getInt("commentNum"));
						abCirclePost.setContent(dataJson.getString("content"));
						abCirclePost.setCreateTime(dataJson
								.getString("createTime"));
						abCirclePost.setPraiseNum(dataJson.getInt("praiseNum"));
						abCirclePost.setTitle(dataJson.getString("title"));
						// Stored separately from the model so the avatar click handler can read
						// the author id after this response.
						userId = dataJson.getLong("abUserId");

						List<String> imageList = new ArrayList<String>();// 构造帖子图片列表
						JSONArray jsonArray = dataJson.getJSONArray("imageList");
						if (jsonArray != null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								imageList.add(jsonArray.getString(i));
							}
						}

						// The cast holds because imageList was built as an ArrayList, and sharing
						// the instance keeps the viewer's list in step with the image tags.
						imageListAll = (ArrayList<String>) imageList;
						abCirclePost.setImageList(imageList);

						DownloadPic.loadHeadIMG(
								CircleDetailsPostActivity.this,
								circle_theme_details_itemdetails_head,
								abCirclePost.getAbUserHeadImg());
						circle_theme_details_itemdetails_name
								.setText(abCirclePost.getAbUserName());
						circle_theme_details_itemdetails_time
								.setText(abCirclePost.getCreateTime());
						circle_theme_details_itemdetails_content_title
								.setText(abCirclePost.getTitle());
						circle_theme_details_itemdetails_content_text
								.setText(abCirclePost.getContent());
						circle_theme_details_itemdetails_like
								.setText((abCirclePost.getPraiseNum()) + "");
						circle_theme_details_itemdetails_comment
								.setText((abCirclePost.getCommentNum()) + "");

						// Compares the logged-in user's id from UserController with the author id;
						// equal ids show the delete button, others hide it.
						if (isLogin) {
							if (UserController.getInstance(
									CircleDetailsPostActivity.this)
									.getUserInfo().getId() == abCirclePost.getAbUserId()) {
								circle_theme_details_itemdetails_delete
										.setVisibility(View.VISIBLE);
							} else {
								circle_theme_details_itemdetails_delete
										.setVisibility(View.GONE);
							}
						}

						// Cleared first so a reload triggered from the scroll listener rebuilds
						// the grid instead of adding duplicate images.
						circle_theme_details_itemdetails_content_image
								.removeAllViews();
						// Up to three images go in one row of the existing container; more are
						// split into horizontal rows of three stacked vertically.
						int count = imageList.size();
						if (count <= 3) { // 不超过3张图片时 显示在同一行
							for (int i = 0; i < imageList.size(); i++) {
								ImageView imageView = new ImageView(
										CircleDetailsPostActivity.this);
								// The tag is the image's index in imageList, read back by
								// setPhotoCilck to open the viewer at that photo.
								imageView.setTag(i);
								DownloadPic.loadPostIMG(
										CircleDetailsPostActivity.this,
										imageView, imageList.get(i));
								// Each thumbnail is a square of 100 dp converted to pixels by
								// DensityUtils.dp2px and cropped to fill it.
								android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
										DensityUtils.dp2px(
												CircleDetailsPostActivity.this,
												100.0F),
										DensityUtils.dp2px(
												CircleDetailsPostActivity.this,
												100.0F));
								imageView.setLayoutParams(params);
								imageView
										.setScaleType(ImageView.ScaleType.CENTER_CROP);
								circle_theme_details_itemdetails_content_image
										.addView(imageView);
								// 每张图片 间隔3个像素
								TextView textView = new TextView(
										CircleDetailsPostActivity.this);
								// A 3-pixel-wide empty TextView after each image acts as the
								// horizontal gap.
								textView.setWidth(3);
								circle_theme_details_itemdetails_content_image
										.addView(textView);
								setPhotoCilck(imageView);
							}
						} else {// 大于3的图片时 在竖直方向扩展行
							int rowCount = 3;
							// 设置垂直方向
							circle_theme_details_itemdetails_content_image
									.setOrientation(LinearLayout.VERTICAL);
							// count holds images still unplaced and drops by 3 per row while i
							// advances inside the row. With 5 images: the first row takes indexes
							// 0 to 2, count becomes 2, rowCount becomes 2, the second row takes 3
							// and 4, and i reaches 5 so the loop ends.
							for (int i = 0; i < imageList.size(); count -= 3) {
								LinearLayout linearLayout = new LinearLayout(
										CircleDetailsPostActivity.this);
								// Only the last, partial row uses fewer than three columns;
								// rowCount stays 3 for every full row.
								if (count < 3) {
									rowCount = count;
								}
								for (int j = 0; j < rowCount; j++, i++) {
									ImageView imageView = new ImageView(
											CircleDetailsPostActivity.this);
									imageView.setTag(i);
									DownloadPic.loadPostIMG(
											CircleDetailsPostActivity.this,
											imageView, imageList.get(i));
									android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
											DensityUtils
													.dp2px(
															CircleDetailsPostActivity.this,
															100.0F),
											DensityUtils
													.dp2px(
															CircleDetailsPostActivity.this,
															100.0F));
									imageView.setLayoutParams(params);
									imageView
											.setScaleType(ImageView.ScaleType.CENTER_CROP);
									// 每张图片 间隔3个像素
									TextView textView = new TextView(
											CircleDetailsPostActivity.this);
									textView.setWidth(3);
									linearLayout.addView(imageView);
									linearLayout.addView(textView);
									setPhotoCilck(imageView);
								}
								circle_theme_details_itemdetails_content_image
										.addView(linearLayout);
								// A 3-pixel-high empty TextView after each row acts as the
								// vertical gap between rows.
								TextView textView = new TextView(
										CircleDetailsPostActivity.this);
								textView.setHeight(3);
								circle_theme_details_itemdetails_content_image
										.addView(textView);
							}
						}

					} else {
						JSONObject dataJson = response
								.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(CircleDetailsPostActivity.this,
								errorMsg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					System.out
							.println("----------------------->Details Post loadPost onSuccess JSONException : "
									+ e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();

				if (throwable instanceof ConnectException) {
					T.showShort(CircleDetailsPostActivity.this,
							"网络连接错误");
					return;
				}
				if (errorResponse != null) {
					try {
						JSONObject dataJson = errorResponse
								.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(CircleDetailsPostActivity.this,
								errorMsg);
					} catch (JSONException jsone) {
						jsone.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Opens ViewPagerActivity at the tapped image, passing its index from the tag and the full
	 * imageListAll so the viewer can page through all images.
	 */
	private void setPhotoCilck(final ImageView imageView) {
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int photoIndex = (Integer) imageView.getTag();
				Intent intent = new Intent(CircleDetailsPostActivity.this,
						ViewPagerActivity.class);
				intent.putExtra("photoIndex", photoIndex);
				intent.putExtra("imageList", imageListAll);
				startActivity(intent);
			}
		});
	}

	/**
	 * Treats a move gesture while the ScrollView sits at scroll position 0 as a pull-to-refresh
	 * and reloads the post and both comment lists.
	 */
	private class TouchListenerImpl implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent ev) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// 滚动的垂直状态
				int scrollY = view.getScrollY();
				// 控件的布局
				int height = view.getHeight();
				// 总体的高度
				int scrollViewMeasuredHeight = circle_details_itemdetails_contet_sv
						.getChildAt(0).getMeasuredHeight();
				// 滚动到了顶端
				if (scrollY == 0) {
					// Every ACTION_MOVE event at the top starts both requests again, so one drag
					// can send several pairs of reloads.
					System.out.println("滑动到了顶端 view.getScrollY()=" + scrollY);
					loadPostDetails();
					loadCommentDataList(true);
				}
				break;

			default:
				break;
			}
			// Returning false leaves the event unconsumed, so scrolling and child clicks behave as
			// if no listener were set.
			return false;
		}
	}
}
