/*
 * Shows one event notice. Its time and publisher come straight from the launching intent's extras,
 * while its title, content and picture are fetched once from loadEventNotice.do by notice id.
 * initDatas must run after initViews because it writes into those views. The picture area appears
 * only when the reply carries a real image address.
 */
package cn.peltetia.aresbook.activity.campaign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.utils.T;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.net.ConnectException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赛事公告详情。发布时间和发布者来自列表页传来的extras，标题、内容和图片按公告id加载。
 */
public class CampaignNoticeDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView campaignNoticeDetailBarBack = null;
	private TextView noticeDetailTitle = null;
	private TextView noticeDetailTime = null;
	private TextView noticeDetailSponsor = null;
	private TextView noticeDetailContent = null;
	private ImageView noticeDetailPic = null;

	/**
	 * Stays -1 if the intent lacks noticeId, and that value is then sent as abEventNoticeId as is.
	 */
	private long noticeId = -1;
	private String sessionCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_campaign_notice_detail);
		initViews();
		initDatas();
		initEvents();
		// loadNotice runs last, so sessionCode and noticeId have already been read from the
		// intent.
		loadNotice();
	}

	@Override
	protected void initViews() {
		campaignNoticeDetailBarBack = (TextView) findViewById(R.id.campaignNoticeDetailBarBack);
		noticeDetailTitle = (TextView) findViewById(R.id.noticeDetailTitle);
		noticeDetailTime = (TextView) findViewById(R.id.noticeDetailTime);
		noticeDetailSponsor = (TextView) findViewById(R.id.noticeDetailSponsor);
		noticeDetailContent = (TextView) findViewById(R.id.noticeDetailContent);
		noticeDetailPic = (ImageView) findViewById(R.id.noticeDetailPic);
	}

	protected void initDatas() {
		Intent intent = getIntent();
		noticeId = intent.getLongExtra("noticeId", -1);
		sessionCode = intent.getStringExtra("sessionCode");
		String createTime = intent.getStringExtra("createTime");
		String sponsor = intent.getStringExtra("sponsor");
		// A missing extra leaves whatever text the layout gives these views.
		if (createTime != null) {
			noticeDetailTime.setText(createTime);
		}
		if (sponsor != null) {
			noticeDetailSponsor.setText(sponsor);
		}
	}

	@Override
	protected void initEvents() {
		campaignNoticeDetailBarBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.campaignNoticeDetailBarBack:
			finish();
			break;
		}
	}

	/**
	 * 加载公告详情
	 */
	private void loadNotice() {
		RequestParams params = new RequestParams();
		params.put("sessionCode", sessionCode);
		params.put("abEventNoticeId", noticeId);
		String url = AbConstants.BASE_API_ROOT + "/api/abEvent/loadEventNotice.do";
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoadingDialog("正在加载中,请稍候...");
			}

			@Override
			public void onFinish() {
				// The dialog opens in onStart and closes in onFinish, which the library calls
				// after either outcome.
				dismissLoadingDialog();
			}

			@Override
			public void onSuccess(int code, Header[] headers, JSONObject response) {
				try {
					String status = response.getString("status");
					// Status "0" means data holds the notice; any other status means data holds
					// errorMsg instead.
					if ("0".equals(status)) {
						JSONObject data = response.getJSONObject("data");
						noticeDetailTitle.setText(data.getString("title"));
						noticeDetailContent.setText(data.getString("content"));
						// 没有图片的公告不显示图片区
						String icon = data.getString("icon");
						// org.json's getString turns a JSON null into the text "null", so both
						// that and an empty string mean there is no picture, and the view is
						// hidden.
						if (!"".equals(icon) && !"null".equals(icon)) {
							noticeDetailPic.setVisibility(View.VISIBLE);
							DownloadPic.loadCampaignNoticePicIMG(CampaignNoticeDetailActivity.this, noticeDetailPic, icon);
						} else {
							noticeDetailPic.setVisibility(View.GONE);
						}
					} else {
						String errorMsg = response.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignNoticeDetailActivity.this, errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Any missing field in the reply lands here and shows a generic parse-error
					// toast. Fields set before the missing one stay on screen.
					T.showShort(CampaignNoticeDetailActivity.this, "解释错误");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				// Failures other than a lost connection or a timeout show a message only when the
				// server returned JSON with data.errorMsg.
				if (throwable instanceof ConnectException) {
					T.showShort(CampaignNoticeDetailActivity.this, "亲，断网了吗？网络连接错误哦");
				} else if (throwable instanceof ConnectTimeoutException) {
					T.showShort(CampaignNoticeDetailActivity.this, "亲，连接超时，检查一下网络吧");
				} else if (errorResponse != null) {
					try {
						String errorMsg = errorResponse.getJSONObject("data").getString("errorMsg");
						T.showShort(CampaignNoticeDetailActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
