/*
 * Robolectric tests for a team's profile, asking to join a team, and the manager answering a join
 * request from a push. The helpers build the profile from id and creator extras, find a join
 * request row in the server's teamMessages table, and replay a push through the main screen to
 * reach the answer screen. Requests are made either through the profile's join button or straight
 * through the server, then checked against the store. Which user is signed in decides whether the
 * join button shows and whether an answer is accepted.
 */
package cn.peltetia.aresbook.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.activity.locker.RequestJoinActivity;
import cn.peltetia.aresbook.activity.locker.TeamIntroActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbUser;

import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A team's profile, asking to join it, and the manager answering from the push. */
public class LockerTeamJoinTest extends LockerTeamTestBase {

	/**
	 * Both extras are passed as strings, the form the list screens put into the intents they
	 * start.
	 */
	static TeamIntroActivity profile(long teamId, AbUser owner) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamIntroActivity.class)
				.putExtra("id", "" + teamId).putExtra("createUserId", "" + owner.getId());
		return Robolectric.buildActivity(TeamIntroActivity.class, intent).setup().get();
	}

	/**
	 * Returns the first teamMessages row of type "R" for this team from this user, or null.
	 * optLong gives 0 for a missing field, so a row lacking the fields never matches a real id.
	 */
	private static JSONObject request(long teamId, AbUser from) {
		for (JSONObject m : server.store.table("teamMessages").values()) {
			if (m.optLong("abTeamId") == teamId && "R".equals(m.optString("type"))
					&& m.optLong("requestUserId") == from.getId()) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void aTeamsProfileShowsItsIntroMembersHonoursAndRecord() {
		AbUser member = signIn("i9pmember");
		AbUser owner = signIn("i9powner");
		befriend(owner, member);
		long id = team(owner, "i9简介队", "北京", "" + member.getId());
		// The honour is added through the server as the team's owner.
		data(post("/abTeam/addHonor.do", "sessionCode", owner.getSessionCode(), "teamId", "" + id,
				"eventName", "i9联赛", "holdTime", "2016-5-1", "trophy", "冠军"));
		// A visitor who is not a member views the profile.
		signIn("i9pvisitor");
		TeamIntroActivity intro = profile(id, owner);
		View root = intro.getWindow().getDecorView();
		waitFor(() -> "i9简介队".equals(text(root, R.id.intro_name)));
		assertEquals("i9简介队", text(root, R.id.locker_teamintro_title_name));
		assertEquals("2015-3-8", text(root, R.id.intro_time));
		assertEquals("i9简介队的简介", text(root, R.id.intro_desc));
		assertEquals("业余-校园-大学-院校", text(root, R.id.intro_mark));

		intro.findViewById(R.id.locker_tv_member).performClick();
		// The member list exists only after its tab is clicked, so the wait checks for the view
		// before reading its rows.
		waitFor(() -> intro.findViewById(R.id.member_lv) != null
				&& rows(intro.findViewById(R.id.member_lv), R.id.name).size() == 2);
		ListView members = intro.findViewById(R.id.member_lv);
		// The owner comes before the member, and both rows carry the same role text.
		assertEquals(List.of("i9powner", "i9pmember"), rows(members, R.id.name));
		assertEquals(List.of("队员", "队员"), rows(members, R.id.js));

		intro.findViewById(R.id.locker_tv_honor).performClick();
		waitFor(() -> intro.findViewById(R.id.locker_team_honor_lv) != null
				&& rows(intro.findViewById(R.id.locker_team_honor_lv), R.id.honor_name).equals(List.of("冠军")));
		assertEquals(List.of("i9联赛"), rows(intro.findViewById(R.id.locker_team_honor_lv), R.id.honor_des));

		intro.findViewById(R.id.locker_tv_record).performClick();
		// A team that has played no match shows 0% and a total of 0.
		waitFor(() -> intro.findViewById(R.id.winrate) != null && "0%".equals(text(root, R.id.winrate)));
		assertEquals("0", text(root, R.id.totalMatch));
	}

	@Test
	public void aVisitorAsksToJoinOnceAMemberSeesNoButtonAndNobodyIsSentToLogin() {
		AbUser owner = signIn("i9jowner");
		long id = team(owner, "i9招募队", "北京");
		TeamIntroActivity own = profile(id, owner);
		waitFor(() -> "i9招募队".equals(text(own, R.id.intro_name)));
		// The owner's own profile hides the join button entirely.
		waitFor(() -> own.findViewById(R.id.intro_join).getVisibility() == View.GONE);

		AbUser visitor = signIn("i9jvisitor");
		TeamIntroActivity intro = profile(id, owner);
		waitFor(() -> "i9招募队".equals(text(intro, R.id.intro_name)));
		assertEquals(View.VISIBLE, intro.findViewById(R.id.intro_join).getVisibility());
		intro.findViewById(R.id.intro_join).performClick();
		waitForToast("申请加入球队成功");
		JSONObject row = request(id, visitor);
		assertNotNull(row);
		// The stored request message is the visitor's name followed by a fixed text.
		assertEquals("i9jvisitor申请加入球队", row.optString("message"));
		// A second request from the same visitor fails.
		intro.findViewById(R.id.intro_join).performClick();
		waitForToast("申请加入球队失败");
		// Asking to join does not make the visitor a member.
		assertNull(membership(id, visitor.getId()));

		// After logging out, the join button sends the user to the login screen instead of sending
		// a request.
		UserController.getInstance(intro).loginOut();
		TeamIntroActivity anonymous = profile(id, owner);
		anonymous.findViewById(R.id.intro_join).performClick();
		assertEquals(LoginActivity.class.getName(), started(anonymous));
	}

	/** The manager opens the join request push as the main screen handles it, and answers it. */
	private static RequestJoinActivity fromPush(JSONObject row) throws Exception {
		// The push payload has type "TR" and copies the request user, message id, name and image
		// from the stored row; getLong and getString throw if the row lacks a field.
		JSONObject push = new JSONObject().put("type", "TR").put("requestUserId", row.getLong("requestUserId"))
				.put("id", row.getLong("id")).put("name", row.getString("name")).put("image", row.getString("image"));
		Intent click = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, push.toString());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, click).setup().get();
		// The main screen reads the push's custom content and must forward to the answer screen,
		// which is then built from that forwarding intent.
		Intent next = nextStarted(main);
		assertEquals(RequestJoinActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(RequestJoinActivity.class, next).setup().get();
	}

	@Test
	public void theManagerAcceptsOneRequestRejectsAnotherAndAMemberCannotAnswer() throws Exception {
		AbUser owner = signIn("i9rowner");
		long id = team(owner, "i9审核队", "北京");
		AbUser[] asking = {signIn("i9ra"), signIn("i9rb"), signIn("i9rc")};
		// Three users ask to join through the server, so three request rows exist before any
		// answer.
		for (AbUser u : asking) data(post("/abTeam/join.do", "sessionCode", u.getSessionCode(), "teamId", "" + id));
		JSONObject first = request(id, asking[0]);
		JSONObject second = request(id, asking[1]);

		// The owner signs in again because i9rc signed in last.
		signIn("i9rowner");
		RequestJoinActivity accept = fromPush(first);
		assertEquals("i9ra", text(accept, R.id.requestname));
		accept.findViewById(R.id.AgreeBtn).performClick();
		waitForToast("操作成功");
		assertTrue(accept.isFinishing());
		assertNotNull(membership(id, asking[0].getId()));
		// Accepting adds the member and deletes the request row.
		assertFalse(server.store.table("teamMessages").containsKey(first.getLong("id")));

		RequestJoinActivity reject = fromPush(second);
		reject.findViewById(R.id.RefuseBtn).performClick();
		waitFor(reject::isFinishing);
		assertNull(membership(id, asking[1].getId()));
		// Rejecting adds no member and removes the request as well.
		assertNull(request(id, asking[1]));

		// i9ra is now a member but not a manager, so an answer from this user fails and the screen
		// stays open.
		signIn("i9ra");
		RequestJoinActivity notManager = fromPush(request(id, asking[2]));
		notManager.findViewById(R.id.AgreeBtn).performClick();
		waitForToast("操作失败");
		assertFalse(notManager.isFinishing());
		assertNull(membership(id, asking[2].getId()));
	}
}
