/*
 * Drives the match-details screen and its goal and card forms against the fixture's server, then
 * checks both what the screens show and what lands in server.store. Each test builds a league and
 * creates a match between team indexes 0 and 1. It seeds goals, cards or stats through fixture
 * helpers and opens CampaignScheduleDetailsActivity either as the manager or not. Screen data
 * arrives asynchronously, so list and toast checks go through waitFor or waitForToast before
 * asserting. The last test skips the UI and posts straight to the endpoints to check the server's
 * match rules.
 */
package cn.peltetia.aresbook.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignScheduleDetailsActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignScheduleDetailsAddGoalActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignScheduleDetailsAddRYActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CampaignMatchTest extends CampaignLeagueFixture {

	/**
	 * Sets the text of the EditText with the given id under root; the cast throws if that id names
	 * another kind of view.
	 */
	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	@Test
	public void matchShowsScoreStatsGoalsAndCards() {
		League l = league("cm1", 2);
		long id = match(l, "2030-05-04 19:30", "-", 0, 1);
		// goal and card take team index, player index, type and minute. The rows below show that
		// the O goal by team 2's player 2 is listed under team 1 and counted for it, so the score
		// reads 2 (M and O) to 1 (P).
		goal(l, id, 0, 1, "M", "12");
		goal(l, id, 1, 2, "O", "40");
		goal(l, id, 1, 0, "P", "77");
		// R cards show as 红 and Y cards as 黄 in the card rows.
		card(l, id, 0, 2, "R", "37");
		card(l, id, 1, 1, "Y", "50");
		// Stats are set through editEventSchedule before the screen opens, so they must appear as
		// loaded values.
		post("/abEvent/editEventSchedule.do", "sessionCode", l.session(), "abEventScheduleId", "" + id,
				"teamShoot1", "8", "ballControlRate2", "45");
		CampaignScheduleDetailsActivity d = details(l, id, false);
		View v = d.getWindow().getDecorView();
		// Texts are joined with |; the score keeps two spaces on each side of the dash.
		assertEquals("cm1杯|工体|星期六 2030-05-04|2  -  1|8|45", texts(v, R.id.schedule_result_name,
				R.id.schedule_result_address, R.id.schedule_result_time, R.id.schedule_result_match, R.id.team_shoot1,
				R.id.ballControlRate2));
		ListView goals1 = d.findViewById(R.id.team1GoalLv);
		// Goal rows arrive after the screen opens, so the count is awaited before reading the
		// rows.
		waitFor(() -> goals1.getAdapter().getCount() == 2);
		assertEquals(List.of(name(l, 0, 1) + "  12'   (M)", name(l, 1, 2) + "  40'   (O)"), rows(goals1));
		// Team 2's goal list is read without a wait of its own, after team 1's list has filled.
		assertEquals(List.of("cm1C2  77'   (P)"), rows(d.findViewById(R.id.team2GoalLv)));
		ListView cards2 = d.findViewById(R.id.team2RYLv);
		waitFor(() -> cards2.getAdapter().getCount() == 1);
		assertEquals(List.of(name(l, 0, 2) + "  37'   (红)"), rows(d.findViewById(R.id.team1RYLv)));
		assertEquals(List.of(name(l, 1, 1) + "  50'   (黄)"), rows(cards2));
	}

	@Test
	public void managerSavesStatsAndFinishesTheMatch() {
		League l = league("cm2", 2);
		long id = match(l, "2030-05-04 19:30", "-", 0, 1);
		goal(l, id, 0, 0, "M", "12");
		goal(l, id, 0, 1, "F", "30");
		CampaignScheduleDetailsActivity d = details(l, id, true);
		View v = d.getWindow().getDecorView();
		// A non-numeric stat blocks finishing: the confirm dialog is accepted, but only a toast
		// follows.
		type(v, R.id.team_shoot1, "abc");
		d.findViewById(R.id.campaignResultFinish).performClick();
		confirm();
		assertTrue(ShadowToast.showedToast("请输入数字，否则不能提交！"));
		type(v, R.id.team_shoot1, "9");
		type(v, R.id.ballControlRate1, "60");
		// A lone dash is saved as an empty value, as the stored foulNum2 shows, and a plain save
		// leaves isFinished false.
		type(v, R.id.foulNum2, "-");
		d.findViewById(R.id.campaignResultSave).performClick();
		waitForToast("信息已保存成功");
		// m is fetched once and read again after finishing, so the later check relies on the store
		// updating this same object.
		JSONObject m = server.store.table("eventSchedules").get(id);
		assertEquals("9|60||false", fields(m, "teamShoot1", "ballControlRate1", "foulNum2", "isFinished"));

		type(v, R.id.cornerNum2, "4");
		d.findViewById(R.id.campaignResultFinish).performClick();
		confirm();
		waitForToast("日程已经关闭！");
		// Once the close is done the finish button disappears. After that, the score comes from
		// the two team-1 goals (M and F), the empty foul count shows 0, the stat fields lock and
		// the add-goal link hides.
		waitFor(() -> d.findViewById(R.id.campaignResultFinish).getVisibility() == View.GONE);
		assertEquals("true|4", fields(m, "isFinished", "cornerNum2"));
		assertEquals("2  -  0", text(v, R.id.schedule_result_match));
		assertEquals("0", text(v, R.id.foulNum2));
		assertFalse(d.findViewById(R.id.team_shoot1).isEnabled());
		assertEquals(View.GONE, d.findViewById(R.id.campaignResultTeamAddPicTv).getVisibility());
		// Finishing adds the match's goals to the first team's eventTotalGoal, which is 2 here.
		assertEquals(2, server.store.table("teams").get(l.teams().get(0).id()).optInt("eventTotalGoal"));
	}

	@Test
	public void managerRecordsGoalsForBothTeams() {
		League l = league("cm3", 2);
		long id = match(l, "2030-05-04 19:30", "-", 0, 1);
		CampaignScheduleDetailsActivity d = details(l, id, true);
		// Opens the add-goal form with the intent that the details screen started.
		d.findViewById(R.id.campaignResultTeamAddPicIv).performClick();
		CampaignScheduleDetailsAddGoalActivity form = Robolectric
				.buildActivity(CampaignScheduleDetailsAddGoalActivity.class, nextStarted(d)).setup().get();
		Spinner team = form.findViewById(R.id.addGoalTeam);
		Spinner who = form.findViewById(R.id.addGoalWho);
		Spinner assists = form.findViewById(R.id.addGoalAssists);
		assertEquals("cm3队2", team.getAdapter().getItem(1));
		// The scorer spinner has one leading entry before the team's players, so index k+1 is
		// player k. Four entries means three players, and index 2 is player 1.
		waitFor(() -> who.getAdapter() != null && who.getAdapter().getCount() == 4);
		who.setSelection(2);
		// Pressing Continue with no minute only shows the toast; nothing is stored, since the
		// final list holds just two goals.
		form.findViewById(R.id.addGoalContinueBtn).performClick();
		assertTrue(ShadowToast.showedToast("请输入进球时间"));
		type(form.getWindow().getDecorView(), R.id.addGoalTime, "23");
		assertEquals(name(l, 0, 1), who.getSelectedItem());
		// Assist index 1 maps to team 1's player 0, which is stored as assistsTeamUserMapId.
		assists.setSelection(1);
		form.findViewById(R.id.addGoalContinueBtn).performClick();
		waitForToast("信息保存成功");
		// Continue keeps the form open and clears the minute, ready for the next goal.
		assertEquals("", ((EditText) form.findViewById(R.id.addGoalTime)).getText().toString());
		team.setSelection(1);
		// Switching team reloads the scorer list. Waiting for team 2's player 0 at index 1 avoids
		// selecting from the old list.
		waitFor(() -> name(l, 1, 0).equals(who.getAdapter().getItem(1)));
		who.setSelection(3);
		((Spinner) form.findViewById(R.id.addGoalNature)).setSelection(3);
		type(form.getWindow().getDecorView(), R.id.addGoalTime, "70");
		// Save stores the goal and closes the form.
		form.findViewById(R.id.addGoalSaveBtn).performClick();
		waitFor(form::isFinishing);
		List<Long> p1 = l.teams().get(0).players(), p2 = l.teams().get(1).players();
		// Fields are joined by |. The second goal has no assist and stores 0 for it.
		assertEquals(List.of(l.teams().get(0).id() + "|" + p1.get(1) + "|" + p1.get(0) + "|M|23",
				l.teams().get(1).id() + "|" + p2.get(2) + "|0|O|70"), ofMatch("eventScheduleGoals", id, "abTeamId",
				"teamUserMapId", "assistsTeamUserMapId", "type", "time"));
	}

	@Test
	public void managerDeletesAGoalAndACard() {
		League l = league("cm4", 2);
		long id = match(l, "2030-05-04 19:30", "-", 0, 1);
		goal(l, id, 0, 0, "M", "12");
		goal(l, id, 1, 1, "M", "50");
		card(l, id, 0, 1, "Y", "20");
		card(l, id, 1, 2, "R", "60");
		CampaignScheduleDetailsActivity d = details(l, id, true);
		ListView goals2 = d.findViewById(R.id.team2GoalLv);
		ListView cards1 = d.findViewById(R.id.team1RYLv);
		// Both lists must have their rows before the item clicks below can hit them.
		waitFor(() -> goals2.getAdapter().getCount() == 1 && cards1.getAdapter().getCount() == 1);
		// Clicking a row asks for confirmation; confirm() accepts it and that record is deleted.
		goals2.performItemClick(null, 0, 0);
		confirm();
		waitFor(() -> goals2.getAdapter().getCount() == 0);
		// With team 2's goal gone, the score falls from 1 - 1 to 1 - 0.
		assertEquals("1  -  0", text(d.getWindow().getDecorView(), R.id.schedule_result_match));
		cards1.performItemClick(null, 0, 0);
		confirm();
		waitFor(() -> cards1.getAdapter().getCount() == 0);
		assertEquals(1, ((ListView) d.findViewById(R.id.team2RYLv)).getAdapter().getCount());
		// Only the 12' goal and the 60' card remain in the store.
		assertEquals(List.of("12"), ofMatch("eventScheduleGoals", id, "time"));
		assertEquals(List.of("60"), ofMatch("eventScheduleCards", id, "time"));
	}

	@Test
	public void cardGoesToAPlayerOfThePickedTeam() {
		League l = league("cm5", 2);
		long id = match(l, "2030-05-04 19:30", "-", 0, 1);
		CampaignScheduleDetailsActivity d = details(l, id, true);
		d.findViewById(R.id.team_AddRY_tv).performClick();
		Intent next = nextStarted(d);
		CampaignScheduleDetailsAddRYActivity form;
		synchronized (server.store) { // the players arrive after team 2 is picked, as on a slow network
			form = Robolectric.buildActivity(CampaignScheduleDetailsAddRYActivity.class, next).setup().get();
			((Spinner) form.findViewById(R.id.addRYTeam)).setSelection(1);
			// Layout and an idle main looper let the spinner deliver its selection while the lock
			// still holds back the players' answer.
			layOut(form.getWindow().getDecorView());
			shadowOf(Looper.getMainLooper()).idle();
		}
		Spinner player = form.findViewById(R.id.addRYPlay);
		// This spinner has no leading entry. Seeing team 2's player 0 at index 0 shows that the
		// late answer matched the picked team.
		waitFor(() -> player.getAdapter() != null && player.getAdapter().getCount() == 3
				&& name(l, 1, 0).equals(player.getAdapter().getItem(0)));
		form.findViewById(R.id.addRYSubmit).performClick();
		// Submitting with no minute only shows a toast.
		assertTrue(ShadowToast.showedToast("请输入正确时间！"));
		player.setSelection(2);
		((Spinner) form.findViewById(R.id.addRYCard)).setSelection(1);
		type(form.getWindow().getDecorView(), R.id.addRYTime, "37");
		form.findViewById(R.id.addRYSubmit).performClick();
		waitFor(form::isFinishing);
		assertEquals(List.of(l.teams().get(1).id() + "|" + l.teams().get(1).players().get(2) + "|Y|37"),
				ofMatch("eventScheduleCards", id, "abTeamId", "teamUserMapId", "type", "time"));
	}

	@Test
	public void cardSentBeforeThePlayersArriveAsksForAPlayer() {
		League l = league("cm7", 2);
		CampaignScheduleDetailsActivity d = details(l, match(l, "2030-05-04 19:30", "-", 0, 1), true);
		d.findViewById(R.id.team_AddRY_tv).performClick();
		Intent next = nextStarted(d);
		synchronized (server.store) { // the players have not arrived yet
			CampaignScheduleDetailsAddRYActivity form = Robolectric.buildActivity(CampaignScheduleDetailsAddRYActivity.class, next).setup().get();
			type(form.getWindow().getDecorView(), R.id.addRYTime, "37");
			form.findViewById(R.id.addRYSubmit).performClick();
		}
		// The toast is checked after the lock is released; the submit happened while the player
		// list was still empty.
		assertTrue(ShadowToast.showedToast("请选择球员！"));
	}

	@Test
	public void goalsAndCardsFollowTheMatchRules() {
		League l = league("cm6", 3);
		long id = match(l, "2030-05-04 19:30", "-", 0, 1);
		// Shared goal parameters; with() appends the session and the scorer to them.
		String[] goal = {"abEventScheduleId", "" + id, "abTeamId", "" + l.teams().get(0).id(), "type", "M", "time", "5"};
		// Team index 2 is in the league but not in this 0-vs-1 match.
		String outsider = "" + l.teams().get(2).players().get(0);
		assertEquals("该球员不在参赛阵容中", error(post("/abEvent/addEventScheduleGoal.do",
				with(goal, "sessionCode", l.session(), "teamUserMapId", outsider))));
		String mine = "" + l.teams().get(0).players().get(0);
		String[] wrongTeam = {"sessionCode", l.session(), "abEventScheduleId", "" + id, "abTeamId",
				"" + l.teams().get(2).id(), "type", "R", "time", "5", "teamUserMapId", outsider};
		// A card for a team outside the match is refused.
		assertEquals("该球队不在本场比赛中", error(post("/abEvent/addEventScheduleCard.do", wrongTeam)));
		// After finishing, the server refuses even a goal by team 1's own player, as well as a
		// stats edit.
		post("/abEvent/finishSchedule.do", "sessionCode", l.session(), "abEventScheduleId", "" + id);
		assertEquals("比赛已结束", error(post("/abEvent/addEventScheduleGoal.do",
				with(goal, "sessionCode", l.session(), "teamUserMapId", mine))));
		assertEquals("比赛已结束", error(post("/abEvent/editEventSchedule.do", "sessionCode", l.session(),
				"abEventScheduleId", "" + id, "teamShoot1", "3")));
		assertEquals("进球记录不存在", error(post("/abEvent/deleteEventScheduleGoal.do", "sessionCode", l.session(),
				"abEventScheduleGoalId", "999999")));
		// None of the refused posts stored a goal.
		assertTrue(ofMatch("eventScheduleGoals", id).isEmpty());
	}
}
