/*
 * A small stand-in for the Umeng social share library (com.umeng.socialize), written for this
 * project; it is not the library. It shares nothing and opens nothing: it keeps what would be
 * shared.
 */
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps one share content per platform. openShare stands for the share panel: it records, for
 * each platform the config offers, the content that would be shared there; getLastShare reads
 * that record back.
 */
public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private final Map<SHARE_MEDIA, BaseShareContent> contents =
			new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
	private Map<SHARE_MEDIA, BaseShareContent> lastShare;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	/** Sets the content for the content's own platform, replacing the one set before. */
	public void setShareMedia(BaseShareContent content) {
		contents.put(content.getTargetPlatform(), content);
	}

	public void openShare(Activity activity, boolean forceLogin) {
		Map<SHARE_MEDIA, BaseShareContent> share = new LinkedHashMap<SHARE_MEDIA, BaseShareContent>();
		for (SHARE_MEDIA platform : config.getPlatforms()) {
			share.put(platform, contents.get(platform));
		}
		lastShare = Collections.unmodifiableMap(share);
	}

	/** The platforms and contents of the last openShare, or null before the first. */
	public Map<SHARE_MEDIA, BaseShareContent> getLastShare() {
		return lastShare;
	}
}
