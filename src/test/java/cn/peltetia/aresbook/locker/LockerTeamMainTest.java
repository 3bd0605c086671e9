/*
 * Robolectric tests for the locker room: which screen the locker tab opens, switching teams from
 * the left menu, and dissolving or quitting a team from the right menu. After each action the
 * tests check the room's title, the app's current team and creator ids, and the server's store.
 * The app object holds the current team across screens, so a later room opens on the team it
 * records.
 */
package cn.peltetia.aresbook.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.activity.locker.AllTeamActivity;
import cn.peltetia.aresbook.activity.locker.MyTeamActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.locker.LockerMainFragment;
import cn.peltetia.aresbook.model.AbUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The locker room of my teams, switching, dissolving and quitting a team. */
public class LockerTeamMainTest extends LockerTeamTestBase {

	/**
	 * The application is cast to read the current team state it keeps.
	 */
	private static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	@Test
	public void theLockerTabOpensMyFirstTeamAllTeamsWithoutOneAndTheLoginWhenTheSessionEnded() {
		signIn("i9loner");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_locker_htv).performClick();
		// A user without a team is sent to the all-teams screen.
		assertEquals(AllTeamActivity.class.getName(), started(main));

		AbUser owner = signIn("i9owner");
		long first = team(owner, "i9甲队", "北京");
		team(owner, "i9乙队", "杭州市");
		lockerRoom("i9甲队");
		// With two teams, the room opens on the first one made, and the app records it together
		// with its creator.
		assertEquals(first, app().getTeamId());
		assertEquals(owner.getId(), app().getCreateUserId());
		assertEquals(2, app().getTeams().size());

		// Ending the session on the server makes the next tab click show a dialog; confirming it
		// clears the stored user and opens the login screen.
		post("/abUser/logout.do", "sessionCode", owner.getSessionCode());
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.findViewById(R.id.main_tab_locker_htv).performClick();
		confirm("登录过时,请退出或重新登录");
		assertNull(UserController.getInstance(again).getUserInfo());
		assertEquals(LoginActivity.class.getName(), started(again));
	}

	@Test
	public void theLeftMenuSwitchesTheTeamAndAnotherUserThenOpensOnHisOwnTeam() {
		AbUser owner = signIn("i9switch");
		team(owner, "i9红队", "北京");
		long blue = team(owner, "i9蓝队", "北京");
		LockerMainFragment room = lockerRoom("i9红队");
		tap(room, R.id.locker_common_title_lt);
		// The left menu lists my-teams first, then each team in the order made, then all-teams.
		assertEquals(List.of("我的球队", "i9红队", "i9蓝队", "所有球队"), popup());
		pick("i9蓝队");
		// Picking a team changes the title and the app's current team.
		assertEquals("i9蓝队", text(room.getView(), R.id.locker_common_title_name));
		assertEquals(blue, app().getTeamId());
		tap(room, R.id.locker_common_title_lt);
		pick("我的球队");
		assertEquals(MyTeamActivity.class.getName(), started(room.getActivity()));
		tap(room, R.id.locker_common_title_lt);
		pick("所有球队");
		assertEquals(AllTeamActivity.class.getName(), started(room.getActivity()));

		// The second team stays chosen in the app; a user with one team then opens the room on it.
		AbUser next = signIn("i9switch2");
		long white = team(next, "i9白队", "杭州市");
		lockerRoom("i9白队");
		assertEquals(white, app().getTeamId());
		assertEquals(next.getId(), app().getCreateUserId());
	}

	@Test
	public void theCreatorDissolvesHisTeamAndTheRoomMovesToHisOtherTeam() {
		AbUser friend = signIn("i9dfriend");
		AbUser owner = signIn("i9downer");
		befriend(owner, friend);
		long mine = team(owner, "i9散队", "北京");
		long other = team(friend, "i9留队", "北京", "" + owner.getId());
		LockerMainFragment room = lockerRoom("i9散队");
		tap(room, R.id.locker_common_title_rt);
		// For a creator the right menu ends with the dissolve entry.
		assertEquals(List.of("编辑球队", "邀请好友", "创建球队", "解散球队"), popup());
		pick("解散球队");
		confirm("你确定要解散球队?");
		waitForToast("解散球队成功");
		assertFalse(server.store.table("teams").containsKey(mine));
		assertNull(membership(mine, owner.getId()));
		// Once dissolved, the room moves to the friend's team, where owner is only a member, and
		// the app's creator becomes the friend.
		assertEquals("i9留队", text(room.getView(), R.id.locker_common_title_name));
		assertEquals(other, app().getTeamId());
		assertEquals(friend.getId(), app().getCreateUserId());
		// Now only a member: the menu offers to quit, not to dissolve.
		tap(room, R.id.locker_common_title_rt);
		// As a plain member the fourth entry becomes quit instead of dissolve.
		assertEquals("退出球队", popup().get(3));
	}

	@Test
	public void aMemberQuitsOneTeamThenHisLastAndIsSentToAllTeams() {
		AbUser owner = signIn("i9qowner");
		AbUser member = signIn("i9qmember");
		befriend(owner, member);
		long first = team(owner, "i9一队", "北京", "" + member.getId());
		long second = team(owner, "i9二队", "北京", "" + member.getId());
		LockerMainFragment room = lockerRoom("i9一队");
		tap(room, R.id.locker_common_title_lt);
		pick("i9二队");
		tap(room, R.id.locker_common_title_rt);
		pick("退出球队");
		confirm("你确定要退出球队?");
		waitForToast("退出球队成功");
		// Quitting removes only the member; the owner stays in the team.
		assertNull(membership(second, member.getId()));
		assertNotNull(membership(second, owner.getId()));
		// The room falls back to the member's remaining team.
		assertEquals("i9一队", text(room.getView(), R.id.locker_common_title_name));
		assertEquals(first, app().getTeamId());

		tap(room, R.id.locker_common_title_rt);
		pick("退出球队");
		confirm("你确定要退出球队?");
		// Quitting the last team sends the member to the all-teams screen.
		assertEquals(AllTeamActivity.class.getName(), started(room.getActivity()));
		assertNull(membership(first, member.getId()));
	}
}
