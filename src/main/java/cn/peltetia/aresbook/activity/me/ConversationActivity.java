/*
 * Hosts the RongIM conversation screen for a private or group chat described by the launching
 * intent's data URI. The URI supplies targetId, title and, as its last path segment, the
 * conversation type. A group type shows the manager button and fetches whether the user manages
 * that group. Photo-collection and camera input extensions are installed for private and group
 * chats before the ConversationFragment is added. The manager button then opens
 * GroupManagerActivity with the fetched group info.
 */
package cn.peltetia.aresbook.activity.me;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.ABChatMyGroup;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.photo.NewCameraInputProviders;
import cn.peltetia.aresbook.photo.PhotoCollectionsProvider;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation.ConversationType;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *	会话页面
 */
public class ConversationActivity extends FragmentActivity implements OnClickListener {

	private String title;// 聊天的用户名或群名称
	private TextView tvName;
	private ImageButton ibBack,ibManager;
	private String groupId;
	private AbUser user;
	/**
	 * Holds only the isManager flag from groupInfo. It stays null until that request succeeds with
	 * status "0".
	 */
	private ABChatMyGroup abChatMyGroup;
	private String friendId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.e("", "----ConversationActivity-----onCreate--");
		// 获取对方用户id
		friendId = getIntent().getData().getQueryParameter("targetId");
		// initView shows this in the header, so it has to be read before initView runs.
		title = getIntent().getData().getQueryParameter("title");

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.de_activity);
		initView();
		// The path segment is upper-cased to match the enum name, so a URI ending in "group"
		// becomes GROUP.
		if (ConversationType.GROUP.toString()
				.equals(getIntent().getData().getLastPathSegment().toUpperCase())) {
			ibManager.setVisibility(View.VISIBLE);
			ibManager.setOnClickListener(this);
			groupId = getIntent().getData().getQueryParameter("targetId");
			initGroupInfo(groupId);

		}

		//新建一个输入框的扩展Provider数组
		InputProvider.ExtendProvider[] provider = {
				new PhotoCollectionsProvider(RongContext.getInstance()),
				new NewCameraInputProviders(RongContext.getInstance()),
		};

		// Both conversation types are reset, so private and group chats show the same two
		// extensions.
		RongIM.getInstance().resetInputExtensionProvider(
				ConversationType.PRIVATE, provider);
		RongIM.getInstance().resetInputExtensionProvider(
				ConversationType.GROUP, provider);

		// When the activity is recreated, the fragment manager restores the existing fragment, so
		// adding another here would stack a second copy.
		if (savedInstanceState == null) {
			ConversationFragment fragment = new ConversationFragment();// 新建ConversationFragment
			FragmentManager fragManager = getSupportFragmentManager();// 获得FragmentManager
			FragmentTransaction trans = fragManager.beginTransaction();// 获得FragmentTransaction，开始一次transaction事务
			trans.add(R.id.de_content, fragment);// 添加fragment到id为de_content的容器中
			trans.commit();
		}
	}


	private void initGroupInfo(String groupId) {

		user = UserController.getInstance(this).getUserInfo();
		if (user != null) {
			RequestParams params = new RequestParams();
			params.put("sessionCode", user.getSessionCode());
			params.put("groupId",groupId);
			String url = AbConstants.BASE_API_ROOT +  "/api/chat/groupInfo.do";
			AsyncHttpUtil.post(url , params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// abChatMyGroup is set only for status "0" with a data object. Other
						// statuses and parse errors leave it unchanged.
						if (response.getString("status").equals("0")) {
							JSONObject jsonObject = response.getJSONObject("data");
							if (jsonObject != null) {
								abChatMyGroup = new ABChatMyGroup();
								abChatMyGroup.setIsManager(jsonObject.getBoolean("isManager"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
				}
			});
		}

	}

	private void initView() {
		tvName = (TextView) findViewById(R.id.name);
      	tvName.setText(title);
		tvName.setFocusable(true);
		tvName.setFocusableInTouchMode(true);
		tvName.requestFocus();
		tvName.requestFocusFromTouch();
		ibBack = (ImageButton) findViewById(R.id.ib_back);
		ibManager=(ImageButton) findViewById(R.id.ib_manager);
		ibBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ib_back) {
			finish();
		}
		// This check is separate from the back-button check. The extra carries abChatMyGroup as it
		// is at click time, which is null if groupInfo has not returned yet.
		if (v.getId() == R.id.ib_manager) {
			Intent intent=new Intent(ConversationActivity.this,GroupManagerActivity.class);
			intent.putExtra("abChatMyGroup",abChatMyGroup);
			startActivity(intent.putExtra("groupId", groupId));
		}
	}
}
