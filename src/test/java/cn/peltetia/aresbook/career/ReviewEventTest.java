/*
 * Tests a review's event timeline. Events are posted to the server as given users, then the event
 * tab is opened for a player through ReviewBase, and its rows are compared as joined strings. The
 * second test takes one event through the add screen with a gallery photo, the edit screen reached
 * from its row, and deletion after a confirm dialog. After each step it checks the server's stored
 * record.
 */
package cn.peltetia.aresbook.career;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.career.AddCareerEventActivity;
import cn.peltetia.aresbook.activity.career.FightRecordActivity;
import cn.peltetia.aresbook.fragment.career.EventFragment;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class ReviewEventTest extends ReviewBase {

	private static View events(ActivityController<FightRecordActivity> review) {
		return page(review.get(), R.id.career_tv_event, EventFragment.class);
	}

	/** The timeline rows: "time mark name content". */
	private static List<String> rows(View page) {
		ListView list = page.findViewById(R.id.career_event_lv);
		List<String> rows = new ArrayList<>();
		// Each row is flattened to time, mark, name and content joined by spaces, so a whole row
		// can be compared with one string.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = row(list, i);
			rows.add(text(row, R.id.event_time) + " " + text(row, R.id.event_mark) + " " + text(row, R.id.event_name)
					+ " " + text(row, R.id.event_content));
		}
		return rows;
	}

	/**
	 * Posts an event without checking the reply; callers wrap it in ok or refusal.
	 */
	private static JSONObject event(AbUser user, long scheduleId, String time, String type, String name, String message) {
		return post("/abBall/addBallEvent.do", "sessionCode", user.getSessionCode(), "abBallTeamScheduleId", "" + scheduleId,
				"time", time, "type", type, "memberName", name, "message", message);
	}

	@Test
	public void aPlayerSeesTheTimelineAndMayChangeOnlyHisOwnEvents() {
		AbUser p = signIn("re1p");
		AbUser m = signIn("re1m");
		long id = match("re1", m, p);
		ok(event(m, id, "40", "G", "re1m", "头球破门"));
		ok(event(p, id, "12", "Y", "re1p", "战术犯规"));
		View page = events(open(p, id));
		waitFor(() -> rows(page).size() == 2);
		// Rows are sorted by minute, not by posting order, so P's 12' card comes before M's 40'
		// goal; the type letters show as labels.
		assertEquals(List.of("12' 黄牌 re1p 战术犯规", "40' 进球 re1m 头球破门"), rows(page));
		ListView list = page.findViewById(R.id.career_event_lv);
		// P's own row shows the edit control, while M's row hides delete.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.career_event_edit).getVisibility());
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.career_event_delete).getVisibility());
		long his = of("ballEvents", id).get(0).optLong("id");
		// The server also refuses P deleting an event he did not publish, and loading an unknown
		// event id.
		assertEquals("只能删除自己发布的事件", refusal(post("/abBall/deleteBallEvent.do", "sessionCode", p.getSessionCode(),
				"abBallEventId", "" + his)));
		assertEquals("事件不存在", refusal(post("/abBall/loadBallEvent.do", "sessionCode", p.getSessionCode(),
				"abBallEventId", "999999")));
	}

	@Test
	public void aPlayerAddsAnEventWithAPhotoEditsItAndDeletesIt() throws Exception {
		AbUser p = signIn("re2p");
		AbUser m = signIn("re2m");
		long id = match("re2", m, p);
		ActivityController<FightRecordActivity> review = open(p, id);
		View page = events(review);
		// With no events, the tab shows the no-data text.
		waitFor(() -> text(page, R.id.tv_load_fail).equals("暂无数据"));
		page.findViewById(R.id.career_event_add).performClick();
		AddCareerEventActivity screen = next(review.get(), AddCareerEventActivity.class);
		((Spinner) screen.findViewById(R.id.career_add_event_type)).setSelection(2);
		// Type position 2, picked above, is stored as R and shown as a red card, as checked below.
		type(screen, R.id.career_add_event_name, "re2m");
		type(screen, R.id.career_add_event_message, "冲撞门将");
		// Saving without a time is refused with a toast, and the screen stays open.
		screen.findViewById(R.id.career_add_event_save).performClick();
		assertEquals("请填写时间", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.career_add_event_time, "33");

		screen.findViewById(R.id.careerEventPicLayout).performClick();
		Intent gallery = nextStarted(screen);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// An 8 by 8 PNG written to a temp file is handed back as the gallery's result, which hides
		// the photo tip.
		File png = File.createTempFile("i8pic", ".png");
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		assertEquals(View.GONE, screen.findViewById(R.id.careerEventPicTip).getVisibility());
		screen.findViewById(R.id.career_add_event_save).performClick();
		waitFor(screen::isFinishing);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		JSONObject stored = of("ballEvents", id).get(0);
		assertEquals("R", stored.optString("type"));
		assertEquals(33, stored.optInt("time"));
		String image = stored.optString("image");
		// The stored image is an http URL, not the local file URI that was picked.
		assertTrue(image, image.startsWith("http"));

		// Pausing and resuming the review screen reloads the timeline.
		review.pause().resume();
		waitFor(() -> rows(page).equals(List.of("33' 红牌 re2m 冲撞门将")));
		ListView list = page.findViewById(R.id.career_event_lv);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.event_content_iv).getVisibility());

		row(list, 0).findViewById(R.id.career_event_edit).performClick();
		AddCareerEventActivity edit = next(review.get(), AddCareerEventActivity.class);
		// The edit screen loads the event asynchronously, prefilled with time 33 and type position
		// 2.
		waitFor(() -> text(edit, R.id.career_add_event_message).equals("冲撞门将"));
		assertEquals("33", text(edit, R.id.career_add_event_time));
		assertEquals(2, ((Spinner) edit.findViewById(R.id.career_add_event_type)).getSelectedItemPosition());
		((Spinner) edit.findViewById(R.id.career_add_event_type)).setSelection(3);
		type(edit, R.id.career_add_event_message, "冲撞门将，黄牌");
		// Type position 3 (stored as Y) and a new message are saved, with no new photo picked.
		edit.findViewById(R.id.career_add_event_save).performClick();
		waitFor(edit::isFinishing);
		// stored is the object read before the edit, so these checks rely on the store updating
		// the record in place; the image is kept, and the edit adds no second record.
		assertEquals("Y", stored.optString("type"));
		assertEquals("冲撞门将，黄牌", stored.optString("message"));
		assertEquals(image, stored.optString("image"));
		assertEquals(1, of("ballEvents", id).size());

		review.pause().resume();
		waitFor(() -> rows(page).equals(List.of("33' 黄牌 re2m 冲撞门将，黄牌")));
		row(list, 0).findViewById(R.id.career_event_delete).performClick();
		// Delete asks for confirmation first, and the record is gone only after the confirm.
		confirm();
		waitFor(() -> of("ballEvents", id).isEmpty() && "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
