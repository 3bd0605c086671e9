package cn.peltetia.aresbook.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * One shared loopj client for the app's form POSTs. Parameters holding a File are sent as
 * multipart by RequestParams itself.
 */
public class AsyncHttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient() {
		/**
		 * loopj hands every request the client's one HttpContext, and requests running at the same
		 * time then read each other's connection from it ("Connection has been shut down"). Each
		 * request gets a context of its own on top of the shared one.
		 */
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient, HttpContext httpContext,
				HttpUriRequest request, String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext), request, contentType,
					responseHandler, context);
		}
	};

	public static void post(String url, RequestParams params, JsonHttpResponseHandler responseHandler) {
		client.post(url, params, responseHandler);
	}

	/** The context tags the request, as loopj does for cancelRequests(context). */
	public static void post(Context context, String url, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		client.post(context, url, params, responseHandler);
	}
}
