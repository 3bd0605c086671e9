package cn.peltetia.aresbook.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * One shared loopj client for the app's form POSTs. Parameters holding a File are sent as
 * multipart by RequestParams itself.
 */
public class AsyncHttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient();

	public static void post(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}

	/** The context tags the request, as loopj does for cancelRequests(context). */
	public static void post(Context context, String url, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		client.post(context, url, params, responseHandler);
	}
}
