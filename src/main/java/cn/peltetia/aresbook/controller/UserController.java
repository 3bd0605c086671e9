package cn.peltetia.aresbook.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.model.AbUser;

/**
 * Holds the logged-in user. The user is kept in SharedPreferences as JSON, so a login survives
 * a restart of the app until loginOut.
 */
public class UserController {

	private static final String KEY_USER = "abUser";

	private static UserController instance;

	private final Context appContext;
	private final SharedPreferences preferences;
	private final Gson gson = new Gson();
	/** The stored user once read; callers may change it in place. */
	private AbUser user;
	private boolean loaded;

	private UserController(Context appContext) {
		this.appContext = appContext;
		preferences = appContext.getSharedPreferences(AbConstants.PREFERENCE_BASE, Context.MODE_PRIVATE);
	}

	/** One controller per application object (a process has one; a test host may make several). */
	public static synchronized UserController getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		if (instance == null || instance.appContext != appContext) {
			instance = new UserController(appContext);
		}
		return instance;
	}

	/** The logged-in user, or null when nobody is logged in. */
	public synchronized AbUser getUserInfo() {
		if (!loaded) {
			String json = preferences.getString(KEY_USER, null);
			user = json == null ? null : gson.fromJson(json, AbUser.class);
			loaded = true;
		}
		return user;
	}

	public synchronized void saveUserInfo(AbUser abUser) {
		user = abUser;
		loaded = true;
		preferences.edit().putString(KEY_USER, gson.toJson(abUser)).commit();
	}

	public synchronized void loginOut() {
		user = null;
		loaded = true;
		preferences.edit().remove(KEY_USER).commit();
	}
}
