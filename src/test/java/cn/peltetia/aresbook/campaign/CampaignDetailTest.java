/*
 * Robolectric tests that drive the campaign detail screen and its manager screens against the test
 * server, checking both what the views show and what lands in the server's store tables. Campaigns
 * and users are made through CampaignFixture's endpoint helpers, the screen is opened with
 * detail(), and each load that arrives later is awaited with waitFor or waitForToast before the
 * next tap. Screens a tap starts are rebuilt from the intent nextStarted returns, so each test
 * walks the navigation one screen at a time. CampaignDetailTabActivity.isManager is a static field
 * shared by every detail screen, so tests wait for its value for the current user before opening
 * the manage menu.
 */
package cn.peltetia.aresbook.campaign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignAdminActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignAdminAddActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.fragment.campaign.CampaignConstitutionFragment;
import cn.peltetia.aresbook.fragment.campaign.CampaignRankFragment;
import cn.peltetia.aresbook.model.AbUser;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CampaignDetailTest extends CampaignFixture {

	/** The detail screen as a list row opens it (isLogin only with a session). */
	static CampaignDetailTabActivity detail(AbUser user, long id) {
		// campaignId is always set; sessionCode and isLogin are added only for a non-null user, so
		// detail(null, id) gives a guest screen, as the tests at 76 and 161 use.
		Intent intent = new Intent().putExtra("campaignId", id);
		if (user != null) intent.putExtra("sessionCode", user.getSessionCode()).putExtra("isLogin", true);
		// setup() takes the activity through create to visible, so its fragments are attached
		// before find() searches for them; their data still arrives later, hence the waitFor calls
		// after each detail().
		return Robolectric.buildActivity(CampaignDetailTabActivity.class, intent).setup().get();
	}

	/** Confirms the PopuDialog the tap opened. */
	private static void confirm() {
		// Taps the confirm button of the most recently shown dialog, so it must run right after
		// the tap that opened one.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
	}

	@Test
	public void theBriefShowsTheCampaignAndTheUserFollowsAndUnfollowsIt() {
		AbUser owner = signIn("i5briefowner");
		long id = event(owner, "i5简章杯", "大同市", "V", "description", "八人制小组赛");
		AbUser fan = signIn("i5fan");
		CampaignDetailTabActivity tab = detail(fan, id);
		View brief = find(tab.getSupportFragmentManager(), CampaignConstitutionFragment.class).getView();
		TextView follow = brief.findViewById(R.id.consitutionAction);
		// Waiting on isEnabled as well as the name makes the first follow click land only once the
		// button accepts it.
		waitFor(() -> text(brief, R.id.campaignName).equals("i5简章杯") && follow.isEnabled());
		// The expected texts come from CampaignFixture.form: the cutoff is fixed there, the nature
		// line joins level, industry, age and area with two spaces, and the sponsor is "主办" plus
		// the name.
		assertEquals("2030-06-01 18:00", text(brief, R.id.campaignCutOffDateTime));
		assertEquals("市级  企业  成人  全国", text(brief, R.id.campaignNature));
		assertEquals("主办i5简章杯", text(brief, R.id.campaignSponsor));
		assertEquals("体育中心", text(brief, R.id.campaignAddress));
		// The description is the extra field passed to event() above, appended after form's fixed
		// fields.
		assertEquals("八人制小组赛", text(brief, R.id.campaignDescription));
		assertEquals("关注", follow.getText().toString());

		// Each click toggles the state; the label flips and an eventAttentions row appears, then
		// disappears on the second click.
		follow.performClick();
		waitFor(() -> follow.getText().toString().equals("取消关注"));
		assertNotNull(follow(id, fan));
		follow.performClick();
		waitFor(() -> follow.getText().toString().equals("关注"));
		assertNull(follow(id, fan));

		// without a login the button asks for one
		CampaignDetailTabActivity guest = detail(null, id);
		View guestBrief = find(guest.getSupportFragmentManager(), CampaignConstitutionFragment.class).getView();
		waitFor(() -> text(guestBrief, R.id.campaignName).equals("i5简章杯"));
		guestBrief.findViewById(R.id.consitutionAction).performClick();
		waitForToast("您尚未登录，不能关注!");
		// A guest tap both shows the toast and starts LoginActivity.
		assertEquals(LoginActivity.class.getName(), nextStarted(guest).getComponent().getClassName());
	}

	/**
	 * Returns the first eventAttentions row that matches both campaign and user, or null when the
	 * user does not follow it.
	 */
	private static JSONObject follow(long event, AbUser user) {
		for (JSONObject a : server.store.table("eventAttentions").values()) {
			if (a.optLong("abEventId") == event && a.optLong("abUserId") == user.getId()) return a;
		}
		return null;
	}

	@Test
	public void theCampaignAndItsRankingAreSharedWithTheirOwnLinks() {
		AbUser owner = signIn("i5shareowner");
		long id = event(owner, "i5分享杯", "大同市", "V", "description", "来看比赛");
		CampaignDetailTabActivity tab = detail(owner, id);
		View brief = find(tab.getSupportFragmentManager(), CampaignConstitutionFragment.class).getView();
		waitFor(() -> text(brief, R.id.campaignName).equals("i5分享杯"));
		brief.findViewById(R.id.iv_share).performClick();
		// getLastShare gives the platform-to-content map of the most recent share, read again
		// after the ranking share at 110.
		Map<SHARE_MEDIA, BaseShareContent> shared = UMServiceFactory.getUMSocialService("com.umeng.share").getLastShare();
		// Compares the map's keys as a string, so both the set of platforms and their order are
		// checked.
		assertEquals("[WEIXIN, WEIXIN_CIRCLE, SINA]", shared.keySet().toString());
		// The event link is the server root plus the campaign id; for id 7 it ends in
		// "/web/share/event.do?id=7".
		String link = server.root() + "/web/share/event.do?id=" + id;
		assertEquals(link, shared.get(SHARE_MEDIA.WEIXIN).getTargetUrl());
		assertEquals("i5分享杯", shared.get(SHARE_MEDIA.WEIXIN_CIRCLE).getTitle());
		assertEquals("来看比赛", shared.get(SHARE_MEDIA.WEIXIN).getShareContent());
		// Sina gets title and link run together with no separator.
		assertEquals("i5分享杯" + link, shared.get(SHARE_MEDIA.SINA).getShareContent());
		// No poster was uploaded, so the share image is the default banner drawable.
		assertEquals(R.drawable.default_banner, shared.get(SHARE_MEDIA.WEIXIN).getShareMedia().getResId());

		// The ranking tab shares its own rank.do link, the title "排行榜" and the app logo instead of
		// the banner.
		tab.findViewById(R.id.rank_tab).performClick();
		find(tab.getSupportFragmentManager(), CampaignRankFragment.class).getView().findViewById(R.id.iv_share).performClick();
		shared = UMServiceFactory.getUMSocialService("com.umeng.share").getLastShare();
		assertEquals(server.root() + "/web/share/rank.do?id=" + id, shared.get(SHARE_MEDIA.WEIXIN).getTargetUrl());
		assertEquals("排行榜", shared.get(SHARE_MEDIA.WEIXIN_CIRCLE).getTitle());
		assertEquals(R.drawable.app_logo, shared.get(SHARE_MEDIA.SINA).getShareMedia().getResId());
	}

	@Test
	public void aUserReportsACampaignThatHeDoesNotManage() {
		AbUser owner = signIn("i5reportowner");
		long id = event(owner, "i5举报杯", "大同市", "V");
		AbUser user = signIn("i5reporter");
		CampaignDetailTabActivity tab = detail(user, id);
		View brief = find(tab.getSupportFragmentManager(), CampaignConstitutionFragment.class).getView();
		// Waiting for isManager to read false keeps a true value from an earlier screen from
		// deciding which buttons show.
		waitFor(() -> text(brief, R.id.campaignName).equals("i5举报杯") && !CampaignDetailTabActivity.isManager);
		tab.findViewById(R.id.manage_iv).performClick();
		// For a user who does not manage the campaign, the manage menu hides cancel and edit and
		// leaves report.
		assertEquals(View.GONE, tab.findViewById(R.id.cancelButton).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.editButton).getVisibility());
		tab.findViewById(R.id.reportButton).performClick();
		confirm();
		waitForToast("举报成功！");
		assertTrue(tab.isFinishing());
		// kept is OR-ed over every complaint row, so it is true if any row records this user on
		// this campaign.
		boolean kept = false;
		for (JSONObject c : server.store.table("eventComplaints").values()) {
			kept |= c.optLong("abEventId") == id && c.optLong("abUserId") == user.getId();
		}
		assertTrue(kept);
	}

	@Test
	public void onlyAManagerRevokesOrChangesManagersAndARevokedCampaignIsGone() throws Exception {
		AbUser owner = signIn("i5revokeowner");
		long id = event(owner, "i5撤消杯", "大同市", "V");
		AbUser other = signIn("i5notowner");
		// refusal() requires status "1" and returns errorMsg; a non-manager is refused on both
		// revoke and addManager.
		assertEquals("您不是该赛事的管理员", refusal("/abEvent/revoke.do", "sessionCode", other.getSessionCode(), "abEventId", "" + id));
		assertEquals("您不是该赛事的管理员", refusal("/abEvent/addManager.do", "sessionCode", other.getSessionCode(), "eventId",
				"" + id, "ids", "" + other.getId()));
		// The owner removing a user who is not a manager gets "管理员不存在" instead.
		assertEquals("管理员不存在", refusal("/abEvent/removeManager.do", "sessionCode", owner.getSessionCode(), "eventId",
				"" + id, "userId", "" + other.getId()));

		CampaignDetailTabActivity tab = detail(owner, id);
		// Only after isManager turns true does the menu offer the cancel button clicked next.
		waitFor(() -> CampaignDetailTabActivity.isManager);
		tab.findViewById(R.id.manage_iv).performClick();
		tab.findViewById(R.id.cancelButton).performClick();
		confirm();
		waitForToast("撤消成功！");
		assertTrue(tab.isFinishing());
		// Revoking deletes the events row, so later loads of the campaign answer "赛事不存在".
		assertNull(server.store.table("events").get(id));
		assertEquals("赛事不存在", refusal("/abEvent/loadEvent.do", "abEventId", "" + id));
		assertEquals("赛事不存在", refusal("/abEvent/managerList.do", "sessionCode", owner.getSessionCode(), "eventId", "" + id));

		// the next campaign, opened by a visitor, shows none of the manager's buttons
		CampaignDetailTabActivity visitor = detail(null, event(owner, "i5撤消后杯", "大同市", "V"));
		visitor.findViewById(R.id.manage_iv).performClick();
		assertEquals(View.GONE, visitor.findViewById(R.id.editButton).getVisibility());
	}

	/**
	 * Draws each row through the adapter with no recycled view and reads one text view; a missing
	 * adapter gives an empty list.
	 */
	private static List<String> names(ListView list, int id) {
		List<String> names = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			names.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return names;
	}

	/**
	 * Ids come in the order the store's table yields its rows, which the assertions at 216 and 224
	 * rely on.
	 */
	private static List<Long> managers(long event) {
		List<Long> ids = new ArrayList<>();
		for (JSONObject m : server.store.table("eventManagers").values()) {
			if (m.optLong("abEventId") == event) ids.add(m.optLong("abUserId"));
		}
		return ids;
	}

	@Test
	public void theOwnerAddsManagersFromHisFriendsAndRemovesOne() throws Exception {
		AbUser owner = signIn("i5adminowner");
		AbUser f1 = signIn("i5friend1");
		AbUser f2 = signIn("i5friend2");
		AbUser f3 = signIn("i5friend3");
		for (AbUser f : new AbUser[] {f1, f2, f3}) befriend(owner, f);
		long event = event(owner, "i5管理杯", "忻州市", "V");
		// f1 is made a manager through the endpoint first, so the admin list opens with one row.
		ok(post("/abEvent/addManager.do", "sessionCode", owner.getSessionCode(), "eventId", "" + event, "ids", "" + f1.getId()));

		CampaignDetailTabActivity tab = detail(owner, event);
		waitFor(() -> CampaignDetailTabActivity.isManager);
		tab.findViewById(R.id.manage_iv).performClick();
		tab.findViewById(R.id.adminButton).performClick();
		// Robolectric does not launch started activities, so the admin screen is built from the
		// intent the admin button fired.
		ActivityController<CampaignAdminActivity> controller = Robolectric.buildActivity(CampaignAdminActivity.class, nextStarted(tab)).setup();
		CampaignAdminActivity admin = controller.get();
		ListView list = admin.findViewById(R.id.adminLv);
		waitFor(() -> names(list, R.id.userName).equals(List.of("i5friend1")));

		admin.findViewById(R.id.adminAdd).performClick();
		Intent asked = nextStarted(admin);
		// Current managers travel in the intent, so the friend list leaves f1 out and shows two
		// rows.
		assertArrayEquals(new long[] {f1.getId()}, asked.getLongArrayExtra("managerIdList"));
		CampaignAdminAddActivity add = Robolectric.buildActivity(CampaignAdminAddActivity.class, asked).setup().get();
		ListView friends = add.findViewById(R.id.friendListLv);
		waitFor(() -> names(friends, R.id.title).size() == 2);
		assertTrue(names(friends, R.id.title).containsAll(List.of("i5friend2", "i5friend3")));
		// nothing ticked: the server adds no one
		add.findViewById(R.id.btnComment).performClick();
		waitForToast("添加管理员失败");
		// f3's row is found by name because the two friends' order is not checked.
		int third = names(friends, R.id.title).indexOf("i5friend3");
		tapRow(friends, third);
		add.findViewById(R.id.btnComment).performClick();
		waitForToast("添加管理员成功");
		assertTrue(add.isFinishing());
		assertEquals(List.of(f1.getId(), f3.getId()), managers(event));

		// Pausing and resuming makes the admin screen reload its list, which now has two managers.
		controller.pause().resume();
		waitFor(() -> names(list, R.id.userName).size() == 2);
		// Row 0 is f1, so deleting it and confirming the close dialog leaves only i5friend3.
		View first = list.getAdapter().getView(0, null, list);
		first.findViewById(R.id.userDelete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.closeDialogOk).performClick();
		waitFor(() -> names(list, R.id.userName).equals(List.of("i5friend3")));
		assertEquals(List.of(f3.getId()), managers(event));
		// the new manager manages the campaign
		assertTrue(post("/abEvent/loadEvent.do", "sessionCode", f3.getSessionCode(), "abEventId", "" + event)
				.getJSONObject("data").getBoolean("isManager"));
	}

	@Test
	public void doneTappedBeforeTheFriendsArriveAddsNoOne() {
		AbUser owner = signIn("i5earlyowner");
		long event = event(owner, "i5早点杯", "忻州市", "V");
		Intent open = new Intent().putExtra("sessionCode", owner.getSessionCode()).putExtra("campaignId", event);
		// The screen is built and done is tapped while this block holds server.store's lock,
		// before the friend list reply is in, as the existing comment says; afterwards the
		// campaign still has no managers.
		synchronized (server.store) { // the friend list has not arrived yet
			CampaignAdminAddActivity add = Robolectric.buildActivity(CampaignAdminAddActivity.class, open).setup().get();
			add.findViewById(R.id.btnComment).performClick();
		}
		assertTrue(managers(event).isEmpty());
	}
}
