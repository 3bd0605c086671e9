/*
 * Browses campaigns through the main screen, using data built by CampaignFixture and the server.
 * The hot list is filtered by the city chosen in CampaignCurrentCityActivity; `pickCity` hands
 * that screen's result back to the main screen's controller. The "my" lists of registrations,
 * followed campaigns and created campaigns are opened through `open`. Every list is paged by
 * `pages`: a first load of 20 rows, a second page adding one, then an empty page that ends the
 * list. Rows are read back with `row` and tapped with `tapped`, which returns the intent the tap
 * started. Further tests cover the city side bar and the empty-list panel.
 */
package cn.peltetia.aresbook.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignCurrentCityActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignDetailTabActivity;
import cn.peltetia.aresbook.activity.campaign.CampaignRegistrationActivity;
import cn.peltetia.aresbook.adapter.campaign.SortCityAdapter;
import cn.peltetia.aresbook.fragment.campaign.CampaignListAttentionFragment;
import cn.peltetia.aresbook.fragment.campaign.CampaignListCreateFragment;
import cn.peltetia.aresbook.fragment.campaign.CampaignListJoinFragment;
import cn.peltetia.aresbook.fragment.campaign.HotCampaignFragment;
import cn.peltetia.aresbook.model.AbCampaign;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.model.CityModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CampaignBrowseTest extends CampaignFixture {

	private static ListView hotList(MainActivity main) {
		HotCampaignFragment hot = find(main.getSupportFragmentManager(), HotCampaignFragment.class);
		// The fragment's real ListView is the android.R.id.list inside the hotCampaignList
		// container.
		return (ListView) hot.getView().findViewById(R.id.hotCampaignList).findViewById(android.R.id.list);
	}

	/** Rows shown, besides the list's headers and footers. */
	private static int rows(ListView list) {
		// Gives -1 while no adapter is set, so a wait for more than 0 rows keeps polling until a
		// load has happened. Example: getCount 22 with 1 header and 1 footer gives 20.
		return list.getAdapter() == null ? -1 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Picks a city on the city screen the main screen opened, and hands the result back. */
	private static void pickCity(ActivityController<MainActivity> main, String city) {
		Intent asked = nextStarted(main.get());
		// The main screen tags its request with the extra "HotCampaign", whose value is the same
		// string.
		assertEquals("HotCampaign", asked.getStringExtra("HotCampaign"));
		CampaignCurrentCityActivity picker = Robolectric.buildActivity(CampaignCurrentCityActivity.class, asked).setup().get();
		TextView located = picker.findViewById(R.id.campaignAddressListLocationText);
		waitFor(() -> located.getText().toString().equals("深圳市"));
		ListView cities = picker.findViewById(R.id.selectCityList);
		if (city.isEmpty()) {
			picker.findViewById(R.id.campaignAddressListAll).performClick();
		} else {
			// The list has headers, so its adapter wraps the SortCityAdapter; indexes into the
			// inner adapter are shifted by the header count before the row is tapped.
			SortCityAdapter adapter = (SortCityAdapter) ((android.widget.HeaderViewListAdapter) cities.getAdapter()).getWrappedAdapter();
			int i = 0;
			while (!((CityModel) adapter.getItem(i)).getCityName().equals(city)) i++;
			tapRow(cities, i + cities.getHeaderViewsCount());
		}
		// From the hot-list path the picker must finish with result code 0x63; the side-bar test
		// expects 0x42 on the path from campaign creation.
		assertEquals(0x63, shadowOf(picker).getResultCode());
		main.pause().stop();
		// The result is delivered between stop and restart, the order in which a returning
		// activity gets its result before it resumes.
		shadowOf(main.get()).receiveResult(asked, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		main.restart().start().resume();
	}

	@Test
	public void hotCampaignsShowBannersPageThroughAndFollowTheCityPicked() throws Exception {
		AbUser owner = signIn("i5hot");
		// Jincheng gets one banner campaign, 20 published ones and one draft, so 21 campaigns are
		// visible there. Yuncheng's banner campaign is followed by the owner, and Datong gets one
		// campaign with no banner.
		long poster = eventWithBanner(owner, "i5晋城海报杯", "晋城市");
		for (int i = 0; i < 20; i++) event(owner, "i5晋城杯" + i, "晋城市", "V");
		event(owner, "i5晋城草稿", "晋城市", "D");
		long other = eventWithBanner(owner, "i5运城杯", "运城市");
		event(owner, "i5大同杯", "大同市", "V");
		ok(post("/abEvent/attention.do", "sessionCode", owner.getSessionCode(), "abEventId", "" + other, "type", "A"));

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		ListView list = hotList(main);
		// The first load has to finish before the city is changed, so that the later wait sees the
		// filtered load.
		waitFor(() -> rows(list) > 0);
		main.findViewById(R.id.mainBarAddressLl).performClick();
		pickCity(controller, "晋城市");
		assertEquals("晋城市", text(main, R.id.mainBarAddressTv));
		// Position 1 holds the banner row, so position 2 is the first campaign row.
		waitFor(() -> rows(list) == 20 && ((AbCampaign) list.getItemAtPosition(2)).getCity().equals("晋城市"));

		// the one banner of the city opens its own campaign
		ViewPager banners = (ViewPager) ((ViewGroup) main.findViewById(R.id.slideShowView)).getChildAt(0);
		// Only one Jincheng campaign has a banner, so the pager holds one page.
		assertEquals(1, banners.getAdapter().getCount());
		// Gives the banner pager an exact 400 by 200 size before its first page is clicked.
		banners.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		banners.getChildAt(0).performClick();
		assertEquals(poster, nextStarted(main).getLongExtra("campaignId", -1));

		// a second page, then the end; the draft never shows
		pages(list);

		// a row opens its campaign
		tapRow(list, 2);
		assertEquals(((AbCampaign) list.getItemAtPosition(2)).getId(), nextStarted(main).getLongExtra("campaignId", -1));

		// a main screen made again (after a login, say) keeps the city and pages the same way
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list2 = hotList(again);
		waitFor(() -> rows(list2) == 20);
		pages(list2);

		// "all" drops the filter again
		main.findViewById(R.id.mainBarAddressLl).performClick();
		pickCity(controller, "");
		assertEquals("城市", text(main, R.id.mainBarAddressTv));
		// After "all", the Yuncheng campaign has to appear somewhere among the loaded rows, which
		// are scanned from position 2 onward.
		waitFor(() -> java.util.stream.IntStream.range(2, 2 + rows(list))
				.anyMatch(i -> ((AbCampaign) list.getItemAtPosition(i)).getId() == other));

		// in a city with no banners, the empty banner row opens nothing
		main.findViewById(R.id.mainBarAddressLl).performClick();
		pickCity(controller, "大同市");
		// Datong has one campaign and no banner; tapping the empty banner row at position 1 must
		// start nothing.
		waitFor(() -> rows(list) == 1);
		tapRow(list, 1);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theSideBarJumpsToTheFirstCityOfTheLetter() {
		// The "campaign" extra opens the picker as it is opened from campaign creation.
		Intent fromCreate = new Intent().putExtra("campaign", "campaign");
		CampaignCurrentCityActivity picker = Robolectric.buildActivity(CampaignCurrentCityActivity.class, fromCreate).setup().get();
		View bar = picker.findViewById(R.id.selectCitySidebar);
		// Lays the side bar out at 30 by 270 px, so that a touch position maps onto its letters.
		bar.layout(0, 0, 30, 270);
		long t = android.os.SystemClock.uptimeMillis();
		// Aims at the middle of the tenth of 27 equal bands across the bar's inner height; with no
		// padding this is 270 × 9.5 / 27 = 95 px.
		float j = bar.getPaddingTop() + (270 - bar.getPaddingTop() - bar.getPaddingBottom()) * 9.5f / 27;
		bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, j, 0));
		ListView cities = picker.findViewById(R.id.selectCityList);
		// Lets the list scroll to the letter's first city before the top row is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		CityModel top = (CityModel) cities.getItemAtPosition(cities.getFirstVisiblePosition());
		assertEquals("J", top.getNameSort());
		tapRow(cities, cities.getFirstVisiblePosition());
		assertEquals(0x42, shadowOf(picker).getResultCode());
		assertEquals(top.getCityName(), shadowOf(picker).getResultIntent().getStringExtra("city"));
	}


	/** Opens the "my" tab and the list of the given tab; waits until it shows `count` rows. */
	private static ListView open(Class<? extends Fragment> type, int tab, int count) {
		// Each call builds a new main screen, switches it to the "my" view and selects the given
		// tab of the list fragment.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my_tv).performClick();
		Fragment page = find(main.getSupportFragmentManager(), type);
		// The tab buttons are looked up from the root view, outside the fragment's own view.
		page.getView().getRootView().findViewById(tab).performClick();
		ListView list = page.getView().findViewById(R.id.campaign_list_view).findViewById(android.R.id.list);
		waitFor(() -> rows(list) == count);
		return list;
	}

	/** Page 2 follows page 1; an empty page ends the list with "没有更多". */
	private static void pages(ListView list) {
		// The list's parent is passed to scrollToEnd together with the list.
		View pull = (View) list.getParent();
		scrollToEnd(pull, list);
		// Twenty rows plus a second page of one gives 21.
		waitFor(() -> rows(list) == 21);
		scrollToEnd(pull, list);
		// The second footer marks the end; the row count must not change on the empty page.
		waitFor(() -> list.getFooterViewsCount() == 2);
		assertEquals(21, rows(list));
	}

	/** The row's title, state and sponsor (the campaign's name on a registration row). */
	private static String row(ListView list, int position) {
		// Builds a fresh row view from the adapter, with no view to reuse, so any position can be
		// read whether or not it is on screen.
		View row = list.getAdapter().getView(position, null, list);
		return text(row, R.id.title) + " " + text(row, R.id.state) + " " + text(row, R.id.sponsor);
	}

	private static Intent tapped(ListView list, int position) {
		tapRow(list, position);
		// The list's context is the hosting activity, which is where the tap's started intent is
		// recorded.
		return nextStarted((android.app.Activity) list.getContext());
	}

	@Test
	public void registeredListShowsEachTeamsStatusPagesAndOpensTheRegistration() throws Exception {
		AbUser owner = signIn("i5joinowner");
		AbUser me = signIn("i5joiner");
		long team = team(me, "i5报名队");
		// The team registers for 21 published campaigns, one more than a page.
		for (int i = 0; i < 21; i++) {
			ok(post("/abEvent/join.do", "sessionCode", me.getSessionCode(), "abEventId", "" + event(owner, "i5报名杯" + i, "晋中市", "V"),
					"abTeamId", "" + team, "name", "张三", "phone", "13800000000", "roleUserKey", "" + member(team, me)));
		}
		long approved = joinId(id("events", "i5报名杯0"), team);
		// Only the registration for the first campaign is approved; all others stay under review.
		ok(post("/abEvent/joinAudit.do", "sessionCode", owner.getSessionCode(), "id", "" + approved, "type", "A"));

		ListView list = open(CampaignListJoinFragment.class, R.id.join_tv, 20);
		// Newest first: row 1 is the last registration, still under review.
		assertEquals("i5报名队 审核中 i5报名杯20", row(list, 1));
		pages(list);
		// The 21st row, reached only on the second page, is the oldest and approved registration.
		assertEquals("i5报名队 已通过 i5报名杯0", row(list, 21));
		Intent intent = tapped(list, 21);
		assertEquals(CampaignRegistrationActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("modify", intent.getStringExtra("modify"));
		// Opening a registration row starts the registration screen in modify mode with that
		// registration's id.
		assertEquals(approved, intent.getLongExtra("registrationId", -1));
	}

	@Test
	public void followedListPagesAndOpensTheCampaign() throws Exception {
		AbUser owner = signIn("i5followowner");
		AbUser me = signIn("i5follower");
		// This campaign is not followed and must not count among the 21 rows.
		event(owner, "i5不关注杯", "晋中市", "V");
		for (int i = 0; i < 21; i++) {
			ok(post("/abEvent/attention.do", "sessionCode", me.getSessionCode(), "type", "A", "abEventId",
					"" + event(owner, "i5关注杯" + i, "晋中市", "V")));
		}
		ListView list = open(CampaignListAttentionFragment.class, R.id.attention_tv, 20);
		assertEquals("i5关注杯20 已发布 主办i5关注杯20", row(list, 1));
		pages(list);
		Intent intent = tapped(list, 21);
		assertEquals(CampaignDetailTabActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(id("events", "i5关注杯0"), intent.getLongExtra("campaignId", -1));
		// Opening a followed campaign also passes isLogin true.
		assertTrue(intent.getBooleanExtra("isLogin", false));
	}

	@Test
	public void createdListShowsDraftsAndPublishedAndOpensTheCampaign() throws Exception {
		// Another user's campaign must not show in this creator's list.
		event(signIn("i5othercreator"), "i5别人的杯", "晋中市", "V");
		AbUser me = signIn("i5creator");
		for (int i = 0; i < 20; i++) event(me, "i5创建杯" + i, "晋中市", "V");
		event(me, "i5创建草稿", "晋中市", "D");

		ListView list = open(CampaignListCreateFragment.class, R.id.create_tv, 20);
		// The draft is listed first, ahead of the newest published campaign, and shows the draft
		// state.
		assertEquals("i5创建草稿 草稿 主办i5创建草稿", row(list, 1));
		assertEquals("i5创建杯19 已发布 主办i5创建杯19", row(list, 2));
		pages(list);
		Intent intent = tapped(list, 1);
		assertEquals(id("events", "i5创建草稿"), intent.getLongExtra("campaignId", -1));
		// A tapped draft opens in modify mode.
		assertEquals("modify", intent.getStringExtra("modify"));
	}

	@Test
	public void aUserWithNothingSeesNoData() {
		signIn("i5nothing");
		ListView list = open(CampaignListJoinFragment.class, R.id.join_tv, 0);
		View panel = ((View) list.getParent().getParent()).findViewById(R.id.ll_load_fail);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		// With no registrations, the list keeps 0 rows and the load-fail panel shows "暂无数据".
		assertEquals("暂无数据", text(panel, R.id.tv_load_fail));
	}

	@Test
	public void tappingNoDataShowsARegistrationMadeSince() throws Exception {
		AbUser owner = signIn("i5lateowner");
		AbUser me = signIn("i5latejoiner");
		ListView list = open(CampaignListJoinFragment.class, R.id.join_tv, 0);
		View panel = ((View) list.getParent().getParent()).findViewById(R.id.ll_load_fail);
		waitFor(() -> panel.getVisibility() == View.VISIBLE);
		long team = team(me, "i5迟报队");
		// The registration is made after the empty panel is already showing, so only a reload can
		// bring it in.
		ok(post("/abEvent/join.do", "sessionCode", me.getSessionCode(), "abEventId", "" + event(owner, "i5迟报杯", "晋中市", "V"),
				"abTeamId", "" + team, "name", "张三", "phone", "13800000000", "roleUserKey", "" + member(team, me)));
		panel.performClick();
		// The wait ends on either outcome, so a reload that found nothing fails on the row count
		// below instead of timing out.
		waitFor(() -> rows(list) > 0 || panel.getVisibility() == View.VISIBLE);
		assertEquals(1, rows(list));
		assertEquals("i5迟报队 审核中 i5迟报杯", row(list, 1));
	}
}
