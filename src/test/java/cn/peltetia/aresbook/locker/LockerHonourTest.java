/*
 * Exercises the team honours page in Robolectric by posting fixtures straight to the test server
 * through the LockerRoom helpers, then driving the locker screens and checking what the list shows
 * against the stored teamHonors records. The honours helper opens the team tab and waits for the
 * application-wide member list before switching to the honours page. Adding and editing both run
 * in a HonorManagerActivity built from the intent the page started, with pickDate and pickPicture
 * filling its date and image. Rows are compared as "|"-joined texts read through ROW.
 */
package cn.peltetia.aresbook.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.locker.HonorManagerActivity;
import cn.peltetia.aresbook.activity.locker.TeamIntroActivity;
import cn.peltetia.aresbook.fragment.locker.LockerHonorFragment;
import cn.peltetia.aresbook.fragment.locker.LockerTeamFragment;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The team's honours and deleting them, adding and editing one with a picture. */
public class LockerHonourTest extends LockerRoom {
	/**
	 * The asserted rows show honor_name holding the trophy and honor_des the event name, so a row
	 * reads trophy|date|event despite the ids.
	 */
	private static final int[] ROW = {R.id.honor_name, R.id.honor_time, R.id.honor_des};

	/** The honours page of the team tab, opened once the team's members are known (as the intro page shows them). */
	private static View honours(String teamName) {
		// tabFragment is used rather than tab because the team fragment itself must host the next
		// tab click.
		android.support.v4.app.Fragment team = tabFragment(openLocker(teamName), R.id.locker_tv_team, LockerTeamFragment.class);
		// Polls until BaseApplication holds a member list (non-null, possibly empty) and only then
		// switches to the honours tab.
		waitFor(() -> ((BaseApplication) RuntimeEnvironment.getApplication()).getTeamMemberList() != null);
		return tab(team, R.id.locker_tv_honor, LockerHonorFragment.class);
	}

	/**
	 * month is 1-based here, and DatePicker's is 0-based, so (2026, 4, 5) sets April 5; the saved
	 * holdTime then reads "2026-4-5", unpadded.
	 */
	private static void pickDate(Activity a, int year, int month, int day) {
		long t = SystemClock.uptimeMillis();
		// The dialog is opened by a single ACTION_DOWN at (1,1) dispatched to the time field, not
		// by a click.
		a.findViewById(R.id.honor_time).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the confirmed date is written to the form before the caller goes
		// on.
		idle();
	}

	/** Picks a picture from the gallery: the screen asks for one, and the gallery gives back a file. */
	private static void pickPicture(Activity a) throws Exception {
		// The click must start an activity for result; the started intent is then taken from the
		// shadow and must ask for content.
		a.findViewById(R.id.honor_pic).performClick();
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		// A real 40x30 PNG is written to the cache dir so the file behind the returned Uri can be
		// decoded.
		File file = new File(a.getCacheDir(), "cup.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Hands the file Uri back as RESULT_OK for the same intent that was asked, which delivers
		// it to the screen's result callback.
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/**
	 * Adds an honour through the server as the manager; ok fails the test unless the reply status
	 * is "0".
	 */
	private static void honour(AbUser boss, long teamId, String event, String time, String trophy) {
		ok(post("/abTeam/addHonor.do", "sessionCode", boss.getSessionCode(), "teamId", "" + teamId,
				"eventName", event, "holdTime", time, "trophy", trophy));
	}

	/**
	 * One add-then-edit flow on an empty team, checking the toast, the stored record and the list
	 * row at each step.
	 */
	@Test
	public void aManagerAddsAnHonourWithAPictureThenEditsIt() throws Exception {
		AbUser boss = signIn("honouradd");
		long teamId = team(boss, "新荣誉队");
		View page = honours("新荣誉队");
		// With no honours, the load-fail view shows the manager's add prompt, and tapping it opens
		// the add screen.
		waitFor(() -> page.findViewById(R.id.ll_load_fail).isShown());
		assertEquals("您的球队暂时没有荣誉,点击添加", text(page, R.id.tv_load_fail));
		page.findViewById(R.id.ll_load_fail).performClick();
		HonorManagerActivity add = started(HonorManagerActivity.class, page);
		// A first submit with every field empty must be refused with the empty event-name toast.
		add.findViewById(R.id.locker_honor_btn).performClick();
		waitForToast("赛事名称不能为空");
		type(add, R.id.honor_eventname, "春季联赛");
		pickDate(add, 2026, 4, 5);
		type(add, R.id.honor_trophy, "最佳球队");
		pickPicture(add);
		add.findViewById(R.id.locker_honor_btn).performClick();
		waitForToast("添加荣誉成功");
		// find gives the first teamHonors record whose abTeamId matches, compared as strings.
		JSONObject saved = find("teamHonors", "abTeamId", teamId);
		assertEquals("春季联赛|2026-4-5|最佳球队", fields(saved, "eventName", "holdTime", "trophy"));
		String image = saved.optString("image");
		// The uploaded picture is stored as a URL on the test server's image endpoint, with its
		// path as a query parameter.
		assertTrue(image, image.startsWith(server.root() + "/api/ximages.do?path="));

		// The list refreshes to one row without the page being reopened.
		ListView lv = rows(page, R.id.locker_team_honor_lv, 1);
		assertEquals("最佳球队|2026-4-5|春季联赛", row(lv, 0, ROW));
		tapRow(lv, 0);
		pick("编辑");
		HonorManagerActivity edit = started(HonorManagerActivity.class, page);
		assertEquals("春季联赛", text(edit, R.id.honor_eventname));
		type(edit, R.id.honor_trophy, "冠军");
		edit.findViewById(R.id.locker_honor_btn).performClick();
		waitForToast("修改荣誉成功");
		// No new picture was picked, so the image must match the one from the add step.
		assertEquals("冠军|" + image, fields(saved, "trophy", "image"));
		// The row updates asynchronously, so it is polled until it shows the new trophy.
		waitFor(() -> row(lv, 0, ROW).equals("冠军|2026-4-5|春季联赛"));
	}

	@Test
	public void theHonoursAreListedNewestFirstAndAManagerDeletesThem() {
		AbUser boss = signIn("honourlist");
		long teamId = team(boss, "荣誉队");
		// The May honour is added first; the list must still show the October one on top.
		honour(boss, teamId, "区联赛", "2025-5-1", "冠军");
		honour(boss, teamId, "市杯赛", "2025-10-2", "亚军");
		View page = honours("荣誉队");
		ListView lv = rows(page, R.id.locker_team_honor_lv, 2);
		assertEquals("亚军|2025-10-2|市杯赛", row(lv, 0, ROW));
		assertEquals("冠军|2025-5-1|区联赛", row(lv, 1, ROW));
		// Always deletes the top row; left is the row count expected afterwards (1, then 0),
		// copied to the effectively final rows for the lambda.
		for (int left = 1; left >= 0; left--) {
			tapRow(lv, 0);
			pick("删除");
			int rows = left;
			waitFor(() -> lv.getAdapter().getCount() == rows);
		}
		waitForToast("删除荣誉成功");
		// find returns null once no honour of the team is left.
		assertNull(find("teamHonors", "abTeamId", teamId));
		// An emptied list goes back to the add prompt.
		assertTrue(page.findViewById(R.id.ll_load_fail).isShown());
		assertEquals("您的球队暂时没有荣誉,点击添加", text(page, R.id.tv_load_fail));
	}

	/** The team wins a prize in a campaign, which puts an honour on its list that only the campaign grants. */
	private static void campaignPrize(AbUser boss, long teamId, String event, String prize) {
		// Creates a campaign with a 2099 cut-off, which keeps it ahead of the current date.
		ok(post("/abEvent/saveEvent.do", "sessionCode", boss.getSessionCode(), "status", "V", "name", event,
				"sponsor", "体育局", "coOrganizer", "足协", "level", "业余", "age", "不限", "industry", "社会", "area", "市级",
				"city", "北京", "address", "体育场", "cutOffDateTime", "2099-01-01 00:00"));
		// The campaign is read back by name, so the name must not match an earlier record.
		String eventId = find("events", "name", event).optString("id");
		// The team joins with the manager's own membership id as roleUserKey.
		ok(post("/abEvent/join.do", "sessionCode", boss.getSessionCode(), "abEventId", eventId, "abTeamId", "" + teamId,
				"name", "队长", "phone", "13800000000", "roleUserKey", "" + membership(teamId, boss.getSessionCode())));
		// The join found by the campaign id is audited with type A.
		ok(post("/abEvent/joinAudit.do", "sessionCode", boss.getSessionCode(), "type", "A",
				"id", find("eventJoins", "abEventId", eventId).optString("id")));
		// Type T gives the prize to a team, here at rank 1.
		ok(post("/abEvent/saveHonorRank.do", "sessionCode", boss.getSessionCode(), "abEventId", eventId,
				"type", "T", "playerOrTeamId", "" + teamId, "prizeName", prize, "rankingNum", "1"));
	}

	@Test
	public void aCampaignsHonourCannotBeEditedAndARefusedSaveKeepsTheForm() {
		AbUser boss = signIn("honourrules");
		long teamId = team(boss, "规则队");
		campaignPrize(boss, teamId, "秋季杯", "冠军");
		honour(boss, teamId, "邀请赛", "2025-9-9", "季军");
		// session only registers and logs in, so this user is no member and the server refuses the
		// add.
		assertEquals("非管理员无法进行此项操作", refusal("/abTeam/addHonor.do", "sessionCode", session("honourfan"),
				"teamId", "" + teamId, "eventName", "假", "trophy", "假"));

		View page = honours("规则队");
		ListView lv = rows(page, R.id.locker_team_honor_lv, 2);
		// The campaign honour is the second row and carries today's date in the zero-padded
		// yyyy-MM-dd form that today() builds.
		assertEquals("冠军|" + today() + "|秋季杯", row(lv, 1, ROW));
		tapRow(lv, 1);
		pick("编辑");
		// The edit item of a campaign honour opens no screen, only a refusal toast.
		waitForToast("该荣誉不能编辑");

		tapRow(lv, 0);
		pick("编辑");
		HonorManagerActivity edit = started(HonorManagerActivity.class, page);
		// another manager deletes the honour meanwhile
		ok(post("/abTeam/deleteHonor.do", "sessionCode", boss.getSessionCode(), "id", find("teamHonors", "eventName", "邀请赛").optString("id")));
		type(edit, R.id.honor_trophy, "亚军");
		edit.findViewById(R.id.locker_honor_btn).performClick();
		// Saving an edit of the deleted honour fails.
		waitForToast("修改荣誉失败");
		// The screen stays open and keeps the typed trophy, so the user loses nothing.
		assertFalse(edit.isFinishing());
		assertEquals("亚军", text(edit, R.id.honor_trophy));
	}

	/** A manager opens another team's profile and its honours page at once: it is that team's page, with no adding for him. */
	@Test
	public void anotherTeamsHonoursPageTreatsAManagerOfHisOwnTeamAsAVisitor() {
		// The other team belongs to a different manager.
		AbUser other = signIn("honourother");
		long otherId = team(other, "别家队");
		AbUser boss = signIn("honourvisitor");
		team(boss, "自家队");
		// Opening the locker first makes the boss's own team the current one.
		openLocker("自家队");
		TeamIntroActivity intro = LockerTeamJoinTest.profile(otherId, other);
		intro.findViewById(R.id.locker_tv_honor).performClick();
		// A one-element array, because the lambda below cannot read a reassigned local.
		View[] page = new View[1];
		// Scans the intro screen's fragments for the honours page; with several, the last one
		// found wins.
		for (android.support.v4.app.Fragment f : intro.getSupportFragmentManager().getFragments()) {
			if (f instanceof LockerHonorFragment) page[0] = f.getView();
		}
		waitFor(() -> page[0].findViewById(R.id.ll_load_fail).isShown());
		// The visitor's text lacks the manager's "click to add" prompt.
		assertEquals("球队暂时没有荣誉", text(page[0], R.id.tv_load_fail));
	}
}
