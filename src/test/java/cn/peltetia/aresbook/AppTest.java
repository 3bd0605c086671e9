package cn.peltetia.aresbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.server.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Base of the Robolectric tests: one backend replacement for the whole run, which the app reaches
 * through the aresbook.api.root setting, and a wait that runs the main looper until a reply is shown.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final ApiServer server;

	static {
		try {
			server = ApiServer.start(0);
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("aresbook.api.root", server.root());
	}

	/**
	 * This test's own replies, still on their way, land while its screens are still there: the main looper runs
	 * until the server has answered all and no new request came for 200 ms (at most 2 s).
	 */
	@After
	public void letRepliesLand() throws InterruptedException {
		for (int round = 0; round < 10; round++) {
			int seen = server.asked.get();
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			if (seen == server.asked.get() && seen == server.answered.get()) break;
		}
	}

	/** Runs the main looper until the condition holds (replies come back on it), for at most 10 s. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Posts a form to the backend replacement, as the app does, and gives the whole reply. */
	protected static JSONObject post(String path, String... nameValues) {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < nameValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
					.append(URLEncoder.encode(nameValues[i + 1], StandardCharsets.UTF_8));
		}
		try {
			HttpRequest request = HttpRequest.newBuilder(URI.create(server.root() + "/api" + path))
					.header("Content-Type", "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build();
			return new JSONObject(HttpClient.newHttpClient()
					.send(request, HttpResponse.BodyHandlers.ofString()).body());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a user on the server and keeps the logged-in user on the device, as a login does. */
	protected static AbUser signIn(String name) {
		post("/abUser/register.do", "username", name, "password", "secret1");
		try {
			JSONObject data = post("/abUser/login.do", "username", name, "password", "secret1").getJSONObject("data");
			AbUser user = new AbUser();
			user.setId(data.getLong("id"));
			user.setName(name);
			user.setUsername(name);
			user.setSessionCode(data.getString("sessionCode"));
			user.setToken(data.getString("token"));
			UserController.getInstance(RuntimeEnvironment.getApplication()).saveUserInfo(user);
			return user;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the activity to start another one and gives its Intent. */
	protected static Intent nextStarted(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for a toast with the given text. */
	protected static void waitForToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}
}
