/*
 * Lets a user post a notice for one event: a title, a body and an optional picture that is
 * compressed when picked and uploaded as a file. The session code and event id come from the
 * launching intent. onClick checks the two texts, then addNotice posts everything to
 * addEventNotice.do and closes the screen when the server answers status "0". The picture exists
 * only as a local path in noticePic, which onActivityResult sets after a pick and clears when
 * PhotoActivity reports a delete.
 */
package cn.peltetia.aresbook.activity.campaign;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.me.PhotoActivity;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.BitmapCompressor;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ConnectException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布赛事公告：标题、内容和一张可选的图片
 */
public class CampaignNoticeAddActivity extends BaseActivity implements View.OnClickListener {

	// 标题栏
	private TextView campaignNoticeAddBarBack = null;
	// 内容区
	private EditText campaignNoticeAddTitle = null;// 标题
	private EditText campaignNoticeAddContent = null;// 内容
	private TextView campaignNoticeAddPicTv = null;// 添加图片
	private ImageView campaignNoticeAddPic = null;// 已选图片
	private Button campaignNoticeAddSave = null;// 发布

	private String sessionCode = "";
	/**
	 * Stays -1 when the intent has no campaignId extra, and that value is then sent as abEventId
	 * unchanged.
	 */
	private long campaignId = -1;
	/**
	 * 压缩后图片的本地路径，""表示没有选图片
	 */
	private String noticePic = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_notice_add);
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void initViews() {
		campaignNoticeAddBarBack = (TextView) findViewById(R.id.campaignNoticeAddBarBack);
		campaignNoticeAddTitle = (EditText) findViewById(R.id.campaignNoticeAddTitle);
		campaignNoticeAddContent = (EditText) findViewById(R.id.campaignNoticeAddContent);
		campaignNoticeAddPicTv = (TextView) findViewById(R.id.campaignNoticeAddPicTv);
		campaignNoticeAddPic = (ImageView) findViewById(R.id.campaignNoticeAddPic);
		campaignNoticeAddSave = (Button) findViewById(R.id.campaignNoticeAddSave);
	}

	protected void initDatas() {
		Intent intent = getIntent();
		sessionCode = intent.getStringExtra("sessionCode");
		campaignId = intent.getLongExtra("campaignId", -1);
	}

	@Override
	protected void initEvents() {
		campaignNoticeAddBarBack.setOnClickListener(this);
		campaignNoticeAddPicTv.setOnClickListener(this);
		campaignNoticeAddPic.setOnClickListener(this);
		campaignNoticeAddSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.campaignNoticeAddBarBack:
			finish();
			break;
		case R.id.campaignNoticeAddPicTv:// 添加图片
			Intent pickIntent = new Intent();
			pickIntent.setType("image/*");
			pickIntent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1 is what onActivityResult matches to treat the returned Uri as the
			// chosen picture.
			startActivityForResult(pickIntent, 1);
			break;
		case R.id.campaignNoticeAddPic:// 查看或删除已选图片
			Intent intent = new Intent(this, PhotoActivity.class);
			// Passes the path of the compressed copy, so PhotoActivity shows the same file that
			// will be uploaded.
			intent.putExtra("addNoticePhoto", noticePic);
			// PhotoActivity的删除按钮以结果码44返回
			startActivityForResult(intent, 44);
			break;
		case R.id.campaignNoticeAddSave:// 发布
			String title = campaignNoticeAddTitle.getText().toString().trim();
			String content = campaignNoticeAddContent.getText().toString().trim();
			// Both texts were trimmed first, so a title of only spaces counts as empty and stops
			// the post with a toast.
			if ("".equals(title)) {
				T.showShort(this, "请输入公告标题！");
			} else if ("".equals(content)) {
				T.showShort(this, "请输入公告内容！");
			} else {
				addNotice(title, content);
			}
			break;
		}
	}

	/**
	 * 发布公告
	 */
	private void addNotice(String title, String content) {
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventId", campaignId);
		params.put("title", title);
		params.put("content", content);
		// The file part is added only when a picture was picked. If the file can no longer be
		// opened, the exception is printed and the notice is posted without the picture.
		if (!"".equals(noticePic)) {
			try {
				params.put("imageFile", new File(noticePic));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/addEventNotice.do";
		// 请求返回前禁用按钮，防止重复提交
		campaignNoticeAddSave.setEnabled(false);
		// A JSON reply with status "0" means success; any other status carries the message to show
		// in data.errorMsg.
		AsyncHttpUtil.post(this, url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadingDialog("正在提交中,请稍候...");
			}

			@Override
			public void onFinish() {
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				// The button is re-enabled in both onSuccess and onFailure, so every finished
				// request allows another attempt. A status of "0" then closes the screen anyway.
				campaignNoticeAddSave.setEnabled(true);
				try {
					String status = response.getString("status");
					// 成功后关闭本页，公告列表返回时重新加载第一页
					if ("0".equals(status)) {
						finish();
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignNoticeAddActivity.this, errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					T.showShort(CampaignNoticeAddActivity.this, "解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				campaignNoticeAddSave.setEnabled(true);
				throwable.printStackTrace();
				// Connection and timeout errors get fixed messages. Any other failure shows text
				// only when the server sent a JSON body with data.errorMsg; otherwise only the
				// dialog closes.
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignNoticeAddActivity.this, "亲，断网了吗？网络连接错误哦");
				} else if (throwable instanceof ConnectTimeoutException) {
					T.showShort(CampaignNoticeAddActivity.this, "亲，连接超时，检查一下网络吧");
				} else if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignNoticeAddActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Uri uri = data.getData();
			try {
				// 压缩图片，上传的是压缩后的文件
				Uri compressorUri = BitmapCompressor.getImagePath4(this, uri);
				// noticePic keeps the path of the compressed copy that addNotice uploads. If
				// compression throws, noticePic is not reassigned, so any earlier choice stays and
				// the error is only logged.
				noticePic = compressorUri.getPath();
				DownloadPic.loadCampaignNoticePicIMG(this, campaignNoticeAddPic, compressorUri.toString());
				campaignNoticeAddPic.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Log.e("Exception", e.getMessage(), e);
			}
		}
		// PhotoActivity里点了删除：去掉已选图片
		if (requestCode == 44 && resultCode == 44) {
			noticePic = "";
			// Emptying noticePic, clearing the drawable and hiding the view together keep the
			// preview and the upload in step.
			campaignNoticeAddPic.setImageDrawable(null);
			campaignNoticeAddPic.setVisibility(View.GONE);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
