/*
 * Robolectric tests for browsing teams: my teams, all teams with name search, city filter and
 * paging, and the city picker. Each test seeds users and teams, signs in as the user whose view is
 * checked, then builds the screen, so the screen shows the user signed in last. Rows load
 * asynchronously, so every check on a list first waits for the rows to appear. The list tests
 * check the rows' text, their order, and the intent a tapped row starts; the picker test checks
 * the result intent the picker finishes with.
 */
package cn.peltetia.aresbook.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.locker.AllTeamActivity;
import cn.peltetia.aresbook.activity.locker.MyTeamActivity;
import cn.peltetia.aresbook.activity.locker.SelectCityActivity;
import cn.peltetia.aresbook.activity.locker.TeamIntroActivity;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.pullrefreshlib.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** My teams, all teams, picking a city, a team's profile, asking to join and answering. */
public class LockerTeamBrowseTest extends LockerTeamTestBase {

	@Test
	public void myTeamsListsTheTeamsICreatedAndOpensOne() {
		AbUser other = signIn("i9mtother");
		AbUser me = signIn("i9mtme");
		befriend(me, other);
		team(other, "i9别人的队", "北京", "" + me.getId());
		team(me, "i9自建一队", "北京");
		long second = team(me, "i9自建二队", "杭州市");
		MyTeamActivity mine = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
		ListView list = mine.findViewById(R.id.locker_lv_myteam);
		waitFor(() -> list.getAdapter() != null);
		// The two teams appear in the order they were made.
		assertEquals(List.of("i9自建一队", "i9自建二队"), rows(list, R.id.locker_teamname));
		assertEquals(List.of("北京", "杭州市"), rows(list, R.id.locker_teamaddress));
		// In this plain list, position 1 is the second team, so the intent must carry that team's
		// id as a string extra.
		clickRow(list, 1);
		Intent intro = nextStarted(mine);
		assertEquals(TeamIntroActivity.class.getName(), intro.getComponent().getClassName());
		assertEquals("" + second, intro.getStringExtra("id"));

		// A user with no teams gets the load-fail text instead of rows.
		signIn("i9mtnone");
		MyTeamActivity none = Robolectric.buildActivity(MyTeamActivity.class).setup().get();
		waitFor(() -> "没找到球队".equals(text(none, R.id.tv_load_fail)));
	}

	/**
	 * Reports the first visible item as 0 with all count rows visible, so the last row counts as
	 * on screen, then reports that the scroll settled to idle; the waits after each call show this
	 * pair loads the next page. With 20 rows this is onScroll(rows, 0, 20, 20).
	 */
	private static void scrollToEnd(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		int count = rows.getAdapter().getCount();
		list.onScroll(rows, 0, count, count);
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void allTeamsSearchesByNameFiltersByCityAndPages() {
		AbUser owner = signIn("i9pager");
		// 21 Beijing teams plus one Hangzhou team give 22 names matching the search. With pages of
		// 20, the first search shows 20, one scroll shows 22, and a second scroll only changes the
		// footer.
		for (int i = 1; i <= 21; i++) team(owner, "i9翻页队" + i, "北京");
		long shanghai = team(owner, "i9翻页队沪", "杭州市");
		signIn("i9browser");
		AllTeamActivity all = Robolectric.buildActivity(AllTeamActivity.class).setup().get();
		View root = all.getWindow().getDecorView();
		PullToRefreshListView list = all.findViewById(R.id.locker_allteam_lv);
		ListView rows = list.getRefreshableView();
		waitFor(() -> rows(rows, R.id.locker_teamname).size() > 0);

		// The label echoes the typed text before the search frame is clicked.
		type(all, R.id.locker_allteam_search, "i9无此队");
		assertEquals("找球队：i9无此队", text(root, R.id.tv_findteams));
		all.findViewById(R.id.frame_search).performClick();
		waitFor(() -> "没找到球队".equals(text(root, R.id.tv_load_fail)));
		assertTrue(all.findViewById(R.id.tv_load_fail).isShown());

		type(all, R.id.locker_allteam_search, "i9翻页队");
		all.findViewById(R.id.frame_search).performClick();
		waitFor(() -> rows(rows, R.id.locker_teamname).size() == 20);
		// The Hangzhou team was made last and is listed first.
		assertEquals("i9翻页队沪", rows(rows, R.id.locker_teamname).get(0));
		assertEquals("杭州市", rows(rows, R.id.locker_teamaddress).get(0));
		// The mark text joins the team's four tags with dashes.
		assertEquals("业余-校园-大学-院校", rows(rows, R.id.locker_teammark).get(0));
		scrollToEnd(list);
		waitFor(() -> rows(rows, R.id.locker_teamname).size() == 22);
		scrollToEnd(list);
		waitFor(() -> rows(rows, R.id.footer).contains("没有更多"));

		// The city filter starts again from page 1 and pages on.
		all.findViewById(R.id.locker_all_ll).performClick();
		Intent pick = nextStarted(all);
		assertEquals(SelectCityActivity.class.getName(), pick.getComponent().getClassName());
		// A result code of 0 is Activity.RESULT_CANCELED, yet the list still filters, so the
		// screen reads the city extra whatever the result code.
		shadowOf(all).receiveResult(pick, 0, new Intent().putExtra("city", "北京"));
		waitFor(() -> rows(rows, R.id.locker_teamname).size() == 20);
		// Beijing holds 21 teams: 20 on the first page, without the Hangzhou team, and the 21st
		// after one scroll.
		assertFalse(rows(rows, R.id.locker_teamname).contains("i9翻页队沪"));
		scrollToEnd(list);
		waitFor(() -> rows(rows, R.id.locker_teamname).size() == 21);

		// The same pick intent is reused to deliver a second result to the same request.
		shadowOf(all).receiveResult(pick, 0, new Intent().putExtra("city", "杭州市"));
		waitFor(() -> rows(rows, R.id.locker_teamname).equals(List.of("i9翻页队沪")));
		// Here position 1 opens the only listed team, so this pull-to-refresh list counts one
		// position ahead of its team rows, unlike the plain list above.
		clickRow(rows, 1);
		Intent intro = nextStarted(all);
		assertEquals("" + shanghai, intro.getStringExtra("id"));
		assertEquals("" + owner.getId(), intro.getStringExtra("createUserId"));

		// a city with no team says so too
		shadowOf(all).receiveResult(pick, 0, new Intent().putExtra("city", "上海市"));
		waitFor(() -> all.findViewById(R.id.tv_load_fail).isShown());
	}

	@Test
	public void theCityPickerGivesTheTappedCityOrNothingOnBack() {
		SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		ListView list = picker.findViewById(R.id.selectCityList);
		List<String> cities = rows(list, R.id.selectCityName);
		// Only the relative positions of the two cities are checked.
		assertTrue(cities.indexOf("安庆市") < cities.indexOf("北京"));
		// Tapping a row finishes the picker with the tapped city in the "city" extra.
		clickRow(list, cities.indexOf("杭州市"));
		assertTrue(picker.isFinishing());
		assertEquals("杭州市", shadowOf(picker).getResultIntent().getStringExtra("city"));

		SelectCityActivity back = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		back.findViewById(R.id.campaignCurrentCityBarBack).performClick();
		// Going back still sets a result, with an empty city string rather than a missing extra.
		assertEquals("", shadowOf(back).getResultIntent().getStringExtra("city"));
	}
}
