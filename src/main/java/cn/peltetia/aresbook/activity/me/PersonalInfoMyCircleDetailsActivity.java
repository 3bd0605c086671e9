/*
 * Shows one of three paged lists of the signed-in user's circle activity: their own posts, their
 * own replies, or praise they received, chosen by the "action" extra (0, 1 or 2). initDatas reads
 * the extras, then setUpPullToList builds the adapter for that mode, loads page 1 and wires
 * pull-down refresh, bottom-of-list paging, item taps and the footer text. The three loaders share
 * pageNum, loadingMore and footerView. A page that parses fully and has items advances pageNum,
 * while an empty page jumps pageNum to maxPageNum, detaches the last-item listener and shows a
 * "没有更多" footer. Pull-down resets paging to page 1, and a tap on a row opens
 * CircleDetailsPostActivity with that row's postId.
 */
package cn.peltetia.aresbook.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.circle.CircleDetailsPostActivity;
import cn.peltetia.aresbook.adapter.circle.CirclePostAdapter;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.adapter.me.CirclePariseMeAdapter;
import cn.peltetia.aresbook.model.AbCirclePost;
import cn.peltetia.aresbook.model.AbCirclePostComment;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.LogUtil;
import cn.peltetia.aresbook.utils.T;
import cn.peltetia.pullrefreshlib.library.PullToRefreshAdapterViewBase;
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

/**
 * 我的圈子-》帖子 、回复、我的赞
 * 
 */
public class PersonalInfoMyCircleDetailsActivity extends BaseActivity implements
		View.OnClickListener{
	
	/**
	 * 启动参数
	 */
	private int action;
	
	/**
	 * 登录码
	 */
	private String sessionCode = "";
	
	/**
	 * 需要获取的页码
	 */
	private int pageNum = 1;
	
	/**
	 * 最大页码
	 */
	private int maxPageNum = 10;
	
	/**
	 * 是否正在加载下一页
	 */
	private boolean loadingMore = false;
	
	/**
	 * 角标
	 */
	private LinearLayout footerView;
	
	// ===========================================================
	// View
	// ===========================================================
	
	/**
	 * 头像
	 */
	private String headImg = "";
	
	/**
	 * 返回按钮
	 */
	private ImageView personalCircleBarBrackIV = null;
	
	/**
	 * 标题
	 */
	private TextView personalCircleBarTitle = null;
	
	/**
	 * 列表
	 */
	private PullToRefreshListView circleDetailsLv = null;
	
	// ===========================================================
	// 我的贴子包装类
	// ===========================================================
	private CirclePostAdapter myPostAdapter = null;
	/**
	 * Handed to myPostAdapter and changed in place by loadMyPostList (cleared on clean loads,
	 * appended otherwise), with notifyDataSetChanged after each change.
	 */
	private List<AbCirclePost> myPostList = new ArrayList<AbCirclePost>();
	
	// ===========================================================
	// 我的回复包装类
	// ===========================================================
	private CommonAdapter<AbCirclePostComment> myCommentAdapter = null;
	/**
	 * Backing list for myCommentAdapter, filled the same way by loadMyCommentList.
	 */
	private List<AbCirclePostComment> myCommentList = new ArrayList<AbCirclePostComment>();
	
	// ===========================================================
	// 赞我的包装类
	// ===========================================================
	private CirclePariseMeAdapter praiseMeAdapter = null;
	/**
	 * Backing list for praiseMeAdapter, filled by loadPraiseMeList.
	 */
	private List<AbCirclePostComment> praiseMeList = new ArrayList<AbCirclePostComment>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initViews, because the findViewById lookups there only resolve once this
		// layout is inflated.
		setContentView(R.layout.activity_me_personal_info_circle_details);
		
		// 初始化
		initViews();
		// Runs after initViews because setUpPullToList writes the title and sets the adapter on
		// the views found there.
		initDatas();
		initEvents();
		
	}
	
	// ===========================================================
	// 重写方法
	// ===========================================================
	
	/**
	 * 初始化View
	 */
	@Override
	protected void initViews() {
		personalCircleBarBrackIV = (ImageView) findViewById(R.id.personalCircleBarBrackIV);
		personalCircleBarTitle = (TextView) findViewById(R.id.personalCircleBarTitle);
		circleDetailsLv = (PullToRefreshListView) findViewById(R.id.circleDetailsLv);
	}
	
	/**
	 * 初始化Data
	 */
	private void initDatas(){
		Intent intent = getIntent();
		// Defaults to -1 when the extra is absent; no case in setUpPullToList matches that, so no
		// adapter is created and nothing loads.
		action = intent.getIntExtra("action", -1);
		// getStringExtra returns null when the extra is missing, replacing the "" default; the
		// value is sent unchanged as sessionCode in every request and forwarded to the detail
		// screen.
		sessionCode = intent.getStringExtra("sessionCode"); 
		// Used as the avatar on every row built by all three loaders in place of any avatar from
		// the server.
		headImg = intent.getStringExtra("headImg");
		// 初始化下拉刷新的Adapter
		setUpPullToList();
	}
	
	/**
	 * 初始化事件
	 */
	@Override
	protected void initEvents() {
		personalCircleBarBrackIV.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personalCircleBarBrackIV:
			// The back arrow closes this screen; no other view is registered with this listener.
			finish();
			break;
		default:
			break;
		}
		
	}
	
	// ===========================================================
	// 请求我的帖子
	// ===========================================================
	
	/**
	 * 加载我的帖子列表
	 * @param clean 是否需要清空原有数据
	 */
	private void loadMyPostList(final boolean clean){
		// Requests whatever page pageNum holds at call time, so callers set pageNum first: 1 for a
		// clean load, or the already-advanced value when loading more.
		String url = AbConstants.BASE_API_ROOT + "/api/abUser/myPost.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("pageNum", pageNum);
		System.out.println("--------------------> params my post list pageNum : " + pageNum);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
			
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				// The library calls onFinish after onSuccess or onFailure. Only a load-more (clean
				// false) set loadingMore, so only it releases the guard that lets the next
				// bottom-reach fetch again.
				circleDetailsLv.onRefreshComplete();
				if(!clean){
					loadingMore = false;
				}
			}

			// The old footer is removed first, so a "no more" footer from an earlier empty page
			// disappears when a refresh brings data back.
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				
				// 移除之前的角标
				if(footerView != null){
					((ListView) circleDetailsLv.getRefreshableView()).removeFooterView(footerView);
					footerView = null;
				}
				
				// Clearing waits for the response, so the old rows stay on screen while a
				// pull-down refresh is running.
				if(clean){
					myPostList.clear();
				}
				circleDetailsLv.onRefreshComplete();
				
				// Any missing key in an item aborts the rest of the page. Items added before the
				// error stay in the list and are shown, but pageNum is not advanced.
				try {
					String status = response.getString("status");
					// Status "0" means data is an array of posts; any other status means data is
					// an object carrying errorMsg, which is toasted.
					if("0".equals(status)){	// 状态成功
						// 解析数据并且更新UI
						JSONArray data = response.getJSONArray("data");
						System.out.println("--------------------> params my post list data : " + data);
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							
							AbCirclePost abCirclePost = new AbCirclePost();
							abCirclePost.setAbUserName(jsonObject.getString("abUserName"));
							abCirclePost.setCircleName(jsonObject.getString("circleName"));
							abCirclePost.setCommentNum(jsonObject.getInt("commentNum"));
							abCirclePost.setContent(jsonObject.getString("content"));
							abCirclePost.setCreateTime(jsonObject.getString("createTime"));
							// The avatar comes from the headImg extra, not from the JSON.
							abCirclePost.setAbUserHeadImg(headImg);
							List<String> imageList = new ArrayList<String>();
							JSONArray jsonArray = jsonObject.getJSONArray("imageList");
							for (int j = 0; j < jsonArray.length(); j++) {
								imageList.add(jsonArray.getString(j));
							}
							abCirclePost.setImageList(imageList);
							abCirclePost.setPostId(jsonObject.getInt("postId"));
							abCirclePost.setPraiseNum(jsonObject.getInt("praiseNum"));
							abCirclePost.setTitle(jsonObject.getString("title"));
							
							myPostList.add(abCirclePost);
						}
						
						myPostAdapter.notifyDataSetChanged();
						// Example: pages 1 and 2 return posts, so pageNum reaches 3. Page 3
						// returns an empty array, pageNum becomes maxPageNum (10), the pageNum <
						// maxPageNum check in onLastItemVisible fails, and removing the listener
						// stops further calls until a pull-down reinstalls it.
						if(data.length() <= 0){		// 没有数据
							pageNum = maxPageNum;
							circleDetailsLv.setOnLastItemVisibleListener(null);
							
							footerView = (LinearLayout) View.inflate(PersonalInfoMyCircleDetailsActivity.this, R.layout.item_pull_to_refresh_footer, null);
							TextView textView = (TextView) footerView.findViewById(R.id.footer);
							textView.setText("没有更多");
							((ListView) circleDetailsLv.getRefreshableView()).addFooterView(footerView);
						} else {
							// Since loads stop once pageNum reaches maxPageNum, at most pages 1 to
							// 9 are fetched between pull-down refreshes: a successful page 9 makes
							// pageNum 10.
							pageNum = pageNum + 1;
						}
					} else {	// 状态失败
						JSONObject jsonObject = response.getJSONObject("data");
						String errorMsg = jsonObject.getString("errorMsg");
						T.showShort(PersonalInfoMyCircleDetailsActivity.this, errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Notifies again even after an exception, so rows added before a parse error
					// are still shown.
					myPostAdapter.notifyDataSetChanged();
				}
			}
			
			// A ConnectException gets a fixed network-error toast. Otherwise data.errorMsg from
			// the error body is toasted if a body exists, and nothing is shown when it doesn't.
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if(throwable instanceof ConnectException){
					T.showShort(PersonalInfoMyCircleDetailsActivity.this, "网络连接错误");
				} else if(errorResponse != null){
					try {
						JSONObject jsonObject = errorResponse.getJSONObject("data");
						String errorMsg = jsonObject.getString("errorMsg");
						T.showShort(PersonalInfoMyCircleDetailsActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	// ===========================================================
	// 加载我的回复
	// ===========================================================
	
	/**
	 * 加载我的回复列表
	 * @param clean 是否需要清空原有数据
	 */
	private void loadMyCommentList(final boolean clean){
		// Same paging, footer and status protocol as loadMyPostList; only the endpoint, the list
		// and the parsed fields differ.
		String url = AbConstants.BASE_API_ROOT + "/api/abUser/myComment.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("pageNum", pageNum);
		System.out.println("--------------------> params my comment list pageNum : " + pageNum);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
			private AbUser u = null;
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
				circleDetailsLv.onRefreshComplete();
				if(!clean){
					loadingMore = false;
				}
			}

			public void onSuccess(int code, Header[] headers, JSONObject response) {
				
				// 移除之前的角标
				if(footerView != null ){
					((ListView) circleDetailsLv.getRefreshableView()).removeFooterView(footerView);
					footerView = null;
				}
				
				if(clean){
					myCommentList.clear();
				}
				circleDetailsLv.onRefreshComplete();
				
				try {
					String status = response.getString("status");
					if("0".equals(status)){	// 状态成功
						// 解析数据并且更新UI
						JSONArray data = response.getJSONArray("data");
						System.out.println("--------------------> params my comment list data : " + data);
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							
							AbCirclePostComment abCirclePostComment = new AbCirclePostComment();
							
							abCirclePostComment.setAbUserHeadImg(jsonObject.getString("abUserHeadImg"));
							abCirclePostComment.setAbUserId(jsonObject.getInt("abUserId"));
							abCirclePostComment.setAbUserName(jsonObject.getString("abUserName"));
							abCirclePostComment.setCommentId(jsonObject.getInt("commentId"));
							abCirclePostComment.setContent(jsonObject.getString("content"));
							// Overwrites the avatar read just above, so every reply row shows the
							// current user's image. The abUserHeadImg key must still be present,
							// or getString throws and the rest of the page is dropped.
							abCirclePostComment.setAbUserHeadImg(headImg);
							abCirclePostComment.setCreateTime(jsonObject.getString("createTime"));
							// floorNum is later rendered as the reply's floor label.
							abCirclePostComment.setFloorNum(jsonObject.getInt("floorNum"));
							abCirclePostComment.setPostId(jsonObject.getInt("postId"));
							abCirclePostComment.setPostTitle(jsonObject.getString("postTitle"));
							abCirclePostComment.setPraiseNum(jsonObject.getInt("praiseNum"));
							
							myCommentList.add(abCirclePostComment);
						}
						
						myCommentAdapter.notifyDataSetChanged();
						
						if(data.length() <= 0){		// 没有数据
							pageNum = maxPageNum;
							circleDetailsLv.setOnLastItemVisibleListener(null);
							
							footerView = (LinearLayout) View.inflate(PersonalInfoMyCircleDetailsActivity.this, R.layout.item_pull_to_refresh_footer, null);
							TextView textView = (TextView) footerView.findViewById(R.id.footer);
							textView.setText("没有更多");
							
							((ListView) circleDetailsLv.getRefreshableView()).addFooterView(footerView);
						} else {
							pageNum = pageNum + 1;
						}
					} else {		// 状态失败
						JSONObject jsonObject = response.getJSONObject("data");
						String errorMsg = jsonObject.getString("errorMsg");
						T.showShort(PersonalInfoMyCircleDetailsActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					myCommentAdapter.notifyDataSetChanged();
				}
			}
			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if(throwable instanceof ConnectException){
					T.showShort(PersonalInfoMyCircleDetailsActivity.this, "网络连接错误");
				} else if(errorResponse != null){
					try {
						JSONObject jsonObject = errorResponse.getJSONObject("data");
						String errorMsg = jsonObject.getString("errorMsg");
						T.showShort(PersonalInfoMyCircleDetailsActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
	}
	
	// ===========================================================
	// 加载赞我的列表
	// ===========================================================
	
	/**
	 * 加载赞我列表
	 * @param clean 是否需要清空原有数据
	 */
	private void loadPraiseMeList(final boolean clean){
		// Same protocol as the other loaders, but this one also shows a blocking loading dialog
		// from onStart until onFinish.
		String url = AbConstants.BASE_API_ROOT + "/api/abUser/myPraise.do";
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("pageNum", pageNum);
		System.out.println("--------------------> params praise me list pageNum : " + pageNum);
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
			
			@Override
			public void onStart() {
				showLoadingDialog("正在加载,请稍候...");
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
				circleDetailsLv.onRefreshComplete();
				if(!clean){
					loadingMore = false;
				}
			}

			public void onSuccess(int code, Header[] headers, JSONObject response) {
				
				// 移除之前的角标
				if( footerView != null){
					((ListView) circleDetailsLv.getRefreshableView()).removeFooterView(footerView);
					footerView = null;
				}
				
				if(clean){
					praiseMeList.clear();
				}
				circleDetailsLv.onRefreshComplete();
				
				try {
					
					String status = response.getString("status");
					if("0".equals(status)){	// 状态成功
						// 解析数据并且更新UI
						JSONArray data = response.getJSONArray("data");
						System.out.println("--------------------> params praise me list data : " + data);
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							
							AbCirclePostComment abCirclePost = new AbCirclePostComment();
							// 头像使用传入的当前用户头像
							abCirclePost.setAbUserName(jsonObject.getString("abUserName"));
							abCirclePost.setContent(jsonObject.getString("content"));
							abCirclePost.setCreateTime(jsonObject.getString("createTime"));
							abCirclePost.setAbUserHeadImg(headImg);
							abCirclePost.setPostId(jsonObject.getInt("postId"));
							abCirclePost.setPostTitle(jsonObject.getString("postTitle"));
							// The JSON key "type" is stored through setPariseType for
							// CirclePariseMeAdapter to use.
							abCirclePost.setPariseType(jsonObject.getString("type"));
							abCirclePost.setPraiseNum(jsonObject.getInt("praiseNum"));
							
							praiseMeList.add(abCirclePost);
						}
						
						// An empty page here follows the same rule as the post list: pageNum jumps
						// to maxPageNum and the "no more" footer is added.
						praiseMeAdapter.notifyDataSetChanged();
						if(data.length() <= 0){		// 没有数据
							pageNum = maxPageNum;
							circleDetailsLv.setOnLastItemVisibleListener(null);
							footerView = (LinearLayout) View.inflate(PersonalInfoMyCircleDetailsActivity.this, R.layout.item_pull_to_refresh_footer, null);
							TextView textView = (TextView) footerView.findViewById(R.id.footer);
							textView.setText("没有更多");
							((ListView) circleDetailsLv.getRefreshableView()).addFooterView(footerView);
						} else {
							pageNum = pageNum + 1;
						}
					} else {
						JSONObject jsonObject = response.getJSONObject("data");
						String errorMsg = jsonObject.getString("errorMsg");
						T.showShort(PersonalInfoMyCircleDetailsActivity.this, errorMsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.d("error", "XmlPullParserException error");
				} finally {
					praiseMeAdapter.notifyDataSetChanged();
				}
			}
			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				if(throwable instanceof ConnectException){
					T.showShort(PersonalInfoMyCircleDetailsActivity.this, "网络连接错误");
				} else if(errorResponse != null){
					try {
						JSONObject jsonObject = errorResponse.getJSONObject("data");
						String errorMsg = jsonObject.getString("errorMsg");
						T.showShort(PersonalInfoMyCircleDetailsActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};
			
		});
	}
	
	/**
	 * 初始化设置Pull to refresh List
	 */
	private void setUpPullToList(){
		// Only the adapter for the chosen mode is created; the other two stay null. Every listener
		// below switches on the same action, so each loader only ever runs against its own
		// non-null adapter.
		switch (action) {
		case 0:
			personalCircleBarTitle.setText("我的帖子");
			myPostAdapter = new CirclePostAdapter(this,myPostList);
			circleDetailsLv.setAdapter(myPostAdapter);
			// Reset before the first clean load so the request asks for page 1.
			pageNum = 1;
			loadMyPostList(true);
			break;
		case 1:
			personalCircleBarTitle.setText("我的回复");
			// Replies use the generic CommonAdapter with the row layout given here; convert fills
			// each recycled row from one AbCirclePostComment.
			myCommentAdapter = new CommonAdapter<AbCirclePostComment>(this,myCommentList,R.layout.activity_circle_theme_details_itemdetails_comment_item) {
				@Override
				public void convert(ViewHolder helper, AbCirclePostComment item) {

					// 设置圈子头像
					DownloadPic.loadHeadIMG(PersonalInfoMyCircleDetailsActivity.this, (ImageView) helper
							.getView(R.id.circle_theme_details_itemdetails_comment_head), item
							.getAbUserHeadImg());

					TextView textView = (TextView) helper.getView(R.id.circle_theme_details_itemdetails_comment_name);
					// The name slot shows the title of the post that was replied to, cut to one
					// line with an ellipsis at the end.
					textView.setText(item.getPostTitle());
					// valueOf("END") resolves to TextUtils.TruncateAt.END.
					textView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
					textView.setSingleLine(true);	// 设置单行显示
					
					// For example, floorNum 3 is shown as "3楼".
					helper.setText(R.id.circle_theme_details_itemdetails_comment_floor, item.getFloorNum()+"楼");
					helper.setText(R.id.circle_theme_details_itemdetails_comment_time, item.getCreateTime());
					helper.setText(R.id.circle_theme_details_itemdetails_comment_like, ""+item.getPraiseNum());
					helper.setText(R.id.circle_theme_details_itemdetails_comment_content, item.getContent());
					
					// 点击后跳转到该帖详情页面
					LinearLayout linearLayout = (LinearLayout) helper.getView(R.id.comment_post_ll);
					// The postId is stored as a Long tag on each bind, so a recycled row always
					// opens the post it currently shows rather than one captured earlier.
					linearLayout.setTag(Long.valueOf(item.getPostId()));
					linearLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(PersonalInfoMyCircleDetailsActivity.this ,CircleDetailsPostActivity.class);
							intent.putExtra("sessionCode", sessionCode);
							intent.putExtra("isLogin", true);
							// Unboxes the tag set in convert; the extras match the ones the list's
							// item-click path sends.
							intent.putExtra("postId", ((Long) v.getTag()).longValue());
							startActivity(intent);
						}
					});
				}
			};
			circleDetailsLv.setAdapter(myCommentAdapter);
			pageNum = 1;
			loadMyCommentList(true);
			break;
		case 2:
			personalCircleBarTitle.setText("赞我的");
			praiseMeAdapter = new CirclePariseMeAdapter(this,praiseMeList);
			circleDetailsLv.setAdapter(praiseMeAdapter);
			pageNum =1;
			loadPraiseMeList(true);
			break;
		default:
			break;
		}
		
		// 设置列表滑动到最底部时监听
		setLastItemListener();
		
		// 设置顶部可以下拉刷新
		circleDetailsLv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					// Only a pull from the top is handled; a pull at the bottom does nothing here,
					// because paging goes through the last-item listener.
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						if (refreshView.isHeaderShown()) {	// 顶部
							pageNum = 1;
							// Reinstalls the last-item listener, because an earlier empty page may
							// have set it to null.
							setLastItemListener();
							switch (action) {
							case 0:
								pageNum = 1;
								loadMyPostList(true);
								break;
							case 1:
								pageNum = 1;
								loadMyCommentList(true);
								break;
							case 2:
								pageNum = 1;
								loadPraiseMeList(true);
								break;
							default:
								break;
							}
						}
					}
				});

		// 设置Item条目可以点击响应事件
		circleDetailsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// Debug output only; it does not affect navigation.
				System.out.println("-------------------- >  position : " + position);
				System.out.println("-------------------- >  parent : " + parent);
				System.out.println("-------------------- >  view : " + view);
				System.out.println("-------------------- >  id : " + id);
				
				Intent intent = new Intent(PersonalInfoMyCircleDetailsActivity.this ,CircleDetailsPostActivity.class);
				intent.putExtra("sessionCode", sessionCode);
				intent.putExtra("isLogin", true);
				
				// The code treats position as one past the adapter index. With 3 posts, positions
				// 1 to 3 map to items 0 to 2, and the size check rejects position 4.
				switch (action) {
					case 0:
						if(position <= myPostList.size()){
							AbCirclePost abCirclePost = myPostAdapter.getItem(position - 1);
							long postId = abCirclePost.getPostId();
							// 跳转到相关页面
							intent.putExtra("postId", postId);
							// Opens the post detail screen, which receives sessionCode, isLogin
							// true and the chosen postId.
							startActivity(intent);
						}
						break;
					case 1:
						if(position <= myCommentList.size()){
							AbCirclePostComment abCircleCommentPost = myCommentAdapter.getItem(position - 1);
							long commentPostId = abCircleCommentPost.getPostId();
							// 跳转到相关页面
							intent.putExtra("postId", commentPostId);
							// The postId here is the post the reply belongs to, so the detail
							// screen opens on that post.
							startActivity(intent);
						}
						break;
					case 2:
						if(position <= praiseMeList.size()){
							AbCirclePostComment abCirclePraisePost = praiseMeAdapter.getItem(position - 1);
							long praisePostId = abCirclePraisePost.getPostId();
							// 跳转到相关页面
							intent.putExtra("postId", praisePostId);
							// The postId here is the post that was praised.
							startActivity(intent);
						}
						break;
					default:
						break;
				}
			}
		});

		// 刷新动画开始前的监听器
		circleDetailsLv
				.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {

					@Override
					public void onPreRefreshingAnim() {
						// Sets the footer loading text before each refresh animation.
						circleDetailsLv
								.setFooterLoadingViewHeaderText("加载更多");// 设置底部加载提示文字
					}
				});

	}
	
	/**
	 * 当列表滑动到最底部时加载更多响应
	 */
	private void setLastItemListener(){
		// Replaces any earlier last-item listener, so calling this repeatedly never stacks
		// listeners.
		circleDetailsLv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			public void onLastItemVisible() {
				// loadingMore goes true before the request and back to false in that request's
				// onFinish, so repeated bottom-reach events while a page is in flight send no
				// duplicates. Example: pageNum 4 and idle means page 4 is requested once.
				if(pageNum < maxPageNum && !loadingMore){
					loadingMore = true;
					switch (action) {
					case 0:
						loadMyPostList(false);
						break;
					case 1:
						loadMyCommentList(false);
						break;
					case 2:
						loadPraiseMeList(false);
						break;
					default:
						break;
					}
				}
			}
		});
	}
	
}
