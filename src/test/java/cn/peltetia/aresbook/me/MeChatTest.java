/*
 * Tests the chat side of the app: private and group conversations, the unread badge on the main
 * screen, group member management and screens opened from push payloads. Accounts and friendships
 * are set up on the test server through MeFriendsTest's helpers. Messages are injected into the
 * shared RongIMClient with receiveMessage. Screens are built from intents and read by walking
 * their view trees. Most screens are reached through the next intent the previous screen started,
 * while screens started by RongCloudEvent are read through nextFromChatEvents.
 */
package cn.peltetia.aresbook.me;

import static cn.peltetia.aresbook.me.MeFriendsTest.account;
import static cn.peltetia.aresbook.me.MeFriendsTest.click;
import static cn.peltetia.aresbook.me.MeFriendsTest.befriend;
import static cn.peltetia.aresbook.me.MeFriendsTest.open;
import static cn.peltetia.aresbook.me.MeFriendsTest.rows;
import static cn.peltetia.aresbook.me.MeFriendsTest.teamId;
import static cn.peltetia.aresbook.me.MeFriendsTest.text;
import static cn.peltetia.aresbook.me.MeFriendsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AppTest;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.RongCloudEvent;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignAuditingActivity;
import cn.peltetia.aresbook.activity.locker.RequestJoinActivity;
import cn.peltetia.aresbook.activity.me.*;
import cn.peltetia.aresbook.model.AbUser;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.time.Duration;

/** Groups, conversations, the unread badge and push clicks. */
public class MeChatTest extends AppTest {

	/**
	 * Gives a signed-in AbUser the same id and sessionCode shape that account() returns, so
	 * MeFriendsTest.befriend can pair it with a server-only account.
	 */
	private static JSONObject meJson(AbUser me) throws Exception {
		return new JSONObject().put("id", me.getId()).put("sessionCode", me.getSessionCode());
	}

	private static ViewGroup chatView(ConversationActivity chat) {
		// de_content holds the conversation fragment; the container found here has the message
		// list as child 0 and the input bar as child 1, as messages() and say() expect.
		ViewGroup view = (ViewGroup) chat.getSupportFragmentManager().findFragmentById(R.id.de_content).getView();
		// the support library wraps the fragment's own view
		return view.getChildAt(0) instanceof ListView ? view : (ViewGroup) view.getChildAt(0);
	}

	private static ListView messages(ConversationActivity chat) {
		return (ListView) chatView(chat).getChildAt(0);
	}

	private static void say(ConversationActivity chat, String text) {
		// The input bar is child 1 of the chat view; every EditText in it gets the text, and its
		// last child is clicked as the send button.
		ViewGroup bar = (ViewGroup) chatView(chat).getChildAt(1);
		for (int i = 0; i < bar.getChildCount(); i++) {
			if (bar.getChildAt(i) instanceof EditText) ((EditText) bar.getChildAt(i)).setText(text);
		}
		bar.getChildAt(bar.getChildCount() - 1).performClick();
	}

	/** The text of each message row, "name：text". */
	private static String rowText(View row) {
		// Child 0 of a message row is the avatar and child 1 the text; the avatar test taps these
		// same two children.
		return ((TextView) ((ViewGroup) row).getChildAt(1)).getText().toString();
	}

	/**
	 * The next screen RongCloudEvent starts. It starts screens from the context it was first given, which in a
	 * test run may be an earlier test's application, so the started intent is read where that context records it.
	 */
	private static Intent nextFromChatEvents() {
		// The context RongCloudEvent holds is a ContextWrapper; its base context's main thread
		// yields the Instrumentation that recorded the start.
		Context context = ReflectionHelpers.getField(RongCloudEvent.getInstance(), "mContext");
		Object thread = ReflectionHelpers.getField(((ContextWrapper) context).getBaseContext(), "mMainThread");
		Instrumentation instrumentation = ReflectionHelpers.callInstanceMethod(thread, "getInstrumentation");
		// A one-element array lets the lambda hand out the intent it polled, since a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		// getNextStartedActivity is called by reflection on the instrumentation's shadow, and
		// polled until an intent has been recorded.
		waitFor(() -> (next[0] = ReflectionHelpers.callInstanceMethod(shadowOf(instrumentation),
				"getNextStartedActivity")) != null);
		return next[0];
	}

	private static Intent chatIntent(String type, long id, String title) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + RuntimeEnvironment.getApplication().getPackageName()
				+ "/conversation/" + type + "?targetId=" + id + "&title=" + Uri.encode(title)));
	}

	@Test
	public void unreadMessagesShowOnTheMainBadgeUntilTheChatIsRead() throws Exception {
		JSONObject pal = account("i11cb_pal");
		AbUser me = signIn("i11cb_me");
		befriend(pal, meJson(me));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main looper is advanced 600 ms before the baseline count is read, so the work the
		// main screen scheduled during setup has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		TextView badge = main.findViewById(R.id.tv_num);
		// A baseline instead of zero: the client is shared by the whole run, so conversations from
		// earlier tests may still be unread.
		int before = RongIMClient.getInstance().getUnreadCount(ConversationType.values());
		String palId = "" + pal.getLong("id");
		RongIMClient.getInstance().receiveMessage(ConversationType.PRIVATE, palId, palId, TextMessage.obtain("一"));
		RongIMClient.getInstance().receiveMessage(ConversationType.PRIVATE, palId, palId, TextMessage.obtain("二"));
		// The badge shows the total over all conversations, so it must read the baseline plus
		// these two messages.
		waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("" + (before + 2)));

		ConversationActivity chat = open(ConversationActivity.class, chatIntent("private", pal.getLong("id"), "i11cb_pal"));
		assertEquals("i11cb_pal", text(chat, R.id.name));
		// The manager button is hidden in a private conversation; the group test taps it.
		assertEquals(View.GONE, chat.findViewById(R.id.ib_manager).getVisibility());
		waitFor(() -> rows(messages(chat)).size() == 2 && rowText(rows(messages(chat)).get(1)).equals("i11cb_pal：二"));
		// The badge only disappears if no other conversation had unread messages; otherwise only
		// the total is checked below.
		if (before == 0) waitFor(() -> badge.getVisibility() == View.GONE);
		// Opening the conversation marks its two messages read, which brings the total back to the
		// baseline.
		assertEquals(before, RongIMClient.getInstance().getUnreadCount(ConversationType.values()));
	}

	@Test
	public void myTeamGroupsOpenAGroupChatWithItsMembersAndTheirProfiles() throws Exception {
		JSONObject p1 = account("i11cg_p1");
		JSONObject p2 = account("i11cg_p2");
		AbUser me = signIn("i11cg_me");
		befriend(p1, meJson(me));
		befriend(p2, meJson(me));
		// Two teams, only the first with members; each of the user's teams is listed as a group in
		// GroupActivity.
		post("/abTeam/addTeam.do", "sessionCode", me.getSessionCode(), "name", "i11群", "id", "" + p1.getLong("id"),
				"id", "" + p2.getLong("id"));
		post("/abTeam/addTeam.do", "sessionCode", me.getSessionCode(), "name", "i11群二");
		long teamId = teamId("i11群");

		GroupActivity groups = open(GroupActivity.class, new Intent());
		ListView list = groups.findViewById(R.id.groupListView);
		waitFor(() -> rows(list).size() == 2);
		// The two groups may come in either order, so the index of the wanted row is looked up
		// first.
		int at = text(rows(list).get(0), R.id.groupName).equals("i11群") ? 0 : 1;
		list.performItemClick(rows(list).get(at), at, at);
		Intent toChat = nextStarted(groups);
		// A group conversation's URI has "group" as its type segment and the team id as targetId.
		assertEquals("group", toChat.getData().getLastPathSegment());
		assertEquals("" + teamId, toChat.getData().getQueryParameter("targetId"));

		ConversationActivity chat = open(ConversationActivity.class, toChat);
		assertEquals("i11群", text(chat, R.id.name));
		// a tap before groupInfo.do has answered sends no abChatMyGroup; the members load all the same
		click(chat, R.id.ib_manager);
		Intent toMembers = nextStarted(chat);
		assertEquals("" + teamId, toMembers.getStringExtra("groupId"));
		toMembers.putExtra("abChatMyGroup", (Serializable) null);
		GroupManagerActivity members = open(GroupManagerActivity.class, toMembers);
		GridView grid = members.findViewById(R.id.me_groupmember_lv);
		// Three cells: the creator and the two members added with the team; cell 0 is the creator,
		// so cell 1 is p1.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		assertEquals("i11cg_p1", text(grid.getAdapter().getView(1, null, grid), R.id.membername));
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent profile = nextStarted(members);
		assertEquals(FriendsInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(p1.getLong("id"), profile.getLongExtra("friendId", -1));

		// In the group, with the senders' names from userInfo.do and the group's from groupInfo.do
		say(chat, "周六见");
		// The sent text is the first message in the group's history.
		assertEquals("周六见", ((TextMessage) RongIMClient.getInstance()
				.getHistoryMessages(ConversationType.GROUP, "" + teamId).get(0).getContent()).getContent());
		// A group message from p2 is injected; its row shows p2's name, looked up through
		// userInfo.do.
		RongIMClient.getInstance().receiveMessage(ConversationType.GROUP, "" + teamId, "" + p2.getLong("id"),
				TextMessage.obtain("好的"));
		waitFor(() -> rows(messages(chat)).size() == 2 && rowText(rows(messages(chat)).get(1)).equals("i11cg_p2：好的"));
		JSONObject info = post("/chat/groupInfo.do", "sessionCode", me.getSessionCode(), "groupId", "" + teamId)
				.getJSONObject("data");
		assertEquals("i11群", info.getString("name"));
		// The creator is a manager of the group; p1, an added member, is not.
		assertTrue(info.getBoolean("isManager"));
		assertEquals(false, post("/chat/groupInfo.do", "sessionCode", p1.getString("sessionCode"), "groupId",
				"" + teamId).getJSONObject("data").getBoolean("isManager"));
		JSONObject outsider = account("i11cg_out");
		// groupMember.do refuses a user who is not in the group and gives the reason in
		// data.errorMsg.
		assertEquals("您不在该群组中", post("/chat/groupMember.do", "sessionCode", outsider.getString("sessionCode"),
				"groupId", "" + teamId).getJSONObject("data").getString("errorMsg"));
	}

	@Test
	public void theGroupManagerMakesAMemberManagerAndBack() throws Exception {
		JSONObject pal = account("i11gm_pal");
		AbUser me = signIn("i11gm_me");
		befriend(pal, meJson(me));
		post("/abTeam/addTeam.do", "sessionCode", me.getSessionCode(), "name", "i11管理群", "id", "" + pal.getLong("id"));
		Intent intent = new Intent().putExtra("groupId", "" + teamId("i11管理群"));
		// Runs twice on fresh screens: first pal is made a manager, then the flag is taken away,
		// so the box always starts at the opposite of the target value.
		for (boolean manager : new boolean[] {true, false}) {
			GroupManagerActivity members = open(GroupManagerActivity.class, intent);
			GridView grid = members.findViewById(R.id.me_groupmember_lv);
			// Child 0 is the creator and child 1 pal.
			waitFor(() -> grid.getChildCount() == 2);
			assertEquals("i11gm_pal", text(grid.getChildAt(1), R.id.membername));
			// tv_manager toggles edit mode: its label reads 完成 while the checkboxes show, and a
			// second tap hides them.
			click(members, R.id.tv_manager);
			assertEquals("完成", text(members, R.id.tv_manager));
			waitFor(() -> grid.getChildAt(1).findViewById(R.id.checkbox).isShown());
			CheckBox box = grid.getChildAt(1).findViewById(R.id.checkbox);
			assertEquals(!manager, box.isChecked());
			// Tapping the cell flips the box at once; the server's answer then shows as a toast.
			grid.performItemClick(grid.getChildAt(1), 1, 1);
			assertEquals(manager, box.isChecked());
			waitForToast("修改管理员成功");
			// In groupMember.do's data, index 1 is pal, matching the grid's order.
			assertEquals(manager, post("/chat/groupMember.do", "sessionCode", me.getSessionCode(), "groupId",
					intent.getStringExtra("groupId")).getJSONArray("data").getJSONObject(1).getBoolean("isManager"));
			click(members, R.id.tv_manager);
			waitFor(() -> !grid.getChildAt(1).findViewById(R.id.checkbox).isShown());
		}
		// The creator's tick cannot be taken away: the refusal shows and the tick comes back.
		GroupManagerActivity members = open(GroupManagerActivity.class, intent);
		GridView grid = members.findViewById(R.id.me_groupmember_lv);
		waitFor(() -> grid.getChildCount() == 2);
		click(members, R.id.tv_manager);
		waitFor(() -> grid.getChildAt(0).findViewById(R.id.checkbox).isShown());
		CheckBox creator = grid.getChildAt(0).findViewById(R.id.checkbox);
		assertTrue(creator.isChecked());
		// Tapping the creator's cell asks the server to drop his manager flag.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitForToast("修改管理员失败");
		assertTrue(creator.isChecked());
	}

	@Test
	public void tappingAnAvatarOpensTheProfileAndAnImageOpensThePhoto() throws Exception {
		JSONObject pal = account("i11ct_pal");
		AbUser me = signIn("i11ct_me");
		befriend(pal, meJson(me));
		Robolectric.buildActivity(MainActivity.class).setup();
		String palId = "" + pal.getLong("id");
		// A real 30 by 30 JPEG is written so the image message has a local file for PhotoActivity
		// to load.
		File picture = File.createTempFile("i11pic", ".jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The same file URI serves as both thumbnail and full image.
		RongIMClient.getInstance().receiveMessage(ConversationType.PRIVATE, palId, palId,
				ImageMessage.obtain(Uri.fromFile(picture), Uri.fromFile(picture)));
		ConversationActivity chat = open(ConversationActivity.class, chatIntent("private", pal.getLong("id"), "i11ct_pal"));
		ListView lv = messages(chat);
		// An image message is listed with the [图片] placeholder in place of text.
		waitFor(() -> rows(lv).size() == 1 && rowText(rows(lv).get(0)).equals("i11ct_pal：[图片]"));

		((ViewGroup) rows(lv).get(0)).getChildAt(0).performClick();
		// Avatar and image taps are handled by RongCloudEvent, so the started intents are read
		// through nextFromChatEvents and not from the chat activity.
		Intent friend = nextFromChatEvents();
		assertEquals(FriendsInfoActivity.class.getName(), friend.getComponent().getClassName());
		assertEquals(pal.getLong("id"), friend.getLongExtra("friendId", -1));
		FriendsInfoActivity info = open(FriendsInfoActivity.class, friend);
		waitFor(() -> text(info, R.id.friendName).equals("i11ct_pal"));

		((ViewGroup) rows(lv).get(0)).getChildAt(1).performClick();
		Intent photo = nextFromChatEvents();
		assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
		PhotoActivity shown = open(PhotoActivity.class, photo);
		// A photo opened from a chat hides the delete bar.
		assertEquals(View.GONE, shown.findViewById(R.id.photo_details_bar_delete).getVisibility());
		waitFor(() -> ((ImageView) shown.findViewById(R.id.iv)).getDrawable() != null);
	}

	@Test
	public void pushClicksOpenFriendRequestsAJoinRequestAndACampaignReview() throws Exception {
		AbUser me = signIn("i11cp_me");
		post("/abTeam/addTeam.do", "sessionCode", me.getSessionCode(), "name", "i11推送队");
		long teamId = teamId("i11推送队");
		JSONObject joiner = account("i11cp_joiner");
		// Joining asks for the creator's approval: the server stores a team message of type R for
		// the team, whose id and name feed the TR push below.
		post("/abTeam/join.do", "sessionCode", joiner.getString("sessionCode"), "teamId", "" + teamId);
		JSONObject request = server.store.table("teamMessages").values().stream()
				.filter(m -> m.optLong("abTeamId") == teamId && "R".equals(m.optString("type"))).findFirst().get();
		post("/abUser/sendFriendRequst.do", "sessionCode", joiner.getString("sessionCode"), "userId", "" + me.getId(),
				"message", "加我");

		// Each push is a JSON string in the tpush.custom_content extra of the intent that starts
		// MainActivity, which then starts the screen for the payload's type.
		Intent fr = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("tpush.custom_content", "{\"type\":\"FR\"}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, fr).setup().get();
		Intent toRequests = nextStarted(main);
		assertEquals(NewFriendsRequestActivity.class.getName(), toRequests.getComponent().getClassName());
		NewFriendsRequestActivity requests = open(NewFriendsRequestActivity.class, toRequests);
		ListView lv = requests.findViewById(R.id.newFriendsRequestList);
		waitFor(() -> rows(lv).size() == 1);
		assertEquals("i11cp_joiner", text(rows(lv).get(0), R.id.addFriendUserName));

		// The TR payload carries the requester's id and the stored request's id and name; image is
		// left empty.
		JSONObject push = new JSONObject().put("type", "TR").put("requestUserId", joiner.getLong("id"))
				.put("id", request.getLong("id")).put("name", request.getString("name")).put("image", "");
		main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainActivity.class).putExtra("tpush.custom_content", push.toString())).setup().get();
		RequestJoinActivity join = open(RequestJoinActivity.class, nextStarted(main));
		click(join, R.id.AgreeBtn);
		waitForToast("操作成功");
		// Agreeing on the join screen adds the joiner to teamMembers.
		assertTrue(server.store.table("teamMembers").values().stream()
				.anyMatch(m -> m.optLong("abTeamId") == teamId && m.optLong("abUserId") == joiner.optLong("id")));

		main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				MainActivity.class).putExtra("tpush.custom_content", "{\"type\":\"ER\",\"abEventId\":77}")).setup().get();
		Intent review = nextStarted(main);
		assertEquals(CampaignAuditingActivity.class.getName(), review.getComponent().getClassName());
		assertEquals(77, review.getLongExtra("campaignId", 0));
		assertEquals(me.getSessionCode(), review.getStringExtra("sessionCode"));
	}
}
