/*
 * Shows one incoming request to join a team and lets the user accept or reject it. onCreate reads
 * the requester's name, avatar and message id from the intent extras and displays them. Either
 * button posts the session code and message id to its own endpoint through handleRequest. On a "0"
 * status it broadcasts a team-message update and closes the screen.
 */
package cn.peltetia.aresbook.activity.locker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseActivity;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.view.CircularImage;

import com.lidroid.xutils.BitmapUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 申请加入球队界面
 */

public class RequestJoinActivity extends BaseActivity implements
		View.OnClickListener {
	private Button agreeBtn;
	private Button rejectBtn;
	private TextView requestName;
	private ImageView ivBack;
	private CircularImage friendRequestHead;
	private String requestUserId;
	/**
	 * Set to -1 when the "id" extra is absent; that value is still posted as-is.
	 */
	private long messageId;
	private String headImg;
	private String name;
	private AbUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_jointeam);
		requestUserId = getIntent().getStringExtra("requestUserId");
		messageId = getIntent().getLongExtra("id", -1);
		headImg = getIntent().getStringExtra("image");
		name = getIntent().getStringExtra("name");
		requestName = (TextView) findViewById(R.id.requestname);
		agreeBtn = (Button) findViewById(R.id.AgreeBtn);
		agreeBtn = (Button) findViewById(R.id.AgreeBtn);
		rejectBtn = (Button) findViewById(R.id.RefuseBtn);
		friendRequestHead = (CircularImage) findViewById(R.id.friendRequestHead);
		ivBack = (ImageView) findViewById(R.id.friendRequestHandleBarBack);

		ivBack.setOnClickListener(this);
		agreeBtn.setOnClickListener(this);
		rejectBtn.setOnClickListener(this);

		// Null extras become empty strings so that setText and display always get a string.
		if(name==null){
			name="";
		}

		requestName.setText(name);

		BitmapUtils bitmapUtils = new BitmapUtils(this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_none);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_none);
		// RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		if(headImg==null){
			headImg="";
		}
		bitmapUtils.display(friendRequestHead, headImg);

	}

	@Override
	public void onClick(View v) {
		// Accept and reject share handleRequest and differ only in the endpoint.
		if (v.getId() == R.id.AgreeBtn) {
			handleRequest(AbConstants.BASE_API_ROOT + "/api/abTeam/acceptJoinTeam.do");
		} else if (v.getId() == R.id.RefuseBtn) {
			handleRequest(AbConstants.BASE_API_ROOT + "/api/abTeam/rejectJoinTeam.do");
		} else if (v.getId() == R.id.friendRequestHandleBarBack) {
			this.finish();
		}
	}

	private void handleRequest(String url) {
		user = UserController.getInstance(RequestJoinActivity.this).getUserInfo();
		// Without a logged-in user nothing is sent and no message is shown.
		if (user != null) {
			RequestParams params = new RequestParams();
			params.put("sessionCode", user.getSessionCode());
			params.put("messageId", messageId);
			AsyncHttpUtil.post(url, params,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							try {
								// Status "0" closes the screen after the broadcast, and "1" shows
								// a failure toast. Any other status, or a JSONException, leaves
								// the screen with no message.
								if (response.getString("status").equals("0")) {
									RequestJoinActivity.this.showShortToast("操作成功");
									Intent intent = new Intent();
									intent.setAction("COM.LOCKER.UPDATETEAMMESSAGE");
									sendBroadcast(intent);
									RequestJoinActivity.this.finish();
								} else if (response.getString("status").equals("1")) {
									RequestJoinActivity.this.showShortToast("操作失败");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
							RequestJoinActivity.this.showShortToast("请求失败");
						}

					});
		}
	}


	@Override
	protected void initViews() {

	}

	@Override
	protected void initEvents() {

	}
}
