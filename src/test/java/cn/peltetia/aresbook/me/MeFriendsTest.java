/*
 * Tests finding users, sending and handling friend requests, a friend's profile and deleting a
 * friend, against the test server's store. Users other than the signed-in one come from account(),
 * which only registers and logs in on the server. Requests are made directly through the
 * endpoints. Screens are then built with open() from intents and checked through their views,
 * toasts and the friendRequests and friends tables. MeChatTest imports the static helpers here.
 */
package cn.peltetia.aresbook.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AppTest;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.activity.me.*;
import cn.peltetia.aresbook.fragment.me.MeMainFragment;
import cn.peltetia.aresbook.model.AbUser;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Finding users, friend requests, a friend's profile and deleting a friend. */
public class MeFriendsTest extends AppTest {

	/** A user registered and logged in on the server only: the login data (id, sessionCode). */
	static JSONObject account(String name) throws Exception {
		// Every account gets the same password; the login reply's data holds the id and
		// sessionCode that the helpers below read.
		post("/abUser/register.do", "username", name, "password", "secret1");
		return post("/abUser/login.do", "username", name, "password", "secret1").getJSONObject("data");
	}

	/**
	 * Returns the stored id of a request from one user to another, found by scanning
	 * friendRequests. With several matches the last one scanned wins, and 0 means the server
	 * stored none.
	 */
	static long requestFrom(JSONObject from, long to, String message) throws Exception {
		post("/abUser/sendFriendRequst.do", "sessionCode", from.getString("sessionCode"), "userId", "" + to,
				"message", message);
		long id = 0;
		for (JSONObject q : server.store.table("friendRequests").values()) {
			if (q.getLong("fromUserId") == from.getLong("id") && q.getLong("toUserId") == to) id = q.getLong("id");
		}
		return id;
	}

	static void befriend(JSONObject a, JSONObject b) throws Exception {
		// The request goes out with an empty message and is accepted with b's own session code.
		long q = requestFrom(a, b.getLong("id"), "");
		post("/abUser/acceptFriendRequest.do", "sessionCode", b.getString("sessionCode"), "requestId", "" + q);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The rows of a list as its adapter draws them (header rows left out). */
	static List<View> rows(ListView list) {
		// Iteration starts after the header rows; footer rows, if the adapter has any, are still
		// included. A list with no adapter yet gives an empty list, so size checks fail until one
		// is set.
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<>();
		if (adapter == null) return rows;
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, list));
		return rows;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static long teamId(String name) {
		// Takes the first team with that name, relying on the per-test name prefixes; a name with
		// no team throws from get().
		return server.store.table("teams").values().stream().filter(t -> t.optString("name").equals(name))
				.findFirst().get().optLong("id");
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static View rowNamed(ListView list, int nameId, String name) {
		// Returns the first row whose text at nameId matches, or fails the test.
		for (View row : rows(list)) if (text(row, nameId).equals(name)) return row;
		throw new AssertionError("no row " + name);
	}

	static void tapRow(ListView list, String name) {
		List<View> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			// Clicks every matching row, passing its index among the rows that rows() returns.
			if (text(rows.get(i), R.id.addFriendUserName).equals(name)) list.performItemClick(rows.get(i), i, i);
		}
	}

	static boolean isFriend(long a, long b) {
		// A record covers one direction, userId to friendId, so tests that need both directions
		// check each one separately.
		return server.store.table("friends").values().stream()
				.anyMatch(f -> f.optLong("userId") == a && f.optLong("friendId") == b);
	}

	@Test
	public void searchFromTheMeTabMarksFriendsAndSendsARequestToAnother() throws Exception {
		JSONObject pal = account("i11fs_pal");
		JSONObject stranger = account("i11fs_new");
		AbUser me = signIn("i11fs_me");
		// pal sends the request and me accepts it, so the friendship is on the server before the
		// app loads the friend list.
		befriend(pal, new JSONObject().put("id", me.getId()).put("sessionCode", me.getSessionCode()));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.main_tab_me_htv);
		waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MeMainFragment);
		Fragment me_tab = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		ListView friends = (ListView) me_tab.getView().findViewById(R.id.me_friend_lv);
		waitFor(() -> rows(friends).size() == 1);
		assertEquals("i11fs_pal", text(rows(friends).get(0), R.id.me_friend_name));
		// The add-friend button is read from the adapter's first view.
		friends.getAdapter().getView(0, null, friends).findViewById(R.id.me_add_friend_tv).performClick();
		AddFriendFindActivity find = open(AddFriendFindActivity.class, nextStarted(main));

		ListView found = find.findViewById(R.id.addFriendLv);
		// A blank query shows the result list with no rows.
		type(find, R.id.addFriendFilterEdit, " ");
		click(find, R.id.tv_findusers);
		waitFor(() -> found.getVisibility() == View.VISIBLE);
		assertEquals(0, rows(found).size());
		type(find, R.id.addFriendFilterEdit, "i11fs_");
		// The find button's label echoes the typed query.
		assertEquals("找人：i11fs_", text(find, R.id.tv_findusers));
		click(find, R.id.tv_findusers);
		// The prefix matches pal, the stranger and me, so three rows.
		waitFor(() -> rows(found).size() == 3);
		View palRow = rowNamed(found, R.id.addFriendUserName, "i11fs_pal");
		assertEquals("已添加", text(palRow, R.id.addFriendAddBt));
		palRow.findViewById(R.id.addFriendAddBt).performClick();
		// Tapping 已添加 on an existing friend starts nothing.
		assertNull(shadowOf(find).getNextStartedActivity());

		View newRow = rowNamed(found, R.id.addFriendUserName, "i11fs_new");
		assertEquals("添加", text(newRow, R.id.addFriendAddBt));
		newRow.findViewById(R.id.addFriendAddBt).performClick();
		Intent toRequest = nextStarted(find);
		assertEquals(AddFriendRequestActivity.class.getName(), toRequest.getComponent().getClassName());
		AddFriendRequestActivity request = open(AddFriendRequestActivity.class, toRequest);
		// The message's surrounding spaces are trimmed before storing, as the check on message
		// below shows.
		type(request, R.id.addFriendRequestInfo, " 一起踢球吧 ");
		click(request, R.id.addFriendRequestSend);
		// The request screen finishes right after send, before the confirmation toast is awaited.
		assertTrue(request.isFinishing());
		waitForToast("添加好友请求已发送");
		JSONObject sent = server.store.table("friendRequests").values().stream()
				.filter(q -> q.optLong("toUserId") == stranger.optLong("id")).findFirst().get();
		assertEquals(me.getId(), sent.getLong("fromUserId"));
		assertEquals("一起踢球吧", sent.getString("message"));
		// A newly sent request has status S; the next test sees A after acceptance and R after
		// refusal.
		assertEquals("S", sent.getString("status"));
	}

	@Test
	public void incomingRequestsAreAcceptedInTheListOrOnTheirOwnScreenOrRefused() throws Exception {
		AbUser me = signIn("i11fr_me");
		JSONObject a = account("i11fr_a");
		JSONObject b = account("i11fr_b");
		JSONObject c = account("i11fr_c");
		long qa = requestFrom(a, me.getId(), "我是a");
		long qb = requestFrom(b, me.getId(), "我是b");
		long qc = requestFrom(c, me.getId(), "我是c");

		NewFriendsRequestActivity list = open(NewFriendsRequestActivity.class, new Intent());
		ListView lv = list.findViewById(R.id.newFriendsRequestList);
		waitFor(() -> rows(lv).size() == 3);
		// Requests are listed newest first, so c, sent last, heads the list.
		assertEquals("i11fr_c", text(rows(lv).get(0), R.id.addFriendUserName));
		for (View row : rows(lv)) assertEquals("同意", text(row, R.id.addFriendAddBt));

		// Agreeing in the list: the row's button
		TextView agreeA = rowNamed(lv, R.id.addFriendUserName, "i11fr_a").findViewById(R.id.addFriendAddBt);
		agreeA.performClick();
		waitForToast("同意添加好友请求成功");
		assertEquals("已添加", agreeA.getText().toString());
		assertEquals("A", server.store.table("friendRequests").get(qa).getString("status"));
		// Accepting creates the friendship in both directions.
		assertTrue(isFriend(me.getId(), a.getLong("id")) && isFriend(a.getLong("id"), me.getId()));

		// Look at b's request and refuse it
		tapRow(lv, "i11fr_b");
		Intent toHandle = nextStarted(list);
		NewFriendsRequestHandleActivity handle = open(NewFriendsRequestHandleActivity.class, toHandle);
		assertEquals("i11fr_b", text(handle, R.id.friendRequestName));
		assertEquals("我是b", text(handle, R.id.friendRequestContent));
		assertEquals(View.VISIBLE, handle.findViewById(R.id.friendRequestRefuseBtn).getVisibility());
		click(handle, R.id.friendRequestRefuseBtn);
		waitForToast("拒绝添加好友请求");
		assertTrue(handle.isFinishing());
		assertEquals("R", server.store.table("friendRequests").get(qb).getString("status"));
		assertFalse(isFriend(me.getId(), b.getLong("id")));
		// The handle screen returns result code 2 with requestResult Refuse. Robolectric does not
		// pass that back by itself, so the list is handed it through receiveResult and marks b's
		// row 拒绝.
		assertEquals(2, shadowOf(handle).getResultCode());
		Intent result = shadowOf(handle).getResultIntent();
		assertEquals("Refuse", result.getStringExtra("requestResult"));
		shadowOf(list).receiveResult(toHandle, 2, result);
		waitFor(() -> text(rowNamed(lv, R.id.addFriendUserName, "i11fr_b"), R.id.addFriendAddBt).equals("拒绝"));

		// Agreeing on the request's own screen
		tapRow(lv, "i11fr_c");
		handle = open(NewFriendsRequestHandleActivity.class, nextStarted(list));
		click(handle, R.id.friendRequestAgreeBtn);
		waitForToast("添加好友成功");
		assertEquals("A", server.store.table("friendRequests").get(qc).getString("status"));
		assertTrue(isFriend(me.getId(), c.getLong("id")));

		// a handled request opens without the buttons, and its sender's profile from there
		list.sendBroadcast(new Intent("COM.ME.FRIENDREQUEST"));
		waitFor(() -> text(rowNamed(lv, R.id.addFriendUserName, "i11fr_c"), R.id.addFriendAddBt).equals("已添加"));
		tapRow(lv, "i11fr_a");
		handle = open(NewFriendsRequestHandleActivity.class, nextStarted(list));
		// Already handled, a's request opens with both buttons gone, and its info row leads to a's
		// profile.
		assertEquals(View.GONE, handle.findViewById(R.id.friendRequestAgreeBtn).getVisibility());
		assertEquals(View.GONE, handle.findViewById(R.id.friendRequestRefuseBtn).getVisibility());
		click(handle, R.id.friendRequestInfoRl);
		Intent profile = nextStarted(handle);
		assertEquals(FriendsInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(a.getLong("id"), profile.getLongExtra("friendId", -1));
	}

	@Test
	public void aRequestAcceptedWithItsButtonOpensWithoutTheButtons() throws Exception {
		AbUser me = signIn("i11fb_me");
		requestFrom(account("i11fb_a"), me.getId(), "我是a");
		NewFriendsRequestActivity list = open(NewFriendsRequestActivity.class, new Intent());
		ListView lv = list.findViewById(R.id.newFriendsRequestList);
		waitFor(() -> rows(lv).size() == 1);
		// Agreed with the list's own button and no reload afterwards; the handle screen must still
		// open without buttons.
		rowNamed(lv, R.id.addFriendUserName, "i11fb_a").findViewById(R.id.addFriendAddBt).performClick();
		waitForToast("同意添加好友请求成功");
		tapRow(lv, "i11fb_a");
		NewFriendsRequestHandleActivity handle = open(NewFriendsRequestHandleActivity.class, nextStarted(list));
		assertEquals(View.GONE, handle.findViewById(R.id.friendRequestAgreeBtn).getVisibility());
		assertEquals(View.GONE, handle.findViewById(R.id.friendRequestRefuseBtn).getVisibility());
	}

	@Test
	public void aFriendsProfileShowsTheirDataOffersChatAndDeletesTheFriend() throws Exception {
		JSONObject pal = account("i11fp_pal");
		// The SMS code is read from the server's smsCodes and used to bind the mobile to pal.
		post("/abUser/sendSMS.do", "mobile", "13900000111", "useType", "B");
		post("/abUser/bindingMobile.do", "sessionCode", pal.getString("sessionCode"), "mobile", "13900000111",
				"verificationCode", server.store.smsCodes.get("13900000111"));
		// Sex F, age 25 and city "beijing" are shown below as ♀25 and 北京.
		post("/abUser/editProfile.do", "sessionCode", pal.getString("sessionCode"), "name", "老帕", "nickName", "帕",
				"age", "25", "sex", "F", "height", "170", "weight", "60", "city", "beijing");
		AbUser me = signIn("i11fp_me");
		befriend(pal, new JSONObject().put("id", me.getId()).put("sessionCode", me.getSessionCode()));
		RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "" + pal.getLong("id"),
				"" + pal.getLong("id"), TextMessage.obtain("在吗"));

		AbUser friend = new AbUser();
		friend.setName("i11fp_pal");
		friend.setId(pal.getLong("id"));
		// The intent carries the session code, the friend as an AbUser, the name and the id; the
		// shown name 老帕 can only come from the server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FriendsInfoActivity.class)
				.putExtra("sessionCode", me.getSessionCode()).putExtra("friend", friend)
				.putExtra("friendName", "i11fp_pal").putExtra("friendId", Long.valueOf(pal.getLong("id")));
		FriendsInfoActivity info = open(FriendsInfoActivity.class, intent);
		waitFor(() -> text(info, R.id.friendName).equals("老帕"));
		assertEquals("北京", text(info, R.id.friendAddr_city));
		assertEquals("♀25", ((TextView) ((android.view.ViewGroup) info.findViewById(R.id.friendInfoTab))
				.getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, info.findViewById(R.id.friendSendMessage).getVisibility());
		// A friend's profile offers send message; the add button is shown only to non-friends.
		assertEquals(View.GONE, info.findViewById(R.id.friendRequestAdd).getVisibility());

		// The friend's details, with the friend's own mobile
		click(info, R.id.friendInfoRl);
		PersonalInfoModifyActivity details = open(PersonalInfoModifyActivity.class, nextStarted(info));
		assertEquals("详细资料", text(details, R.id.modifyBarTitle));
		// The details screen shows the friend's own bound mobile, read-only with save hidden.
		assertEquals("13900000111", text(details, R.id.bindingMobile));
		assertEquals(View.GONE, details.findViewById(R.id.modifyDataSave).getVisibility());

		// Chat
		click(info, R.id.friendSendMessage);
		Intent chat = nextStarted(info);
		assertEquals("private", chat.getData().getLastPathSegment());
		assertEquals("" + pal.getLong("id"), chat.getData().getQueryParameter("targetId"));

		// Delete from the ⋮ menu
		click(info, R.id.locker_title_rt);
		// The ⋮ menu is a popup window; its first item deletes the friend.
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv);
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		waitForToast("删除好友成功");
		assertTrue(info.isFinishing());
		// Deleting removes both directions and clears the private chat history, including the
		// message received above.
		assertFalse(isFriend(me.getId(), pal.getLong("id")) || isFriend(pal.getLong("id"), me.getId()));
		assertTrue(RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE,
				"" + pal.getLong("id")).isEmpty());

		// no longer a friend: the profile offers "add" instead
		FriendsInfoActivity again = open(FriendsInfoActivity.class, intent);
		waitFor(() -> again.findViewById(R.id.friendRequestAdd).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.friendSendMessage).getVisibility());
	}

	@Test
	public void theServerRefusesRequestsThatBreakTheRules() throws Exception {
		JSONObject x = account("i11fx_x");
		JSONObject y = account("i11fx_y");
		String sx = x.getString("sessionCode");
		// Refusals come back with the reason in data.errorMsg.
		String self = post("/abUser/sendFriendRequst.do", "sessionCode", sx, "userId", "" + x.getLong("id"))
				.getJSONObject("data").getString("errorMsg");
		assertEquals("不能添加自己为好友", self);
		long q = requestFrom(x, y.getLong("id"), "");
		assertEquals("已发送过好友请求，请等待对方处理", post("/abUser/sendFriendRequst.do", "sessionCode", sx,
				"userId", "" + y.getLong("id")).getJSONObject("data").getString("errorMsg"));
		// Only the recipient can accept: with the sender's own session code the server answers
		// 好友请求不存在.
		assertEquals("好友请求不存在", post("/abUser/acceptFriendRequest.do", "sessionCode", sx, "requestId", "" + q)
				.getJSONObject("data").getString("errorMsg"));
		post("/abUser/rejectFriendRequest.do", "sessionCode", y.getString("sessionCode"), "requestId", "" + q);
		// Once refused, a request cannot be accepted.
		assertEquals("该好友请求已处理", post("/abUser/acceptFriendRequest.do", "sessionCode",
				y.getString("sessionCode"), "requestId", "" + q).getJSONObject("data").getString("errorMsg"));
		assertEquals("对方不是您的好友", post("/abUser/deleteFriend.do", "sessionCode", sx, "friendId",
				"" + y.getLong("id")).getJSONObject("data").getString("errorMsg"));
		// friendProfile.do is called with no session code; an unknown id gives 用户不存在.
		assertEquals("用户不存在", post("/abUser/friendProfile.do", "id", "999999").getJSONObject("data")
				.getString("errorMsg"));
	}
}
