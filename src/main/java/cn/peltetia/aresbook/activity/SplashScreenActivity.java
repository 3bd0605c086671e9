/*
 * Shows the splash layout for at least three seconds, then opens either GuideActivity or
 * MainActivity through a one-shot TimerTask. The launch mode read from StoredData picks the
 * target, and modes 1 and 2 go to the guide. When a user is saved, a heartbeat request carrying
 * its session code runs first. Its reply, success or failure, schedules the task for whatever time
 * is left, and a status of "1" logs the user out.
 */
package cn.peltetia.aresbook.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.R;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;
import cn.peltetia.aresbook.utils.StoredData;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends Activity {
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

	boolean mFirst; // 是否是第一次启动
	Timer timer = new Timer();
	/**
	 * Runs on the Timer's background thread. A TimerTask can be scheduled only once, so each path
	 * below schedules it a single time.
	 */
	TimerTask tast = new TimerTask() {
		public void run() { // 实现TimerTask中的run方法
			if (mFirst) {
				Intent intent = new Intent(SplashScreenActivity.this,GuideActivity.class);
				SplashScreenActivity.this.startActivity(intent);
			} else {
				Intent intent = new Intent(SplashScreenActivity.this,MainActivity.class);
				SplashScreenActivity.this.startActivity(intent);
			}
			System.out.println("-------------------->splash screen activity mFirst : "+mFirst);
			finish();
		}
	};

	private AbUser user;
	
	private long startTime = 0;
	private long endTime = 0;
	/**
	 * Minimum time, in milliseconds, that the splash stays up before the task runs.
	 */
	private long waitTime = 3000;
	private boolean destroyed = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		
		StoredData.getThis().markOpenApp(getApplication());
		int mode = StoredData.getThis().getLaunchMode();
		System.out.println("-------------------->splash screen activity mode : "+mode);
		// 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到主界面
		boolean mFirst = (mode == 1) || (mode == 2);
		if (!mFirst) {
		    this.mFirst = false;
		}else{
			this.mFirst = true;
		}
		
		startTime = System.currentTimeMillis();
		
		user = UserController.getInstance(this).getUserInfo();
		if (user != null) {
			RequestParams params = new RequestParams();
			params.put("sessionCode", user.getSessionCode());
			String url = AbConstants.BASE_API_ROOT + "/api/abUser/heardbeat.do";
			AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int code, Header[] headers,
						JSONObject response) {
					try {
						// A heartbeat status of "1" clears the stored login, so the next screen
						// starts signed out.
						if (response.getString("status").equals("1")) {
							UserController.getInstance(SplashScreenActivity.this).loginOut();
						}
						endTime=System.currentTimeMillis();
						long spend=endTime-startTime;
						// Time left to wait: a reply after 1200 ms gives 3000 - 1200 = 1800 ms,
						// and a reply after 3500 ms gives -500, clamped to 0 so the task runs at
						// once.
						long sleepTime=waitTime-spend;
						if(sleepTime<0){sleepTime=0;}
						// Timer.schedule throws IllegalStateException after timer.cancel(), so
						// nothing is scheduled once onDestroy has run.
						if (!destroyed) timer.schedule(tast, sleepTime);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					// A failed heartbeat still moves on after the same wait and leaves the stored
					// user as it was.
					Toast.makeText(SplashScreenActivity.this, "发生错误", Toast.LENGTH_LONG).show();
					long sleepTime=waitTime-(System.currentTimeMillis()-startTime);
					if(sleepTime<0){sleepTime=0;}
					if (!destroyed) timer.schedule(tast, sleepTime);
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Non-JSON failures are passed to the JSON overload with a null body, so both
					// kinds share one path.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
			});
		} else {
			endTime=System.currentTimeMillis();
			long spend=endTime-startTime;
			long sleepTime=waitTime-spend;
			// No request is made without a saved user, so the wait is counted from right away.
			timer.schedule(tast, sleepTime);
		}
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Cancelling drops the pending task, so no next screen opens after the splash has closed.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Returns false for a null context or an empty class name, and false when the stored value is
	 * "false" in any letter case. Otherwise it returns true, including when nothing is stored,
	 * because the default read is an empty string.
	 */
	private boolean isFirstEnter(Context context, String className) {
		if (context == null || className == null || "".equalsIgnoreCase(className))
		    return false;
		SharedPreferences mPrefs = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_WORLD_READABLE);
		String mRunActivity = mPrefs.getString(KEY_GUIDE_ACTIVITY, "");
		if (mRunActivity.equalsIgnoreCase("false"))
		{
			return false;
		} else {
		    return true;
		}
	}
}
