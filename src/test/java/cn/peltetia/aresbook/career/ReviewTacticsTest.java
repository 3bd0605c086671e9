/*
 * Checks the tactics tab of a review: the lineup drawn on the pitch, the tactic cards and the
 * substitution list, and that only the manager may change substitutions. Substitutions are seeded
 * with direct server calls or entered through the substitution form. That form is reached from the
 * add control or from the menu that a row tap opens. After each change the review screen is paused
 * and resumed so the list reloads, and assertions compare row texts with the fake server's tables.
 */
package cn.peltetia.aresbook.career;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.AddCareerTacticalAlternateActivity;
import cn.peltetia.aresbook.activity.career.FightRecordActivity;
import cn.peltetia.aresbook.fragment.career.MethodFragment;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ReviewTacticsTest extends ReviewBase {

	private static View tactics(ActivityController<FightRecordActivity> review) {
		return page(review.get(), R.id.career_tv_method, MethodFragment.class);
	}

	/** The substitution rows: "number name replacement time". */
	private static List<String> subs(View page) {
		ListView list = page.findViewById(R.id.career_tibu_lv);
		List<String> rows = new ArrayList<>();
		// A list whose adapter is not yet set reads as empty instead of failing.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			rows.add(text(row, R.id.number) + " " + text(row, R.id.name) + " " + text(row, R.id.th_name) + " "
					+ text(row, R.id.time));
		}
		return rows;
	}

	private static long lineup(long scheduleId, AbUser player) {
		// Finds a player's lineup row by team member id; the team comes from the schedule row.
		long team = server.store.table("teamSchedules").get(scheduleId).optLong("abTeamId");
		for (JSONObject l : server.store.table("tacticsLineups").values()) {
			if (l.optLong("playerId") == member(team, player)) return l.optLong("id");
		}
		// A player outside the lineup fails the test.
		throw new AssertionError("not in the lineup");
	}

	private static JSONObject sub(AbUser manager, long scheduleId, long lineupId, String name, String time) {
		// The tactics id is taken from the schedule's first statistics row.
		return post("/abBall/addPlayAlternate.do", "sessionCode", manager.getSessionCode(), "abBallTacticsId",
				of("ballData", scheduleId).get(0).optString("abBallTacticsId"), "abBallTeamScheduleId", "" + scheduleId,
				"abTeamTacticsLineupId", "" + lineupId, "replaceMemberName", name, "replaceTime", time);
	}

	private static AddCareerTacticalAlternateActivity form(ActivityController<FightRecordActivity> review) {
		AddCareerTacticalAlternateActivity screen = next(review.get(), AddCareerTacticalAlternateActivity.class);
		// The spinner adapter is filled once the lineup loads, so the form is ready only then.
		waitFor(() -> ((Spinner) screen.findViewById(R.id.career_add_alternate_type)).getAdapter() != null);
		return screen;
	}

	private static void fill(AddCareerTacticalAlternateActivity screen, String player, String time, String name) {
		Spinner spinner = screen.findViewById(R.id.career_add_alternate_type);
		// A null player leaves the spinner as it is, which keeps the current player when editing.
		if (player != null) {
			for (int i = 0; i < spinner.getAdapter().getCount(); i++) if (player.equals(spinner.getAdapter().getItem(i))) spinner.setSelection(i);
		}
		type(screen, R.id.career_add_alternate_time, time);
		type(screen, R.id.career_add_alternate_place_name, name);
		// Every call saves, so an invalid entry shows a toast and leaves the form open.
		screen.findViewById(R.id.career_add_alternate_save).performClick();
	}

	@Test
	public void aPlayerSeesTheTacticStartersAndSubstitutionsButOnlyTheManagerChangesThem() {
		AbUser p = signIn("rt1p");
		AbUser q = signIn("rt1q");
		AbUser m = signIn("rt1m");
		long id = match("rt1", m, p, q);
		// m is replaced at time 75 and p at 60, yet p is listed first: the rows come ordered by
		// substitution time.
		ok(sub(m, id, lineup(id, m), "rt1q", "75"));
		ok(sub(m, id, lineup(id, p), "替补甲", "60"));
		View page = tactics(open(q, id));
		waitFor(() -> text(page, R.id.career_method_tv_default).equals("rt1战术") && subs(page).size() == 2);
		ViewGroup pitch = page.findViewById(R.id.locker_football);
		// Five figures are drawn on the pitch; m's shows number 10 and position GK, and p's is the
		// fourth child.
		assertEquals(5, pitch.getChildCount());
		assertEquals("rt1m", text(pitch.getChildAt(0), R.id.textView));
		assertEquals("10", text(pitch.getChildAt(0), R.id.tv_playernum));
		assertEquals("GK", text(pitch.getChildAt(0), R.id.tv_playerpos));
		assertEquals("rt1p", text(pitch.getChildAt(3), R.id.textView));
		GridView grid = page.findViewById(R.id.career_gridview_zhanshu);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("心态 全线压上", text(cell, R.id.locker_default_zhanshu_name) + " " + text(cell, R.id.locker_default_alternate_action));
		assertEquals(List.of("11 rt1p 替补甲 60", "10 rt1m rt1q 75"), subs(page));
		assertEquals(View.GONE, page.findViewById(R.id.add_tibu).getVisibility());
		// The server refuses each of these: a non-manager, an unknown lineup row and an unknown
		// substitution.
		assertEquals("非管理员无法进行此项操作", refusal(sub(q, id, lineup(id, q), "某人", "10")));
		assertEquals("该球员不在本场比赛的阵容中", refusal(sub(m, id, 999999, "某人", "10")));
		assertEquals("换人记录不存在", refusal(post("/abBall/deletePlayAlternate.do", "sessionCode", m.getSessionCode(),
				"abBallTacticsMemberId", "999999")));
	}

	@Test
	public void theManagerAddsEditsAndDeletesSubstitutions() {
		AbUser p = signIn("rt2p");
		AbUser m = signIn("rt2m");
		long id = match("rt2", m, p);
		ActivityController<FightRecordActivity> review = open(m, id);
		View page = tactics(review);
		// An empty list shows the add prompt as its empty message.
		waitFor(() -> text(page, R.id.tv_load_fail).equals("暂无数据,点击添加"));

		page.findViewById(R.id.add_tibu).performClick();
		AddCareerTacticalAlternateActivity screen = form(review);
		fill(screen, "rt2p", "", "替补乙");
		// An empty time is checked first; a name of one space counts as empty.
		assertEquals("请填写时间", ShadowToast.getTextOfLatestToast());
		fill(screen, "rt2p", "55", " ");
		assertEquals("请填写替补人员姓名", ShadowToast.getTextOfLatestToast());
		fill(screen, "rt2p", "55", "替补乙");
		waitFor(screen::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		review.pause().resume();
		waitFor(() -> subs(page).size() == 1);

		ListView list = page.findViewById(R.id.career_tibu_lv);
		tapRow(list, 0);
		// A row tap opens a menu whose items add, edit or delete.
		pick("添加");
		AddCareerTacticalAlternateActivity added = form(review);
		fill(added, "rt2m", "70", "替补丙");
		waitFor(added::isFinishing);
		review.pause().resume();
		waitFor(() -> subs(page).equals(List.of("11 rt2p 替补乙 55", "10 rt2m 替补丙 70")));

		tapRow(list, 0);
		pick("编辑");
		AddCareerTacticalAlternateActivity edit = form(review);
		waitFor(() -> text(edit, R.id.career_add_alternate_place_name).equals("替补乙"));
		assertEquals("55", text(edit, R.id.career_add_alternate_time));
		assertEquals("rt2p", ((Spinner) edit.findViewById(R.id.career_add_alternate_type)).getSelectedItem());
		fill(edit, null, "80", "替补丁");
		waitFor(edit::isFinishing);
		review.pause().resume();
		// Moving p's substitution from 55 to 80 puts m's 70 first; editing replaces the record, so
		// two remain.
		waitFor(() -> subs(page).equals(List.of("10 rt2m 替补丙 70", "11 rt2p 替补丁 80")));
		assertEquals(2, of("ballTacticsMembers", id).size());

		tapRow(list, 0);
		// Deleting the first row removes m's substitution, leaving only p's edited one.
		pick("删除");
		confirm();
		waitFor(() -> subs(page).equals(List.of("11 rt2p 替补丁 80")));
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("替补丁", of("ballTacticsMembers", id).get(0).optString("replaceMemberName"));
	}
}
