/*
 * Lets the user write a post in a circle and upload it with optional images. onCreate reads the
 * session code and circle id from the launching intent. The title and body come from two text
 * fields. Each image picked through the system content picker is compressed, shown as a thumbnail
 * and recorded by path in imageList. Tapping a thumbnail opens PhotoActivity, and a result with
 * code 44 removes that image again. Posting sends one multipart request carrying the text fields
 * and every listed image, and finishes the activity when the server answers with status "0".
 */
package cn.peltetia.aresbook.activity.circle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.me.PhotoActivity;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.BitmapCompressor;
import cn.peltetia.aresbook.utils.DensityUtils;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子帖子详情页 - 写帖
 */
public class CircleDetailsAddPostActivity extends BaseActivity implements View.OnClickListener{

	// 变量 参数
	private String sessionCode = "";
	/**
	 * Stays 0 when the launching intent carries no "abCircleId" extra.
	 */
	private long abCircleId;

	// UI控件
	private ImageView circle_details_post_bar_brack_iv = null;// 返回键
	private EditText circle_details_post_content_title_et = null;// 标题
	private EditText circle_details_post_content_content_et = null;// 内容
	private TextView circle_details_post_content_addpic_tv = null;// 图片描述
	private ImageView circle_details_post_content_addpic_iv = null;// 添加图片
	private Button circle_details_post_content_cancle = null;// 取消
	private Button circle_details_post_content_post = null;// 发帖
	private LinearLayout circle_details_post_content_pic_ll = null;// 帖子详情页 - 写帖 添加的图片容器
	/**
	 * Paths of the compressed images in the order they were picked; each entry equals the tag of
	 * its thumbnail in the pic container, and its index names its upload part.
	 */
	private List<String> imageList = new ArrayList<String>();
	private List<File> fileList = new ArrayList<>();
	private GridView circle_details_post_content_pic_gv = null; // 显示图片
	private SimpleAdapter circleDetailsPostPontentPicAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_theme_details_post);
		// initViews must run before initEvents, which calls setOnClickListener on the fields
		// assigned here; in the other order those fields are still null.
		initViews();
		getIntentDetails(getIntent());
		initData();
		initEvents();
	}

	// 传递数据
	private void getIntentDetails(Intent intent) {
		sessionCode = intent.getStringExtra("sessionCode");
		abCircleId = intent.getLongExtra("abCircleId", 0);
	}

	@Override
	protected void initViews() {
		circle_details_post_bar_brack_iv = (ImageView) findViewById(R.id.circle_details_post_bar_brack_iv);
		circle_details_post_content_title_et = (EditText) findViewById(R.id.circle_details_post_content_title_et);
		circle_details_post_content_content_et = (EditText) findViewById(R.id.circle_details_post_content_content_et);
		circle_details_post_content_addpic_iv = (ImageView) findViewById(R.id.circle_details_post_content_addpic_iv);
		circle_details_post_content_addpic_tv = (TextView) findViewById(R.id.circle_details_post_content_addpic_tv);
		circle_details_post_content_cancle = (Button) findViewById(R.id.circle_details_post_content_cancle);
		circle_details_post_content_post = (Button) findViewById(R.id.circle_details_post_content_post);
		circle_details_post_content_pic_ll = (LinearLayout) findViewById(R.id.circle_details_post_content_pic_ll);
		circle_details_post_content_pic_gv = (GridView) findViewById(R.id.circle_details_post_content_pic_gv);
	}

	protected void initData() {
	}

	@Override
	protected void initEvents() {
		circle_details_post_bar_brack_iv.setOnClickListener(this);
		circle_details_post_content_cancle.setOnClickListener(this);
		circle_details_post_content_post.setOnClickListener(this);
		circle_details_post_content_addpic_iv.setOnClickListener(this);
		circle_details_post_content_addpic_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_details_post_bar_brack_iv:// 返回
			finish();
			break;
		case R.id.circle_details_post_content_addpic_tv:// 添加图片描述
			// The caption forwards its click to the image button, so both start the same picker.
			circle_details_post_content_addpic_iv.performClick();
			break;
		case R.id.circle_details_post_content_addpic_iv:// 添加贴子图片
			Intent pickIntent = new Intent();
			pickIntent.setType("image/*");
			pickIntent.setAction(Intent.ACTION_GET_CONTENT);
			this.startActivityForResult(pickIntent, 1);
			break;
		case R.id.circle_details_post_content_cancle:// 取消
			finish();
			break;
		case R.id.circle_details_post_content_post:// 发帖
			String postContentTitle = circle_details_post_content_title_et.getText().toString().trim();
			String postContentText = circle_details_post_content_content_et.getText().toString().trim();
			// The limit applies to the trimmed title, e.g. 201 characters shows the toast and
			// sends nothing; an empty title is accepted, but the trimmed body must not be empty.
			if (postContentTitle.length() > 200) {
				Toast.makeText(this, "亲，标题太长了，改短一点吧。", Toast.LENGTH_SHORT).show();
			} else if ("".equals(postContentText) || postContentText == null) {
				Toast.makeText(this, "请输入正文内容...", Toast.LENGTH_SHORT).show();
			} else {
				addPost(postContentTitle, postContentText);
			}
			break ;
		default:
			break ;
		}
	}

	/**
	 * 发帖
	 * @param postContentTitle 帖子标题
	 * @param postContentText 帖子内容
	 */
	private void addPost(String postContentTitle, String postContentText) {
		//添加请求参数
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("title", postContentTitle);
		params.put("content", postContentText);
		params.put("circleId", abCircleId);
		// Forces a multipart body even when no image is attached, so a post with zero images is
		// encoded the same way as one with files.
		params.setForceMultipartEntityContentType(true);

		//添加帖子图片
		for (int i=0; i<imageList.size(); i++) {
			File imageFile = new File(imageList.get(i));
			try {
				params.put("iconFile_" + i, imageFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		//请求连接
		String url = AbConstants.BASE_API_ROOT + "/api/abCircle/addPost.do";
		// Disabled while the request is in flight so repeated taps cannot submit the same post
		// twice; onFinish and each result callback enable it again.
		circle_details_post_content_post.setEnabled(false);
		AsyncHttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadingDialog("正在发贴中,请稍候...");
			}
			@Override
			public void onFinish() {
				dismissLoadingDialog();
				circle_details_post_content_post.setEnabled(true);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				circle_details_post_content_post.setEnabled(true);
				try {
					String status = response.getString("status");
					// Status "0" is success and closes the screen; any other status shows the
					// server's data.errorMsg.
					if ("0".equals(status)) {//成功
						finish();
					} else {//请求参数没通过
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CircleDetailsAddPostActivity.this, errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Reached when status or data.errorMsg is absent or malformed, so a fixed
					// message is shown instead.
					T.showShort(CircleDetailsAddPostActivity.this, "解释错误");
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				circle_details_post_content_post.setEnabled(true);
				throwable.printStackTrace();
				// Connection errors get fixed messages. Other failures show data.errorMsg when
				// the body carries it, and a generic message otherwise.
				if (throwable instanceof ConnectException) {
					T.showShort(CircleDetailsAddPostActivity.this, "亲，断网了吗？网络连接错误哦");
				} else if (throwable instanceof ConnectTimeoutException) {
					T.showShort(CircleDetailsAddPostActivity.this, "亲，连接超时，检查一下网络吧");
				} else {
					if (errorResponse != null) {
						try {
							String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
							T.showShort(CircleDetailsAddPostActivity.this, errorMsg);
						} catch (JSONException e) {
							e.printStackTrace();
							T.showShort(CircleDetailsAddPostActivity.this, "发贴失败，请稍后再试");
						}
					} else {
						T.showShort(CircleDetailsAddPostActivity.this, "发贴失败，请稍后再试");
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				circle_details_post_content_post.setEnabled(true);
				throwable.printStackTrace();
				T.showShort(CircleDetailsAddPostActivity.this, "发贴失败，请稍后再试");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is tested, so any request returning RESULT_OK lands here; the
		// deletion result from PhotoActivity uses code 44 and skips this branch.
		if (resultCode == RESULT_OK) {
			Uri uri = data.getData();
			Log.e("uri", uri.toString());
			// 压缩用户选择的图片并加入图片容器
			try {
				// The compressed copy, not the picked Uri, is what gets listed and later uploaded.
				Uri compressorUri = BitmapCompressor.getImagePath4(this, uri);
				String picPath = compressorUri.getPath();

				final ImageView imageView = new ImageView(this);
				// A 100 dp square converted to pixels for the screen density, so thumbnails match
				// in size across devices.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 100));
			imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// If compression or loading throws before addView, neither a thumbnail nor a path
				// is added, keeping the container and imageList in step.
				DownloadPic.loadAddPostIMG(this, imageView, compressorUri.toString());
				circle_details_post_content_pic_ll.addView(imageView);
				imageList.add(picPath);
				// The tag ties the view to its imageList entry; both the preview click and the
				// removal below look the image up by this path.
				imageView.setTag(picPath);

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String photoPath = (String) imageView.getTag();
						Intent intent = new Intent(CircleDetailsAddPostActivity.this, PhotoActivity.class);
						intent.putExtra("addPostPhoto", photoPath);
						// Request code 44 routes PhotoActivity's answer to the removal block
						// below.
						startActivityForResult(intent, 44);

					}
				});

			} catch (Exception e) {
				Log.e("Exception", e.getMessage(), e);
			}
		}

		// PhotoActivity asks for removal by returning result code 44 with the image's path in the
		// "path" extra.
		if (requestCode == 44 && resultCode == 44) {
			String getValue = data.getStringExtra("path");

			for (int i = 0; i < circle_details_post_content_pic_ll.getChildCount(); i++) {// 获取添加图片里子控件的个数

				ImageView imageView = (ImageView) circle_details_post_content_pic_ll.getChildAt(i);// 循环遍历图片
				String tag = (String) imageView.getTag();
				// Matches by tag, then drops both the thumbnail and the first equal path from
				// imageList, so nothing removed from the screen is uploaded.
				if (tag.equals(getValue)) {
					circle_details_post_content_pic_ll.removeView(imageView);
					imageList.remove(getValue);
				}

			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
