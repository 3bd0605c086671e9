/*
 * Drives the login screen through its own widgets against the test server. Each test fills
 * EditTexts by id, clicks buttons, then checks what followed: the intent started, a toast, an
 * alert dialog, the user kept by UserController, or the server's answer to a direct post. The
 * `type` and `click` helpers both act on the one activity held in the field. Accounts a test needs
 * are made first by posting to the register endpoint, and each test uses its own username.
 */
package cn.peltetia.aresbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.peltetia.aresbook.AppTest;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.activity.me.LoginRegisterAgreement;
import cn.peltetia.aresbook.controller.UserController;

import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {
	/**
	 * JUnit makes a new instance for each test method, so this initializer gives every test a
	 * freshly set-up login screen.
	 */
	private final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

	private void type(int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void logInKeepsTheUserAndOpensTheMainScreen() {
		post("/abUser/register.do", "username", "keeper", "password", "pw123");
		// Marks the chat as already connected before the login, so the check at the end sees a
		// reconnection under this user's id rather than a first connection.
		MainActivity.isConnectToRongCloud = true;
		type(R.id.loginUsernameEt, "keeper");
		type(R.id.loginPasswordEt, "pw123");
		click(R.id.loginBtn);
		Intent next = nextStarted(activity);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("keeper", UserController.getInstance(activity).getUserInfo().getUsername());
		// A successful login starts MainActivity, stores the user, and finishes the login screen.
		assertTrue(activity.isFinishing());
		// The chat, connected before as someone else, is connected again as this user.
		Robolectric.buildActivity(MainActivity.class, next).setup();
		String id = String.valueOf(UserController.getInstance(activity).getUserInfo().getId());
		// The chat connects asynchronously, so the current user id is polled through waitFor
		// instead of being compared once.
		waitFor(() -> id.equals(RongIMClient.getInstance().getCurrentUserId()));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessage() {
		post("/abUser/register.do", "username", "striker", "password", "pw123");
		type(R.id.loginUsernameEt, "striker");
		type(R.id.loginPasswordEt, "wrong");
		click(R.id.loginBtn);
		waitForToast("用户名或密码错误");
		// A refused login must leave no user stored.
		assertNull(UserController.getInstance(activity).getUserInfo());
	}

	@Test
	public void registerChecksTheFormThenRefusesATakenName() {
		// Switches this same activity to its registration form; the register fields below are
		// looked up on it.
		click(R.id.loginToRegTv);
		type(R.id.registerUsernameEt, "bad name!");
		type(R.id.registerPasswordEt, "pw1");
		type(R.id.reRegisterPasswordEt, "pw1");
		click(R.id.registerBtn);
		// "bad name!" holds a space and a '!', and the form refuses it with an alert before
		// anything is sent.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());

		type(R.id.registerUsernameEt, "winger");
		type(R.id.reRegisterPasswordEt, "pw2");
		click(R.id.registerBtn);
		// The name is now valid but the passwords differ (pw1 against pw2), so a second, different
		// alert must appear; identity tells it from the first.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != alert);

		type(R.id.reRegisterPasswordEt, "pw1");
		click(R.id.registerBtn);
		waitForToast("注册成功！");
		// Registration is confirmed by logging in directly at the server, where status "0" means
		// success.
		assertEquals("0", post("/abUser/login.do", "username", "winger", "password", "pw1").optString("status"));

		click(R.id.loginToRegTv);
		type(R.id.registerUsernameEt, "winger");
		type(R.id.registerPasswordEt, "pw1");
		type(R.id.reRegisterPasswordEt, "pw1");
		click(R.id.registerBtn);
		// Registering the taken name again must be refused; `contains` lets the server's message
		// carry extra text around it.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("用户名已存在"));
	}

	@Test
	public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
		post("/abUser/register.do", "username", "libero", "password", "old1");
		server.store.userByName("libero").put("mobile", "13800000001");
		click(R.id.loginToFpTv);
		type(R.id.fpPhoneEt, "13800000001");
		click(R.id.fpSendValidCodeBtn);
		waitForToast("验证码已发送到您的手机，请注意查收！");
		String code = server.store.smsCodes.get("13800000001");

		type(R.id.fpPasswordEt, "new1");
		// Chooses a code that surely differs from the stored one: if the stored code is 000000 it
		// types 111111, otherwise 000000.
		type(R.id.fpValidCodeEt, "000000".equals(code) ? "111111" : "000000");
		click(R.id.fpConfirmBtn);
		waitForToast("验证码错误");

		type(R.id.fpValidCodeEt, code);
		click(R.id.fpConfirmBtn);
		waitForToast("修改成功！");
		assertEquals("0", post("/abUser/login.do", "username", "libero", "password", "new1").optString("status"));
	}

	@Test
	public void theAgreementOpensWithItsText() {
		click(R.id.appAgreement);
		Intent next = nextStarted(activity);
		LoginRegisterAgreement agreement = Robolectric.buildActivity(LoginRegisterAgreement.class, next).setup().get();
		// More than 100 characters only shows that the agreement text was loaded into the view.
		assertTrue(((TextView) agreement.findViewById(R.id.agreement)).getText().length() > 100);
	}
}
