/*
 * Shows one incoming friend request passed in through the launching Intent and lets the user
 * accept or reject it on the server. onCreate looks up the views, copies the extras into fields
 * and views, then wires the click listeners; initDatas writes into views, so it must follow
 * initViews. A click on either decision button first sets result code 0x02 for the caller. It then
 * posts the session code and request id, sends two broadcasts on status "0", and closes once any
 * reply with a status field arrives. The info row instead opens the sender's profile, passing the
 * stored friend object when one was supplied.
 */
package cn.peltetia.aresbook.activity.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

public class NewFriendsRequestHandleActivity extends BaseActivity implements View.OnClickListener {

	
	private 	ImageView friendRequestHandleBarBack = null;
	private 	RelativeLayout friendRequestInfoRl  = null;
	private 	CircularImage friendRequestHead = null;
	private 	TextView friendRequestName = null;
	private 	TextView friendRequestContentReply = null;
	private 	TextView friendRequestContent = null;
	private 	Button friendRequestRefuseBtn = null;
	private 	Button friendRequestAgreeBtn = null;
	
	/**
	 * Signed-in user, fetched anew from UserController on each click that needs it; when it is
	 * null no request is sent.
	 */
	private 	AbUser user;
	/**
	 * Friend record from the "friends" extra; it stays null when that extra is absent, and then
	 * the profile screen gets the "addFriendInfo" marker instead.
	 */
	private 	AbUser abUser;
	private 	String requestId;
	private 	String message;
	/**
	 * List index of the request in the caller, returned unchanged in the result; -1 when the extra
	 * is missing.
	 */
	private 	int mPosition ;
	private 	String friendId;
	/**
	 * False hides both decision buttons. The initial false is always overwritten in initDatas,
	 * where a missing extra counts as true.
	 */
	private 	boolean isDeal = false;
	private 	String  headImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_new_friends_request_handle);
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void initViews() {
		friendRequestHandleBarBack = (ImageView) findViewById(R.id.friendRequestHandleBarBack);
		friendRequestInfoRl = (RelativeLayout) findViewById(R.id.friendRequestInfoRl);
		friendRequestHead = (CircularImage) findViewById(R.id.friendRequestHead);
		friendRequestName = (TextView) findViewById(R.id.friendRequestName);
		friendRequestContentReply = (TextView) findViewById(R.id.friendRequestContentReply);
		friendRequestContent = (TextView) findViewById(R.id.friendRequestContent);
		friendRequestRefuseBtn = (Button) findViewById(R.id.friendRequestRefuseBtn);
		friendRequestAgreeBtn = (Button) findViewById(R.id.friendRequestAgreeBtn);
	}

	private void initDatas(){
		//需要Intent传递参数过来
		Intent intent = getIntent();
		friendRequestName.setText(intent.getStringExtra("friendName"));
		requestId = intent.getStringExtra("requestId");
		message = intent.getStringExtra("message");
		friendId = intent.getStringExtra("friendId");
		mPosition = intent.getIntExtra("position", -1);
		isDeal  = intent.getBooleanExtra("isDeal", true);
		headImg = intent.getStringExtra("headImg");
		if(intent.getSerializableExtra("friends")!=null){
			abUser= (AbUser) intent.getSerializableExtra("friends");
		}
		if(!isDeal){
			friendRequestAgreeBtn.setVisibility(View.GONE);
			friendRequestRefuseBtn.setVisibility(View.GONE);
		}
		friendRequestContent.setText(message);
		// A null URL is replaced by the empty string before display. The placeholder head is
		// configured for both loading and failed loads, so the circle shows it until, or instead
		// of, the downloaded picture.
		if (headImg == null) {
			headImg = "";
		}
		BitmapUtils bitmapUtils = new BitmapUtils(NewFriendsRequestHandleActivity.this);
		bitmapUtils.configDefaultLoadingImage(R.drawable.img_circle_head);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.img_circle_head);
		// RGB_565 stores two bytes per pixel instead of four and has no alpha channel.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmapUtils.display(friendRequestHead, headImg);
		
	}
	
	@Override
	protected void initEvents() {
		friendRequestHandleBarBack.setOnClickListener(this);
		friendRequestInfoRl.setOnClickListener(this);
		friendRequestRefuseBtn.setOnClickListener(this);
		friendRequestAgreeBtn.setOnClickListener(this);
		
	}


	
	@Override
	public void onClick(View v) {
		// The result is set before dispatch, only for the refuse and agree buttons. The caller
		// then receives code 0x02 with "Refuse" after the refuse button and "Agree" after the
		// agree button, isDeal true and the original position.
		Intent intent = new Intent(this, NewFriendsRequestActivity.class);
		intent.putExtra("requestResult", v.getId() == R.id.friendRequestRefuseBtn ? "Refuse" : "Agree");
		intent.putExtra("position", mPosition);
		intent.putExtra("isDeal", true);
		if (v.getId() == R.id.friendRequestRefuseBtn || v.getId() == R.id.friendRequestAgreeBtn) {
			setResult(0x02, intent);
		}
		// Dispatch happens after the result is set, so the 0x02 result stays in place whether the
		// server call below succeeds, fails, or is never made because no user is stored.
		switch (v.getId()) {
		case R.id.friendRequestHandleBarBack:
			finish();
			break;
		case R.id.friendRequestInfoRl:
			user = UserController.getInstance(this).getUserInfo();
			Intent i = new Intent(this, FriendsInfoActivity.class);
			// friendId must hold a decimal number: parseLong throws NumberFormatException on null
			// or on any other text, and nothing here catches it.
			i.putExtra("friendId", Long.parseLong(friendId));
			i.putExtra("friendName", friendRequestName.getText().toString());
			if (user != null) {
				i.putExtra("sessionCode", user.getSessionCode());
			}
			if (abUser != null) {
				i.putExtra("friend", abUser);
			}else {
				i.putExtra("addFriendInfo", "addFriendInfo");
			}
			startActivity(i);
			break;
		case R.id.friendRequestRefuseBtn:
			// Each decision re-reads the user; when none is stored, the click does nothing beyond
			// the result already set.
			user = UserController.getInstance(this).getUserInfo();
			if (user != null) {
				RequestParams params = new RequestParams();
				params.put("sessionCode", user.getSessionCode());
				params.put("requestId", requestId);
				String url = AbConstants.BASE_API_ROOT+"/api/abUser/rejectFriendRequest.do";
				AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							// Only status "0" triggers the two broadcasts, so listeners for
							// friends and for requests can reload. Status "1" gets a failure
							// toast, and any other value gets no toast.
							if (response.getString("status").equals("0")) {
								showShortToast("拒绝添加好友请求");
								sendBroadcast(new Intent("COM.ME.UPDATEFRIENDS"));
								sendBroadcast(new Intent("COM.ME.FRIENDREQUEST"));
							}else if (response.getString("status").equals("1")) {
								showShortToast("请求失败");
							}
							// The screen closes after any reply whose status could be read. A
							// reply without a "status" key throws JSONException, which is only
							// logged, and the screen stays open.
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						showShortToast("请求失败");
					}
				});
			}
			break;
		// Mirrors the refuse branch but calls the accept endpoint with its own toast texts; status
		// handling and closing follow the same rules.
		case R.id.friendRequestAgreeBtn:
			user = UserController.getInstance(this).getUserInfo();
			if (user != null) {
				RequestParams params = new RequestParams();
				params.put("sessionCode", user.getSessionCode());
				params.put("requestId", requestId);
				String url = AbConstants.BASE_API_ROOT+"/api/abUser/acceptFriendRequest.do";
				AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						try {
							if (response.getString("status").equals("0")) {
								showShortToast("添加好友成功");
								sendBroadcast(new Intent("COM.ME.UPDATEFRIENDS"));
								sendBroadcast(new Intent("COM.ME.FRIENDREQUEST"));
							}else if (response.getString("status").equals("1")) {
								showShortToast("添加好友失败");
							}
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						showShortToast("请求失败");
					}
				});
			}
			break;
		default:
			break;
		}
	}

}
