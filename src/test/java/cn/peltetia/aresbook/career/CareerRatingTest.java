/*
 * Exercises player ratings in a match review against the test server. match builds a three-member
 * team with one reviewed match and one rating already given, and each test then drives the
 * review's ratings tab, the rating form or the editBallScore endpoint directly. Screens are built
 * with Robolectric from hand-made Intents. The server's stored score record for a player, read
 * through score, is the reference that the shown values and later totals are checked against.
 */
package cn.peltetia.aresbook.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.FightRecordActivity;
import cn.peltetia.aresbook.activity.career.MyScoreActivity;
import cn.peltetia.aresbook.activity.career.PlayerDetailScoreActivity;
import cn.peltetia.aresbook.model.AbUser;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CareerRatingTest extends CareerBase {

	/** A review of M's team (M number 10, P, Q): M scores twice, once from P's pass; Q rates M. Returns the schedule id. */
	private static long match(String prefix, AbUser m, AbUser p, AbUser q) {
		long t = team(m, prefix + "队");
		long mm = member(t, m);
		// M's member record mm gets shirt number 10 here, which the ratings list later shows in
		// M's row.
		ok(post("/abTeam/updateTeamMember.do", "sessionCode", m.getSessionCode(), "id", "" + mm, "number", "10",
				"isManager", "true", "isTeamMember", "true"));
		long pm = join(p, t, m);
		join(q, t, m);
		long id = review(m, t, prefix + "对手", "2026-06-01 15:00");
		// A last argument of 0 means no assister, so M ends with 2 goals and 0 assists and P with
		// 1 assist, the values the first test reads from the list.
		goal(m, id, t, mm, 0);
		goal(m, id, t, mm, pm);
		// Q rates goal 2, assist 0, adjustment 6, so M's stored score starts at 2 + 0 + 6 = 8.0,
		// the value every test starts from.
		rate(q, score(id, m).optLong("id"), "2", "0", "6", "好");
		return id;
	}

	/** The review screen opened from the review list by a member (open review, not the manager). */
	private static FightRecordActivity open(AbUser user, long scheduleId, boolean isOpen) {
		use(user);
		// isManager is fixed to false, so the screen takes the plain-member path whoever the user
		// is.
		Intent intent = new Intent().putExtra("sessionCode", user.getSessionCode()).putExtra("abBallTeamScheduleId", scheduleId)
				.putExtra("abTeamTacticsId", 0L).putExtra("isOpen", isOpen).putExtra("isManager", false);
		return Robolectric.buildActivity(FightRecordActivity.class, intent).setup().get();
	}

	private static void type(PlayerDetailScoreActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void theRatingsTabListsThePlayersMineOpensMyRatingOthersTheirForm() {
		AbUser p = signIn("cg1p"), q = signIn("cg1q"), m = signIn("cg1m");
		long id = match("cg1", m, p, q);
		FightRecordActivity review = open(p, id, true);
		review.findViewById(R.id.career_tv_score).performClick();
		// The ratings tab's list view exists only once the tab's page is created, so wait for it
		// before looking it up.
		waitFor(() -> review.findViewById(R.id.career_score_lv) != null);
		ListView list = review.findViewById(R.id.career_score_lv);
		// One row per member, loaded asynchronously: M first, then P, then Q.
		waitFor(() -> list.getAdapter().getCount() == 3);
		View first = row(list, 0);
		assertEquals("10", text(first, R.id.number));
		assertEquals("cg1m", text(first, R.id.name));
		assertEquals("2", text(first, R.id.goalIn));
		assertEquals("0", text(first, R.id.assists));
		assertEquals("8.0", text(first, R.id.score));
		assertEquals("cg1p", text(row(list, 1), R.id.name));
		assertEquals("1", text(row(list, 1), R.id.assists));

		// P is the viewer, so his own row (1) opens his own rating screen, while M's row (0) opens
		// the rating form for M and passes isOpen on.
		tapRow(list, 1);
		Intent mine = nextStarted(review);
		assertEquals(MyScoreActivity.class.getName(), mine.getComponent().getClassName());
		assertEquals(score(id, p).optLong("id"), mine.getLongExtra("abBallScoreId", -1));
		tapRow(list, 0);
		Intent other = nextStarted(review);
		assertEquals(PlayerDetailScoreActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(score(id, m).optLong("id"), other.getLongExtra("abBallScoreId", -1));
		assertTrue(other.getBooleanExtra("isOpen", false));
	}

	@Test
	public void ratingAPlayerChecksTheCommentAndRecountsHisScore() {
		AbUser p = signIn("cg2p"), q = signIn("cg2q"), m = signIn("cg2m");
		long id = match("cg2", m, p, q);
		use(p);
		Intent intent = new Intent().putExtra("abBallScoreId", score(id, m).optLong("id"))
				.putExtra("sessionCode", p.getSessionCode()).putExtra("isOpen", true).putExtra("isManager", false);
		PlayerDetailScoreActivity screen = Robolectric.buildActivity(PlayerDetailScoreActivity.class, intent).setup().get();
		// The form loads M's record asynchronously, and the goal field prefilled with 2 marks the
		// end of the load; the goal part then shows 2.0 and the assist part 0.0.
		waitFor(() -> text(screen, R.id.jq_et).equals("2"));
		assertEquals("2.0", text(screen, R.id.jq_tv));
		assertEquals("0.0", text(screen, R.id.zg_tv));
		assertEquals("cg2m", text(row(screen.findViewById(R.id.playerdetailscore_player_lv), 0), R.id.name));
		// Adjustment 3 plus the loaded 2 and 0 gives P's total of 5.
		type(screen, R.id.tz_et, "3");
		type(screen, R.id.sm_et, "踢得非常非常好");
		screen.findViewById(R.id.playerdetailscore_score_btn).performClick();
		// The first comment has seven characters, one over the limit of six, so the submit is
		// refused with a toast and the screen stays open.
		waitForToast("抱歉，评论不能超六个字！");
		type(screen, R.id.sm_et, "跑得勤");
		screen.findViewById(R.id.playerdetailscore_score_btn).performClick();
		waitForToast("提交成功！");
		assertTrue(screen.isFinishing());
		// 6.5 matches the mean of Q's total 8 and P's total 5.
		assertEquals(6.5, score(id, m).optDouble("score"), 0.001);

		// Reopening with the same Intent loads P's own saved comment and adjustment into the form.
		PlayerDetailScoreActivity again = Robolectric.buildActivity(PlayerDetailScoreActivity.class, intent).setup().get();
		waitFor(() -> text(again, R.id.sm_et).equals("跑得勤"));
		assertEquals("3.0", text(again, R.id.tz_et));
	}

	@Test
	public void anArchivedReviewShowsRatingsReadOnlyAndRefusesNewOnes() {
		AbUser p = signIn("cg3p"), q = signIn("cg3q"), m = signIn("cg3m");
		long id = match("cg3", m, p, q);
		long target = score(id, m).optLong("id");
		// Three refusals follow: the rated player rating himself, a user outside the team, and
		// then a member once the review is closed; none of them changes the stored 8.0.
		assertEquals("不能给自己评分", refusal(post("/abBall/editBallScore.do", "sessionCode", m.getSessionCode(),
				"abBallScoreId", "" + target, "goalScore", "2", "assistsScore", "0", "scoreAdjustment", "1", "message", "")));
		assertEquals("您不是该球队成员", refusal(post("/abBall/editBallScore.do", "sessionCode", signIn("cg3x").getSessionCode(),
				"abBallScoreId", "" + target, "goalScore", "2", "assistsScore", "0", "scoreAdjustment", "1", "message", "")));
		// The archived refusal applies only after this close, since the second test shows a member
		// rating an open review successfully.
		ok(post("/abBall/close.do", "sessionCode", m.getSessionCode(), "abBallTeamScheduleId", "" + id));
		assertEquals("复盘已归档", refusal(post("/abBall/editBallScore.do", "sessionCode", p.getSessionCode(),
				"abBallScoreId", "" + target, "goalScore", "2", "assistsScore", "0", "scoreAdjustment", "1", "message", "")));
		assertEquals(8.0, score(id, m).optDouble("score"), 0.001);

		use(p);
		Intent intent = new Intent().putExtra("abBallScoreId", target).putExtra("sessionCode", p.getSessionCode())
				.putExtra("isOpen", false).putExtra("isManager", false);
		PlayerDetailScoreActivity screen = Robolectric.buildActivity(PlayerDetailScoreActivity.class, intent).setup().get();
		waitFor(() -> text(screen, R.id.jq_et).equals("2"));
		// Opened with isOpen false, the form still loads the rating but hides the submit button
		// and disables the adjustment field.
		assertEquals(View.GONE, screen.findViewById(R.id.playerdetailscore_score_btn).getVisibility());
		assertFalse(screen.findViewById(R.id.tz_et).isEnabled());
	}
}
