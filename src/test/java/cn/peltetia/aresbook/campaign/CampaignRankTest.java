/*
 * Covers the ranking side of a campaign's detail screen: group and seed settings on the schedule
 * tab, team standings, the player ranking, and honours with their add and delete forms. Helpers
 * create finished matches, group choices and honours through the server. honourPage opens the
 * honours view once its team list matches the stored team honours. Each test then reads rows on
 * screen, follows clicks to the team or player screens they start, and checks records in
 * server.store.
 */
package cn.peltetia.aresbook.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignHonorAddActivity;
import cn.peltetia.aresbook.activity.locker.TeamIntroActivity;
import cn.peltetia.aresbook.activity.me.FriendsInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CampaignRankTest extends CampaignLeagueFixture {

	/** A finished match between two teams (by index) with the given goals: {team, player} pairs. */
	static void played(League l, int first, int second, int[]... goals) {
		// Every goal is type M at minute 10. Finishing the match lets it count in the standings,
		// as the unfinished match in the standings test shows.
		long id = match(l, "2030-05-04 19:30", "-", first, second);
		for (int[] g : goals) goal(l, id, g[0], g[1], "M", "10");
		post("/abEvent/finishSchedule.do", "sessionCode", l.session(), "abEventScheduleId", "" + id);
	}

	static void group(League l, int team, String group) {
		// The group is set on the team's join record (joinId), not on the team itself, and isSeed
		// is sent as false each time.
		post("/abEvent/saveGroup.do", "sessionCode", l.session(), "id", "" + l.teams().get(team).joinId(),
				"matchGroup", group, "isSeed", "false");
	}

	static List<JSONObject> honors(League l) {
		// Honour records of the league's event, in store order.
		return records("eventHonors", "abEventId", l.eventId());
	}

	@Test
	public void managerSetsGroupsAndSeeds() {
		League l = league("cr1", 3);
		detail(l, signIn("cr1V").getSessionCode()); // the last campaign opened was not the user's
		CampaignDetailTabActivity tab;
		synchronized (server.store) { // the answers come after the pages are built, as on a slow network
			// The tab is built under the lock so its pages exist before any answer arrives.
			tab = Robolectric.buildActivity(CampaignDetailTabActivity.class, detailIntent(l, l.session())).setup().get();
		}
		tab.findViewById(R.id.schedule_tab).performClick();
		tab.findViewById(R.id.grouping_tv).performClick();
		ListView groups = tab.findViewById(R.id.campaign_schedule_group);
		// The wait includes the static isManager flag, so the manager state has to come from this
		// screen's own answer, not from the visitor's earlier view.
		waitFor(() -> groups.getAdapter().getCount() == 3 && CampaignDetailTabActivity.isManager);
		// ListView creates row views only on layout; without this, getChildAt returns null.
		layOut(groups);
		View first = groups.getChildAt(0);
		assertEquals("cr1队1|-|-", texts(first, R.id.scheduleGroupListItemName, R.id.scheduleGroupListItemGroup,
				R.id.scheduleGroupListItemSeed));
		// On the manager's view the group cell is enabled.
		assertTrue(first.findViewById(R.id.scheduleGroupListItemGroup).isEnabled());
		first.findViewById(R.id.scheduleGroupListItemGroup).performClick();
		// The group cell opens a popup menu, and item 1 in it picks B.
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv);
		menu.performItemClick(null, 1, 0);
		waitForToast("已保存分组信息");
		assertEquals("B", text(first, R.id.scheduleGroupListItemGroup));
		View third = groups.getChildAt(2);
		third.findViewById(R.id.scheduleGroupListItemSeed).performClick();
		// The seed cell shows √ at once, but the store is updated later, hence the wait below.
		assertEquals("√", text(third, R.id.scheduleGroupListItemSeed));
		JSONObject join3 = server.store.table("eventJoins").get(l.teams().get(2).joinId());
		waitFor(() -> join3.optBoolean("isSeed"));
		// The third team is seeded with an empty group, while the first team is in B and not
		// seeded.
		assertEquals("|true", fields(join3, "matchGroup", "isSeed"));
		assertEquals("B|false", fields(server.store.table("eventJoins").get(l.teams().get(0).joinId()), "matchGroup", "isSeed"));
	}

	@Test
	public void standingsAreCountedFromFinishedMatchesByGroup() {
		League l = league("cr2", 4);
		group(l, 0, "A");
		group(l, 1, "A");
		group(l, 2, "B");
		group(l, 3, "B");
		// Team index 1 meets team index 0, which wins 2-1: index 0's players score twice and index
		// 1's once.
		played(l, 1, 0, new int[] {0, 0}, new int[] {0, 1}, new int[] {1, 0});
		// Teams at index 2 and 3 draw 1-1.
		played(l, 2, 3, new int[] {2, 1}, new int[] {3, 2});
		// This match stays unfinished, so its goal must not count.
		goal(l, match(l, "2030-05-08 10:00", "-", 1, 2), 1, 0, "M", "5");
		CampaignDetailTabActivity tab = detail(l);
		tab.findViewById(R.id.rank_tab).performClick();
		ListView teams = list(tab, R.id.campaignRankTeamListLv);
		waitFor(() -> count(teams) == 4);
		View top = row(teams, 0);
		int[] columns = {R.id.rankListItemGroup, R.id.rankListItemRanking, R.id.rankListItemName,
				R.id.rankListItemIntegral, R.id.rankListItemScreenings, R.id.rankListItemGoal, R.id.rankListItemFumble};
		// The columns are group, place, name, points, played, goals for and goals against. The win
		// gives 3 points, the loss 0 and the draw 1. The unfinished match leaves team index 1 with
		// one goal and team index 2 with one game.
		assertEquals("A|1|cr2队1|3|1|2|1", texts(top, columns));
		assertEquals("A|2|cr2队2|0|1|1|2", texts(row(teams, 1), columns));
		assertEquals("B|1|cr2队3|1|1|1|1", texts(row(teams, 2), columns));
		// Clicking a team name starts the team intro, with the team id passed as a string extra.
		top.findViewById(R.id.rankListItemName).performClick();
		Intent next = nextStarted(tab);
		assertEquals(TeamIntroActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("" + l.teams().get(0).id(), next.getStringExtra("id"));
	}

	@Test
	public void playerRankingCountsGoalsAssistsAndCards() {
		League l = league("cr3", 2);
		long id = match(l, "2030-05-04 19:30", "-", 0, 1);
		// Player 2 of team index 0 scores an M and a P goal, and both count toward two goals.
		goal(l, id, 0, 2, "M", "10");
		goal(l, id, 0, 2, "P", "20");
		// Posted directly so the goal carries assistsTeamUserMapId.
		post("/abEvent/addEventScheduleGoal.do", "sessionCode", l.session(), "abEventScheduleId", "" + id,
				"abTeamId", "" + l.teams().get(1).id(), "type", "M", "time", "30",
				"teamUserMapId", "" + l.teams().get(1).players().get(0),
				"assistsTeamUserMapId", "" + l.teams().get(1).players().get(1));
		card(l, id, 0, 2, "Y", "40");
		post("/abEvent/finishSchedule.do", "sessionCode", l.session(), "abEventScheduleId", "" + id);
		CampaignDetailTabActivity tab = detail(l);
		tab.findViewById(R.id.rank_tab).performClick();
		tab.findViewById(R.id.player_tv).performClick();
		ListView players = list(tab, R.id.campaignRankPlayerListLv);
		// Six rows, so players with no goal, assist or card are listed too.
		waitFor(() -> count(players) == 6);
		View top = row(players, 0);
		int[] columns = {R.id.rankListItemRanking, R.id.rankListItemPlayer, R.id.rankListItemName,
				R.id.rankListItemScreenings, R.id.rankListItemGoal, R.id.rankListItemAssists, R.id.rankListItemYellow};
		// The columns are place, player, team, games, goals, assists and yellow cards. The order
		// runs two goals, one goal, then zero goals with one assist.
		assertEquals("1|" + name(l, 0, 2) + "|cr3队1|1|2|0|1", texts(top, columns));
		assertEquals("2|" + name(l, 1, 0) + "|cr3队2|1|1|0|0", texts(row(players, 1), columns));
		assertEquals("3|" + name(l, 1, 1) + "|cr3队2|1|0|1|0", texts(row(players, 2), columns));
		top.findViewById(R.id.rankListItemPlayer).performClick();
		Intent next = nextStarted(tab);
		assertEquals(FriendsInfoActivity.class.getName(), next.getComponent().getClassName());
		// The ranking keys players by team-member id, and the player screen receives that member's
		// abUserId as friendId.
		long userId = server.store.table("teamMembers").get(l.teams().get(0).players().get(2)).optLong("abUserId");
		assertEquals(userId, next.getLongExtra("friendId", 0));
	}

	/** Gives two approved teams' honours through the server: team 1 champion, team 2 runner-up, a top scorer. */
	static void honours(League l) {
		String[] base = {"sessionCode", l.session(), "abEventId", "" + l.eventId()};
		// The runner-up is saved before the champion, so the list order checked later must come
		// from rankingNum.
		post("/abEvent/saveHonorRank.do", with(base, "type", "T", "prizeName", "亚军", "rankingNum", "2",
				"playerOrTeamId", "" + l.teams().get(1).id()));
		post("/abEvent/saveHonorRank.do", with(base, "type", "T", "prizeName", "冠军", "rankingNum", "1",
				"playerOrTeamId", "" + l.teams().get(0).id()));
		// A player honour saved with rankingNum 0.
		post("/abEvent/saveHonorRank.do", with(base, "type", "P", "prizeName", "最佳射手", "rankingNum", "0",
				"playerOrTeamId", "" + l.teams().get(1).players().get(1)));
	}

	static CampaignDetailTabActivity honourPage(League l, String session) {
		CampaignDetailTabActivity tab = detail(l, session);
		tab.findViewById(R.id.rank_tab).performClick();
		tab.findViewById(R.id.honor_tv).performClick();
		ListView teams = tab.findViewById(R.id.teamHonorLv);
		// The expected row count is the number of stored T-type honours. When there are none, the
		// wait also needs the empty-list tip to be visible.
		long count = honors(l).stream().filter(h -> h.optString("type").equals("T")).count();
		waitFor(() -> teams.getAdapter() != null && teams.getAdapter().getCount() == count
				&& (count > 0 || tab.findViewById(R.id.campaignRankTeamHonorTips).getVisibility() == View.VISIBLE));
		return tab;
	}

	@Test
	public void honoursListTeamsByRankAndPlayers() {
		League l = league("cr4", 2);
		honours(l);
		CampaignDetailTabActivity tab = honourPage(l, l.session());
		ListView teams = tab.findViewById(R.id.teamHonorLv);
		int[] columns = {R.id.rankListItemRanking, R.id.rankListItemHonor, R.id.rankListItemName};
		// 冠军 is row 0 even though it was saved second.
		assertEquals("1|冠军|cr4队1", texts(row(teams, 0), columns));
		assertEquals("2|亚军|cr4队2", texts(row(teams, 1), columns));
		View scorer = row(tab.findViewById(R.id.playerHonorLv), 0);
		// Player honour rows show the honour and the player's name.
		assertEquals("最佳射手|" + name(l, 1, 1), texts(scorer, R.id.rankListItemHonor, R.id.rankListItemName));
		scorer.findViewById(R.id.rankListItemName).performClick();
		Intent next = nextStarted(tab);
		assertEquals(FriendsInfoActivity.class.getName(), next.getComponent().getClassName());
		long userId = server.store.table("teamMembers").get(l.teams().get(1).players().get(1)).optLong("abUserId");
		assertEquals(userId, next.getLongExtra("friendId", 0));
		row(teams, 1).findViewById(R.id.rankListItemName).performClick();
		// Team honour rows open the team screen with that team's id.
		assertEquals("" + l.teams().get(1).id(), nextStarted(tab).getStringExtra("id"));
	}

	@Test
	public void managerAddsATeamHonourWithAPicture() throws Exception {
		League l = league("cr5", 2);
		CampaignDetailTabActivity tab = honourPage(l, l.session());
		View add = tab.findViewById(R.id.campaignRankTeamAddContentAddPicTv);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		CampaignHonorAddActivity form = Robolectric.buildActivity(CampaignHonorAddActivity.class, nextStarted(tab))
				.setup().get();
		Spinner object = form.findViewById(R.id.campaignHonorObject);
		// The honour target spinner lists the league's two teams.
		waitFor(() -> object.getAdapter() != null && object.getAdapter().getCount() == 2);
		// The rank field is shown for team honours.
		assertEquals(View.VISIBLE, form.findViewById(R.id.honor_rank).getVisibility());
		((EditText) form.findViewById(R.id.campaignHonorName)).setText("冠军");
		form.findViewById(R.id.CampaignHonorAddSaveBtn).performClick();
		// A name without a rank only shows a toast.
		assertTrue(ShadowToast.showedToast("请输入荣誉名次！"));
		((EditText) form.findViewById(R.id.campaignHonorNum)).setText("1");
		object.setSelection(1);
		form.findViewById(R.id.campaignHonorPic).performClick();
		pickPicture(form);
		// Once a picture is picked, its add control turns invisible.
		assertEquals(View.INVISIBLE, form.findViewById(R.id.campaignHonorPic).getVisibility());
		form.findViewById(R.id.CampaignHonorAddSaveBtn).performClick();
		waitFor(form::isFinishing);
		JSONObject saved = honors(l).get(0);
		assertEquals(1, honors(l).size());
		// Index 1 targets the second team, whose id is stored with type T, the name and the rank.
		assertEquals("T|冠军|1|" + l.teams().get(1).id(), fields(saved, "type", "prizeName", "rankingNum", "playerOrTeamId"));
		assertTrue(saved.optString("icon").startsWith("http"));
		// Saving also writes a teamHonors record linked by abEventHonorRankId, with grantType E,
		// the event name and the same picture.
		JSONObject teamHonour = server.store.table("teamHonors").values().stream()
				.filter(h -> h.optLong("abEventHonorRankId") == saved.optLong("id")).findFirst().get();
		assertEquals("E|cr5杯|" + saved.optString("icon"), fields(teamHonour, "grantType", "eventName", "image"));
	}

	@Test
	public void managerDeletesAnHonour() {
		League l = league("cr6", 2);
		honours(l);
		CampaignDetailTabActivity tab = honourPage(l, l.session());
		ListView teams = tab.findViewById(R.id.teamHonorLv);
		View runnerUp = row(teams, 1);
		// The manager sees a delete control on each team honour row.
		assertEquals(View.VISIBLE, runnerUp.findViewById(R.id.rankListItemDelete).getVisibility());
		runnerUp.findViewById(R.id.rankListItemDelete).performClick();
		waitForToast("删除成功！");
		waitFor(() -> teams.getAdapter().getCount() == 1);
		assertEquals("冠军", text(row(teams, 0), R.id.rankListItemHonor));
		// Two records remain: the champion and the player honour.
		assertEquals(2, honors(l).size());
		// No teamHonors record is left for team index 1.
		assertTrue(server.store.table("teamHonors").values().stream()
				.noneMatch(h -> h.optLong("abTeamId") == l.teams().get(1).id()));
	}

	@Test
	public void onlyManagersChangeHonoursOfEnteredTeamsAndPlayers() {
		League l = league("cr7", 3);
		honours(l);
		String visitor = signIn("cr7V").getSessionCode();
		CampaignDetailTabActivity tab = honourPage(l, visitor);
		// A visitor gets no add link.
		assertEquals(View.GONE, tab.findViewById(R.id.campaignRankTeamAddContentAddPicTv).getVisibility());
		View champion = row((ListView) tab.findViewById(R.id.teamHonorLv), 0);
		// A visitor gets no delete control.
		assertEquals(View.GONE, champion.findViewById(R.id.rankListItemDelete).getVisibility());
		String[] team = {"abEventId", "" + l.eventId(), "type", "T", "prizeName", "季军", "rankingNum", "3",
				"playerOrTeamId", "" + l.teams().get(2).id()};
		// The server also refuses the visitor directly.
		assertEquals("您不是该赛事的管理员", error(post("/abEvent/saveHonorRank.do", with(team, "sessionCode", visitor))));
		// After joinAudit with type R on team index 2's join, the server treats that team and its
		// players as not entered.
		post("/abEvent/joinAudit.do", "sessionCode", l.session(), "id", "" + l.teams().get(2).joinId(), "type", "R");
		assertEquals("该球队未参加本赛事", error(post("/abEvent/saveHonorRank.do", with(team, "sessionCode", l.session()))));
		String outsider = "" + l.teams().get(2).players().get(0);
		assertEquals("该球员未参加本赛事", error(post("/abEvent/saveHonorRank.do", "sessionCode", l.session(),
				"abEventId", "" + l.eventId(), "type", "P", "prizeName", "MVP", "rankingNum", "0", "playerOrTeamId", outsider)));
		// Only the three honours from honours() remain.
		assertEquals(3, honors(l).size());
	}
}
