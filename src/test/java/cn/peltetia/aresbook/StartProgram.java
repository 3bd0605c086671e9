package cn.peltetia.aresbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.peltetia.aresbook.activity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command's program (see README): with the backend replacement up, it launches the
 * manifest's launcher, lets its timer run and follows the screens it opens, printing each screen's
 * visible texts and writing a PNG of each under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends AppTest {
	private int shots;

	@Test
	public void start() throws Exception {
		Activity splash = show(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
		Activity guide = follow(splash);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_vp);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
		show(guide);
		for (int i = 0; i < pages.getChildCount(); i++) {
			View start = pages.getChildAt(i).findViewById(R.id.guide_start_btn);
			if (start.getVisibility() == View.VISIBLE) start.performClick();
		}
		Activity main = follow(guide);
		main.findViewById(R.id.main_tab_circle_htv).performClick();
		show(main);
		main.findViewById(R.id.main_tab_locker_htv).performClick();
		follow(main);
	}

	/** Starts the screen that the activity opened, and shows it. */
	private Activity follow(Activity from) throws Exception {
		Intent next = nextStarted(from);
		Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return show(Robolectric.buildActivity(type, next).setup().get());
	}

	/** Lets the screen's replies land and its frames lay it out, then prints and pictures it. */
	private Activity show(Activity activity) throws Exception {
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		String name = activity.getClass().getSimpleName();
		System.out.println("== " + name + ":" + texts);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		File png = new File(dir, String.format("%02d-%s.png", ++shots, name));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   picture: " + png);
		return activity;
	}

	private static void collect(View view, StringBuilder texts) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0
				&& view.getGlobalVisibleRect(new Rect())) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}
}
