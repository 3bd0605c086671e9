/*
 * A small stand-in for the Umeng social share library (com.umeng.socialize), written for this
 * project; it is not the library. It shares nothing and opens nothing: it keeps what would be
 * shared.
 */
package com.umeng.socialize.bean;

/** The platforms the app shares to. */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA
}
