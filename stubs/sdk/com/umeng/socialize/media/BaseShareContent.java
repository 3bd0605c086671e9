/*
 * A small stand-in for the Umeng social share library (com.umeng.socialize), written for this
 * project; it is not the library. It shares nothing and opens nothing: it keeps what would be
 * shared.
 */
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/** What is shared to one platform: text, title, link and image. */
public abstract class BaseShareContent {

	private String shareContent;
	private String title;
	private String targetUrl;
	private UMImage shareMedia;

	public abstract SHARE_MEDIA getTargetPlatform();

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setShareMedia(UMImage image) {
		this.shareMedia = image;
	}

	public UMImage getShareMedia() {
		return shareMedia;
	}
}
