/*
 * Checks the three pages of the main screen's circle tab: all circles by category, the circles the
 * user follows, and hot posts. Each test seeds circles, posts, follows, praises and comments
 * through server calls, then opens the tab and waits for the data. It lays the screen out so that
 * list and grid rows exist as children. It then checks row texts and the extras of the activity a
 * tap starts.
 */
package cn.peltetia.aresbook.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AppTest;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.activity.circle.CircleDetailsPostActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.activity.circle.CircleDetailsActivity;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class CircleBrowseTest extends AppTest {

	/** The main screen with the circle tab open and one of its pages (热帖/全部/关注) chosen. */
	static MainActivity circleTab(int page) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_circle_htv).performClick();
		// The page tabs exist only after the circle tab has been opened, so the test waits for the
		// chosen one.
		waitFor(() -> main.findViewById(page) != null);
		main.findViewById(page).performClick();
		return main;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The id of a seeded circle, by its name. */
	static long circleId(String name) {
		for (JSONObject c : server.store.table("circles").values()) {
			if (c.optString("name").equals(name)) return c.optLong("id");
		}
		// An unknown name fails the test, with the name as the message.
		throw new AssertionError(name);
	}

	/** Measures and lays out the screen, as the next frame would. */
	static void layOut(View root) {
		// Measuring from the root lays out the whole screen; 480 by 8000 pixels is tall enough for
		// every row to be created as a child.
		root = root.getRootView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 8000);
	}

	@Test
	public void allCirclesShowByCategoryAndOpenWithTheUser() {
		AbUser user = signIn("cbAll");
		post("/abCircle/addPost.do", "sessionCode", user.getSessionCode(), "circleId", "" + circleId("中超"), "content", "开赛了");
		MainActivity main = circleTab(R.id.circle_all_tv);
		ExpandableListView categories = main.findViewById(R.id.category_list_lv);
		// Three category groups are expected from the seeded data.
		waitFor(() -> categories.getExpandableListAdapter().getGroupCount() == 3);
		layOut(categories);
		assertEquals("国内足球", text(categories.getChildAt(0), R.id.category_list_item_tv));
		// The list's children alternate category headers and grids, so child 1 is the grid of the
		// first category.
		GridView grid = (GridView) categories.getChildAt(1);
		assertEquals(3, grid.getCount());
		layOut(grid);
		assertEquals("中超", text(grid.getChildAt(0), R.id.circle_title));
		int posts = 0;
		// The expected post count is counted from the store, including the post just added, and is
		// shown after a label and two spaces.
		for (JSONObject p : server.store.table("circlePosts").values()) if (p.optLong("abCircleId") == circleId("中超")) posts++;
		assertTrue(posts > 0);
		assertEquals("帖子  " + posts, text(grid.getChildAt(0), R.id.circle_postNum));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent next = nextStarted(main);
		assertEquals(CircleDetailsActivity.class.getName(), next.getComponent().getClassName());
		// The tap passes the circle id, the session code and the logged-in flag to the details
		// screen.
		assertEquals(circleId("中超"), next.getLongExtra("abCircleId", 0));
		assertEquals(user.getSessionCode(), next.getStringExtra("sessionCode"));
		assertTrue(next.getBooleanExtra("isLogin", false));
	}

	@Test
	public void followedCirclesShowForTheUserAndGoAwayAfterLogout() {
		AbUser user = signIn("cbFollow");
		for (String name : new String[] {"英超", "五人制"}) {
			// Type "A" follows a circle; each followed circle shows popularity 1 from this single
			// follower.
			post("/abCircle/attention.do", "sessionCode", user.getSessionCode(), "type", "A", "circleId", "" + circleId(name));
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		main.findViewById(R.id.main_tab_circle_htv).performClick();
		waitFor(() -> main.findViewById(R.id.circle_attention_tv) != null);
		main.findViewById(R.id.circle_attention_tv).performClick();
		GridView grid = main.findViewById(R.id.attention_circle_gv);
		waitFor(() -> grid.getCount() == 2);
		layOut(grid);
		assertEquals("英超", text(grid.getChildAt(0), R.id.circle_title));
		assertEquals("人气  1", text(grid.getChildAt(0), R.id.circle_popularity));
		assertEquals("五人制", text(grid.getChildAt(1), R.id.circle_title));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent next = nextStarted(main);
		assertEquals(circleId("五人制"), next.getLongExtra("abCircleId", 0));
		assertTrue(next.getBooleanExtra("isLogin", false));

		// Logged out on another screen: back on this tab the grid is empty and asks for a login.
		UserController.getInstance(main).loginOut();
		// A logout made elsewhere shows here only after a resume, which empties the grid and puts
		// the login prompt in the parent panel.
		controller.pause().resume();
		waitFor(() -> grid.getCount() == 0);
		View panel = (View) grid.getParent();
		assertEquals("您还没登录呢。。。", text(panel, R.id.tv_load_fail));
		panel.findViewById(R.id.ll_load_fail).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		// Another user who follows nothing is told so.
		signIn("cbNoFollow");
		// Signing in a user with no follows and resuming switches the panel to the no-follow
		// message.
		controller.pause().resume();
		waitFor(() -> "暂无关注列表，赶快去关注吧！".equals(text(panel, R.id.tv_load_fail)));
	}

	@Test
	public void hotPostsComeByPraiseAndCommentsAndOpenThePost() {
		AbUser author = signIn("cbHotAuthor");
		AbUser fan1 = signIn("cbHotFan1");
		AbUser fan2 = signIn("cbHotFan2");
		long circle = circleId("野球场");
		long[] ids = new long[3];
		for (int i = 0; i < 3; i++) {
			ids[i] = post("/abCircle/addPost.do", "sessionCode", author.getSessionCode(), "circleId", "" + circle,
					"title", "热帖" + i, "content", "内容" + i).optJSONObject("data").optLong("postId");
		}
		// Post 2 gets three praises and three comments, post 1 one of each and post 0 one comment,
		// so the hot order is 2, 1, 0.
		for (AbUser u : new AbUser[] {author, fan1, fan2}) {
			post("/abCircle/praise.do", "sessionCode", u.getSessionCode(), "type", "P", "id", "" + ids[2]);
			post("/abCircle/comment.do", "sessionCode", u.getSessionCode(), "postId", "" + ids[2], "content", "顶");
		}
		post("/abCircle/praise.do", "sessionCode", fan1.getSessionCode(), "type", "P", "id", "" + ids[1]);
		post("/abCircle/comment.do", "sessionCode", fan1.getSessionCode(), "postId", "" + ids[1], "content", "好");
		post("/abCircle/comment.do", "sessionCode", fan2.getSessionCode(), "postId", "" + ids[0], "content", "嗯");

		MainActivity main = circleTab(R.id.circle_hot_tv);
		ListView list = main.findViewById(R.id.circle_hotpost_list_view).findViewById(android.R.id.list);
		// Header and footer rows are left out of the count.
		waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 3);
		layOut(list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.circle_post_title);
			// Rows without a title view, such as headers, are recorded as empty so that indexes
			// match child positions.
			titles.add(title == null ? "" : title.getText().toString());
		}
		int top = titles.indexOf("热帖2");
		assertTrue(titles.toString(), top >= 0 && top < titles.indexOf("热帖1") && titles.indexOf("热帖1") < titles.indexOf("热帖0"));
		View row = list.getChildAt(top);
		assertEquals("3", ((Button) row.findViewById(R.id.item_circle_post_like_btn)).getText().toString());
		assertEquals("3", ((Button) row.findViewById(R.id.item_circle_post_comment_btn)).getText().toString());
		assertEquals("内容2", text(row, R.id.circle_post_content));
		// The click passes the post id to the post details screen.
		list.performItemClick(row, top, top);
		Intent next = nextStarted(main);
		assertEquals(CircleDetailsPostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(ids[2], next.getLongExtra("postId", 0));
	}
}
