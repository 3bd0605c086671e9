/*
 * Builds the Me tab: a ListView whose header holds the current user's avatar and name, a badge of
 * pending friend requests and entry rows, and whose items are the user's friends. Each onResume
 * reloads the user from UserController and, when there is one, sends two POST requests.
 * friendList.do refills both friendList and BaseApplication's shared friendIds, and
 * friendRequestList.do counts requests with status "S". Two broadcast receivers, registered in
 * onCreateView and unregistered in onDestroyView, rerun these loads when COM.ME.UPDATEFRIENDS or
 * COM.ME.FRIENDREQUEST arrives. The click handlers and both loads do nothing while user is null.
 */
package cn.peltetia.aresbook.fragment.me;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.me.AddFriendFindActivity;
import cn.peltetia.aresbook.activity.me.FriendsInfoActivity;
import cn.peltetia.aresbook.activity.me.GroupActivity;
import cn.peltetia.aresbook.activity.me.NewFriendsRequestActivity;
import cn.peltetia.aresbook.activity.me.PersonalInfoActivity;
import cn.peltetia.aresbook.activity.me.PersonalInfoMyCircleDetailsActivity;
import cn.peltetia.aresbook.activity.me.PersonalInfoSettingActivity;
import cn.peltetia.aresbook.adapter.locker.CommonAdapter;
import cn.peltetia.aresbook.adapter.locker.ViewHolder;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.entity.Friend;
import cn.peltetia.aresbook.fragment.SuperFragment;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.DownloadPic;
import cn.peltetia.aresbook.view.CircularImage;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "我"页面：当前用户的头像和名字、新的朋友（未处理的好友请求数）、添加好友、群组、我的球圈、设置，
 * 以及好友列表。好友列表同时写入BaseApplication的friendIds，供其他页面判断是否已是好友。
 */
public class MeMainFragment extends SuperFragment implements View.OnClickListener {

	private ListView friendLv;
	private CircularImage meHead;
	private TextView meName;
	private TextView newFriendNum;

	/**
	 * Given to CommonAdapter and refilled in place (clear, then add) rather than replaced,
	 * followed by notifyDataSetChanged.
	 */
	private List<Friend> friendList = new ArrayList<Friend>();
	private CommonAdapter<Friend> friendAdapter;
	/**
	 * Set in each onResume; while it is null every click and every load returns at once.
	 */
	private AbUser user;

	private UpdateFriendsReceiver updateFriendsReceiver;
	private FriendRequestReceiver friendRequestReceiver;

	public static MeMainFragment newInstance() {
		MeMainFragment fragment = new MeMainFragment();
		return fragment;
	}

	public MeMainFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Points mContext at the hosting activity whether or not a context was set before.
		mContext = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me_main, container, false);
		friendLv = (ListView) view.findViewById(R.id.me_friend_lv);
		// 个人信息和各入口作为列表头，好友在其下方
		View head = inflater.inflate(R.layout.fragment_me_main_head, friendLv, false);
		meHead = (CircularImage) head.findViewById(R.id.me_head);
		meName = (TextView) head.findViewById(R.id.me_name);
		newFriendNum = (TextView) head.findViewById(R.id.me_new_friend_num);
		head.findViewById(R.id.me_info_rl).setOnClickListener(this);
		head.findViewById(R.id.me_new_friend_rl).setOnClickListener(this);
		head.findViewById(R.id.me_add_friend_tv).setOnClickListener(this);
		head.findViewById(R.id.me_group_tv).setOnClickListener(this);
		head.findViewById(R.id.me_my_post_tv).setOnClickListener(this);
		head.findViewById(R.id.me_my_comment_tv).setOnClickListener(this);
		head.findViewById(R.id.me_praise_me_tv).setOnClickListener(this);
		head.findViewById(R.id.me_setting_tv).setOnClickListener(this);
		// The header is added before setAdapter, because on older platforms addHeaderView after
		// setAdapter throws.
		friendLv.addHeaderView(head);

		friendAdapter = new CommonAdapter<Friend>(mContext, friendList, R.layout.item_me_friend) {
			@Override
			public void convert(ViewHolder helper, Friend item) {
				helper.setText(R.id.me_friend_name, item.getName());
				helper.setImageUrl(R.id.me_friend_head, item.getHeadImg());
			}
		};
		friendLv.setAdapter(friendAdapter);
		friendLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头占了前面的位置
				int index = position - friendLv.getHeaderViewsCount();
				if (index < 0 || index >= friendList.size() || user == null) {
					return;
				}
				Friend friend = friendList.get(index);
				// The friend goes out twice: as an AbUser with only name and id set, and as
				// separate name and id extras.
				AbUser us = new AbUser();
				us.setName(friend.getName());
				us.setId(friend.getId());
				Intent intent = new Intent(mContext, FriendsInfoActivity.class);
				intent.putExtra("sessionCode", user.getSessionCode());
				intent.putExtra("friend", us);
				intent.putExtra("friendName", friend.getName());
				intent.putExtra("friendId", Long.valueOf(friend.getId()));
				startActivity(intent);
			}
		});

		// 好友变动（同意请求、删除好友）后刷新好友列表；收到好友请求推送后刷新请求数
		updateFriendsReceiver = new UpdateFriendsReceiver();
		// A new receiver is registered with each new view and removed in onDestroyView, so a
		// rebuilt view leaves no second receiver behind.
		getActivity().registerReceiver(updateFriendsReceiver, new IntentFilter("COM.ME.UPDATEFRIENDS"));
		friendRequestReceiver = new FriendRequestReceiver();
		getActivity().registerReceiver(friendRequestReceiver, new IntentFilter("COM.ME.FRIENDREQUEST"));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次回到本页都重新读取用户，资料修改或退出登录后随之更新
		user = UserController.getInstance(mContext).getUserInfo();
		if (user == null) {
			return;
		}
		DownloadPic.loadHeadIMG(mContext, meHead, user.getHeadImg());
		// A null or empty nickname falls back to the login username.
		if (user.getNickName() == null || "".equals(user.getNickName())) {
			meName.setText(user.getUsername());
		} else {
			meName.setText(user.getNickName());
		}
		// Both loads run on every resume, so coming back from the friend screens refreshes the
		// list and the badge.
		loadFriendList();
		loadFriendRequestCount();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// These calls must pair with the registrations in onCreateView; unregistering a receiver
		// that is not registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(updateFriendsReceiver);
		getActivity().unregisterReceiver(friendRequestReceiver);
	}

	@Override
	public void onClick(View v) {
		if (user == null) {
			return;
		}
		Intent intent;
		switch (v.getId()) {
		case R.id.me_info_rl:
			intent = new Intent(mContext, PersonalInfoActivity.class);
			intent.putExtra("sessionCode", user.getSessionCode());
			intent.putExtra("token", user.getToken());
			startActivity(intent);
			break;
		case R.id.me_new_friend_rl:
			startActivity(new Intent(mContext, NewFriendsRequestActivity.class));
			break;
		case R.id.me_add_friend_tv:
			startActivity(new Intent(mContext, AddFriendFindActivity.class));
			break;
		case R.id.me_group_tv:
			startActivity(new Intent(mContext, GroupActivity.class));
			break;
		case R.id.me_my_post_tv:
			startMyCircle(0);
			break;
		case R.id.me_my_comment_tv:
			startMyCircle(1);
			break;
		case R.id.me_praise_me_tv:
			startMyCircle(2);
			break;
		case R.id.me_setting_tv:
			intent = new Intent(mContext, PersonalInfoSettingActivity.class);
			intent.putExtra("createTime", user.getCreateTime());
			startActivity(intent);
			break;
		}
	}

	/**
	 * @param action 0我的帖子，1我的回复，2赞我的
	 */
	private void startMyCircle(int action) {
		Intent intent = new Intent(mContext, PersonalInfoMyCircleDetailsActivity.class);
		intent.putExtra("action", action);
		intent.putExtra("sessionCode", user.getSessionCode());
		intent.putExtra("headImg", user.getHeadImg());
		startActivity(intent);
	}

	/**
	 * 加载好友列表，并把好友id（字符串）写入BaseApplication的friendIds
	 */
	private void loadFriendList() {
		if (user == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionCode", user.getSessionCode());
		String url = AbConstants.BASE_API_ROOT + "/api/abUser/friendList.do";
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Status "0" means success; any other status carries data.errorMsg, which is
					// shown as a toast.
					if ("0".equals(response.getString("status"))) {
						JSONArray data = response.getJSONArray("data");
						// The shared ids are cleared only after a successful reply, so a failed
						// request keeps the previous friends and ids.
						List<String> friendIds = baseApplication.getFriendIds();
						friendIds.clear();
						friendList.clear();
						for (int i = 0; i < data.length(); i++) {
							JSONObject jsonObject = data.getJSONObject(i);
							Friend friend = new Friend();
							friend.setId(jsonObject.getInt("id"));
							friend.setName(jsonObject.getString("name"));
							friend.setHeadImg(jsonObject.getString("headImg"));
							friendList.add(friend);
							// The same id goes into friendIds as a string, so other screens
							// compare string ids.
							friendIds.add(jsonObject.getString("id"));
						}
						friendAdapter.notifyDataSetChanged();
					} else {
						showToast(response.getJSONObject("data").getString("errorMsg"));
					}
				} catch (JSONException e) {
					// A malformed reply is only logged.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// Shows a fixed failure toast and leaves the list as it was.
				showToast("请求失败");
			}
		});
	}

	/**
	 * 统计待处理（状态"S"）的好友请求，在"新的朋友"后显示数量，没有时隐藏
	 */
	private void loadFriendRequestCount() {
		if (user == null) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("sessionCode", user.getSessionCode());
		String url = AbConstants.BASE_API_ROOT + "/api/abUser/friendRequestList.do";
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Any other status leaves the badge as it was and shows no toast, unlike the
					// friend list.
					if ("0".equals(response.getString("status"))) {
						JSONArray data = response.getJSONArray("data");
						// For requests with statuses "S", "Y", "S" the badge shows 2; with none in
						// "S" it is hidden.
						int count = 0;
						for (int i = 0; i < data.length(); i++) {
							if ("S".equals(data.getJSONObject(i).getString("status"))) {
								count++;
							}
						}
						if (count > 0) {
							newFriendNum.setText(String.valueOf(count));
							newFriendNum.setVisibility(View.VISIBLE);
						} else {
							newFriendNum.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reloads both the friends and the badge, since a friend change can also settle a pending
	 * request.
	 */
	private class UpdateFriendsReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadFriendList();
			loadFriendRequestCount();
		}
	}

	/**
	 * Only the badge changes when a new request arrives, so the friend list is not fetched.
	 */
	private class FriendRequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadFriendRequestCount();
		}
	}

	/**
	 * These callbacks are left empty, so no password-error or retry handling runs here.
	 */
	@Override
	public void pwdError() {

	}

	@Override
	public void retry() {

	}

	@Override
	public void netError() {

	}
}
