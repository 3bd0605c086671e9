/*
 * Exercises the circle screen under Robolectric against the test server. Posts, comments and
 * follows are created through the HTTP helpers, and the screen is opened with the same extras the
 * circle lists pass. Assertions then read both the screen's views and the server's store. `open`
 * builds the activity and blocks until the header shows the requested circle. `titles` lays out
 * the post list and collects titles from its rows, and `follows` looks straight into the
 * circleAttentions table. The tests cover both sort orders, follow and unfollow through the
 * confirmation dialog, a refused follow, and visitors being sent to login.
 */
package cn.peltetia.aresbook.circle;

import static cn.peltetia.aresbook.circle.CircleBrowseTest.circleId;
import static cn.peltetia.aresbook.circle.CircleBrowseTest.layOut;
import static cn.peltetia.aresbook.circle.CircleBrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AppTest;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.circle.CircleDetailsActivity;
import cn.peltetia.aresbook.activity.circle.CircleDetailsPostActivity;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class CircleDetailsTest extends AppTest {

	/** The circle screen as the circle lists open it, for a user or (null) for a visitor. */
	static CircleDetailsActivity open(String circle, AbUser user) {
		// A null user adds neither sessionCode nor isLogin, so the screen opens as for a visitor;
		// the third test relies on this.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailsActivity.class);
		intent.putExtra("abCircleId", circleId(circle));
		if (user != null) {
			intent.putExtra("sessionCode", user.getSessionCode());
			intent.putExtra("isLogin", true);
		}
		CircleDetailsActivity activity = Robolectric.buildActivity(CircleDetailsActivity.class, intent).setup().get();
		TextView name = activity.findViewById(R.id.circle_theme_details_themelogo_tv);
		// The circle loads asynchronously, so returning earlier would let a test read an empty
		// header. The caller's circle name doubles as the "loaded" signal.
		waitFor(() -> circle.equals(name.getText().toString()));
		return activity;
	}

	private static List<String> titles(ListView list) {
		// Forces a layout pass so the list has child rows to read; without it getChildCount may be
		// zero.
		layOut(list);
		List<String> titles = new ArrayList<>();
		// The first two children come before the posts (the first post is clicked at position 2
		// below), and children without a circle_post_title view are skipped. The result therefore
		// holds post titles only.
		for (int i = 2; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.circle_post_title);
			if (title != null) titles.add(title.getText().toString());
		}
		return titles;
	}

	private static boolean follows(AbUser user, String circle) {
		// Both ids must match, so a follow of another circle or by another user does not count.
		for (JSONObject a : server.store.table("circleAttentions").values()) {
			if (a.optLong("abUserId") == user.getId() && a.optLong("abCircleId") == circleId(circle)) return true;
		}
		return false;
	}

	@Test
	public void aCircleListsItsPostsNewestOrLastRepliedFirst() {
		AbUser author = signIn("cdAuthor");
		AbUser reader = signIn("cdReader");
		// Only the first post's id is kept, because it gets the reply and is the row opened at the
		// end.
		String older = post("/abCircle/addPost.do", "sessionCode", author.getSessionCode(), "circleId",
				"" + circleId("西甲"), "title", "先发", "content", "一").optJSONObject("data").optString("postId");
		post("/abCircle/addPost.do", "sessionCode", author.getSessionCode(), "circleId", "" + circleId("西甲"),
				"title", "后发", "content", "二");
		// The reply makes the older post the last replied one. The two orders then differ: newest
		// first gives 后发, 先发 and last reply gives 先发, 后发.
		post("/abCircle/comment.do", "sessionCode", author.getSessionCode(), "postId", older, "content", "回一个");

		CircleDetailsActivity activity = open("西甲", reader);
		ListView list = activity.findViewById(android.R.id.list);
		assertEquals("帖子  2", text(activity.getWindow().getDecorView(), R.id.circle_theme_details_title_post));
		waitFor(() -> titles(list).size() == 2);
		assertEquals(List.of("后发", "先发"), titles(list));

		activity.findViewById(R.id.circle_details_bar_newestpost_ll).performClick();
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv);
		// Position 1 of the popup list picks the last-reply order, which the label check below
		// confirms.
		menu.performItemClick(null, 1, 1);
		assertEquals("最后回复", text(activity.getWindow().getDecorView(), R.id.circle_details_bar_newestpost_ll_tv));
		waitFor(() -> List.of("先发", "后发").equals(titles(list)));

		// Under last-reply order, position 2 (the first post row) is the older post, so the
		// started intent must carry its id.
		list.performItemClick(list.getChildAt(2), 2, 2);
		Intent next = nextStarted(activity);
		assertEquals(CircleDetailsPostActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Long.parseLong(older), next.getLongExtra("postId", 0));
		assertTrue(next.getBooleanExtra("isLogin", false));
	}

	@Test
	public void followAndUnfollowACircle() {
		AbUser user = signIn("cdFollower");
		CircleDetailsActivity activity = open("意甲", user);
		TextView button = activity.findViewById(R.id.circle_details_head_add_attention);
		assertEquals("+ 关注", button.getText().toString());
		button.performClick();
		// The follow request finishes asynchronously; the store check after the wait confirms that
		// the server recorded it.
		waitFor(() -> "已关注".equals(button.getText().toString()));
		assertTrue(follows(user, "意甲"));

		// Tapping a followed circle does not unfollow at once: it shows a dialog, and only its OK
		// button sends the request.
		button.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("取消关注", text(dialog.getWindow().getDecorView(), R.id.closeDialogTitle));
		dialog.findViewById(R.id.closeDialogOk).performClick();
		// Waiting for the enabled state as well as the label ensures the request has finished, not
		// just that the text changed.
		waitFor(() -> "+ 关注".equals(button.getText().toString()) && button.isEnabled());
		assertFalse(follows(user, "意甲"));
	}

	@Test
	public void aRefusedFollowLeavesTheButtonUsableAndVisitorsAreSentToLogin() {
		AbUser user = signIn("cdTwice");
		CircleDetailsActivity activity = open("德甲", user);
		// Followed meanwhile from another device: the server refuses a second follow.
		post("/abCircle/attention.do", "sessionCode", user.getSessionCode(), "type", "A", "circleId", "" + circleId("德甲"));
		TextView button = activity.findViewById(R.id.circle_details_head_add_attention);
		button.performClick();
		// The button is disabled while the request is in flight. Once the server refuses, it is
		// enabled again and keeps its unfollowed label.
		assertFalse(button.isEnabled());
		waitFor(button::isEnabled);
		assertEquals("+ 关注", button.getText().toString());

		// With a null user the screen has no session, so each guarded action shows a toast and
		// then starts the login screen.
		CircleDetailsActivity visitor = open("德甲", null);
		visitor.findViewById(R.id.circle_details_head_add_attention).performClick();
		waitForToast("您尚未登录，不能关注!");
		assertEquals(LoginActivity.class.getName(), nextStarted(visitor).getComponent().getClassName());
		visitor.findViewById(R.id.circle_details_bar_post_iv).performClick();
		waitForToast("您尚未登录，不能发贴!");
		assertEquals(LoginActivity.class.getName(), nextStarted(visitor).getComponent().getClassName());
	}
}
