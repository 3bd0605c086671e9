/*
 * A small stand-in for the xUtils 2 library (com.lidroid.xutils), written for this project; it is
 * not the library. Only what the app uses is here.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Sends a request on a background thread and tells the callback on the main thread. A status
 * below 300 is a success with the body as a UTF-8 string; anything else, or an I/O error, is a
 * failure.
 */
public class HttpUtils {

	private static final String CHARSET = "UTF-8";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private long currentHttpCacheExpiry;

	/**
	 * How long a cached reply stays good, in ms. Only GET replies are cached, and the app sends
	 * POST only, so nothing is ever cached.
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		currentHttpCacheExpiry = currRequestExpiry;
		return this;
	}

	/**
	 * This send returns nothing, unlike xUtils, whose send returns an HttpHandler that can cancel
	 * the request; here each call also starts its own thread instead of using a shared pool.
	 */
	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Each request is tried once here, while xUtils retries a failed request
					// through its retry handler.
					final String result = execute(method, url, params);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(result));
						}
					});
				} catch (final HttpException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, e.getMessage());
						}
					});
				}
			}
		}, "HttpUtils").start();
	}

	private static String execute(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws HttpException {
		HttpURLConnection connection = null;
		try {
			// The URL is opened as given: query string parameters from RequestParams are not
			// appended, which xUtils does.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod(method.name());
			connection.setDoOutput(true);
			boolean multipart = false;
			for (RequestParams.BodyParam param : params.getBodyParams()) {
				multipart |= param.value instanceof File;
			}
			OutputStream out;
			if (multipart) {
				String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
				connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				out = connection.getOutputStream();
				writeMultipart(out, params, boundary);
			} else {
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=" + CHARSET);
				out = connection.getOutputStream();
				out.write(formBody(params).getBytes(CHARSET));
			}
			out.close();

			int status = connection.getResponseCode();
			if (status >= 300) {
				throw new HttpException(status + " " + connection.getResponseMessage());
			}
			return new String(readAll(connection.getInputStream()), CHARSET);
		} catch (IOException e) {
			throw new HttpException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String formBody(RequestParams params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (RequestParams.BodyParam param : params.getBodyParams()) {
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(param.name, CHARSET)).append('=');
			if (param.value != null) {
				body.append(URLEncoder.encode((String) param.value, CHARSET));
			}
		}
		return body.toString();
	}

	private static void writeMultipart(OutputStream out, RequestParams params, String boundary)
			throws IOException {
		for (RequestParams.BodyParam param : params.getBodyParams()) {
			StringBuilder head = new StringBuilder();
			head.append("--").append(boundary).append("\r\n");
			head.append("Content-Disposition: form-data; name=\"").append(param.name).append('"');
			if (param.value instanceof File) {
				File file = (File) param.value;
				String type = URLConnection.guessContentTypeFromName(file.getName());
				head.append("; filename=\"").append(file.getName()).append("\"\r\n");
				head.append("Content-Type: ").append(type != null ? type : "application/octet-stream");
				head.append("\r\n\r\n");
				out.write(head.toString().getBytes(CHARSET));
				InputStream in = new FileInputStream(file);
				try {
					out.write(readAll(in));
				} finally {
					in.close();
				}
			} else {
				head.append("\r\nContent-Type: text/plain; charset=").append(CHARSET).append("\r\n\r\n");
				out.write(head.toString().getBytes(CHARSET));
				if (param.value != null) {
					out.write(((String) param.value).getBytes(CHARSET));
				}
			}
			out.write("\r\n".getBytes(CHARSET));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
