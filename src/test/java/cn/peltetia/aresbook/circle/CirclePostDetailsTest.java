/*
 * Exercises the single-post screen end to end against the test server. `postWithPictures` posts
 * through a hand-built multipart request, as the add-post screen does, and returns the new post
 * id. `comment` and the server helpers add comments and praises. `open` then starts the screen and
 * waits until both the post and its comment list are shown. `rows` lays the window out so list
 * rows can be read, and `only`/`count` check the store's tables. The tests cover reading,
 * commenting, praising, deleting, the full-screen picture viewer, opening profiles, and refusals
 * to visitors or non-authors.
 */
package cn.peltetia.aresbook.circle;

import static cn.peltetia.aresbook.circle.CircleBrowseTest.circleId;
import static cn.peltetia.aresbook.circle.CircleBrowseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.peltetia.aresbook.AppTest;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.circle.CircleDetailsPostActivity;
import cn.peltetia.aresbook.activity.circle.ViewPagerActivity;
import cn.peltetia.aresbook.activity.me.FriendsInfoActivity;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CirclePostDetailsTest extends AppTest {

	/** Posts in a circle as the add-post screen does (multipart, pictures iconFile_0...); gives the post id. */
	static String postWithPictures(AbUser author, String circle, String title, int pictures) throws Exception {
		// The body is assembled by hand with the boundary "i12" and sent with java.net.http,
		// because it is multipart rather than plain form fields.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String[] fields = {"sessionCode", author.getSessionCode(), "circleId", "" + circleId(circle), "title", title,
				"content", title + "的内容"};
		// `fields` holds name/value pairs, so the loop steps by two: index i is the part name and
		// i + 1 its value.
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--i12\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1]
					+ "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		for (int i = 0; i < pictures; i++) {
			body.write(("--i12\r\nContent-Disposition: form-data; name=\"iconFile_" + i
					+ "\"; filename=\"p.jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			// Alpha is forced opaque and each channel rises by 0x40 per index: i = 0 gives black,
			// i = 1 gives 0xFF404040 and i = 2 gives 0xFF808080. This keeps each picture distinct.
			body.write(CirclePostTest.pictureBytes(0xFF000000 | i * 0x404040));
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The boundary followed by "--" marks the end of the last part.
		body.write("--i12--\r\n".getBytes(StandardCharsets.UTF_8));
		HttpRequest request = HttpRequest.newBuilder(URI.create(server.root() + "/api/abCircle/addPost.do"))
				.header("Content-Type", "multipart/form-data; boundary=i12")
				.POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
		String reply = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
		// getJSONObject and getString throw if the reply has no data.postId, so a failed upload
		// fails the test here rather than yielding an id.
		return new JSONObject(reply).getJSONObject("data").getString("postId");
	}

	/** The post screen as a post list opens it, for a user or (null) for a visitor; waits for the post. */
	static CircleDetailsPostActivity open(String postId, AbUser user) {
		// The server returns the id as a string, while the screen reads it as a long extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailsPostActivity.class)
				.putExtra("postId", Long.parseLong(postId));
		if (user != null) intent.putExtra("sessionCode", user.getSessionCode()).putExtra("isLogin", true);
		CircleDetailsPostActivity activity = Robolectric.buildActivity(CircleDetailsPostActivity.class, intent)
				.setup().get();
		View root = activity.getWindow().getDecorView();
		// The full-comments header gets its parenthesised count, as in "全部评论（2）", only once
		// comments have loaded. Waiting for that and for the author name means both the post and
		// its comments are in.
		waitFor(() -> !text(root, R.id.circle_theme_details_itemdetails_name).isEmpty()
				&& text(root, R.id.circle_theme_details_itemdetails_content_comment_all_tv).contains("（"));
		return activity;
	}

	static String comment(AbUser user, String postId, String content) {
		// Returns the comment id, which tests use to praise a comment or to find its praise row.
		return post("/abCircle/comment.do", "sessionCode", user.getSessionCode(), "postId", postId, "content", content)
				.optJSONObject("data").optString("commentId");
	}

	/** The rows of a comment list, laid out as on screen (at the screen's size: a new size would bind them anew). */
	static List<View> rows(CircleDetailsPostActivity activity, int list) {
		ListView view = activity.findViewById(list);
		View root = view.getRootView();
		// Measuring and laying out from the root at its current exact size creates the list's rows
		// without resizing the window.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		List<View> rows = new ArrayList<>();
		// Rows are returned in screen order starting at child 0; unlike the circle list, no
		// leading rows are skipped.
		for (int i = 0; i < view.getChildCount(); i++) rows.add(view.getChildAt(i));
		return rows;
	}

	static JSONObject only(String table, String key, String value) {
		// Requiring exactly one match first makes a missing or duplicated row fail with a count;
		// after that, the loop always finds the row.
		assertEquals(1, count(table, key, value));
		for (JSONObject r : server.store.table(table).values()) if (value.equals(r.optString(key))) return r;
		return null;
	}

	static int count(String table, String key, String value) {
		int n = 0;
		// Values are compared through optString, so numeric ids are matched by their decimal text,
		// e.g. "" + user id.
		for (JSONObject r : server.store.table(table).values()) if (value.equals(r.optString(key))) n++;
		return n;
	}

	@Test
	public void readAPostWithItsPicturesAndComments() throws Exception {
		AbUser author = signIn("cpdAuthor");
		AbUser fan = signIn("cpdFan");
		String postId = postWithPictures(author, "中甲", "看球", 2);
		String first = comment(fan, postId, "第一");
		comment(author, postId, "第二");
		// Praising the first comment (type "C") puts it alone among the best comments with a like
		// count of 1, while the post's own like count stays 0.
		post("/abCircle/praise.do", "sessionCode", author.getSessionCode(), "type", "C", "id", first);

		// A third user reads the post, so the delete button must stay hidden; it is shown only to
		// the author.
		CircleDetailsPostActivity activity = open(postId, signIn("cpdReader"));
		View root = activity.getWindow().getDecorView();
		assertEquals("cpdAuthor", text(root, R.id.circle_theme_details_itemdetails_name));
		assertEquals("看球", text(root, R.id.circle_theme_details_itemdetails_content_title));
		assertEquals("看球的内容", text(root, R.id.circle_theme_details_itemdetails_content_text));
		assertEquals("0", text(root, R.id.circle_theme_details_itemdetails_like));
		assertEquals("2", text(root, R.id.circle_theme_details_itemdetails_comment));
		ViewGroup images = activity.findViewById(R.id.circle_theme_details_itemdetails_content_image);
		int pictures = 0;
		// Only ImageView children are counted, so any other views in the picture container do not
		// change the total.
		for (int i = 0; i < images.getChildCount(); i++) if (images.getChildAt(i) instanceof ImageView) pictures++;
		assertEquals(2, pictures);
		assertEquals(View.GONE, activity.findViewById(R.id.circle_theme_details_itemdetails_delete).getVisibility());

		assertEquals("精彩评论（1）", text(root, R.id.circle_theme_details_itemdetails_content_comment_tv));
		List<View> best = rows(activity, R.id.circle_theme_details_itemdetails_content_comment_lv);
		assertEquals("第一", text(best.get(0), R.id.circle_theme_details_itemdetails_comment_content));
		assertEquals("全部评论（2）", text(root, R.id.circle_theme_details_itemdetails_content_comment_all_tv));
		List<View> all = rows(activity, R.id.circle_theme_details_itemdetails_content_comment_all_lv);
		assertEquals(2, all.size());
		assertEquals("cpdFan", text(all.get(0), R.id.circle_theme_details_itemdetails_comment_name));
		// Floors follow comment order: the fan's comment came first, so it is 1楼, and the author's
		// is 2楼.
		assertEquals("1楼", text(all.get(0), R.id.circle_theme_details_itemdetails_comment_floor));
		assertEquals("1", text(all.get(0), R.id.circle_theme_details_itemdetails_comment_like));
		assertEquals("第二", text(all.get(1), R.id.circle_theme_details_itemdetails_comment_content));
		assertEquals("2楼", text(all.get(1), R.id.circle_theme_details_itemdetails_comment_floor));
	}

	@Test
	public void commentOnAPost() throws Exception {
		AbUser reader = signIn("cpdCommenter");
		String postId = postWithPictures(signIn("cpdCommented"), "中甲", "求评", 0);
		CircleDetailsPostActivity activity = open(postId, reader);
		View root = activity.getWindow().getDecorView();
		EditText input = activity.findViewById(R.id.circle_theme_details_itemdetails_content_comment_text);
		// Whitespace-only input is refused with a toast, and no comment row reaches the store.
		input.setText("   ");
		activity.findViewById(R.id.circle_theme_details_itemdetails_content_comment_more).performClick();
		waitForToast("亲，请输入评论内容！");
		assertEquals(0, count("circleComments", "postId", postId));

		// The surrounding spaces are trimmed both on screen and in the stored content, and the
		// input is cleared after success.
		input.setText(" 说得好 ");
		activity.findViewById(R.id.circle_theme_details_itemdetails_content_comment_more).performClick();
		waitForToast("亲，评论发表成功！");
		waitFor(() -> "全部评论（1）".equals(text(root, R.id.circle_theme_details_itemdetails_content_comment_all_tv)));
		assertEquals("", input.getText().toString());
		assertEquals("说得好", text(rows(activity, R.id.circle_theme_details_itemdetails_content_comment_all_lv).get(0),
				R.id.circle_theme_details_itemdetails_comment_content));
		JSONObject saved = only("circleComments", "postId", postId);
		assertEquals(reader.getId(), saved.getLong("abUserId"));
		assertEquals("说得好", saved.getString("content"));
	}

	@Test
	public void praiseAPost() throws Exception {
		AbUser reader = signIn("cpdPraiser");
		String postId = postWithPictures(signIn("cpdPraised"), "中甲", "点赞", 0);
		CircleDetailsPostActivity activity = open(postId, reader);
		TextView like = activity.findViewById(R.id.circle_theme_details_itemdetails_like);
		like.performClick();
		waitFor(() -> "1".equals(like.getText().toString()));
		// After one praise the button is disabled, so a second tap cannot send another request.
		assertFalse(like.isEnabled());
		// A post praise is stored with the post id as targetId and type "P".
		JSONObject praise = only("circlePraises", "targetId", postId);
		assertEquals("P", praise.getString("type"));
		assertEquals(reader.getId(), praise.getLong("abUserId"));
	}

	@Test
	public void praiseAComment() throws Exception {
		AbUser author = signIn("cpdCommentAuthor");
		String postId = postWithPictures(author, "中甲", "评论点赞", 0);
		comment(author, postId, "一楼");
		String second = comment(author, postId, "二楼");
		AbUser reader = signIn("cpdCommentPraiser");
		CircleDetailsPostActivity activity = open(postId, reader);
		// Row 1 of the full list is the second comment ("二楼"), so its praise must land on that
		// comment's id.
		TextView like = rows(activity, R.id.circle_theme_details_itemdetails_content_comment_all_lv).get(1)
				.findViewById(R.id.circle_theme_details_itemdetails_comment_like);
		like.performClick();
		waitFor(() -> "1".equals(like.getText().toString()));
		JSONObject praise = only("circlePraises", "targetId", second);
		assertEquals("C", praise.getString("type"));
		assertEquals(reader.getId(), praise.getLong("abUserId"));
	}

	@Test
	public void deleteMyPost() throws Exception {
		AbUser fan = signIn("cpdDeletedFan");
		AbUser author = signIn("cpdDeleter");
		String postId = postWithPictures(author, "中甲", "删掉", 1);
		comment(fan, postId, "沙发");
		// The author opens the post, so the delete button is visible.
		CircleDetailsPostActivity activity = open(postId, author);
		View delete = activity.findViewById(R.id.circle_theme_details_itemdetails_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("删除帖子", text(dialog.getWindow().getDecorView(), R.id.dialogTipsTitle));
		// button1 confirms the deletion; the screen then closes itself.
		dialog.findViewById(R.id.button1).performClick();
		waitForToast("帖子已经删除！");
		assertTrue(activity.isFinishing());
		assertFalse(server.store.table("circlePosts").containsKey(Long.parseLong(postId)));
		// Deleting a post also removes its comments, here the fan's one.
		assertEquals(0, count("circleComments", "postId", postId));
	}

	@Test
	public void picturesOpenFullScreenAndOneIsSaved() throws Exception {
		String postId = postWithPictures(signIn("cpdPhotographer"), "中甲", "三张图", 3);
		// Opened by a visitor, since viewing pictures needs no login.
		CircleDetailsPostActivity activity = open(postId, null);
		ViewGroup images = activity.findViewById(R.id.circle_theme_details_itemdetails_content_image);
		List<View> pictures = new ArrayList<>();
		for (int i = 0; i < images.getChildCount(); i++) if (images.getChildAt(i) instanceof ImageView) pictures.add(images.getChildAt(i));
		// Tapping the second picture must pass index 1 and the same URL the store holds at
		// imageList[1].
		pictures.get(1).performClick();
		Intent next = nextStarted(activity);
		assertEquals(ViewPagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("photoIndex", -1));
		assertEquals(server.store.table("circlePosts").get(Long.parseLong(postId)).getJSONArray("imageList").getString(1),
				next.getStringArrayListExtra("imageList").get(1));

		ViewPagerActivity viewer = Robolectric.buildActivity(ViewPagerActivity.class, next).setup().get();
		// The pager is the first child of the viewer's content view; it starts on the tapped
		// picture and holds all three.
		ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		View photo = pager.getChildAt(0);
		// The device has no card at first, then one is put in.
		photo.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menuDialogSave).performClick();
		assertEquals("未找到存储卡，无法存储照片！", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		photo.performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menuDialogSave).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("已保存到："));
		// The toast carries the saved path after its prefix. The file must sit in a folder ending
		// in AresBook/photo and must not be empty.
		File saved = new File(toast.substring("已保存到：".length()));
		assertTrue(saved.getPath(), saved.getParent().endsWith("AresBook/photo") && saved.length() > 0);
		// A single tap on the photo closes the viewer.
		photo.performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void aCommenterOrTheAuthorOpensTheirProfile() throws Exception {
		AbUser author = signIn("cpdProfileAuthor");
		AbUser fan = signIn("cpdProfileFan");
		String postId = postWithPictures(author, "中甲", "谁评的", 0);
		comment(fan, postId, "我");
		CircleDetailsPostActivity activity = open(postId, signIn("cpdProfileReader"));
		// Tapping a commenter's name opens that user's profile with their id as friendId; tapping
		// the author's name does the same for the author.
		rows(activity, R.id.circle_theme_details_itemdetails_content_comment_all_lv).get(0)
				.findViewById(R.id.circle_theme_details_itemdetails_comment_name).performClick();
		Intent next = nextStarted(activity);
		assertEquals(FriendsInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(fan.getId(), next.getLongExtra("friendId", -1));
		activity.findViewById(R.id.circle_theme_details_itemdetails_name).performClick();
		assertEquals(author.getId(), nextStarted(activity).getLongExtra("friendId", -1));
	}

	@Test
	public void visitorsMustLogInAndTheServerRefusesWhatIsNotAllowed() throws Exception {
		AbUser author = signIn("cpdRuleAuthor");
		AbUser other = signIn("cpdRuleOther");
		String postId = postWithPictures(author, "中甲", "规则", 0);
		comment(author, postId, "楼主自评");
		// The server checks ownership: a non-author's delete returns this errorMsg, and the post
		// stays.
		JSONObject refused = post("/abCircle/deletePost.do", "sessionCode", other.getSessionCode(), "postId", postId);
		assertEquals("只能删除自己的帖子", refused.getJSONObject("data").getString("errorMsg"));
		assertTrue(server.store.table("circlePosts").containsKey(Long.parseLong(postId)));

		// A second praise of the same post is refused and the count stays.
		post("/abCircle/praise.do", "sessionCode", other.getSessionCode(), "type", "P", "id", postId);
		// The second praise above was refused, so this screen shows the count 1, and tapping
		// praise again only gives the "already praised" toast.
		CircleDetailsPostActivity again = open(postId, other);
		again.findViewById(R.id.circle_theme_details_itemdetails_like).performClick();
		waitForToast("您已经赞过了");
		assertEquals("1", text(again.getWindow().getDecorView(), R.id.circle_theme_details_itemdetails_like));

		UserController.getInstance(again).loginOut();
		CircleDetailsPostActivity visitor = open(postId, null);
		// A visitor never sees the delete button. Praising or commenting first toasts, and then
		// starts the login screen.
		assertEquals(View.GONE, visitor.findViewById(R.id.circle_theme_details_itemdetails_delete).getVisibility());
		visitor.findViewById(R.id.circle_theme_details_itemdetails_like).performClick();
		waitForToast("您尚未登录，不能点赞!");
		assertEquals(LoginActivity.class.getName(), nextStarted(visitor).getComponent().getClassName());
		visitor.findViewById(R.id.circle_theme_details_itemdetails_comment).performClick();
		waitForToast("您尚未登录，不能评论!");
		assertEquals(LoginActivity.class.getName(), nextStarted(visitor).getComponent().getClassName());
		rows(visitor, R.id.circle_theme_details_itemdetails_content_comment_all_lv).get(0)
				.findViewById(R.id.circle_theme_details_itemdetails_comment_like).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(visitor).getComponent().getClassName());
		// Exactly one praise row exists for the other user, so neither the refused praise nor the
		// visitor's taps added any.
		assertEquals(1, count("circlePraises", "abUserId", "" + other.getId()));

		// A post deleted meanwhile: its screen says so.
		post("/abCircle/deletePost.do", "sessionCode", author.getSessionCode(), "postId", postId);
		// `open` would wait for the post to show, which never happens for a deleted post. The
		// screen is therefore built directly and the "not found or deleted" toast is awaited
		// instead.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailsPostActivity.class)
				.putExtra("postId", Long.parseLong(postId));
		Robolectric.buildActivity(CircleDetailsPostActivity.class, intent).setup();
		waitForToast("帖子不存在或已删除");
	}
}
