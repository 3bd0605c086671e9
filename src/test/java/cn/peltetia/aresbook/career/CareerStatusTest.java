/*
 * Tests the career status page for M. matches builds two reviews on M's first team, each rated
 * once by P, and one unrated review on a second team. The tests check the totals, the chart data,
 * the paged match list, the club filter and the rating screen that a match row opens. The list
 * holds two rows before the matches, row 1 being the chart row, and one footer after them, so
 * counts are written as 2 + matches + footers.
 */
package cn.peltetia.aresbook.career;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.activity.career.MyScoreActivity;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class CareerStatusTest extends CareerBase {

	/** Two reviews of M's first team (rated by P) and one of his second team; returns {t1, r1, r2, t2, r3}. */
	private static long[] matches(String prefix, AbUser m, AbUser p) {
		long t1 = team(m, prefix + "一队");
		long mm = member(t1, m);
		// Shirt number 10 is what the rating screen's player row later shows for M.
		ok(post("/abTeam/updateTeamMember.do", "sessionCode", m.getSessionCode(), "id", "" + mm, "number", "10",
				"isManager", "true", "isTeamMember", "true"));
		long pm = join(p, t1, m);
		long r1 = review(m, t1, prefix + "甲", "2026-05-01 10:00");
		goal(m, r1, t1, mm, 0);
		goal(m, r1, t1, mm, pm);
		// Scorer 0 counts for the opponent, so M has 2 goals in r1, and 1 goal plus 1 assist (for
		// P's goal) in r2.
		goal(m, r1, t1, 0, 0);
		long r2 = review(m, t1, prefix + "乙", "2026-05-08 10:00");
		goal(m, r2, t1, mm, 0);
		goal(m, r2, t1, pm, mm);
		// The ratings total 2 + 0 + 6 = 8 for r1 and 1 + 0.5 + 4.5 = 6 for r2; r3 stays unrated.
		rate(p, score(r1, m).optLong("id"), "2", "0", "6", "踢得好");
		rate(p, score(r2, m).optLong("id"), "1", "0.5", "4.5", "加油");
		long t2 = team(m, prefix + "二队");
		long r3 = review(m, t2, prefix + "丙", "2026-05-15 10:00");
		// Leaves M as the current user, so the career tab opens with his data.
		use(m);
		return new long[] {t1, r1, r2, t2, r3};
	}

	private static ListView list(MainActivity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.career_status_lv)).getRefreshableView();
	}

	/**
	 * Collects either the x indexes or the y values of chart entries, so a data set can be
	 * compared with a plain list.
	 */
	private static List<Float> values(List<? extends Entry> entries, boolean x) {
		List<Float> list = new ArrayList<>();
		for (Entry e : entries) list.add(x ? (float) e.getXIndex() : e.getVal());
		return list;
	}

	@Test
	public void statusShowsTotalsChartAndMyMatchesPageByPage() {
		AbUser p = signIn("cs1p");
		AbUser m = signIn("cs1m");
		matches("cs1", m, p);
		MainActivity main = careerTab();
		// Totals over all clubs: goals 2 + 1 + 0 = 3 and 1 assist; the average (8 + 6 + 0) / 3 =
		// 4.67 shows as 4.7, so the unrated r3 counts as 0.
		waitFor(() -> text(main, R.id.sumGoalNum).equals("3"));
		assertEquals("1", text(main, R.id.sumAssistsNum));
		assertEquals("4.7", text(main, R.id.avgSocre));
		ListView list = list(main);
		waitFor(() -> list.getAdapter().getCount() == 2 + 3 + 1);
		// Newest first: r3 (05-15) is the first match row, then r2 and r1.
		assertEquals("2026-05-15", text(row(list, 2), R.id.career_match_date));
		assertEquals("10:00:00", text(row(list, 2), R.id.career_match_time));
		assertEquals("cs1二队", text(row(list, 2), R.id.career_match_team1));
		assertEquals("cs1丙", text(row(list, 2), R.id.career_match_team2));
		assertEquals("1", text(row(list, 3), R.id.career_match_attack));
		assertEquals("1", text(row(list, 3), R.id.career_match_secondattack));
		assertEquals("6.0", text(row(list, 3), R.id.career_match_score));
		assertEquals("2", text(row(list, 4), R.id.career_match_attack));
		assertEquals("8.0", text(row(list, 4), R.id.career_match_score));

		CombinedData chart = ((CombinedChart) main.findViewById(R.id.chart1)).getData();
		assertEquals("进球", chart.getBarData().getDataSets().get(0).getLabel());
		// The chart follows the list order r3, r2, r1: goals 0, 1, 2 and assists 0, 1, 0 at x 0,
		// 1, 2, with scores 0, 6, 8 on the line.
		assertEquals(List.of(0f, 1f, 2f), values(chart.getBarData().getDataSets().get(0).getYVals(), false));
		assertEquals(List.of(0f, 1f, 0f), values(chart.getBarData().getDataSets().get(1).getYVals(), false));
		assertEquals(List.of(0f, 1f, 2f), values(chart.getBarData().getDataSets().get(1).getYVals(), true));
		assertEquals(List.of(0f, 6f, 8f), values(chart.getLineData().getDataSets().get(0).getYVals(), false));

		// scrolling to the end asks for page 2, which is empty: "没有更多" closes the list
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.career_status_lv);
		// Simulates a scroll that shows every item, then an idle state, which makes the list ask
		// for the next page.
		ptr.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The empty page 2 adds a second footer, taking the count to 2 + 3 + 2.
		waitFor(() -> list.getFooterViewsCount() == 2);
		assertEquals(2 + 3 + 2, list.getAdapter().getCount());
	}

	@Test
	public void pickingAClubShowsOnlyItsMatchesAndTotals() {
		AbUser p = signIn("cs2p");
		AbUser m = signIn("cs2m");
		matches("cs2", m, p);
		MainActivity main = careerTab();
		waitFor(() -> text(main, R.id.sumGoalNum).equals("3"));
		ListView list = list(main);
		main.findViewById(R.id.career_all_ib).performClick();
		// Filtering to the second club leaves only r3: zero goals and an average of 0.0.
		pick("cs2二队");
		assertEquals("cs2二队", text(main, R.id.career_all_ib));
		waitFor(() -> text(main, R.id.sumGoalNum).equals("0"));
		assertEquals("0.0", text(main, R.id.avgSocre));
		assertEquals(2 + 1 + 1, list.getAdapter().getCount());
		assertEquals("cs2丙", text(row(list, 2), R.id.career_match_team2));

		main.findViewById(R.id.career_all_ib).performClick();
		pick("cs2一队");
		waitFor(() -> text(main, R.id.sumGoalNum).equals("3"));
		// The first club has r1 and r2: 3 goals and an average of (8 + 6) / 2 = 7.0.
		assertEquals("7.0", text(main, R.id.avgSocre));
		assertEquals(2 + 2 + 1, list.getAdapter().getCount());
		main.findViewById(R.id.career_all_ib).performClick();
		// Picking the all entry restores all three matches.
		pick("所有");
		waitFor(() -> list.getAdapter().getCount() == 2 + 3 + 1);
	}

	@Test
	public void aMatchRowOpensMyRatingAndItsCommentsTheChartRowOpensNothing() {
		AbUser p = signIn("cs3p");
		AbUser m = signIn("cs3m");
		long r2 = matches("cs3", m, p)[2];
		MainActivity main = careerTab();
		ListView list = list(main);
		waitFor(() -> list.getAdapter().getCount() == 2 + 3 + 1);
		// The chart row starts nothing, so the next started Intent is the one from row 3, which is
		// r2.
		tapRow(list, 1);
		tapRow(list, 3);
		Intent intent = nextStarted(main);
		assertEquals(MyScoreActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(score(r2, m).optLong("id"), intent.getLongExtra("abBallScoreId", -1));

		MyScoreActivity screen = Robolectric.buildActivity(MyScoreActivity.class, intent).setup().get();
		ListView comments = screen.findViewById(R.id.fightfile_comment_lv);
		// The only comment is P's on r2, and its 6.0 is P's total 1 + 0.5 + 4.5.
		waitFor(() -> comments.getAdapter().getCount() == 1);
		assertEquals("cs3p", text(row(comments, 0), R.id.fightfile_name));
		assertEquals("加油", text(row(comments, 0), R.id.fightfile_comment));
		assertEquals("6.0", text(row(comments, 0), R.id.fightfile_score));
		ListView player = screen.findViewById(R.id.fightfile_player_lv);
		// M's line for r2 shows 1 goal, 1 assist and a score of 6.0.
		assertEquals("10", text(row(player, 0), R.id.number));
		assertEquals("cs3m", text(row(player, 0), R.id.name));
		assertEquals("1", text(row(player, 0), R.id.goalIn));
		assertEquals("1", text(row(player, 0), R.id.assists));
		assertEquals("6.0", text(row(player, 0), R.id.score));
	}
}
