/*
 * Tests the locker's message board, players' stats and team record tabs on top of the LockerRoom
 * helpers, which create teams, matches and goals and open the locker's tabs. The board tests
 * create matches, each of which shows up as a board entry. They then check newest-first order,
 * paging in steps of 20 with a loading footer row, and that tapping the loading row does nothing.
 * The stats and record tests build reviewed or closed matches and check per-player numbers and
 * win-rate rounding. The last test checks that outsiders are refused and that an empty board shows
 * its "no announcements" panel.
 */
package cn.peltetia.aresbook.locker;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.fragment.locker.LockerBattleFragment;
import cn.peltetia.aresbook.fragment.locker.LockerHallFragment;
import cn.peltetia.aresbook.fragment.locker.LockerMainFragment;
import cn.peltetia.aresbook.fragment.locker.LockerRecordFragment;
import cn.peltetia.aresbook.fragment.locker.LockerTeamFragment;
import cn.peltetia.aresbook.model.AbUser;

import org.junit.Test;

/** The message board, the players' stats and the team's record. */
public class LockerBoardTest extends LockerRoom {

	@Test
	public void theBoardShowsTheNewestNewsFirstAndPagesOnToTheRest() {
		AbUser boss = signIn("hallboss");
		long teamId = team(boss, "大厅队");
		// %02d pads the day, so the 25 matches fall on 2030-01-01 to 2030-01-25, and the newest is
		// day 25.
		for (int i = 1; i <= 25; i++) match(boss, teamId, "对手" + i, String.format("2030-01-%02d 10:00", i), "", 0);
		LockerMainFragment locker = openLocker("大厅队");
		// Only the first 20 entries load at first; row 0 is the match against 对手25, dated today.
		ListView lv = rows(tab(locker, 0, LockerHallFragment.class), R.id.locker_hall_lv, 20);
		assertEquals("日程安排|2030-01-25 10:00 对阵 对手25|" + today(), row(lv, 0, R.id.msg_name, R.id.msg_content, R.id.createTime));

		// Scrolling to the last row of the first page fetches the next page: 5 more rows arrive,
		// for 25 in all, and the loading footer goes away.
		lv.setSelection(19);
		waitFor(() -> lv.getAdapter().getCount() == 25 && lv.getFooterViewsCount() == 0);
		// Row 24 is the oldest entry, the match on day 01.
		assertEquals("2030-01-01 10:00 对阵 对手1", row(lv, 24, R.id.msg_content));
		// the page after the last comes back empty: the loading row goes and the list stays
		lv.setSelection(24);
		waitFor(() -> lv.getLastVisiblePosition() == 24);
		waitFor(() -> lv.getFooterViewsCount() == 0 && lv.getAdapter().getCount() == 25);

		// a match row leads to the schedule page
		tapRow(lv, 3);
		ViewPager pager = (ViewPager) locker.getView().findViewById(R.id.locker_main_lv);
		waitFor(() -> pager.getCurrentItem() == 3);
	}

	@Test
	public void tappingTheLoadingRowOfTheBoardOpensNothing() {
		AbUser boss = signIn("footerboss");
		long teamId = team(boss, "加载队");
		for (int i = 1; i <= 20; i++) match(boss, teamId, "对手" + i, String.format("2030-02-%02d 10:00", i), "", 0);
		ListView lv = rows(tab(openLocker("加载队"), 0, LockerHallFragment.class), R.id.locker_hall_lv, 20);
		// While the test holds the store's lock, the loading footer is shown as position 20, and
		// tapping it must start nothing.
		synchronized (server.store) { // the next page is still on its way
			lv.setSelection(19);
			waitFor(() -> lv.getFooterViewsCount() == 1);
			tapRow(lv, 20);
		}
		// Exactly 20 matches exist, so once the lock is released the next page is empty: the
		// footer goes and the count stays at 20.
		waitFor(() -> lv.getFooterViewsCount() == 0 && lv.getAdapter().getCount() == 20);
	}

	/** A match the team played and reviewed: one goal with its assist; the manager rates the scorer (or not). */
	private static void reviewedMatch(AbUser boss, long teamId, String time, long scorer, long assist, String rating) {
		// Each call makes a new match, opens its archive and records one goal with its assist.
		// Only when rating is non-null is the scorer's score row edited, found by match and
		// membership.
		long match = match(boss, teamId, "客队", time, "", 0);
		ok(post("/abBall/addBattleArchives.do", "sessionCode", boss.getSessionCode(), "abTeamScheduleId", "" + match));
		goal(boss, match, teamId, scorer, assist);
		if (rating != null) {
			ok(post("/abBall/editBallScore.do", "sessionCode", boss.getSessionCode(), "goalScore", rating, "assistsScore", "0",
					"abBallScoreId", find("ballScores", "abTeamScheduleId", match, "teamUserMapId", scorer).optString("id"),
					"scoreAdjustment", "0", "message", "好球"));
		}
	}

	@Test
	public void theStatsPageCountsEachPlayersMatchesAssistsAndAverageScore() {
		String striker = session("statsstriker");
		String winger = session("statswinger");
		AbUser boss = signIn("statsboss");
		long teamId = team(boss, "统计队");
		join(boss, teamId, "statsstriker");
		join(boss, teamId, "statswinger");
		// The membership ids, not user ids, are what goals and score rows refer to.
		long s = membership(teamId, striker), w = membership(teamId, winger);
		reviewedMatch(boss, teamId, "2026-03-01 15:00", s, w, "8");
		reviewedMatch(boss, teamId, "2026-03-08 15:00", s, w, "6");
		reviewedMatch(boss, teamId, "2026-03-15 15:00", w, s, null);

		ListView lv = rows(tab(openLocker("统计队"), R.id.locker_tv_battle, LockerBattleFragment.class), R.id.locker_battle_lv, 3);
		int[] ids = {R.id.name, R.id.goalIn, R.id.assists, R.id.score};
		// All three members appear in each of the three matches. The striker assisted once (match
		// 3) and the winger twice. The striker's average is (8 + 6 + 0) / 3 = 4.67, shown as 4.7,
		// while the unrated winger shows 0.0.
		assertEquals("statsboss|3|0|0.0", row(lv, 0, ids));
		assertEquals("statsstriker|3|1|4.7", row(lv, 1, ids));
		assertEquals("statswinger|3|2|0.0", row(lv, 2, ids));
	}

	@Test
	public void theRecordPageCountsTheClosedMatchesAndRoundsTheWinRate() {
		AbUser boss = signIn("recordboss");
		long teamId = team(boss, "战绩队");
		long me = membership(teamId, boss.getSessionCode());
		// These seven scores give 2 wins (2-1, 1-0), 1 draw (1-1) and 4 losses, with 2 + 1 + 1 = 4
		// goals scored.
		int[][] scores = {{2, 1}, {1, 0}, {1, 1}, {0, 2}, {0, 2}, {0, 2}, {0, 2}};
		for (int[] score : scores) closedMatch(boss, teamId, me, "2026-04-01 15:00", score[0], score[1]);
		// a match not yet closed does not count
		match(boss, teamId, "下一个对手", "2031-01-01 15:00", "", 0);

		LockerMainFragment locker = openLocker("战绩队");
		View record = tab(tabFragment(locker, R.id.locker_tv_team, LockerTeamFragment.class), R.id.locker_tv_record,
				LockerRecordFragment.class);
		// 2 wins in 7 matches is 28.6%
		waitFor(() -> "29%".equals(text(record, R.id.winrate)));
		assertEquals("4|7|2|1|4", texts(record, R.id.matchTotalGoal, R.id.totalMatch, R.id.winMatch, R.id.drawMatch, R.id.lostMatch));
	}

	@Test
	public void aNewTeamsBoardIsEmptyAndOnlyMembersReadTheBoardAndStats() {
		String outsider = session("boardoutsider");
		AbUser boss = signIn("quietboss");
		long teamId = team(boss, "安静队");
		// Non-members are refused both the board and the player stats with the same message.
		assertEquals("您不是该球队成员", refusal("/abTeam/teamMessage.do", "sessionCode", outsider, "teamId", "" + teamId));
		assertEquals("您不是该球队成员", refusal("/abTeam/teamPlayer.do", "sessionCode", outsider, "teamId", "" + teamId));
		View hall = tab(openLocker("安静队"), 0, LockerHallFragment.class);
		// A new team has no board entries, so the hall tab shows its load-fail panel with the "no
		// announcements" text.
		waitFor(() -> hall.findViewById(R.id.ll_load_fail).isShown());
		assertEquals("暂时没有公告", text(hall, R.id.tv_load_fail));
	}
}
