/*
 * Checks where the splash screen leads. `launch` builds a SplashScreenActivity and returns the
 * intent it started, after the splash has had its time to run. A first start goes to the guide and
 * then to the main screen. A start after the app has already run is detected through the
 * "lastOpenVersionCode" preference and goes straight to the main screen, keeping or dropping the
 * stored user depending on whether the session is still live. Further tests cover a heartbeat call
 * that fails and a back press that cancels the splash.
 */
package cn.peltetia.aresbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.AppTest;
import cn.peltetia.aresbook.BuildConfig;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SplashScreenActivityTest extends AppTest {

	private static Intent launch() {
		return nextStarted(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
	}

	@Test
	public void theFirstStartShowsTheGuideThenTheMainScreen() {
		Intent next = launch();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_vp);
		// Jumps to the last guide page and lets the pager settle before looking for the start
		// button.
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager keeps several pages as children, so only the child whose start button is
		// visible is clicked.
		for (int i = 0; i < pages.getChildCount(); i++) {
			View start = pages.getChildAt(i).findViewById(R.id.guide_start_btn);
			if (start.getVisibility() == View.VISIBLE) start.performClick();
		}
		assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
	}

	@Test
	public void aLaterStartKeepsALiveSessionAndDropsAnEndedOne() {
		// The app has run before: this is not its first start.
		RuntimeEnvironment.getApplication().getSharedPreferences("REF_BASE", 0).edit()
				.putInt("lastOpenVersionCode", BuildConfig.VERSION_CODE).commit();
		AbUser user = signIn("splashlive");
		// A live session leads to the main screen with the user still stored.
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		assertNotNull(UserController.getInstance(RuntimeEnvironment.getApplication()).getUserInfo());

		post("/abUser/logout.do", "sessionCode", user.getSessionCode());
		// After a server-side logout, the start still leads to the main screen, but the stored
		// user is gone.
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		assertNull(UserController.getInstance(RuntimeEnvironment.getApplication()).getUserInfo());
	}

	@Test
	public void aSignedInStartGoesOnWhenTheHeartbeatFails() {
		// No lastOpenVersionCode is stored here, so this counts as a first start and the guide is
		// expected even though the heartbeat fails.
		signIn("splashdown");
		String root = AbConstants.BASE_API_ROOT;
		AbConstants.BASE_API_ROOT = server.root() + "/gone"; // the server answers the heartbeat with an error
		try {
			assertEquals(GuideActivity.class.getName(), launch().getComponent().getClassName());
		} finally {
			// Restored in finally, so later tests reach the real root even when the assertion
			// fails.
			AbConstants.BASE_API_ROOT = root;
		}
	}

	@Test
	public void backDuringTheSplashOpensNoScreenLater() throws InterruptedException {
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		splash.get().onBackPressed();
		// The splash is taken through pause, stop and destroy right after the back press, so any
		// timer it left pending would fire with no screen in front.
		splash.pause().stop().destroy();
		Thread.sleep(3500); // past the splash's 3 s
		shadowOf(Looper.getMainLooper()).idle();
		// Neither the back press nor the timer may start another screen.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
