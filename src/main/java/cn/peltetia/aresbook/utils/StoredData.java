package cn.peltetia.aresbook.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BuildConfig;

/**
 * Remembers across starts which app version last ran, to tell the splash screen whether to
 * show the guide.
 */
public class StoredData {

	/** The app has never run on this device. */
	private static final int LAUNCH_FIRST = 1;
	/** First run after the version code changed. */
	private static final int LAUNCH_UPDATED = 2;
	/** Any other run. */
	private static final int LAUNCH_NORMAL = 0;

	private static final String KEY_LAST_VERSION = "lastOpenVersionCode";

	private static StoredData instance;

	/** The application whose start was marked. */
	private Application markedApp;
	private int launchMode = LAUNCH_NORMAL;

	private StoredData() {
	}

	public static synchronized StoredData getThis() {
		if (instance == null) {
			instance = new StoredData();
		}
		return instance;
	}

	/**
	 * Records this start. The launch mode is worked out at the first call for an application
	 * object, so a splash screen created again in the same process gets the same answer.
	 */
	public synchronized void markOpenApp(Application application) {
		if (markedApp == application) {
			return;
		}
		SharedPreferences sp = application.getSharedPreferences(AbConstants.PREFERENCE_BASE,
				Context.MODE_PRIVATE);
		int lastVersion = sp.getInt(KEY_LAST_VERSION, -1);
		if (lastVersion == -1) {
			launchMode = LAUNCH_FIRST;
		} else if (lastVersion != BuildConfig.VERSION_CODE) {
			launchMode = LAUNCH_UPDATED;
		} else {
			launchMode = LAUNCH_NORMAL;
		}
		sp.edit().putInt(KEY_LAST_VERSION, BuildConfig.VERSION_CODE).commit();
		markedApp = application;
	}

	/** 1 = first start ever, 2 = first start of a new version, 0 = normal start. */
	public int getLaunchMode() {
		return launchMode;
	}
}
