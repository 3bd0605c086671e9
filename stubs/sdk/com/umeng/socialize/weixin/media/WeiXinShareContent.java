/*
 * A small stand-in for the Umeng social share library (com.umeng.socialize), written for this
 * project; it is not the library. It shares nothing and opens nothing: it keeps what would be
 * shared.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;

/** What is shared to a WeChat friend. */
public class WeiXinShareContent extends BaseShareContent {

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.WEIXIN;
	}
}
