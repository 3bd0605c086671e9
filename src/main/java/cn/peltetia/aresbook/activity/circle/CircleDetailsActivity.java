/*
 * Shows one discussion circle: a header with banner, logo, name, popularity, post count and a
 * follow button, above a pull-to-refresh list of its posts that pages in from the server. onResume
 * resets paging and fetches page 1, which also fills the header once per resume. Scrolling to the
 * last row fetches the next page, and pulling down or changing the sort order in the title-bar
 * popup reloads from page 1. The follow button toggles the follow state through a separate
 * request, asking for confirmation before unfollowing. All requests share the circle id, session
 * code, sort type and page counter read from the launching intent or kept in fields.
 */
package cn.peltetia.aresbook.activity.circle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.adapter.circle.CirclePostAdapter;
import cn.peltetia.aresbook.custom.locker.LockerPopupWindow;
import cn.peltetia.aresbook.dialog.CloseDialog;
import cn.peltetia.aresbook.model.AbCirclePost;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.aresbook.view.CircularImage;
import cn.peltetia.pullrefreshlib.library.PullToRefreshBase;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailsActivity extends BaseActivity  implements View.OnClickListener{

	
	/**
	 * Read from the launching intent with a default of 0 and sent with every list and follow
	 * request.
	 */
	private long abCircleId;//圈子id
	/**
	 * Set from the first page's "isAttention" value and flipped only after a successful follow
	 * request; it also chooses the "R" or "A" type of the next follow request.
	 */
	private boolean isAttention;//是否已关注
	private CirclePostAdapter postAdapter ;//列表adapter
	/**
	 * Non-null only while the "没有更多" footer is attached to the list; the next successful load
	 * detaches it before adding new rows.
	 */
	private LinearLayout footerView;
	/**
	 * Replaced in getIntentDetails by the intent extra, which is null when the launcher did not
	 * supply one.
	 */
	private String sessionCode ="";
	private boolean isLogin = false;
	/**
	 * Page cap for scroll loading: pageNum starts at 1 and advances after each non-empty page, so
	 * scrolling fetches pages 2, 3 and 4, and once pageNum reaches 5 the check 5 < 5 fails and
	 * loading stops.
	 */
	private int maxPageNum = 5;
	/**
	 * Sort code sent as "orderType": "C" for newest posts, "L" for latest reply, switched by the
	 * title-bar popup.
	 */
	private String oderType = "C";//默认以发布时间排序

	/**
	 * Runs on the thread that created the activity, so both network callbacks route button updates
	 * through sendEmptyMessage instead of touching the view directly.
	 */
	Handler handler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
			// Re-enabled for every message, before the what-value is checked, so the button is
			// usable again even for other codes.
			CircleDetailsActivity.this.circle_details_head_add_attention.setEnabled(true);
			if(msg.what == 38183){
				//刷新关注按钮状态
				if (isAttention) {
					CircleDetailsActivity.this.circle_details_head_add_attention.setBackgroundResource(R.drawable.circle_theme_details_attentioned);
					CircleDetailsActivity.this.circle_details_head_add_attention.setText("已关注");
					CircleDetailsActivity.this.circle_details_head_add_attention.setEnabled(true);
				}else {
					CircleDetailsActivity.this.circle_details_head_add_attention.setBackgroundResource(R.drawable.circle_theme_details_attention);
					CircleDetailsActivity.this.circle_details_head_add_attention.setText("+ 关注");
					CircleDetailsActivity.this.circle_details_head_add_attention.setEnabled(true);
				}
			}
        }
    };
	
	//圈子logo
	private CircularImage circle_theme_details_themelogo_ci = null;
	//圈子名称
	private TextView circle_theme_details_themelogo_tv = null;
	
	/** 标题栏----------------------------------------------开始 */
	private ImageView circle_details_bar_brack_iv = null;
	private ImageView circle_details_bar_post_iv = null;
	private LinearLayout circle_details_bar_newestpost_ll = null;
	//+关注
	private TextView circle_details_head_add_attention = null;
	//圈子 图片banner
	private ImageView circle_theme_details_banner = null;
	//人气
	private TextView circle_theme_details_title_popularity = null;
	//帖子
	private TextView circle_theme_details_title_post = null;
	//最新发表/最后回复 文本切换
	private TextView circle_details_bar_newestpost_ll_tv = null;
	//最新发表/最后回复弹框列表
	private List<String> titleBarPopup = new ArrayList<String>();
	
	/** 帖子列表----------------------------------------------开始 */
	private PullToRefreshListView circle_theme_details_list_view = null;
	/** 帖子列表----------------------------------------------结束 */
	

	/** 标题栏----------------------------------------------结束 */
	//帖子列表
	private List<AbCirclePost> postList = new ArrayList<AbCirclePost>();
	//当前页码
	private int pageNum = 1;
	private int index = 1;
	//是否是首次加载
	private boolean first = true;
	//是否有分页请求正在进行
	private boolean loadingPage = false;

	/** 视图类型 */
	public static int VIEW_LIST = 1;
	public static int VIEW_WIFIFAILUER = 2;
	public static int VIEW_LOADFAILURE = 3;
	public static int VIEW_LOADING = 4;
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: setUpPullToList creates the follow button from the list header, so it
		// must run before initEvents attaches the click listener to that button, or that call
		// would fail on a null view.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_theme_details);
		
		initViews();
		getIntentDetails(this.getIntent());
		setUpPullToList();
		initEvents();
		// No data is requested here; the first load comes from onResume, which always follows
		// onCreate.
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume restarts from page 1 with clean set, so returning from the post screen
		// reloads the list and the header instead of appending.
		first = true;
		pageNum=1;
		// Reinstalls the scroll listener, which an empty page may have removed.
		setLastItemListener();
		loadDataList(true,oderType);
	}
	
	@Override
	protected void initViews() {
		circle_details_bar_brack_iv = (ImageView) this.findViewById(R.id.circle_details_bar_brack_iv);
		circle_details_bar_post_iv = (ImageView) this.findViewById(R.id.circle_details_bar_post_iv);
		circle_details_bar_newestpost_ll = (LinearLayout) this.findViewById(R.id.circle_details_bar_newestpost_ll);
		circle_details_bar_newestpost_ll_tv = (TextView) this.findViewById(R.id.circle_details_bar_newestpost_ll_tv);
		circle_theme_details_list_view = (PullToRefreshListView) this.findViewById(R.id.circle_theme_details_list_view);
	}
	
	private void getIntentDetails(Intent intent) {
		// Missing extras fall back to false and 0, so an intent without them shows the screen as
		// logged out.
		isLogin = intent.getBooleanExtra("isLogin", false);
		abCircleId = intent.getLongExtra("abCircleId",0);
		sessionCode = intent.getStringExtra("sessionCode");
	}
	
	
	protected void initData() {
		
		/** 标题栏 ----------------------start*/
		//弹框 发表时间排序
		titleBarPopup.add("最新发表");
		//弹框 回复时间排序
		titleBarPopup.add("最后回复");
		/** 标题栏 ----------------------end*/
	}
	
	/**
	 * 事件
	 */
	@Override
	protected void initEvents() {

		this.circle_details_bar_brack_iv.setOnClickListener(this);
		this.circle_details_bar_post_iv.setOnClickListener(this);
		this.circle_details_bar_newestpost_ll.setOnClickListener(this);
		this.circle_details_head_add_attention.setOnClickListener(this);
		
	}
	
	/**
	 * 按钮点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		/** 标题栏 ----------------------start*/
		//返回
		case R.id.circle_details_bar_brack_iv:
			this.finish();
			break;
		//最新发表/最后回复  popup
		case R.id.circle_details_bar_newestpost_ll:
			// doAction gets the chosen row; index 1 selects "L", and every other index selects
			// "C".
			new LockerPopupWindow(this, R.layout.locker_menu_lv,titleBarPopup, 250, 0, 0, circle_details_bar_newestpost_ll) {
				@Override
				public void doAction(int position) {
					super.doAction(position);
					// Paging is reset and the scroll listener restored before the reload so the
					// new sort order starts from page 1.
					pageNum = 1;
					setLastItemListener();
					if (1 == position) {
						oderType = "L";
						circle_details_bar_newestpost_ll_tv.setText("最后回复");
						loadDataList(true,oderType);
					}else {
						oderType = "C";
						circle_details_bar_newestpost_ll_tv.setText("最新发表");
						loadDataList(true,oderType);
					}
				}
			};
			break;
		//发贴	
		case R.id.circle_details_bar_post_iv:
			// Logged-out users get a toast and the login screen; break skips opening the post
			// editor.
			if (!isLogin) {
				T.showShort(CircleDetailsActivity.this, "您尚未登录，不能发贴!");
				Intent login = new Intent(CircleDetailsActivity.this,LoginActivity.class);
				this.startActivity(login);
				break;
			}
			Intent intent = new Intent(CircleDetailsActivity.this,CircleDetailsAddPostActivity.class);
			intent.putExtra("sessionCode", sessionCode);
			intent.putExtra("abCircleId", abCircleId);
			startActivity(intent);
			break;
		// 未关注/已关注时点击
		case R.id.circle_details_head_add_attention:
			if (!isLogin) {
				T.showShort(CircleDetailsActivity.this, "您尚未登录，不能关注!");
				Intent login = new Intent(CircleDetailsActivity.this,LoginActivity.class);
				this.startActivity(login);
				break;
			}
			// The button stays disabled until the request has finished or the dialog is cancelled.
			// This stops repeated follow requests while one is pending.
			circle_details_head_add_attention.setEnabled(false);
			// The current state is read from the button label that the handler sets; unfollowing
			// goes through the confirmation dialog and its callback, while following sends the
			// request at once.
			if (circle_details_head_add_attention.getText().toString().trim().equals("已关注")) {
				CloseDialog myDialog = new CloseDialog(this);
				myDialog.setContent("取消关注", "取消关注，将取消对该圈子的关注。");
				myDialog.setDialogCallback(dialogCallback);
				myDialog.show();
			}else {
				setAttention();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 下拉刷新/上拉获取更多 数据加载
	 * @param clean   是否清空原有数据
	 */
	private void loadDataList(final boolean clean,String orderType) {
		// Sends the current pageNum; the counter only advances after a successful non-empty page,
		// so a failed request asks for the same page again.
		RequestParams params = new RequestParams();
		params.put("orderType", orderType);
		params.put("abCircleId", abCircleId);
		params.put("sessionCode",sessionCode);
		params.put("pageNum",pageNum);
		// Blocks the scroll listener from starting a second page request while this one is
		// pending; both success and failure clear it.
		loadingPage = true;
		//服务器URL
		String url = AbConstants.BASE_API_ROOT+"/api/abCircle/loadPostList.do";
		/** url post提交*/
		AsyncHttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				
				// Drops the "no more" footer from a previous empty page so a reload can show new
				// rows below the list.
				loadingPage = false;
				if (footerView != null) {
					((ListView) circle_theme_details_list_view.getRefreshableView()).removeFooterView(footerView);
					footerView = null;
				}
				circle_theme_details_list_view.onRefreshComplete();
				showLoading(VIEW_LIST);
				// The old rows are cleared only when the response arrives, so they stay visible
				// during a refresh.
				if (clean) {
					postList.clear();
				}
				
				//服务器状态成功
				try {
					String status = response.getString("status");
					// A status of "0" means success; any other status shows the server's
					// data.errorMsg as a toast and leaves the list unchanged.
					if ("0".equals(status)) {
						JSONObject jsonObject = response.getJSONObject("data");
						// Header fields come only with the first page after a resume; later pages
						// skip straight to the post list.
						if (first) {
							first = false;
							//向服务器获取图片
							String bannerPath = jsonObject.getString("banner");
							DownloadPic.loadCircleBanner(CircleDetailsActivity.this,circle_theme_details_banner,bannerPath);
							
							circle_theme_details_title_popularity.setText("人气  "+jsonObject.getInt("popularity"));
							circle_theme_details_title_post.setText("帖子  "+jsonObject.getString("postNum"));
							DownloadPic.loadHeadIMG(CircleDetailsActivity.this,circle_theme_details_themelogo_ci,jsonObject.getString("icon"));
							circle_theme_details_themelogo_tv.setText(jsonObject.getString("abCircleName"));
							isAttention = jsonObject.getBoolean("isAttention");
							
							// isAttention is already updated here, so the handler repaints the
							// follow button from the server's value.
							handler.sendEmptyMessage(38183);
							
						}
						// Each entry becomes one AbCirclePost; a missing key throws JSONException,
						// which stops the loop, though posts already added stay in the list.
						JSONArray postBeanList = jsonObject.getJSONArray("postBeanList");
						for (int i = 0; i < postBeanList.length(); i++) {
							JSONObject postBeanListJSONObject = postBeanList.getJSONObject(i);
							AbCirclePost abCirclePost = new AbCirclePost();
							
							abCirclePost.setPostId(postBeanListJSONObject.getLong("postId"));
							abCirclePost.setTitle(postBeanListJSONObject.getString("title"));
							abCirclePost.setAbUserId(postBeanListJSONObject.getInt("abUserId"));
							abCirclePost.setAbUserHeadImg(postBeanListJSONObject.getString("abUserHeadImg"));
							abCirclePost.setAbUserName(postBeanListJSONObject.getString("abUserName"));
							abCirclePost.setCircleName(postBeanListJSONObject.getString("circleName"));
							abCirclePost.setCommentNum(postBeanListJSONObject.getInt("commentNum"));
							abCirclePost.setPraiseNum(postBeanListJSONObject.getInt("praiseNum"));
							abCirclePost.setContent(postBeanListJSONObject.getString("content"));
							abCirclePost.setCreateTime(postBeanListJSONObject.getString("createTime"));
							abCirclePost.setIsTop(postBeanListJSONObject.getBoolean("isTop"));
							
							JSONArray imagePathList = postBeanListJSONObject.getJSONArray("imageList");
							List<String> imageList = new ArrayList<String>();
							for (int j = 0; j < imagePathList.length(); j++) {
								imageList.add(imagePathList.getString(j));
							}
							abCirclePost.setImageList(imageList);
							
							postList.add(abCirclePost);
						}
						postAdapter.notifyDataSetChanged();
						
						// An empty page means no more posts: pageNum is set to maxPageNum and the
						// listener removed so scrolling stops loading, and a footer reading "没有更多"
						// is added.
						if (postBeanList.length()<=0) {
							CircleDetailsActivity.this.pageNum=CircleDetailsActivity.this.maxPageNum;
							circle_theme_details_list_view.setOnLastItemVisibleListener(null);
							footerView = (LinearLayout) View.inflate(CircleDetailsActivity.this,R.layout.item_pull_to_refresh_footer,null);
							TextView footer = (TextView) footerView.findViewById(R.id.footer);
							footer.setText("没有更多");
							((ListView) circle_theme_details_list_view.getRefreshableView()).addFooterView(footerView);
						}else {
							// For example, after page 2 arrives with rows, pageNum becomes 3,
							// which the next scroll request sends.
							CircleDetailsActivity.this.pageNum=CircleDetailsActivity.this.pageNum+1;
						}
					} else {
						JSONObject dataJson = response.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						T.showShort(CircleDetailsActivity.this, errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("----------------------->AsyncHttpUtil onSuccess JSONException : "+e);
					showLoading(VIEW_WIFIFAILUER);
				} finally {
					// Runs after success, server errors and parse errors alike, so rows parsed
					// before an exception still appear.
					postAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Only the loading flag and the refresh spinner are reset; pageNum and the list
				// are untouched, so the next scroll or pull retries the same page.
				throwable.printStackTrace();
				System.out.println("---------------------------> post  onFailure : 加载失败！！！");
				loadingPage = false;
				circle_theme_details_list_view.onRefreshComplete();
				T.showShort(CircleDetailsActivity.this, "加载失败");
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Text responses take the same path as JSON failures, with no parsed error body.
				onFailure(statusCode, headers, throwable, (JSONObject) null);
			}
		});
	}
	
	/**
	 * 设置或取消关注
	 */
	private void setAttention() {
		// Uses "R" to remove the follow when isAttention is true and "A" to add it otherwise; the
		// session code is sent only for logged-in users.
		RequestParams params = new RequestParams();
		params.put("circleId",abCircleId);
		params.put("type",isAttention?"R":"A");
		if (isLogin) {
			params.put("sessionCode", sessionCode);
		}
		//服务器URL
		String url = AbConstants.BASE_API_ROOT+"/api/abCircle/attention.do";
		/** url post提交*/
		AsyncHttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				// The HTTP library calls onFinish after both success and failure, so the button
				// disabled in onClick is always re-enabled here.
				circle_details_head_add_attention.setEnabled(true);
			}
			
			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				//服务器状态成功
				try {
					String status = response.getString("status");
					if ("0".equals(status)) {
						// The local state flips only when the server reports success; an error
						// status keeps the old state and label.
						isAttention = !isAttention;
						handler.sendEmptyMessage(38183);
					} else {
						JSONObject dataJson = response.getJSONObject("data");
						String errorMsg = dataJson.getString("errorMsg");
						System.out.println("-------------------->Details post onSuccess error : "+errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("----------------------->Details AsyncHttpUtil onSuccess JSONException : "+e);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// Only connection errors produce a toast; other failures are just printed.
				if (throwable instanceof ConnectException) {
					T.showShort(CircleDetailsActivity.this, "网络连接错误");
				}
			}
		});
	}
	
	/** 关注设置时选择框回调内容
	 * 取消关注
	 */
	private CloseDialog.DialogCallback dialogCallback = new CloseDialog.DialogCallback() {
		
		@Override
		public void dialogdo(String value) {
			
			if ("ok".equals(value)) {
				//取消关注
				setAttention();
			}else if ("cancel".equals(value)) {
				CircleDetailsActivity.this.circle_details_head_add_attention.setEnabled(true);
			}
		}
	};
	
	
	/**
	 * 设置列表属性
	 */
	private void setUpPullToList() {

		// The header layout is inflated separately and added to the ListView, so its views are
		// looked up here rather than in initViews.
		LinearLayout headView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.include_circle_details_head,null);
		circle_details_head_add_attention = (TextView) headView.findViewById(R.id.circle_details_head_add_attention);
		
		circle_theme_details_banner = (ImageView) headView.findViewById(R.id.circle_theme_details_banner);
		circle_theme_details_themelogo_tv = (TextView) headView.findViewById(R.id.circle_theme_details_themelogo_tv);
		circle_theme_details_themelogo_ci = (CircularImage) headView.findViewById(R.id.circle_theme_details_themelogo_ci);
		circle_theme_details_title_popularity = (TextView) headView.findViewById(R.id.circle_theme_details_title_popularity);
		circle_theme_details_title_post = (TextView) headView.findViewById(R.id.circle_theme_details_title_post);
		//添加头部
		ListView lv = circle_theme_details_list_view.getRefreshableView();//获取listView.
		// The header is added before the adapter is set, and it takes the first row position of
		// the list.
		lv.addHeaderView(headView);

		postAdapter = new CirclePostAdapter(this, postList);
		circle_theme_details_list_view.setAdapter(postAdapter);
		
		//上拉加载更多监听器
		setLastItemListener();
		
		//下拉刷新事件
		circle_theme_details_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only a pull from the top triggers a reload; it restarts at page 1 and restores
				// the scroll listener that an empty page may have removed.
				if (refreshView.isHeaderShown()) {
					CircleDetailsActivity.this.pageNum=1;
					loadDataList(true,oderType);
					setLastItemListener();
				}
			}
		});
		
		//listview条目事件
		circle_theme_details_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				
				// The clicked position is shifted past the header row and range-checked against
				// postList before the adapter item is read; the matching post's id, session code
				// and login flag are passed to the post screen.
				position = position-1;
				if (position<=postList.size() && position> 0) {
					
					AbCirclePost abCirclePost = postAdapter.getItem(position-1);
					long postId = abCirclePost.getPostId();
					
					Intent intent = new Intent(CircleDetailsActivity.this,CircleDetailsPostActivity.class);
					intent.putExtra("postId", postId);
					intent.putExtra("sessionCode", sessionCode);
					intent.putExtra("isLogin", isLogin);
					CircleDetailsActivity.this.startActivity(intent);
					
				}
				
			}
		});
	}

	
	/**
	 * 设置上拉加载更多监听器
	 */
	private void setLastItemListener() {
		//滑到最后一条时加载下一页
		circle_theme_details_list_view.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){

			@Override
			public void onLastItemVisible() {
				// Loads the next page only when no request is pending and the page cap has not
				// been reached, appending rather than clearing.
				if (!loadingPage && CircleDetailsActivity.this.pageNum<CircleDetailsActivity.this.maxPageNum) {
					loadDataList(false,oderType);
				}
			}
		});
	}
	
	private void showLoading(int viewType) {
	}
}
