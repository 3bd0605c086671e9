/*
 * Checks the statistics tab of a review: what a player sees of the score, the numbers and both
 * goal lists, how the manager edits the numbers on the page, and how goals are added through the
 * goal form and removed from the list. Data is seeded with server calls and read back from the
 * page and the fake server's tables. The helpers pick the tab, read goal rows as text, find the
 * schedule's team and statistics row, and choose spinner items.
 */
package cn.peltetia.aresbook.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.AddCareerGoalActivity;
import cn.peltetia.aresbook.activity.career.FightRecordActivity;
import cn.peltetia.aresbook.fragment.career.DataFragment;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ReviewStatsTest extends ReviewBase {

	private static View stats(ActivityController<FightRecordActivity> review) {
		return page(review.get(), R.id.career_tv_information, DataFragment.class);
	}

	/** The goal rows of a team's list: "name time'(type)". */
	private static List<String> goals(View page, int listId) {
		ListView list = page.findViewById(listId);
		List<String> rows = new ArrayList<>();
		// Rows are read through the adapter in order, so the list order is the order the server
		// returns.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(text(row(list, i), R.id.career_info_name) + " " + text(row(list, i), R.id.career_info_score));
		}
		return rows;
	}

	private static long teamOf(long scheduleId) {
		// The schedule row holds the team id that member lookups need.
		return server.store.table("teamSchedules").get(scheduleId).optLong("abTeamId");
	}

	private static JSONObject data(long scheduleId) {
		// Each schedule is read as having one statistics row, the first one listed.
		return of("ballData", scheduleId).get(0);
	}

	private static void pickItem(AddCareerGoalActivity screen, int spinnerId, String item) {
		Spinner spinner = screen.findViewById(spinnerId);
		// Every matching item is selected, so with duplicate labels the last one wins; the wait
		// then holds until the spinner reports that label as selected.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (item.equals(spinner.getAdapter().getItem(i))) spinner.setSelection(i);
		}
		waitFor(() -> item.equals(spinner.getSelectedItem()));
	}

	@Test
	public void aPlayerSeesTheMatchStatisticsAndTheGoalsOfBothSidesButMayNotAddGoals() {
		AbUser p = signIn("rs1p");
		AbUser m = signIn("rs1m");
		long id = match("rs1", m, p);
		long team = teamOf(id);
		// Two goals go to the manager's team, scorer m and then scorer p with m assisting; the
		// third, with scorer 0, is listed under the opponent, which gives the 2 : 1 score checked
		// below.
		goal(m, id, team, member(team, m), 0);
		goal(m, id, team, member(team, p), member(team, m));
		goal(m, id, team, 0, 0);
		// Only the posted fields are set: both teams' shots and ball-control rates.
		ok(post("/abBall/editAbBallData.do", "sessionCode", m.getSessionCode(), "abBallDataId", data(id).optString("id"),
				"teamShoot1", "9", "teamShoot2", "4", "ballControlRate1", "60%", "ballControlRate2", "40%"));
		View page = stats(open(p, id));
		// The opponent list showing its one goal marks the page as loaded.
		waitFor(() -> goals(page, R.id.team2GoalLv).size() == 1);
		assertEquals("rs1队", text(page, R.id.tv_teamName1));
		assertEquals("rs1对手", text(page, R.id.tv_teamName2));
		assertEquals("rs1球场", text(page, R.id.tv_des));
		assertEquals("2026-06-01", text(page, R.id.tv_time));
		assertEquals("2", text(page, R.id.tv_score1));
		assertEquals("1", text(page, R.id.tv_score2));
		assertEquals("9", text(page, R.id.team_shoot1));
		assertEquals("40%", text(page, R.id.ballControlRate2));
		// For a player the statistics fields are disabled and the add-goal control is hidden.
		assertFalse(page.findViewById(R.id.team_shoot1).isEnabled());
		assertEquals(View.GONE, page.findViewById(R.id.addGoalTv).getVisibility());
		assertEquals(List.of("rs1m 10'(M)", "rs1p 20'(M)"), goals(page, R.id.team1GoalLv));
		assertEquals(List.of("对手前锋 30'(M)"), goals(page, R.id.team2GoalLv));
		// Adding a goal through the server is refused for a player too.
		assertEquals("非管理员无法进行此项操作", refusal(post("/abBall/addBallDataGoal.do", "sessionCode", p.getSessionCode(),
				"abBallDataId", data(id).optString("id"), "time", "5", "type", "M", "teamName", "x", "goalUserName", "某人")));
	}

	@Test
	public void theManagerEditsTheStatisticsAndANonNumberIsRefusedOnTheScreen() {
		AbUser m = signIn("rs2m");
		long id = match("rs2", m);
		View page = stats(open(m, id));
		waitFor(() -> text(page, R.id.tv_teamName1).equals("rs2队"));
		// A non-numeric shot count is refused on the screen with a toast before anything is sent.
		type(page, R.id.team_shoot1, "八");
		page.findViewById(R.id.careerDataSave).performClick();
		assertEquals("请输入数字，否则不能提交！", ShadowToast.getTextOfLatestToast());
		type(page, R.id.team_shoot1, "8");
		type(page, R.id.foulNum2, "3");
		type(page, R.id.ballControlRate1, "55%");
		page.findViewById(R.id.careerDataSave).performClick();
		waitForToast("修改成功！");
		assertEquals("8", data(id).optString("teamShoot1"));
		assertEquals("3", data(id).optString("foulNum2"));
		assertEquals("55%", data(id).optString("ballControlRate1"));
		// Fields that were never typed are stored as empty strings.
		assertEquals("", data(id).optString("teamShoot2"));

		// archived meanwhile: the server refuses, and Save can be tapped again
		ok(post("/abBall/close.do", "sessionCode", m.getSessionCode(), "abBallTeamScheduleId", "" + id));
		page.findViewById(R.id.careerDataSave).performClick();
		waitForToast("复盘已归档");
		// After the server refuses the save, the button is enabled again so the manager can retry.
		assertTrue(page.findViewById(R.id.careerDataSave).isEnabled());
	}

	@Test
	public void theManagerRecordsGoalsOfHisPlayersAndOfTheOpponentAndDeletesOne() {
		AbUser p = signIn("rs3p");
		AbUser m = signIn("rs3m");
		long id = match("rs3", m, p);
		ActivityController<FightRecordActivity> review = open(m, id);
		View page = stats(review);
		waitFor(() -> text(page, R.id.tv_teamName1).equals("rs3队"));

		page.findViewById(R.id.addGoalTv).performClick();
		AddCareerGoalActivity screen = next(review.get(), AddCareerGoalActivity.class);
		// The form fills its scorer spinner from the loaded members, so the test waits for its
		// adapter before picking.
		waitFor(() -> ((Spinner) screen.findViewById(R.id.goalInNameSp)).getAdapter() != null);
		pickItem(screen, R.id.goalInTeam, "rs3队");
		type(screen, R.id.goalInTime, "23");
		// The chosen nature is stored as type "P", as the row text rs3p 23'(P) shows.
		pickItem(screen, R.id.goalInNature, "点球");
		pickItem(screen, R.id.goalInNameSp, "rs3p");
		pickItem(screen, R.id.goalInAssistsSp, "rs3m");
		screen.findViewById(R.id.career_jq_btn).performClick();
		waitFor(screen::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());

		review.pause().resume();
		page.findViewById(R.id.addGoalIv).performClick();
		AddCareerGoalActivity other = next(review.get(), AddCareerGoalActivity.class);
		waitFor(() -> ((Spinner) other.findViewById(R.id.goalInNameSp)).getAdapter() != null);
		pickItem(other, R.id.goalInTeam, "rs3对手");
		// Choosing the opponent team hides the member spinner; names then come from free-text
		// fields, and an empty scorer is refused.
		assertEquals(View.GONE, other.findViewById(R.id.goalInNameSp).getVisibility());
		type(other, R.id.goalInTime, "40");
		other.findViewById(R.id.career_jq_btn).performClick();
		assertEquals("请填写进球人员！", ShadowToast.getTextOfLatestToast());
		type(other, R.id.goalInNameEt, "九号");
		type(other, R.id.goalInAssistsEt, "七号");
		other.findViewById(R.id.career_jq_btn).performClick();
		waitFor(other::isFinishing);

		review.pause().resume();
		waitFor(() -> goals(page, R.id.team2GoalLv).size() == 1);
		assertEquals(List.of("rs3p 23'(P)"), goals(page, R.id.team1GoalLv));
		assertEquals(List.of("九号 40'(M)"), goals(page, R.id.team2GoalLv));
		assertEquals("1", text(page, R.id.tv_score2));
		// The goal and the assist also count on the players' own match scores.
		assertEquals(1, score(id, p).optInt("goalNum"));
		assertEquals(1, score(id, m).optInt("assistsNum"));
		List<JSONObject> stored = server.store.table("ballDataGoals").values().stream()
				.filter(g -> g.optLong("abBallDataId") == data(id).optLong("id")).toList();
		// The second stored goal is the opponent one, whose free-text assist name is kept as
		// typed.
		assertEquals("七号", stored.get(1).optString("assistsUserName"));

		// Tapping a goal row and confirming deletes the goal; the score and the player's goal
		// count both drop back to 0.
		tapRow(page.findViewById(R.id.team1GoalLv), 0);
		confirm();
		waitFor(() -> goals(page, R.id.team1GoalLv).isEmpty() && text(page, R.id.tv_score1).equals("0"));
		assertEquals(0, score(id, p).optInt("goalNum"));
		// Deleting the same goal again is refused as not found.
		assertEquals("进球记录不存在", refusal(post("/abBall/deleteBallDataGoal.do", "sessionCode", m.getSessionCode(),
				"abBallDataGoalId", stored.get(0).optString("id"))));
	}
}
