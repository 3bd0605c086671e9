package cn.peltetia.aresbook;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.peltetia.aresbook.server.ApiServer;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
