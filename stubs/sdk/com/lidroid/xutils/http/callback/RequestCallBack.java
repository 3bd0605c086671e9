/*
 * A small stand-in for the xUtils 2 library (com.lidroid.xutils), written for this project; it is
 * not the library. Only what the app uses is here.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Told on the main thread: onStart before the request goes out, then either onSuccess or
 * onFailure.
 */
public abstract class RequestCallBack<T> {

	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** msg is the error's message. */
	public abstract void onFailure(HttpException error, String msg);
}
