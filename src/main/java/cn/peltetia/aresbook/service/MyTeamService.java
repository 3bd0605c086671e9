/*
 * A started service that asks the server how many teams the logged-in user has and stores that
 * number in BaseApplication. With no saved user it stops at once. Otherwise it posts the session
 * code and stops itself in every response callback, on success or failure, passing its startId so
 * that a newer start is not cut short.
 */
package cn.peltetia.aresbook.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.peltetia.aresbook.AbConstants;
import cn.peltetia.aresbook.BaseApplication;
import cn.peltetia.aresbook.controller.UserController;
import cn.peltetia.aresbook.model.AbUser;
import cn.peltetia.aresbook.utils.AsyncHttpUtil;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后读取当前用户的球队数量，存入BaseApplication，供"更衣室"标签判断是否有球队，完成后自行停止。
 */
public class MyTeamService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		AbUser user = UserController.getInstance(this).getUserInfo();
		// 登录被拒绝时没有保存用户，直接停止
		if (user == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		RequestParams params = new RequestParams();
		// The saved user's session code is the only parameter this request sends.
		params.put("sessionCode", user.getSessionCode());
		String url = AbConstants.BASE_API_ROOT + "/api/abTeam/myTeamCount.do";
		AsyncHttpUtil.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Only status "0" updates the count; any other status leaves the value already
					// held in BaseApplication unchanged.
					if ("0".equals(response.getString("status"))) {
						((BaseApplication) getApplication()).setMyTeamCount(response.getInt("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try, so the service still stops when the response lacks the
				// expected fields.
				stopSelf(startId);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				stopSelf(startId);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				stopSelf(startId);
			}
		});
		// START_NOT_STICKY means that if the process is killed, the system does not restart the
		// service to repeat the request.
		return START_NOT_STICKY;
	}
}
