/*
 * Robolectric tests for the team creation wizard, the team editor and inviting friends, checked
 * against the server's store after each flow. The helpers feed a picture through the gallery
 * request a frame starts, and advance a wizard by clicking its next button and draining the main
 * looper. A step whose input is invalid shows a toast and stays where it is, so each test repeats
 * next after fixing the input. Each flow starts from a menu entry and builds the started activity
 * from the intent the menu produced.
 */
package cn.peltetia.aresbook.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.locker.AllTeamActivity;
import cn.peltetia.aresbook.activity.locker.InviteFriendsActivity;
import cn.peltetia.aresbook.activity.locker.NewTeamActivity;
import cn.peltetia.aresbook.activity.locker.UpdateTeamActivity;
import cn.peltetia.aresbook.fragment.locker.LockerMainFragment;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Creating a team in five steps, editing the current team, inviting friends into it. */
public class LockerTeamEditTest extends LockerTeamTestBase {

	/** A picture in the gallery, as the picker hands it back. */
	private static Uri picture(String name) throws Exception {
		// Writes a 16 by 16 PNG into the app's cache directory and returns its file URI, the form
		// a picker hands back. PNG is lossless, so the quality argument of 100 has no effect.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	/**
	 * The click must start an activity for result, otherwise getNextStartedActivityForResult
	 * returns null and the test fails there. The picture then comes back with RESULT_OK.
	 */
	private static void choose(Activity screen, int frame, Uri picture) {
		screen.findViewById(frame).performClick();
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/**
	 * Idling the main looper runs posted work such as the step change and toasts before the caller
	 * checks anything.
	 */
	private static void next(Activity screen) {
		screen.findViewById(R.id.locker_newteam_nextstep).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTeamIsCreatedInFiveStepsWithPicturesAndInvitedFriends() throws Exception {
		AbUser ann = signIn("i9nann");
		AbUser bob = signIn("i9nbob");
		// owner signs in last, so the screens below act as owner.
		AbUser owner = signIn("i9nowner");
		befriend(owner, ann);
		befriend(owner, bob);
		AllTeamActivity all = Robolectric.buildActivity(AllTeamActivity.class).setup().get();
		// The title's right button opens a menu, and picking its create entry starts the wizard
		// from the all-teams screen.
		all.findViewById(R.id.locker_title_rbtn).performClick();
		pick("创建球队");
		NewTeamActivity wizard = Robolectric.buildActivity(NewTeamActivity.class, nextStarted(all)).setup().get();
		choose(wizard, R.id.newteam_picture, picture("i9banner"));
		choose(wizard, R.id.newteam_logo, picture("i9logo"));
		// Step one takes the banner and the logo.
		next(wizard);

		// Step two refuses an empty name with a toast and stays on the same step.
		next(wizard);
		waitForToast("球队名称不能为空");
		type(wizard, R.id.et_teamname, "i9新建队");
		// The date field opens its picker on a touch-down event, not on a click.
		wizard.findViewById(R.id.et_time).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 8 is September and the field shows "2014-9-21".
		date.updateDate(2014, 8, 21);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2014-9-21", text(wizard, R.id.et_time));
		wizard.findViewById(R.id.et_city).performClick();
		Intent city = shadowOf(wizard).getNextStartedActivityForResult().intent;
		shadowOf(wizard).receiveResult(city, 0, new Intent().putExtra("city", "杭州市"));
		next(wizard);

		wizard.findViewById(R.id.tv_level).performClick();
		pick("职业");
		wizard.findViewById(R.id.tv_area).performClick();
		pick("市级");
		// The first next leaves the tags step; the second, on the description step with the
		// description still empty, is refused.
		next(wizard);
		next(wizard);
		waitForToast("球队简介不能为空");
		type(wizard, R.id.et_description, "周末踢球");
		next(wizard);

		// The last step lists both of owner's friends and relabels the next button as the create
		// button.
		ListView friends = wizard.findViewById(R.id.friendListLv);
		waitFor(() -> rows(friends, R.id.title).size() == 2);
		assertEquals("创建", text(wizard, R.id.locker_newteam_nextstep));
		// Only bob is ticked; ann is left out and must not end up a member.
		clickRow(friends, rows(friends, R.id.title).indexOf("i9nbob"));
		next(wizard);
		waitForToast("创建球队成功");
		assertTrue(wizard.isFinishing());
		// Creating the team finishes the all-teams screen that started the wizard as well.
		waitFor(all::isFinishing);

		// The team is also the members' chat group.
		JSONArray groups = post("/chat/myGroups.do", "sessionCode", bob.getSessionCode()).getJSONArray("data");
		assertEquals("i9新建队", groups.getJSONObject(0).getString("name"));
		long id = groups.getJSONObject(0).getLong("id");
		JSONObject team = server.store.table("teams").get(id);
		assertEquals("杭州市", team.getString("city"));
		assertEquals("2014-9-21", team.getString("foundDate"));
		// Level and area are the ones picked; industry and age keep the values the wizard gives
		// when nothing is chosen.
		assertEquals("职业-校园-不限-市级", team.getString("level") + "-" + team.getString("industry") + "-"
				+ team.getString("age") + "-" + team.getString("area"));
		assertEquals("周末踢球", team.getString("description"));
		// Both uploaded pictures are stored as addresses under the server's root.
		assertTrue(team.getString("logo").startsWith(server.root()));
		assertTrue(team.getString("banner").startsWith(server.root()));
		assertTrue(membership(id, owner.getId()).getBoolean("isManager"));
		assertNull(membership(id, ann.getId()));
	}

	@Test
	public void theManagerEditsTheCurrentTeamInFourStepsAndAPlainMemberMayNot() throws Exception {
		AbUser member = signIn("i9umember");
		// owner signs in after member and so runs the editor, being the team's manager.
		AbUser owner = signIn("i9uowner");
		befriend(owner, member);
		long id = team(owner, "i9旧名队", "北京", "" + member.getId());
		LockerMainFragment room = lockerRoom("i9旧名队");
		tap(room, R.id.locker_common_title_rt);
		pick("编辑球队");
		UpdateTeamActivity editor = Robolectric.buildActivity(UpdateTeamActivity.class,
				nextStarted(room.getActivity())).setup().get();
		// The editor waits until the app holds the current team before its steps are used.
		waitFor(() -> "i9旧名队".equals(((BaseApplication) editor.getApplication()).getAbTeam().getName()));
		// The first next leaves the picture step; the fields of the second step then fill in from
		// the current team.
		next(editor);
		waitFor(() -> "i9旧名队".equals(text(editor, R.id.et_teamname)));
		assertEquals("2015-3-8", text(editor, R.id.et_time));
		assertEquals("北京", text(editor, R.id.et_city));
		// Unlike the creation wizard, the editor lets an empty name pass its step, and the save
		// fails later with the server's message appended to the toast.
		type(editor, R.id.et_teamname, "");
		next(editor);
		editor.findViewById(R.id.tv_area).performClick();
		pick("区级");
		next(editor);
		assertEquals("i9旧名队的简介", text(editor, R.id.et_description));
		type(editor, R.id.et_description, "新的简介");
		// This next is on the fourth and last step, so it saves the team, and the save fails on
		// the empty name.
		next(editor);
		waitForToast("编辑球队失败:请输入球队名称");

		// Two back clicks return from step four to step two, the step that holds the name.
		editor.findViewById(R.id.locker_newteam_laststep).performClick();
		editor.findViewById(R.id.locker_newteam_laststep).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(editor, R.id.et_teamname, "i9新名队");
		next(editor);
		next(editor);
		// On the last step the next button is relabelled as the save button.
		assertEquals("保存", text(editor, R.id.locker_newteam_nextstep));
		next(editor);
		waitForToast("编辑球队成功");
		assertTrue(editor.isFinishing());
		JSONObject team = server.store.table("teams").get(id);
		assertEquals("i9新名队", team.getString("name"));
		assertEquals("区级", team.getString("area"));
		assertEquals("新的简介", team.getString("description"));
		// Fields left alone keep their stored values.
		assertEquals("2015-3-8", team.getString("foundDate"));
		assertEquals("北京", team.getString("city"));

		// A plain member gets the same menu entry but is refused with a toast.
		signIn("i9umember");
		LockerMainFragment memberRoom = lockerRoom("i9新名队");
		tap(memberRoom, R.id.locker_common_title_rt);
		pick("编辑球队");
		waitForToast("非管理员无法进行此项操作");
	}

	@Test
	public void tickedFriendsAreInvitedIntoTheCurrentTeamAndNoneTickedIsRefused() {
		AbUser ann = signIn("i9iann");
		AbUser bob = signIn("i9ibob");
		AbUser owner = signIn("i9iowner");
		befriend(owner, ann);
		befriend(owner, bob);
		long id = team(owner, "i9邀请队", "北京");
		LockerMainFragment room = lockerRoom("i9邀请队");
		tap(room, R.id.locker_common_title_rt);
		pick("邀请好友");
		InviteFriendsActivity invite = Robolectric.buildActivity(InviteFriendsActivity.class,
				nextStarted(room.getActivity())).setup().get();
		ListView list = invite.findViewById(R.id.friendListLv);
		waitFor(() -> rows(list, R.id.title).size() == 2);
		// Inviting with nobody ticked fails with a toast.
		invite.findViewById(R.id.locker_invitefriend).performClick();
		waitForToast("邀请好友失败");
		clickRow(list, rows(list, R.id.title).indexOf("i9iann"));
		clickRow(list, rows(list, R.id.title).indexOf("i9ibob"));
		// Tapping bob a second time unticks him, so only ann is invited.
		clickRow(list, rows(list, R.id.title).indexOf("i9ibob"));
		invite.findViewById(R.id.locker_invitefriend).performClick();
		waitForToast("邀请好友成功");
		assertTrue(invite.isFinishing());
		assertNotNull(membership(id, ann.getId()));
		assertNull(membership(id, bob.getId()));
	}
}
