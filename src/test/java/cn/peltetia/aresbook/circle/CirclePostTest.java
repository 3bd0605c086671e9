/*
 * Checks that a post from the circle screen reaches the server with its pictures. `picture` writes
 * a one-colour JPEG from `pictureBytes` to a cache file and returns its file URI. `pick` taps the
 * add-picture button and answers the resulting gallery request with that URI. The test goes from
 * the circle screen to the add-post screen and picks two pictures. It is refused without body
 * text, then posts, and checks the stored post and uploaded files.
 */
package cn.peltetia.aresbook.circle;

import static cn.peltetia.aresbook.circle.CircleBrowseTest.circleId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.peltetia.aresbook.AppTest;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.circle.CircleDetailsActivity;
import cn.peltetia.aresbook.activity.circle.CircleDetailsAddPostActivity;
import cn.peltetia.aresbook.model.AbUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CirclePostTest extends AppTest {

	/** A small real picture in a file, as a gallery would hand it over. */
	static Uri picture(int color) throws Exception {
		File file = File.createTempFile("pick", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(pictureBytes(color));
		}
		return Uri.fromFile(file);
	}

	/** A small JPEG of one colour. */
	static byte[] pictureBytes(int color) {
		// A 40x30 ARGB bitmap filled with one colour and compressed at quality 90 gives a small
		// but valid JPEG. Its colour lets callers make pictures that differ.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Taps the add-picture button and answers the gallery with the picture. */
	static void pick(Activity activity, Uri picture) {
		activity.findViewById(R.id.circle_details_post_content_addpic_iv).performClick();
		// The gallery request is checked to be a content pick for images, then answered with
		// RESULT_OK and the picture URI as data.
		Intent pickIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pickIntent.getAction());
		assertEquals("image/*", pickIntent.getType());
		shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picture));
	}

	@Test
	public void postInACircleWithPicturesFromTheGallery() throws Exception {
		AbUser user = signIn("cpPoster");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CircleDetailsActivity.class)
				.putExtra("abCircleId", circleId("欧冠")).putExtra("sessionCode", user.getSessionCode())
				.putExtra("isLogin", true);
		CircleDetailsActivity circle = Robolectric.buildActivity(CircleDetailsActivity.class, intent).setup().get();
		circle.findViewById(R.id.circle_details_bar_post_iv).performClick();
		// The started intent is reused to build the add-post screen, so that screen gets whatever
		// the circle screen passed to it.
		Intent next = nextStarted(circle);
		assertEquals(CircleDetailsAddPostActivity.class.getName(), next.getComponent().getClassName());
		CircleDetailsAddPostActivity activity = Robolectric.buildActivity(CircleDetailsAddPostActivity.class, next)
				.setup().get();

		pick(activity, picture(Color.RED));
		pick(activity, picture(Color.BLUE));
		LinearLayout thumbnails = activity.findViewById(R.id.circle_details_post_content_pic_ll);
		// Each picked picture adds one thumbnail, so two picks give two.
		assertEquals(2, thumbnails.getChildCount());

		((EditText) activity.findViewById(R.id.circle_details_post_content_title_et)).setText("周末约球");
		activity.findViewById(R.id.circle_details_post_content_post).performClick();
		// A title without body text is refused with this toast, and nothing is posted.
		waitForToast("请输入正文内容...");
		((EditText) activity.findViewById(R.id.circle_details_post_content_content_et)).setText("周六下午三点，来的报名");
		activity.findViewById(R.id.circle_details_post_content_post).performClick();
		// The add-post screen closes once the post succeeds, so its finishing stands for success.
		waitFor(activity::isFinishing);

		JSONObject saved = null;
		// The poster signed in only for this test, so the last post found with their id is the one
		// just made.
		for (JSONObject p : server.store.table("circlePosts").values()) {
			if (p.optLong("abUserId") == user.getId()) saved = p;
		}
		assertEquals("周末约球", saved.getString("title"));
		assertEquals("周六下午三点，来的报名", saved.getString("content"));
		assertEquals(circleId("欧冠"), saved.getLong("abCircleId"));
		assertEquals(2, saved.getJSONArray("imageList").length());
		String url = saved.getJSONArray("imageList").getString(0);
		assertTrue(url, url.startsWith("http"));
		// The part of the URL from "upload/" on is the key in the store's files; the uploaded
		// bytes must not be empty.
		assertTrue(server.store.files.get(url.substring(url.indexOf("upload/"))).length > 0);
	}
}
