/*
 * Robolectric tests that drive campaign registration from the captain's form to the manager's
 * audit list and the registration detail screen. Users, events, teams and registrations are seeded
 * through posts to the test server. Each screen is built from the intent the previous screen
 * started, clicked, and polled with waitFor until its asynchronous load lands. Assertions check
 * both the views and the stored "eventJoins" record, which is looked up by joinId(event, team).
 * The local helpers find a lineup row by member name and toggle that row's select view.
 */
package cn.peltetia.aresbook.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignAuditingActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignAuditingDetailActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignRegistrationActivity;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CampaignRegistrationTest extends CampaignFixture {

	/**
	 * Only sets the field's text; validation and toasts happen later, when Next or Submit is
	 * clicked.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The lineup row of the member with the given name. */
	private static View lineupRow(CampaignRegistrationActivity reg, String name) {
		// Matches rows by their name text, so a member is found whatever order the lineup loads
		// in.
		TableLayout table = reg.findViewById(R.id.campaignRegistrationLineup);
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			if (text(row, R.id.rankListItemName).equals(name)) return row;
		}
		// A missing member fails the test with that member's name instead of a null pointer later
		// on.
		throw new AssertionError("no row " + name);
	}

	/**
	 * The select view toggles, so ticking the same member twice leaves that member unselected.
	 */
	private static void tick(CampaignRegistrationActivity reg, String name) {
		lineupRow(reg, name).findViewById(R.id.registrationLineupSelete).performClick();
	}

	/**
	 * Reads the stored registration straight from the server's "eventJoins" table, bypassing any
	 * screen.
	 */
	private static JSONObject join(long event, long team) {
		return server.store.table("eventJoins").get(joinId(event, team));
	}

	/** The team's registration with its captain alone in the lineup. */
	private static void register(AbUser captain, long event, long team) {
		// Uses the fixed contact 李四 and phone 13900000000 with the captain as the only lineup key;
		// the edit test waits for exactly these values to appear.
		ok(post("/abEvent/join.do", "sessionCode", captain.getSessionCode(), "abEventId", "" + event, "abTeamId", "" + team,
				"name", "李四", "phone", "13900000000", "description", "", "roleUserKey", "" + member(team, captain)));
	}

	/**
	 * The captain also owns i5甲队, so the team spinner holds two entries and the test has to pick
	 * i5乙队 explicitly.
	 */
	@Test
	public void aMemberRegistersHisTeamWithALineup() throws Exception {
		AbUser owner = signIn("i5regowner");
		long event = event(owner, "i5报名赛", "临汾市", "V");
		AbUser me = signIn("i5captain");
		AbUser p1 = signIn("i5player1");
		AbUser p2 = signIn("i5player2");
		team(me, "i5甲队");
		long team = team(me, "i5乙队", p1, p2);
		CampaignDetailTabActivity tab = CampaignDetailTest.detail(me, event);
		tab.findViewById(R.id.manage_iv).performClick();
		tab.findViewById(R.id.registerButton).performClick();
		Intent asked = nextStarted(tab);
		CampaignRegistrationActivity reg = Robolectric.buildActivity(CampaignRegistrationActivity.class, asked).setup().get();
		Spinner teams = reg.findViewById(R.id.campaignRegistrationTeam);
		// The spinner fills asynchronously; selecting before both teams arrive would target the
		// wrong adapter.
		waitFor(() -> teams.getCount() == 2);
		// Spinner order is not asserted, so the position of i5乙队 is looked up rather than assumed.
		teams.setSelection(teams.getItemAtPosition(0).equals("i5乙队") ? 0 : 1);

		type(reg, R.id.campaignRegistrationContacts, "王五");
		// Ten digits is rejected with the phone toast; eleven digits (13800000001) passes and
		// moves the form on.
		type(reg, R.id.campaignRegistrationPhone, "1380000000");
		type(reg, R.id.campaignRegistrationRemarks, "周末可赛");
		reg.findViewById(R.id.campaignRegistrationNext).performClick();
		waitForToast("请输入正确手机号码");
		type(reg, R.id.campaignRegistrationPhone, "13800000001");
		reg.findViewById(R.id.campaignRegistrationNext).performClick();
		TableLayout lineup = reg.findViewById(R.id.campaignRegistrationLineup);
		// Three rows means the captain plus p1 and p2, the team's full roster.
		waitFor(() -> lineup.getChildCount() == 3);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.campaignRegisterForm2).getVisibility());
		reg.findViewById(R.id.campaignRegistrationSubmit).performClick();
		// Submitting with nothing ticked is refused with a toast, so the screen stays open.
		waitForToast("参赛阵容尚未选择！");
		// Ticks captain, p2, then p1 twice: p1 ends unticked, leaving exactly the captain and p2
		// selected.
		tick(reg, "i5captain");
		tick(reg, "i5player2");
		tick(reg, "i5player1");
		tick(reg, "i5player1");
		assertEquals("√", text(lineupRow(reg, "i5player2"), R.id.registrationLineupSelete));
		reg.findViewById(R.id.campaignRegistrationSubmit).performClick();
		// Finishing is the only sign that the submit succeeded, so the stored record is read only
		// after it.
		waitFor(reg::isFinishing);

		JSONObject saved = join(event, team);
		// A new registration is saved with status "E", the under-review state that the audit list
		// shows as 审核中.
		assertEquals("E 王五 13800000001 周末可赛", saved.getString("status") + " " + saved.getString("name") + " "
				+ saved.getString("phone") + " " + saved.getString("description"));
		org.json.JSONArray keys = saved.getJSONArray("roleUserKeyList");
		assertEquals(2, keys.length());
		// Compared as sets because the order of roleUserKeyList is not part of what is checked.
		assertEquals(java.util.Set.of("" + member(team, me), "" + member(team, p2)), java.util.Set.of(keys.getString(0), keys.getString(1)));
	}

	/**
	 * A registration can be edited only once it has been refused: status E locks the form and
	 * status R reopens it.
	 */
	@Test
	public void myRegistrationIsLockedUnderReviewAndEditableOnceRefused() throws Exception {
		AbUser owner = signIn("i5editregowner");
		long event = event(owner, "i5改报名赛", "临汾市", "V");
		AbUser me = signIn("i5editcaptain");
		AbUser p1 = signIn("i5editplayer");
		long team = team(me, "i5丙队", p1);
		register(me, event, team);
		long id = joinId(event, team);
		Intent intent = new Intent().putExtra("modify", "modify").putExtra("sessionCode", me.getSessionCode())
				.putExtra("registrationId", id);

		// The "modify" extra with registrationId makes the screen load the saved registration
		// instead of starting a blank one.
		CampaignRegistrationActivity locked = Robolectric.buildActivity(CampaignRegistrationActivity.class, intent).setup().get();
		// Waiting for the saved phone ensures the load finished before the disabled state is
		// checked.
		waitFor(() -> text(locked, R.id.campaignRegistrationPhone).equals("13900000000"));
		assertFalse(locked.findViewById(R.id.campaignRegistrationContacts).isEnabled());
		assertEquals(View.GONE, locked.findViewById(R.id.campaignRegistrationSubmit).getVisibility());

		// The owner refuses the registration (type R), which is what unlocks editing.
		ok(post("/abEvent/joinAudit.do", "sessionCode", owner.getSessionCode(), "id", "" + id, "type", "R"));
		// A fresh activity is built, so the enabled state comes from reloading the refused record.
		CampaignRegistrationActivity reg = Robolectric.buildActivity(CampaignRegistrationActivity.class, intent).setup().get();
		waitFor(() -> text(reg, R.id.campaignRegistrationContacts).equals("李四"));
		assertTrue(reg.findViewById(R.id.campaignRegistrationContacts).isEnabled());
		type(reg, R.id.campaignRegistrationPhone, "13700000000");
		reg.findViewById(R.id.campaignRegistrationNext).performClick();
		waitFor(() -> ((TableLayout) reg.findViewById(R.id.campaignRegistrationLineup)).getChildCount() == 2);
		// The captain starts ticked because the saved lineup holds only the captain's membership
		// key.
		assertEquals("√", text(lineupRow(reg, "i5editcaptain"), R.id.registrationLineupSelete));
		// Unticks the captain and ticks the player, so the resubmitted lineup holds only p1.
		tick(reg, "i5editcaptain");
		tick(reg, "i5editplayer");
		reg.findViewById(R.id.campaignRegistrationSubmit).performClick();
		waitFor(reg::isFinishing);
		JSONObject saved = join(event, team);
		// Resubmitting puts the registration back under review (E) with the new phone.
		assertEquals("E 13700000000", saved.getString("status") + " " + saved.getString("phone"));
		assertEquals("[\"" + member(team, p1) + "\"]", saved.getJSONArray("roleUserKeyList").toString());
	}

	/**
	 * Covers the three audit choices, menu entries 0, 1 and 2, for approve, reject and keep in
	 * review, then opening one registration.
	 */
	@Test
	public void theManagerListsRegistrationsAndApprovesRejectsOrKeepsThemInReview() throws Exception {
		AbUser owner = signIn("i5auditowner");
		long event = event(owner, "i5审核赛", "临汾市", "V");
		// Nine registrations make the list longer than the screen, so the scroll check later
		// forces rows to be rebound.
		long[] teams = new long[9];
		for (int i = 0; i < teams.length; i++) {
			AbUser captain = signIn("i5auditcaptain" + i);
			teams[i] = team(captain, "i5审核队" + i);
			register(captain, event, teams[i]);
		}
		CampaignDetailTabActivity tab = CampaignDetailTest.detail(owner, event);
		waitFor(() -> CampaignDetailTabActivity.isManager);
		tab.findViewById(R.id.manage_iv).performClick();
		tab.findViewById(R.id.auditingButton).performClick();
		CampaignAuditingActivity audit = Robolectric.buildActivity(CampaignAuditingActivity.class, nextStarted(tab)).setup().get();
		ListView list = audit.findViewById(R.id.campaignAuditingListLv).findViewById(android.R.id.list);
		// The count is two more than the registrations; the offset of one in the row lookups
		// treats position 0 as a non-registration row.
		waitFor(() -> list.getCount() == teams.length + 2);

		// Index i holds the expected text colour, label and stored status after picking menu entry
		// i.
		int[] colors = {Color.rgb(193, 213, 157), Color.rgb(103, 113, 128), Color.rgb(143, 177, 193)};
		String[] labels = {"已通过", "已拒绝", "审核中"};
		String[] states = {"A", "R", "E"};
		for (int i = 0; i < 3; i++) {
			// Idling the main looper lets the list lay out its rows, and the previous popup
			// settle, before the next row is read.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			// Turns list position i + 1 into a child index, because getChildAt counts only the
			// visible children.
			View row = list.getChildAt(i + 1 - list.getFirstVisiblePosition());
			assertEquals("i5审核队" + i, text(row, R.id.teamName));
			TextView label = row.findViewById(R.id.campaignStateTv);
			assertEquals("审核中", label.getText().toString());
			label.performClick();
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView items = menu.getContentView().findViewById(R.id.lv);
			tapRow(items, i);
			final int n = i;
			// Only the kept-in-review label (n == 2) stays clickable; approved and refused rows
			// lock their state.
			waitFor(() -> label.getText().toString().equals(labels[n]) && label.isEnabled() == (n == 2));
			assertEquals(colors[i], label.getCurrentTextColor());
			assertEquals(states[i], join(event, teams[i]).getString("status"));
		}
		// scrolled away and back, the approved row is bound again and stays approved
		for (int step : new int[] {300, 300, 300, -300, -300, -300}) list.scrollListBy(step);
		TextView approved = list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.campaignStateTv);
		assertEquals("已通过", approved.getText().toString());
		assertFalse(approved.isEnabled());

		// Position 1 is the first team's row (i5审核队0), whose join id the detail intent must carry.
		tapRow(list, 1);
		Intent detail = nextStarted(audit);
		assertEquals(CampaignAuditingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(joinId(event, teams[0]), detail.getLongExtra("registrationId", -1));
	}

	/**
	 * Checks the detail screen for a two-member lineup, then the server's refusals for stranger,
	 * non-manager, missing and duplicate requests.
	 */
	@Test
	public void aRegistrationsDetailShowsItsContactAndLineup() throws Exception {
		AbUser owner = signIn("i5detailowner");
		long event = event(owner, "i5详情赛", "临汾市", "V");
		AbUser me = signIn("i5detailcaptain");
		AbUser p1 = signIn("i5detailp1");
		AbUser p2 = signIn("i5detailp2");
		// Gives p2 a real name and nickname so the lineup row can be checked for both fields.
		ok(post("/abUser/editProfile.do", "sessionCode", p2.getSessionCode(), "name", "赵六", "nickName", "小六"));
		long team = team(me, "i5丁队", p1, p2);
		ok(post("/abEvent/join.do", "sessionCode", me.getSessionCode(), "abEventId", "" + event, "abTeamId", "" + team,
				"name", "孙七", "phone", "13600000000", "description", "自带球衣", "roleUserKey", "" + member(team, me),
				"roleUserKey", "" + member(team, p2)));
		Intent intent = new Intent().putExtra("sessionCode", owner.getSessionCode()).putExtra("registrationId", joinId(event, team));
		CampaignAuditingDetailActivity detail = Robolectric.buildActivity(CampaignAuditingDetailActivity.class, intent).setup().get();
		ListView members = detail.findViewById(R.id.joinTeamMembers);
		// Two members are expected because only the captain and p2 were registered, not p1.
		waitFor(() -> members.getCount() == 2);
		assertEquals("孙七 13600000000 i5丁队 自带球衣", text(detail, R.id.joinTeamContacts) + " " + text(detail, R.id.joinTeamPhone)
				+ " " + text(detail, R.id.joinTeamName) + " " + text(detail, R.id.joinTeamRemarks));
		// Builds the second row directly from the adapter, so it does not depend on whether the
		// row is on screen.
		View second = members.getAdapter().getView(1, null, members);
		assertEquals("√ 小六 赵六", text(second, R.id.registrationLineupSelete) + " " + text(second, R.id.rankListItemNick) + " "
				+ text(second, R.id.rankListItemName));

		// only the applicant and the campaign's managers see it; a missing one is refused
		AbUser stranger = signIn("i5detailstranger");
		// A signed-in user who is neither the applicant nor a manager is refused the load.
		assertEquals("您无权查看该报名", refusal("/abEvent/loadJoinTeam.do", "sessionCode", stranger.getSessionCode(), "id",
				"" + joinId(event, team)));
		// The applicant may view the registration but may not audit it.
		assertEquals("您不是该赛事的管理员", refusal("/abEvent/joinAudit.do", "sessionCode", me.getSessionCode(), "id",
				"" + joinId(event, team), "type", "A"));
		assertEquals("报名信息不存在", refusal("/abEvent/loadJoinTeam.do", "sessionCode", owner.getSessionCode(), "id", "1"));
		// Registering the same team for the same event again is refused.
		assertEquals("该球队已报名该赛事", refusal("/abEvent/join.do", "sessionCode", me.getSessionCode(), "abEventId", "" + event,
				"abTeamId", "" + team, "name", "孙七", "phone", "13600000000", "roleUserKey", "" + member(team, me)));
	}
}
