/*
 * A small stand-in for the Umeng social share library (com.umeng.socialize), written for this
 * project; it is not the library. It shares nothing and opens nothing: it keeps what would be
 * shared.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

/**
 * Would connect WeChat (friend, or circle with setToCircle(true)) to the share panel. With no
 * WeChat here, adding it registers nothing; the panel's platforms come from SocializeConfig.
 */
public class UMWXHandler {

	private final String appId;
	private final String appSecret;
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
	}
}
