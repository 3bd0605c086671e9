/*
 * Drives the team schedule page by posting matches, tactics and closed matches with goals to the
 * test server through LockerRoom, then reading the page's next-match list and full table row by
 * row. A table row reads date|opponent|address|score through ROW, where "-:-" marks a match
 * without a result and an empty address leaves an empty column. Creating and editing go through a
 * NewMatchActivity built from the started intent, with pickTime driving its date-time dialog. Each
 * change is checked in its toast, in the stored teamSchedules record and in the refreshed list.
 */
package cn.peltetia.aresbook.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.activity.locker.NewMatchActivity;
import cn.peltetia.aresbook.fragment.career.CareerMultitrayFragment;
import cn.peltetia.aresbook.fragment.locker.LockerScheduleFragment;
import cn.peltetia.aresbook.model.ABTeamSchedule;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The schedule, creating, editing and deleting a match, opening its review. */
public class LockerScheduleTest extends LockerRoom {
	private static final int[] ROW = {R.id.schedule_tab_date, R.id.schedule_tab_team, R.id.schedule_tab_des, R.id.schedule_tab_score};

	/**
	 * Opens the locker on a new main screen, then the schedule tab, and gives that page once it is
	 * shown.
	 */
	private static View schedule(String teamName) {
		return tab(openLocker(teamName), R.id.locker_tv_schedule, LockerScheduleFragment.class);
	}

	/** Picks a date and time in the picker that a touch on the time field opens. */
	private static void pickTime(NewMatchActivity a, int year, int month, int day, int hour, int minute) {
		// A touch-down on the time field opens the picker, and idle lets its DialogFragment be
		// added before it is looked up by tag.
		long t = SystemClock.uptimeMillis();
		a.findViewById(R.id.et_newmatch_time).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle();
		// The dialog holds both a DatePicker and a TimePicker; the date's month is converted to
		// 0-based, and hour and minute are set separately.
		AlertDialog dialog = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("slideDateTimePicker")).getDialog();
		((DatePicker) dialog.findViewById(R.id.slideDatePicker)).updateDate(year, month - 1, day);
		((TimePicker) dialog.findViewById(R.id.slideTimePicker)).setCurrentHour(hour);
		((TimePicker) dialog.findViewById(R.id.slideTimePicker)).setCurrentMinute(minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the picked time reaches the form field.
		idle();
	}

	/**
	 * The stored schedule by id, or null once it is deleted.
	 */
	private static JSONObject stored(long id) {
		return server.store.table("teamSchedules").get(id);
	}

	/**
	 * One past closed match won 2:1 and two future ones added out of date order.
	 */
	@Test
	public void theSchedulePageShowsTheNextMatchAndEveryMatch() {
		AbUser boss = signIn("fixtureboss");
		long teamId = team(boss, "赛程队");
		// The manager's own membership scores the team's two goals.
		closedMatch(boss, teamId, membership(teamId, boss.getSessionCode()), "2025-01-01 10:00", 2, 1);
		match(boss, teamId, "远方队", "2031-05-01 10:00", "南场", 0);
		match(boss, teamId, "近邻队", "2031-03-01 09:30", "北场", 0);
		View page = schedule("赛程队");
		// The next-match list shows four label|value rows for the nearest upcoming match,
		// 2031-03-01, not the later-added 2031-05-01.
		ListView recent = rows(page, R.id.locker_schedule_lastmatch_lv, 4);
		String[] shown = {"比赛对手|近邻队", "比赛时间|2031-03-01 09:30", "比赛地点|北场", "所属赛事|周末联赛"};
		for (int i = 0; i < 4; i++) assertEquals(shown[i], row(recent, i, R.id.lastmatch_name, R.id.lastmatch_item));
		// The table lists the upcoming matches earliest first, then the closed 2025 match with its
		// score.
		ListView all = rows(page, R.id.locker_schedule_table_lv, 3);
		assertEquals("2031-03-01|近邻队|北场|-:-", row(all, 0, ROW));
		assertEquals("2031-05-01|远方队|南场|-:-", row(all, 1, ROW));
		// The closed match was made with an empty address, which leaves the third column empty.
		assertEquals("2025-01-01|老对手||2:1", row(all, 2, ROW));
	}

	/**
	 * Creates a match on an empty schedule, giving it the second of the team's two tactics.
	 */
	@Test
	public void aManagerCreatesAMatchWithOneOfTheTeamsTactics() {
		AbUser boss = signIn("newmatchboss");
		long teamId = team(boss, "新赛队");
		tactic(boss, teamId, "防守反击");
		long quick = tactic(boss, teamId, "快攻");
		View page = schedule("新赛队");
		// With no matches the load-fail view shows, and the plus button opens the form.
		waitFor(() -> page.findViewById(R.id.ll_load_fail).isShown());
		page.findViewById(R.id.locker_schedule_plus).performClick();
		NewMatchActivity form = started(NewMatchActivity.class, page);
		// An empty submit is refused for the missing opponent.
		form.findViewById(R.id.locker_newcampaign_btn).performClick();
		waitForToast("比赛对手不能为空");
		type(form, R.id.et_opponentTeamName, "城南队");
		// the menu lists the team's tactics once they are loaded
		waitFor(() -> {
			// Clicked again on each poll, because the popup only lists the tactics after they are
			// loaded.
			form.findViewById(R.id.tv_tacticsid).performClick();
			return menu().equals("防守反击,快攻");
		});
		pick("快攻");
		// The picker is set to 2031-06-01 at 19:30, stored as "2031-06-01 19:30".
		pickTime(form, 2031, 6, 1, 19, 30);
		type(form, R.id.et_address, "一号场");
		type(form, R.id.et_eventName, "夏季联赛");
		form.findViewById(R.id.locker_newcampaign_btn).performClick();
		waitForToast("创建日程成功");
		JSONObject saved = find("teamSchedules", "abTeamId", teamId);
		// A new match is stored with status P and the id of the picked tactic.
		assertEquals("城南队|2031-06-01 19:30|一号场|夏季联赛|" + quick + "|P",
				fields(saved, "opponentTeamName", "matchTime", "address", "eventName", "abTeamTacticsId", "status"));
		assertEquals("2031-06-01|城南队|一号场|-:-", row(rows(page, R.id.locker_schedule_table_lv, 1), 0, ROW));
	}

	@Test
	public void theEditButtonOfATeamWithoutMatchesOpensNothing() {
		AbUser boss = signIn("nomatchboss");
		team(boss, "空赛队");
		View page = schedule("空赛队");
		// The page is empty, so the edit button must start no activity at all.
		waitFor(() -> page.findViewById(R.id.ll_load_fail).isShown());
		page.findViewById(R.id.ib_modify).performClick();
		assertNull(shadowOf((Activity) page.getContext()).getNextStartedActivity());
	}

	/**
	 * Edits one upcoming match that already has a tactic, changing only its address.
	 */
	@Test
	public void aManagerEditsAMatch() {
		AbUser boss = signIn("editmatchboss");
		long teamId = team(boss, "改赛队");
		long plan = tactic(boss, teamId, "四四二");
		long id = match(boss, teamId, "东城队", "2031-04-04 16:00", "旧场地", plan);
		View page = schedule("改赛队");
		ListView all = rows(page, R.id.locker_schedule_table_lv, 1);
		tapRow(all, 0);
		pick("编辑");
		NewMatchActivity form = started(NewMatchActivity.class, page);
		// The edit form opens filled with the stored opponent and time.
		assertEquals("东城队|2031-04-04 16:00", texts(form.getWindow().getDecorView(), R.id.et_opponentTeamName, R.id.et_newmatch_time));
		// The tactic name appears only after the tactics load, so it is polled.
		waitFor(() -> "四四二".equals(text(form, R.id.tv_tacticsid)));
		type(form, R.id.et_address, "新场地");
		form.findViewById(R.id.locker_newcampaign_btn).performClick();
		waitForToast("修改比赛成功");
		// The tactic, left untouched, keeps its id through the save.
		assertEquals("新场地|" + plan, fields(stored(id), "address", "abTeamTacticsId"));
		waitFor(() -> row(all, 0, ROW).equals("2031-04-04|东城队|新场地|-:-"));
	}

	@Test
	public void aManagerDeletesAMatch() {
		AbUser boss = signIn("delmatchboss");
		long teamId = team(boss, "删赛队");
		long keep = match(boss, teamId, "甲队", "2031-01-01 10:00", "甲场", 0);
		long gone = match(boss, teamId, "乙队", "2031-02-02 10:00", "乙场", 0);
		ListView all = rows(schedule("删赛队"), R.id.locker_schedule_table_lv, 2);
		// Row 1 is the later match, 2031-02-02, and it is the one deleted.
		tapRow(all, 1);
		pick("删除");
		waitForToast("删除成功");
		// The list has already dropped the row when the toast shows.
		assertEquals(1, all.getAdapter().getCount());
		assertEquals("2031-01-01|甲队|甲场|-:-", row(all, 0, ROW));
		assertNull(stored(gone));
		assertEquals("甲队", stored(keep).optString("opponentTeamName"));
	}

	@Test
	public void openingAMatchReviewMarksTheMatchAndTheCareerTabListsIt() {
		AbUser boss = signIn("reviewboss");
		long teamId = team(boss, "复盘队");
		// An upcoming, open match is needed before a review can be started.
		long id = match(boss, teamId, "西城队", "2026-05-05 15:00", "西场", 0);
		ListView all = rows(schedule("复盘队"), R.id.locker_schedule_table_lv, 1);
		tapRow(all, 0);
		pick("开启复盘");
		waitForToast("开启复盘成功");
		// Opening the review sets the stored status to O.
		assertEquals("O", stored(id).optString("status"));
		// The adapter's own model must also carry the new status, not just the server.
		waitFor(() -> all.getAdapter().getCount() == 1 && "O".equals(((ABTeamSchedule) all.getAdapter().getItem(0)).getStatus()));

		// A fresh main screen is switched to the career tab, where reviews are listed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_career_iv).performClick();
		android.support.v4.app.Fragment[] career = new android.support.v4.app.Fragment[1];
		// Waits for a fragment whose view holds the reviews tab, since the main content starts
		// empty.
		waitFor(() -> (career[0] = main.getSupportFragmentManager().findFragmentById(R.id.main_content)) != null
				&& career[0].getView() != null && career[0].getView().findViewById(R.id.career_tv_multitray) != null);
		View reviews = tab(career[0], R.id.career_tv_multitray, CareerMultitrayFragment.class);
		// The pull-to-refresh widget wraps the ListView that holds the rows.
		ListView lv = (ListView) ((PullToRefreshListView) reviews.findViewById(R.id.career_multitray_lv)).getRefreshableView();
		waitFor(() -> {
			// Every row is scanned, and rows without a schedule_tab_team view are skipped.
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
				View v = lv.getAdapter().getView(i, null, lv);
				if (v.findViewById(R.id.schedule_tab_team) != null && texts(v, R.id.schedule_tab_team, R.id.schedule_tab_des).equals("西城队|西场")) return true;
			}
			return false;
		});
	}

	@Test
	public void closedMatchesStayAndOnlyManagersPlanMatches() {
		AbUser boss = signIn("rulesboss");
		long teamId = team(boss, "规矩队");
		String fan = join(boss, teamId, "fixturefan");
		// A 0:3 loss, so every goal is the opponent's and the scorer membership is never posted.
		long closed = closedMatch(boss, teamId, membership(teamId, boss.getSessionCode()), "2025-06-06 10:00", 0, 3);
		// A closed match is refused for deletion even for the manager.
		assertEquals("已结束的比赛不能删除", refusal("/abTeam/deleteSchedule.do", "sessionCode", boss.getSessionCode(), "id", "" + closed));
		// A member who is not a manager cannot plan a match.
		assertEquals("非管理员无法进行此项操作", refusal("/abTeam/saveSchedule.do", "sessionCode", fan, "teamId", "" + teamId,
				"opponentTeamName", "私约队", "matchTime", "2031-01-01 10:00"));

		View page = schedule("规矩队");
		ListView all = rows(page, R.id.locker_schedule_table_lv, 1);
		assertEquals("2025-06-06|老对手||0:3", row(all, 0, ROW));
		// the recent match is closed: its edit button refuses
		rows(page, R.id.locker_schedule_lastmatch_lv, 4);
		page.findViewById(R.id.ib_modify).performClick();
		waitForToast("该比赛已归档,不能编辑");
		tapRow(all, 0);
		// A closed match's menu offers delete alone.
		assertEquals("删除", menu());
		pick("删除");
		waitForToast("归档比赛不能删除");
		// The refused delete leaves the match closed with status C.
		assertEquals("C", stored(closed).optString("status"));
	}
}
