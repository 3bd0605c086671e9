/*
 * Tests the career tab's review list and the review screen it opens. reviews sets up a team with
 * an archived review, an open review, a planned match that has no review, and another user's
 * unrelated review. The tests check which rows the list shows, what a member's or manager's tap
 * starts, the tab paging, the archive confirm dialog and the server's close rules. reviewPage
 * switches to the list tab and waits for the row count without header and footer views; rows are
 * read from index 1 because row 0 is a header.
 */
package cn.peltetia.aresbook.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.activity.career.FightRecordActivity;
import cn.peltetia.aresbook.fragment.career.CareerMultitrayFragment;
import cn.peltetia.aresbook.fragment.career.DataFragment;
import cn.peltetia.aresbook.fragment.career.EventFragment;
import cn.peltetia.aresbook.fragment.career.MethodFragment;
import cn.peltetia.aresbook.fragment.career.ScoreFragment;
import cn.peltetia.aresbook.fragment.career.VoteFragment;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class CareerReviewTest extends CareerBase {

	/** A team of M (manager) and P with an archived review (2 : 1), an open one and a planned match. */
	private static long[] reviews(String prefix, AbUser m, AbUser p) {
		long t = team(m, prefix + "队");
		long mm = member(t, m);
		long pm = join(p, t, m);
		long closed = review(m, t, prefix + "甲", "2026-05-01 10:00");
		// A last argument of 0 means no assister; the third goal, with scorer 0, counts for the
		// opponent and gives the archived 2 : 1.
		goal(m, closed, t, mm, pm);
		goal(m, closed, t, pm, 0);
		goal(m, closed, t, 0, 0);
		// The first review is archived before the open one is created.
		ok(post("/abBall/close.do", "sessionCode", m.getSessionCode(), "abBallTeamScheduleId", "" + closed));
		long open = review(m, t, prefix + "乙", "2026-05-08 10:00");
		goal(m, open, t, mm, 0);
		// A schedule saved without addBattleArchives has no review, so it must not show in the
		// list.
		ok(post("/abTeam/saveSchedule.do", "sessionCode", m.getSessionCode(), "teamId", "" + t,
				"opponentTeamName", prefix + "丙", "matchTime", "2026-05-20 10:00"));
		// A review on another user's team, which must stay out of P's and M's lists; the row count
		// of 2 checks this.
		AbUser x = signIn(prefix + "x");
		review(x, team(x, prefix + "别队"), prefix + "丁", "2026-05-09 10:00");
		return new long[] {t, closed, open};
	}

	private static ListView reviewPage(MainActivity main, int rows) {
		main.findViewById(R.id.career_tv_multitray).performClick();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.career_multitray_lv)).getRefreshableView();
		// Adapter items minus headers and footers leaves the data rows only; the wait covers the
		// asynchronous load.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
		return list;
	}

	@Test
	public void reviewsOfMyTeamsListNewestFirstWithTheArchivedScore() {
		AbUser p = signIn("cr1p");
		AbUser m = signIn("cr1m");
		reviews("cr1", m, p);
		use(m);
		// Only the two reviews of M's team are listed, newest first, so the 05-08 review is row 1
		// and the 05-01 review is row 2.
		ListView list = reviewPage(careerTab(), 2);
		View open = row(list, 1), closed = row(list, 2);
		assertEquals("2026-05-08", text(open, R.id.schedule_tab_date));
		// An open review has no score to show yet.
		assertEquals("- : -", text(open, R.id.schedule_tab_score));
		assertEquals("cr1乙", text(open, R.id.schedule_tab_team));
		assertEquals("cr1乙球场", text(open, R.id.schedule_tab_des));
		assertEquals("2 : 1", text(closed, R.id.schedule_tab_score));
		assertEquals("cr1甲", text(closed, R.id.schedule_tab_team));

		AbUser none = signIn("cr1none");
		use(none);
		MainActivity main = careerTab();
		View page = fragment(main, CareerMultitrayFragment.class).getView();
		// A user with no reviews gets the load-fail panel with its no-data text instead of rows.
		waitFor(() -> page.findViewById(R.id.ll_load_fail).getVisibility() == View.VISIBLE);
		assertEquals("暂无数据", text(page, R.id.tv_load_fail));
		// a review opened since shows on a tap on the panel
		review(none, team(none, "cr1后队"), "cr1戊", "2026-05-10 10:00");
		page.findViewById(R.id.ll_load_fail).performClick();
		reviewPage(main, 1);
	}

	@Test
	public void aMemberOpensAReviewDirectlyTheManagerThroughEnter() {
		AbUser p = signIn("cr2p");
		AbUser m = signIn("cr2m");
		long[] ids = reviews("cr2", m, p);
		use(p);
		MainActivity main = careerTab();
		ListView list = reviewPage(main, 2);
		tapRow(list, 2);
		Intent intent = nextStarted(main);
		// A member's tap starts the review directly: the archived one with isOpen false, the open
		// one with isOpen true and isManager false.
		assertEquals(ids[1], intent.getLongExtra("abBallTeamScheduleId", -1));
		assertFalse(intent.getBooleanExtra("isOpen", true));
		tapRow(list, 1);
		intent = nextStarted(main);
		assertTrue(intent.getBooleanExtra("isOpen", false));
		assertFalse(intent.getBooleanExtra("isManager", true));

		use(m);
		main = careerTab();
		list = reviewPage(main, 2);
		tapRow(list, 1);
		// For the manager the tap brings up a choice, and picking enter starts the review with
		// both flags true.
		pick("进入");
		intent = nextStarted(main);
		assertEquals(FightRecordActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(ids[2], intent.getLongExtra("abBallTeamScheduleId", -1));
		assertEquals(m.getSessionCode(), intent.getStringExtra("sessionCode"));
		assertTrue(intent.getBooleanExtra("isOpen", false) && intent.getBooleanExtra("isManager", false));

		FightRecordActivity review = Robolectric.buildActivity(FightRecordActivity.class, intent).setup().get();
		// The activity copies the schedule id and the manager flag into static fields on creation.
		assertEquals(ids[2], FightRecordActivity.scheduledId);
		assertTrue(FightRecordActivity.isManager);
		ViewPager pager = review.findViewById(R.id.career_fightrecord_vp);
		List<Class<? extends Fragment>> tabs = List.of(VoteFragment.class, DataFragment.class, MethodFragment.class,
				EventFragment.class, ScoreFragment.class);
		int[] labels = {R.id.career_tv_facts, R.id.career_tv_information, R.id.career_tv_method, R.id.career_tv_event, R.id.career_tv_score};
		// to the farthest tab and back: each page dropped by the pager shows again
		for (int i : new int[] {0, 1, 2, 3, 4, 2, 1, 0}) {
			ReviewBase.page(review, labels[i], tabs.get(i));
			assertEquals(i, pager.getCurrentItem());
			// For each index, the pager's adapter must hand back a fragment of the matching tab
			// class.
			assertTrue(tabs.get(i).isInstance(((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(i)));
		}
	}

	@Test
	public void theReviewComesBackOnItsPollTacticsAndRatingsTabsWhenTheSystemRecreatesIt() {
		AbUser m = signIn("cr5m");
		// ReviewBase.match and ReviewBase.open build a reviewed match with a tactic and launch the
		// screen the way the review list would.
		ActivityController<FightRecordActivity> review = ReviewBase.open(m, ReviewBase.match("cr5", m));
		int[] labels = {R.id.career_tv_facts, R.id.career_tv_method, R.id.career_tv_score};
		List<Class<? extends Fragment>> tabs = List.of(VoteFragment.class, MethodFragment.class, ScoreFragment.class);
		for (int i = 0; i < labels.length; i++) {
			ReviewBase.page(review.get(), labels[i], tabs.get(i));
			// recreate destroys and rebuilds the activity as the system would; the same tab must
			// then come back with its fragment view.
			review.recreate();
			ReviewBase.page(review.get(), labels[i], tabs.get(i));
		}
	}

	@Test
	public void theManagerArchivesAnOpenReviewAfterConfirming() {
		AbUser p = signIn("cr3p");
		AbUser m = signIn("cr3m");
		long open = reviews("cr3", m, p)[2];
		use(m);
		MainActivity main = careerTab();
		ListView list = reviewPage(main, 2);
		tapRow(list, 1);
		pick("归档");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("归档复盘", text(dialog.getWindow().getDecorView(), R.id.closeDialogTitle));
		dialog.findViewById(R.id.closeDialogCancel).performClick();
		// Cancelling the confirm dialog must leave the schedule's status at O.
		assertEquals("O", server.store.table("teamSchedules").get(open).optString("status"));

		tapRow(list, 1);
		pick("归档");
		ShadowDialog.getLatestDialog().findViewById(R.id.closeDialogOk).performClick();
		// Confirming closes the review: status becomes C, the team's goal count is stored as 1
		// from its single goal, and the row refreshes to 1 : 0.
		waitForToast("已关复盘");
		JSONObject schedule = server.store.table("teamSchedules").get(open);
		assertEquals("C", schedule.optString("status"));
		assertEquals(1, schedule.optInt("teamGoalNum"));
		waitFor(() -> text(row(list, 1), R.id.schedule_tab_score).equals("1 : 0"));
	}

	@Test
	public void onlyAManagerArchivesAnOpenReviewOfAnExistingMatch() {
		AbUser p = signIn("cr4p");
		AbUser m = signIn("cr4m");
		long[] ids = reviews("cr4", m, p);
		// Server-side close rules: a member who is not the manager, an already archived review and
		// an unknown id are each refused; a second addBattleArchives on the open match is refused
		// too, and its status stays O.
		assertEquals("非管理员无法进行此项操作", refusal(post("/abBall/close.do", "sessionCode", p.getSessionCode(),
				"abBallTeamScheduleId", "" + ids[2])));
		assertEquals("复盘已归档", refusal(post("/abBall/close.do", "sessionCode", m.getSessionCode(),
				"abBallTeamScheduleId", "" + ids[1])));
		assertTrue(refusal(post("/abBall/close.do", "sessionCode", m.getSessionCode(), "abBallTeamScheduleId", "99999999"))
				.endsWith("不存在"));
		assertEquals("该比赛已开启复盘", refusal(post("/abBall/addBattleArchives.do", "sessionCode", m.getSessionCode(),
				"abTeamScheduleId", "" + ids[2])));
		assertEquals("O", server.store.table("teamSchedules").get(ids[2]).optString("status"));
	}
}
