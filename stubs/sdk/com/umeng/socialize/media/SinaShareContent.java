/*
 * A small stand-in for the Umeng social share library (com.umeng.socialize), written for this
 * project; it is not the library. It shares nothing and opens nothing: it keeps what would be
 * shared.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** What is shared to Sina Weibo. */
public class SinaShareContent extends BaseShareContent {

	/** targetUrl is the link shared. */
	public SinaShareContent(String targetUrl) {
		setTargetUrl(targetUrl);
	}

	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.SINA;
	}

	public void setShareImage(UMImage image) {
		setShareMedia(image);
	}
}
