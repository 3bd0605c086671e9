/*
 * Robolectric tests of a league's schedule: the date-grouped list on the campaign detail tab, the
 * manager's add-match form with its date-time picker, match deletion, and the server's manager and
 * approval checks. The league fixture seeds an event with teams and matches through the server.
 * Each test drives the screens and then reads the stored matches and goals back through the
 * fixture's matches and records helpers. Views that load asynchronously are polled with waitFor
 * before anything is asserted on them.
 */
package cn.peltetia.aresbook.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignScheduleAddActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignScheduleDetailsActivity;
import cn.peltetia.aresbook.custom.time.SlideDateTimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CampaignScheduleTest extends CampaignLeagueFixture {

	/**
	 * Three matches are inserted out of order on two dates. The list shows a date header followed
	 * by that day's matches by time, giving five children: header, 15:00, 19:30, header, 10:00.
	 */
	@Test
	public void scheduleIsGroupedByDateAndOpensAMatch() {
		League l = league("cs1", 3);
		match(l, "2030-05-05 10:00", "-", 1, 2);
		long second = match(l, "2030-05-04 19:30", "A", 0, 1);
		match(l, "2030-05-04 15:00", "-", 2, 0);
		CampaignDetailTabActivity tab = detail(l);
		tab.findViewById(R.id.schedule_tab).performClick();
		LinearLayout list = tab.findViewById(R.id.campaign_schedule_list);
		waitFor(() -> list.getChildCount() == 5);
		// texts joins these four columns with "|": home team, away team, time, and round with
		// group.
		int[] columns = {R.id.team_name1, R.id.team_name2, R.id.matchTime, R.id.group_and_round};
		assertEquals("星期六 2030-05-04", text(list.getChildAt(0), R.id.schedule_list_time));
		// Group "-" is shown as a bare "组", while group "A" is shown as "A组"; every match here is
		// in round 1.
		assertEquals("cs1队3|cs1队1|15:00:00|1 - 组", texts(list.getChildAt(1), columns));
		assertEquals("cs1队1|cs1队2|19:30:00|1 - A组", texts(list.getChildAt(2), columns));
		assertEquals("星期日 2030-05-05", text(list.getChildAt(3), R.id.schedule_list_time));
		assertEquals("cs1队2|cs1队3|10:00:00|1 - 组", texts(list.getChildAt(4), columns));
		// Child 2 is the 19:30 match, whose id was kept as second.
		list.getChildAt(2).performClick();
		Intent next = nextStarted(tab);
		assertEquals(CampaignScheduleDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The details intent carries the schedule id, the event id, the manager flag (true, since
		// l.session() is the league manager) and the session.
		assertEquals(second + "|" + l.eventId() + "|true|" + l.session(), next.getLongExtra("scheduledId", 0) + "|"
				+ next.getLongExtra("campaignId", 0) + "|" + next.getBooleanExtra("isManager", false) + "|"
				+ next.getStringExtra("sessionCode"));
	}

	/**
	 * Adds a match with the picker, checks the same-team rule on release, and verifies the stored
	 * fields.
	 */
	@Test
	public void managerAddsAMatchWithThePicker() {
		League l = league("cs2", 3);
		CampaignDetailTabActivity tab = detail(l);
		tab.findViewById(R.id.schedule_tab).performClick();
		View add = tab.findViewById(R.id.campaignDetailBarAdd);
		// The add button appears only once the manager check has completed, so the test waits for
		// it to become visible.
		waitFor(() -> add.getVisibility() == View.VISIBLE);
		add.performClick();
		CampaignScheduleAddActivity form = Robolectric.buildActivity(CampaignScheduleAddActivity.class, nextStarted(tab))
				.setup().get();
		Spinner home = form.findViewById(R.id.addScheduleMainTeam);
		Spinner guest = form.findViewById(R.id.addScheduleGuestTeam);
		waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() == 3);
		EditText time = form.findViewById(R.id.addScheduleTime);
		// A touch, not a click, on the time field opens the picker fragment tagged
		// "slideDateTimePicker".
		time.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// A one-element array lets the polling lambda hand the found fragment back to the test.
		SlideDateTimePicker.PickerDialogFragment[] picker = new SlideDateTimePicker.PickerDialogFragment[1];
		waitFor(() -> (picker[0] = (SlideDateTimePicker.PickerDialogFragment) form.getSupportFragmentManager()
				.findFragmentByTag("slideDateTimePicker")) != null && picker[0].getDialog() != null);
		AlertDialog dialog = (AlertDialog) picker[0].getDialog();
		((DatePicker) dialog.findViewById(R.id.slideDatePicker)).updateDate(2030, 4, 6);
		((TimePicker) dialog.findViewById(R.id.slideTimePicker)).setHour(18);
		((TimePicker) dialog.findViewById(R.id.slideTimePicker)).setMinute(45);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> time.getText().toString().equals("2030-05-06 18:45"));
		((Spinner) form.findViewById(R.id.addScheduleRound)).setSelection(1);
		((EditText) form.findViewById(R.id.addScheduleAddress)).setText("奥体");
		// Home and guest both at index 1 must be refused with a toast before anything is posted.
		home.setSelection(1);
		guest.setSelection(1);
		form.findViewById(R.id.addScheduleRelease).performClick();
		// The toast is checked at once, so the refusal happens synchronously on click.
		assertTrue(ShadowToast.showedToast("主队与客队不能相同"));
		guest.setSelection(2);
		form.findViewById(R.id.addScheduleRelease).performClick();
		waitFor(form::isFinishing);
		// Round selection 1 is stored as matchRound "2"; the teams at spinner indexes 1 and 2
		// become teamId1 and teamId2.
		assertEquals(List.of("2030-05-06 18:45|2|奥体|" + l.teams().get(1).id() + "|" + l.teams().get(2).id()),
				matches(l).stream().map(m -> fields(m, "matchDateTime", "matchRound", "address", "teamId1", "teamId2")).toList());
	}

	@Test
	public void managerDeletesAMatchWithItsGoals() {
		League l = league("cs3", 2);
		long id = match(l, "2030-05-04 19:30", "-", 0, 1);
		goal(l, id, 0, 0, "M", "12");
		CampaignScheduleDetailsActivity details = details(l, id, true);
		details.findViewById(R.id.campaignResultDelete).performClick();
		// The delete asks for confirmation; nothing is removed until the dialog is accepted.
		confirm();
		waitForToast("日程已经删除！");
		assertTrue(details.isFinishing());
		assertTrue(matches(l).isEmpty());
		assertTrue(records("eventScheduleGoals", "abEventScheduleId", id).isEmpty());
	}

	@Test
	public void onlyManagersChangeTheScheduleOfApprovedTeams() {
		League l = league("cs4", 3);
		long id = match(l, "2030-05-04 19:30", "-", 0, 1);
		String visitor = signIn("cs4V").getSessionCode();
		CampaignDetailTabActivity tab = detail(l, visitor);
		tab.findViewById(R.id.schedule_tab).performClick();
		LinearLayout list = tab.findViewById(R.id.campaign_schedule_list);
		// Two children: one date header and the single match.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals(View.GONE, tab.findViewById(R.id.campaignDetailBarAdd).getVisibility());
		CampaignScheduleDetailsActivity details = details(l, id, false);
		assertEquals(View.GONE, details.findViewById(R.id.campaignResultDelete).getVisibility());
		// With isManager false the score control is disabled and delete is hidden.
		assertFalse(details.findViewById(R.id.team_shoot1).isEnabled());
		// One parameter set is reused for each add attempt; with() supplies the session of whoever
		// posts it.
		String[] add = {"abEventId", "" + l.eventId(), "matchDateTime", "2030-05-05 10:00", "matchGroup", "-",
				"teamId1", "" + l.teams().get(0).id(), "teamId2", "" + l.teams().get(2).id()};
		assertEquals("您不是该赛事的管理员", error(post("/abEvent/addEventSchedule.do", with(add, "sessionCode", visitor))));
		// The manager refuses team 2's registration, which makes team 2 invalid as an opponent.
		post("/abEvent/joinAudit.do", "sessionCode", l.session(), "id", "" + l.teams().get(2).joinId(), "type", "R");
		assertEquals("球队未通过该赛事的报名审核",
				error(post("/abEvent/addEventSchedule.do", with(add, "sessionCode", l.session()))));
		assertEquals("赛程不存在",
				error(post("/abEvent/deleteEventSchedule.do", "sessionCode", l.session(), "id", "999999")));
		// After all three refused requests the single seeded match is the only one left.
		assertEquals(1, matches(l).size());
	}
}
