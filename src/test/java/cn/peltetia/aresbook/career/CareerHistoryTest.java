/*
 * Robolectric tests of the career tab's history page: listing with totals, and adding, editing and
 * deleting a record, plus the server's ownership and time-format checks. Records are seeded by
 * posting addHistory and read back from the "ballHistories" store, filtered by user id.
 * historyPage opens the record tab inside MainActivity and waits until the expected number of data
 * rows has loaded. Edit and delete go through a row tap and a popup menu pick.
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
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.activity.career.AddCareerRecordActivity;
import cn.peltetia.aresbook.fragment.career.CareerRecordFragment;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class CareerHistoryTest extends CareerBase {

	/**
	 * tricks is sent as popAndTipNum; the description is left empty.
	 */
	private static void record(AbUser user, String time, String goals, String assists, String tricks) {
		ok(post("/abBall/addHistory.do", "sessionCode", user.getSessionCode(), "time", time, "goalNum", goals,
				"assistsNum", assists, "popAndTipNum", tricks, "description", ""));
	}

	/**
	 * The store holds every user's records, so the list is filtered down to this user's id.
	 */
	private static List<JSONObject> records(AbUser user) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject h : server.store.table("ballHistories").values()) if (h.optLong("abUserId") == user.getId()) list.add(h);
		return list;
	}

	/** The history page of the career tab, once its first page arrived. */
	private static ListView historyPage(MainActivity main, int rows) {
		main.findViewById(R.id.career_tv_record).performClick();
		waitFor(() -> main.findViewById(R.id.carerr_record_lv) != null);
		// PullToRefreshListView wraps the real ListView, whose adapter supplies the rows.
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.carerr_record_lv)).getRefreshableView();
		// Header and footer rows are subtracted, so rows counts only history records; 0 waits for
		// an empty first page.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == rows);
		return list;
	}

	private static void type(AddCareerRecordActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void historyListsMyRecordsNewestFirstWithTotals() {
		record(signIn("ch1other"), "2026-04-01 09:00", "9", "9", "9");
		AbUser me = signIn("ch1");
		record(me, "2026-04-01 09:00", "2", "1", "30");
		record(me, "2026-04-08 09:00", "1", "0", "12");
		MainActivity main = careerTab();
		ListView list = historyPage(main, 2);
		// Totals sum this user's records: goals 2+1=3, assists 1+0=1, tricks 30+12=42.
		assertEquals("3", text(main, R.id.record_sum_jq));
		assertEquals("1", text(main, R.id.record_sum_zg));
		assertEquals("42", text(main, R.id.record_sum_dq));
		// Position 0 is a header, so row 1 is the newest record (04-08), shown as its date alone.
		assertEquals("2026-04-08", text(row(list, 1), R.id.career_record_time));
		assertEquals("12", text(row(list, 1), R.id.career_record_dq));
		assertEquals("2026-04-01", text(row(list, 2), R.id.career_record_time));
		assertEquals("2", text(row(list, 2), R.id.career_record_jq));
		assertEquals("1", text(row(list, 2), R.id.career_record_zg));
	}

	@Test
	public void addingARecordFromTheEmptyPanelChecksTheCountsAndReloadsTheList() {
		AbUser me = signIn("ch2");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = careerTab(controller);
		historyPage(main, 0);
		View page = fragment(main, CareerRecordFragment.class).getView();
		// The empty panel shows its prompt only after the empty first page has been reported.
		waitFor(() -> text(page, R.id.tv_load_fail).equals("暂无数据，点击添加"));
		page.findViewById(R.id.ll_load_fail).performClick();
		Intent intent = nextStarted(main);
		assertEquals(me.getSessionCode(), intent.getStringExtra("sessionCode"));

		AddCareerRecordActivity screen = Robolectric.buildActivity(AddCareerRecordActivity.class, intent).setup().get();
		type(screen, R.id.career_newrecord_time, "2026-04-10 18:30");
		type(screen, R.id.career_newrecord_jq, "2");
		screen.findViewById(R.id.newrecord_save_btn).performClick();
		// Leaving assists blank is refused with a toast before anything is posted.
		waitForToast("助攻数不能为空！");
		type(screen, R.id.career_newrecord_zg, "1");
		type(screen, R.id.career_newrecord_dq, "25");
		type(screen, R.id.career_newrecord_log_Et, " 雨战 ");
		screen.findViewById(R.id.newrecord_save_btn).performClick();
		waitForToast("保存成功！");
		assertTrue(screen.isFinishing());
		JSONObject saved = records(me).get(0);
		assertEquals("2026-04-10 18:30", saved.optString("time"));
		assertEquals(2, saved.optInt("goalNum"));
		assertEquals(25, saved.optInt("popAndTipNum"));
		// The description typed with surrounding spaces is saved trimmed.
		assertEquals("雨战", saved.optString("description"));

		// Pausing and resuming the main screen is what triggers the reload of the totals and the
		// list.
		controller.pause().resume();
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.carerr_record_lv)).getRefreshableView();
		waitFor(() -> text(main, R.id.record_sum_jq).equals("2"));
		// One record plus the header and footer rows.
		assertEquals(1 + 1 + 1, list.getAdapter().getCount());
		assertEquals("2026-04-10", text(row(list, 1), R.id.career_record_time));
	}

	@Test
	public void editingARecordShowsItFilledInAndSavesTheChanges() {
		AbUser me = signIn("ch3");
		record(me, "2026-04-01 09:00", "2", "1", "30");
		MainActivity main = careerTab();
		ListView list = historyPage(main, 1);
		// Position 1 is the only record; tapping it opens the popup menu.
		tapRow(list, 1);
		pick("编辑");
		Intent intent = nextStarted(main);
		assertEquals("modify", intent.getStringExtra("modify"));
		AddCareerRecordActivity screen = Robolectric.buildActivity(AddCareerRecordActivity.class, intent).setup().get();
		// Edit mode hides the save button, so the edit button is the one clicked below.
		assertEquals(View.GONE, screen.findViewById(R.id.newrecord_save_btn).getVisibility());
		// Fields arrive asynchronously; waiting on goals ensures the other fields are filled too.
		waitFor(() -> text(screen, R.id.career_newrecord_jq).equals("2"));
		assertEquals("2026-04-01 09:00", text(screen, R.id.career_newrecord_time));
		assertEquals("30", text(screen, R.id.career_newrecord_dq));
		type(screen, R.id.career_newrecord_jq, "3");
		type(screen, R.id.career_newrecord_log_Et, "补记");
		screen.findViewById(R.id.newrecord_edit_btn).performClick();
		waitForToast("修改成功！");
		assertTrue(screen.isFinishing());
		JSONObject saved = records(me).get(0);
		assertEquals(3, saved.optInt("goalNum"));
		// Fields that were not retyped keep their loaded values, for example tricks stays 30.
		assertEquals(30, saved.optInt("popAndTipNum"));
		assertEquals("补记", saved.optString("description"));
	}

	@Test
	public void deletingARecordRemovesItFromTheServerAndTheList() {
		AbUser me = signIn("ch4");
		record(me, "2026-04-01 09:00", "2", "1", "30");
		record(me, "2026-04-08 09:00", "1", "0", "12");
		MainActivity main = careerTab();
		ListView list = historyPage(main, 2);
		// Row 1 is the newest record (04-08), so that is the one deleted.
		tapRow(list, 1);
		pick("删除");
		waitForToast("删除成功！");
		// One remaining record plus the header and footer rows.
		waitFor(() -> list.getAdapter().getCount() == 1 + 1 + 1);
		assertEquals("2026-04-01", text(row(list, 1), R.id.career_record_time));
		assertEquals("2", text(main, R.id.record_sum_jq));
		assertEquals(1, records(me).size());
		assertEquals("2026-04-01 09:00", records(me).get(0).optString("time"));
	}

	@Test
	public void anotherUsersRecordAndABadTimeAreRefused() {
		AbUser owner = signIn("ch5owner");
		record(owner, "2026-04-01 09:00", "2", "1", "30");
		String id = records(owner).get(0).optString("id");
		AbUser other = signIn("ch5other");
		for (String path : new String[] {"/abBall/loadHistory.do", "/abBall/deleteHistory.do"}) {
			assertEquals("记录不存在", refusal(post(path, "sessionCode", other.getSessionCode(), "abBallHistoryId", id)));
		}
		assertEquals("记录不存在", refusal(post("/abBall/editHistory.do", "sessionCode", other.getSessionCode(),
				"abBallHistoryId", id, "time", "2026-04-02 09:00", "goalNum", "0", "assistsNum", "0", "popAndTipNum", "0")));
		// The refused edit left the owner's goals at 2.
		assertEquals(2, records(owner).get(0).optInt("goalNum"));

		Intent intent = new Intent().putExtra("sessionCode", owner.getSessionCode()).putExtra("modify", "modify")
				.putExtra("abBallHistoryId", Long.parseLong(id));
		AddCareerRecordActivity screen = Robolectric.buildActivity(AddCareerRecordActivity.class, intent).setup().get();
		waitFor(() -> text(screen, R.id.career_newrecord_jq).equals("2"));
		// Text that does not parse as a time is refused on the device before it reaches the
		// server.
		type(screen, R.id.career_newrecord_time, "明天下午");
		screen.findViewById(R.id.newrecord_edit_btn).performClick();
		waitForToast("时间格式不正确");
		assertFalse(screen.isFinishing());
		// The stored time is unchanged, showing that the refused edit was never posted.
		assertEquals("2026-04-01 09:00", records(owner).get(0).optString("time"));
	}
}
