/*
 * Drives the locker room's member tab against the test server. squad() builds a three-member team
 * on the server, lockerRoom() opens the app as the signed-in user, and members() switches to the
 * member list and waits for its rows. Tests then act through popup menus, confirm dialogs and
 * MemberManagerActivity. They check both the screen and the server's teamMembers records, read
 * through membership(). The last test posts straight to the team endpoints and reads each
 * refusal's reason through refusal().
 */
package cn.peltetia.aresbook.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.locker.MemberManagerActivity;
import cn.peltetia.aresbook.activity.locker.TeamIntroActivity;
import cn.peltetia.aresbook.activity.me.FriendsInfoActivity;
import cn.peltetia.aresbook.fragment.locker.LockerMainFragment;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The member list of the current team, editing and dismissing a member, a member's profile. */
public class LockerTeamMemberTest extends LockerTeamTestBase {

	/** Opens the team page of the locker room on its member tab and waits for the given number of rows. */
	private static ListView members(LockerMainFragment room, int count) {
		// The team page is opened and the main looper idled first, so its member tab is attached
		// by the time it is clicked.
		room.getView().findViewById(R.id.locker_tv_team).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		room.getView().findViewById(R.id.locker_tv_member).performClick();
		// Both the list view and the expected number of name rows are awaited, so callers get a
		// list that already holds the server's members.
		waitFor(() -> room.getView().findViewById(R.id.member_lv) != null
				&& rows(room.getView().findViewById(R.id.member_lv), R.id.name).size() == count);
		return room.getView().findViewById(R.id.member_lv);
	}

	/** The owner and two friends of his, all members of his new team; gives the team id. */
	private static long squad(String prefix, String teamName, AbUser[] users) {
		// The owner signs in last, so his session is the app's when the locker room opens; ann and
		// bob are signed in only for their ids and session codes. Index 0 is the owner, 1 ann, 2
		// bob.
		users[1] = signIn(prefix + "ann");
		users[2] = signIn(prefix + "bob");
		users[0] = signIn(prefix + "owner");
		befriend(users[0], users[1]);
		befriend(users[0], users[2]);
		// The two friend ids are passed as member ids, so the new team starts with three members.
		return team(users[0], teamName, "北京", "" + users[1].getId(), "" + users[2].getId());
	}

	@Test
	public void theManagerEditsAMembersNumberManagerFlagAndAtMostThreeRoles() {
		AbUser[] u = new AbUser[3];
		long id = squad("i9e", "i9成员队", u);
		LockerMainFragment room = lockerRoom("i9成员队");
		ListView list = members(room, 3);
		// The creator comes first, then the friends in the order they were passed to team().
		assertEquals(List.of("i9eowner", "i9eann", "i9ebob"), rows(list, R.id.name));
		assertEquals(List.of("队员", "队员", "队员"), rows(list, R.id.js));
		// Row 1 is ann; as creator, the signed-in owner gets the full menu of edit, dismiss and
		// view details.
		clickRow(list, 1);
		assertEquals(List.of("编辑", "开除", "查看详细信息"), popup());
		pick("编辑");
		MemberManagerActivity edit = Robolectric.buildActivity(MemberManagerActivity.class,
				nextStarted(room.getActivity())).setup().get();
		assertEquals("i9eann", text(edit, R.id.tv_name));
		type(edit, R.id.et_number, "10");
		// Ann already holds the member role, so Captain and Coach bring her to three and Fan would
		// be a fourth; the screen refuses it with a toast and unchecks Fan.
		for (int box : new int[]{R.id.cb_Captain, R.id.cb_Coach, R.id.cb_Fan}) ((CheckBox) edit.findViewById(box)).setChecked(true);
		waitForToast("每个成员最多能选3个角色");
		assertFalse(((CheckBox) edit.findViewById(R.id.cb_Fan)).isChecked());
		// Clicking yes is what turns isManager on, as the server record checked below shows.
		edit.findViewById(R.id.yes).performClick();
		edit.findViewById(R.id.locker_membermanager_btn).performClick();
		waitForToast("编辑成员资料成功");
		assertTrue(edit.isFinishing());

		JSONObject ann = membership(id, u[1].getId());
		assertEquals("10", ann.optString("number"));
		assertTrue(ann.optBoolean("isManager"));
		assertTrue(ann.optBoolean("isCaptain") && ann.optBoolean("isCoach") && ann.optBoolean("isTeamMember"));
		assertFalse(ann.optBoolean("isFan"));
		// The roles column lists coach, captain and member in that order, whatever order the boxes
		// were checked in.
		waitFor(() -> rows(list, R.id.js).get(1).equals("教练、队长、队员"));
		assertEquals("10", rows(list, R.id.number).get(1));
	}

	@Test
	public void theManagerDismissesAMemberButNoManagerMayDismissTheCreator() {
		AbUser[] u = new AbUser[3];
		long id = squad("i9k", "i9开除队", u);
		// Ann is made a manager directly on the server, so the second half can test a manager's
		// rights without going through the edit screen.
		data(post("/abTeam/updateTeamMember.do", "sessionCode", u[0].getSessionCode(), "id",
				"" + membership(id, u[1].getId()).optLong("id"), "number", "7", "isManager", "true",
				"isTeamMember", "true"));
		LockerMainFragment room = lockerRoom("i9开除队");
		ListView list = members(room, 3);
		// Row 2 is bob, a plain member.
		clickRow(list, 2);
		pick("开除");
		confirm("你确定开除i9kbob?");
		waitForToast("开除成员成功");
		assertNull(membership(id, u[2].getId()));
		waitFor(() -> rows(list, R.id.name).equals(List.of("i9kowner", "i9kann")));

		// The app now runs as ann, a manager but not the creator; her list has two rows since bob
		// is gone.
		signIn("i9kann");
		LockerMainFragment annRoom = lockerRoom("i9开除队");
		ListView annList = members(annRoom, 2);
		// Row 0 is the creator; the app still offers a manager the dismiss item, and only the
		// server's refusal, shown as a failure toast, keeps him in the team.
		clickRow(annList, 0);
		pick("开除");
		confirm("你确定开除i9kowner?");
		waitForToast("开除成员失败");
		assertNotNull(membership(id, u[0].getId()));
	}

	@Test
	public void aPlainMemberOnlyOpensAMembersProfile() {
		AbUser[] u = new AbUser[3];
		squad("i9f", "i9资料队", u);
		signIn("i9fbob");
		LockerMainFragment room = lockerRoom("i9资料队");
		ListView list = members(room, 3);
		clickRow(list, 1);
		assertEquals(List.of("查看详细信息"), popup());
		pick("查看详细信息");
		Intent intent = nextStarted(room.getActivity());
		assertEquals(u[1].getId(), intent.getLongExtra("friendId", -1));
		FriendsInfoActivity profile = Robolectric.buildActivity(FriendsInfoActivity.class, intent).setup().get();
		waitFor(() -> "i9fann".equals(text(profile, R.id.friendName)));
		assertEquals(List.of("i9资料队"), rows(profile.findViewById(R.id.friendTeamLv), R.id.myteam_item_name));
	}

	@Test
	public void teamChangesAreRefusedToOthersAndMissingThingsAreReported() {
		AbUser[] u = new AbUser[3];
		long id = squad("i9x", "i9规则队", u);
		// Ann's session code, for a member who is neither manager nor creator; memberId is bob's
		// membership record id.
		String member = u[1].getSessionCode();
		String memberId = "" + membership(id, u[2].getId()).optLong("id");
		assertEquals("非管理员无法进行此项操作", refusal(post("/abTeam/updateTeamMember.do", "sessionCode", member,
				"id", memberId, "number", "9")));
		assertEquals("非管理员无法进行此项操作", refusal(post("/abTeam/updateTeam.do", "sessionCode", member,
				"id", "" + id, "name", "改名")));
		assertEquals("只有创建者才能解散球队", refusal(post("/abTeam/deleteTeam.do", "sessionCode", member,
				"teamId", "" + id)));
		// Even the creator is refused here: he may not quit and must dismiss the team instead.
		assertEquals("创建者不能退出球队，请解散球队", refusal(post("/abTeam/quit.do", "sessionCode",
				u[0].getSessionCode(), "teamId", "" + id)));
		// A message id of -1 names no join request.
		assertEquals("该申请不存在或已处理", refusal(post("/abTeam/acceptJoinTeam.do", "sessionCode",
				u[0].getSessionCode(), "messageId", "-1")));
		// None of the refused calls changed the stored team.
		assertEquals("i9规则队", server.store.table("teams").get(id).optString("name"));

		// The id is put in as a string extra and no team has it, so the intro screen shows its
		// load-failure text.
		TeamIntroActivity missing = Robolectric.buildActivity(TeamIntroActivity.class,
				new Intent().putExtra("id", "999999")).setup().get();
		waitFor(() -> "没找到球队".equals(text(missing, R.id.tv_load_fail)));
	}

	/**
	 * Unlike data(), which requires status "0", a refusal must carry status "1" and its reason in
	 * data.errorMsg.
	 */
	private static String refusal(JSONObject reply) {
		assertEquals("1", reply.optString("status"));
		return reply.optJSONObject("data").optString("errorMsg");
	}
}
