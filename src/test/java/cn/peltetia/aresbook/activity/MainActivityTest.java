/*
 * Checks MainActivity's tabs, its handling of a push intent and its exit dialog. `shown` reads the
 * fragment currently placed in the main content container. `tap` clicks a tab and returns the
 * class name of the screen that click started. Tabs are checked both with no user and with a
 * signed-in user whose session the server has ended. The exit test swaps in a SecurityManager for
 * the duration of one click, so that an exit from the app becomes an exception the test can
 * inspect.
 */
package cn.peltetia.aresbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import cn.peltetia.aresbook.AppTest;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.fragment.campaign.CampaignMainFragment;
import cn.peltetia.aresbook.fragment.circle.CircleMainFragment;
import cn.peltetia.aresbook.fragment.me.MeMainFragment;
import cn.peltetia.aresbook.model.AbUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

public class MainActivityTest extends AppTest {

	private static Fragment shown(MainActivity main) {
		// The visible tab is whichever fragment currently occupies R.id.main_content.
		return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
	}

	private static String tap(MainActivity main, int tab) {
		main.findViewById(tab).performClick();
		// Assumes the tap starts a screen; if it started none, the returned intent would not hold
		// a component.
		return nextStarted(main).getComponent().getClassName();
	}

	@Test
	public void campaignAndCircleOpenWithoutAUserTheOtherTabsAskForALogin() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(main) instanceof CampaignMainFragment);
		main.findViewById(R.id.main_tab_circle_htv).performClick();
		// Switching to the circle tab may complete later, so the fragment is polled rather than
		// checked at once.
		waitFor(() -> shown(main) instanceof CircleMainFragment);
		// Without a user, the locker, career and me tabs each open the login screen.
		assertEquals(LoginActivity.class.getName(), tap(main, R.id.main_tab_locker_htv));
		assertEquals(LoginActivity.class.getName(), tap(main, R.id.main_tab_career_iv));
		assertEquals(LoginActivity.class.getName(), tap(main, R.id.main_tab_me_htv));
	}

	@Test
	public void theMeTabOpensForALiveSessionAndAsksToLogInAgainWhenItEnded() {
		signIn("melive");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_tab_me_htv).performClick();
		waitFor(() -> shown(main) instanceof MeMainFragment);

		AbUser user = signIn("meended");
		// The session is ended on the server while the app still holds it, so the next me tap must
		// find it stale.
		post("/abUser/logout.do", "sessionCode", user.getSessionCode());
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		again.findViewById(R.id.main_tab_me_htv).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录过时,请退出或重新登录", shadowOf(dialog).getMessage().toString());
		// Finding the session stale also drops the stored user.
		assertNull(UserController.getInstance(again).getUserInfo());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void aCampaignReviewPushOpensTheCampaignTabWhenNobodyIsSignedIn() {
		// A push carrying type ER and event 77 arrives while nobody is signed in: the campaign tab
		// stays and no other screen opens.
		Intent push = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("tpush.custom_content", "{\"type\":\"ER\",\"abEventId\":77}");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
		assertTrue(shown(main) instanceof CampaignMainFragment);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backAsksBeforeExiting() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first back press only shows the confirmation; the negative button keeps the activity
		// running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出？", shadowOf(dialog).getMessage().toString());
		assertFalse(main.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(main.isFinishing());

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// If the positive button reaches System.exit, this manager's checkExit turns it into an
		// exception, so the JVM running the tests survives. The empty checkPermission lets every
		// other check pass, including the restore in finally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs any tasks the click posted, in case the exit happens in one of them.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException expected) {
			// The exit that was stopped must have been asked for with status 0.
			assertEquals("exit 0", expected.getMessage());
		} finally {
			// Restored in finally, so later tests run under the previous manager whether or not an
			// exit occurred.
			System.setSecurityManager(before);
		}
		assertTrue(main.isFinishing());
	}
}
