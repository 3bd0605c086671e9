package cn.peltetia.aresbook;

import static org.junit.Assert.assertNotNull;

import cn.peltetia.aresbook.activity.LoginActivity;
import cn.peltetia.aresbook.activity.MainActivity;
import cn.peltetia.aresbook.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTest {
	@Test
	public void screensStart() {
		assertNotNull(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
		assertNotNull(Robolectric.buildActivity(LoginActivity.class).setup().get());
		assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get());
	}
}
