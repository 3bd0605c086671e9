/*
 * Checks the campaign notice board: the notice tab's list, opening a notice, posting one with a
 * picture, and the server's refusals. notice posts straight to the server as the league manager,
 * and notices reads the event's stored records. noticePage and open wrap screen setup in waits,
 * because lists and details load asynchronously. Each test compares what the screens show with the
 * records in the store.
 */
package cn.peltetia.aresbook.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignNoticeAddActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignNoticeDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CampaignNoticeTest extends CampaignLeagueFixture {

	/**
	 * Adds a notice through the server with the league manager's session, skipping the form.
	 */
	static void notice(League l, String title, String content) {
		post("/abEvent/addEventNotice.do", "sessionCode", l.session(), "abEventId", "" + l.eventId(), "title", title,
				"content", content);
	}

	/**
	 * Stored notice records of this league's event; the tests rely on index 0 being the first
	 * notice posted.
	 */
	static List<JSONObject> notices(League l) {
		return records("eventNotices", "abEventId", l.eventId());
	}

	/** The notice page of the campaign's detail screen, once its list has count rows. */
	static ActivityController<CampaignDetailTabActivity> noticePage(League l, String session, int count) {
		ActivityController<CampaignDetailTabActivity> c = detailScreen(l, session);
		c.get().findViewById(R.id.notice_tab).performClick();
		ListView list = list(c.get(), R.id.notice_list_view);
		waitFor(() -> count(list) == count);
		return c;
	}

	static CampaignNoticeDetailActivity open(Intent intent) {
		CampaignNoticeDetailActivity d = Robolectric.buildActivity(CampaignNoticeDetailActivity.class, intent).setup().get();
		// The content field is filled from a server answer, so an empty field means the detail has
		// not loaded yet.
		waitFor(() -> !text(d.getWindow().getDecorView(), R.id.noticeDetailContent).isEmpty());
		return d;
	}

	@Test
	public void noticesListNewestFirstAndOpen() {
		League l = league("cn1", 2);
		notice(l, "开幕式", "周六上午九点开幕");
		notice(l, "场地变更", "第二轮改在奥体");
		CampaignDetailTabActivity tab = noticePage(l, l.session(), 2).get();
		ListView list = list(tab, R.id.notice_list_view);
		// Row 0 is the notice posted last, because the list runs newest first.
		View newest = row(list, 0);
		assertEquals("场地变更", text(newest, R.id.title));
		// The sponsor column shows the poster, cn1M for the league manager here.
		assertEquals("cn1M", text(newest, R.id.sponsor));
		// createTime of the first-posted notice, which sits in row 1.
		String created = notices(l).get(0).optString("createTime");
		assertEquals(created, text(row(list, 1), R.id.time));
		// ListView positions count header views, so the header count plus 1 is the second data
		// row, the older notice.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent next = nextStarted(tab);
		assertEquals(CampaignNoticeDetailActivity.class.getName(), next.getComponent().getClassName());
		// The intent carries that notice's store id as noticeId.
		assertEquals(notices(l).get(0).optLong("id"), next.getLongExtra("noticeId", 0));
		View d = open(next).getWindow().getDecorView();
		assertEquals("开幕式", text(d, R.id.noticeDetailTitle));
		assertEquals("周六上午九点开幕", text(d, R.id.noticeDetailContent));
		assertEquals("cn1M", text(d, R.id.noticeDetailSponsor));
		assertEquals(created, text(d, R.id.noticeDetailTime));
		// With no picture, the detail screen hides its image view.
		assertEquals(View.GONE, d.findViewById(R.id.noticeDetailPic).getVisibility());
	}

	@Test
	public void managerPostsANoticeWithAPicture() throws Exception {
		League l = league("cn2", 2);
		notice(l, "开幕式", "周六上午九点开幕");
		ActivityController<CampaignDetailTabActivity> c = noticePage(l, l.session(), 1);
		View add = c.get().findViewById(R.id.campaignNoticeAdd);
		// The manager sees the add link.
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		CampaignNoticeAddActivity form = Robolectric.buildActivity(CampaignNoticeAddActivity.class, nextStarted(c.get()))
				.setup().get();
		((EditText) form.findViewById(R.id.campaignNoticeAddTitle)).setText("决赛时间");
		// Saving with a title but no content only shows a toast.
		form.findViewById(R.id.campaignNoticeAddSave).performClick();
		assertTrue(ShadowToast.showedToast("请输入公告内容！"));
		((EditText) form.findViewById(R.id.campaignNoticeAddContent)).setText("决赛定于下周日");
		form.findViewById(R.id.campaignNoticeAddPicTv).performClick();
		// pickPicture feeds the form a chosen image, after which the preview shows.
		pickPicture(form);
		assertEquals(View.VISIBLE, form.findViewById(R.id.campaignNoticeAddPic).getVisibility());
		form.findViewById(R.id.campaignNoticeAddSave).performClick();
		waitFor(form::isFinishing);
		// The new notice is stored after the first one, at index 1.
		assertEquals(2, notices(l).size());
		JSONObject saved = notices(l).get(1);
		assertEquals("决赛时间", saved.optString("title"));
		assertEquals("决赛定于下周日", saved.optString("content"));
		assertTrue(saved.optString("icon").startsWith("http"));
		// Pausing and resuming the tab makes it fetch the list again, now with two rows and the
		// new notice on top.
		c.pause().resume();
		ListView list = list(c.get(), R.id.notice_list_view);
		waitFor(() -> count(list) == 2);
		assertEquals("决赛时间", text(row(list, 0), R.id.title));
		// The header count is the first data row, which is the notice with the picture.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		View d = open(nextStarted(c.get())).getWindow().getDecorView();
		assertEquals(View.VISIBLE, d.findViewById(R.id.noticeDetailPic).getVisibility());
	}

	@Test
	public void onlyManagersPostNoticesAndAMissingOneIsSaid() {
		League l = league("cn3", 2);
		notice(l, "开幕式", "周六上午九点开幕");
		// A second signed-in user who is not the league manager.
		String visitor = signIn("cn3V").getSessionCode();
		CampaignDetailTabActivity tab = noticePage(l, visitor, 1).get();
		// The add link is hidden for non-managers.
		assertEquals(View.GONE, tab.findViewById(R.id.campaignNoticeAdd).getVisibility());
		assertEquals("您不是该赛事的管理员", error(post("/abEvent/addEventNotice.do", "sessionCode", visitor,
				"abEventId", "" + l.eventId(), "title", "假公告", "content", "内容")));
		// An empty title is refused as a missing parameter, even from the manager.
		assertEquals("缺少参数 title", error(post("/abEvent/addEventNotice.do", "sessionCode", l.session(),
				"abEventId", "" + l.eventId(), "title", "", "content", "内容")));
		// Neither refused post added a notice.
		assertEquals(1, notices(l).size());
		// open() is not used here: its wait for content would never end, because a notice id with
		// no record only produces a toast.
		Robolectric.buildActivity(CampaignNoticeDetailActivity.class, new Intent()
				.putExtra("noticeId", 999999L).putExtra("sessionCode", visitor)).setup();
		waitForToast("公告不存在");
	}
}
