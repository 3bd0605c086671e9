/*
 * A small stand-in for the Tencent location library (com.tencent.map.geolocation), written for
 * this project; it is not the library. There is no positioning here: a request reports one fixed
 * location, in the city 深圳市, or in the city named by the system property
 * aresbook.location.city when that is set.
 */
package com.tencent.map.geolocation;

/** How a location is asked for. The fixed location here ignores these settings. */
public class TencentLocationRequest {

	private long interval;
	private int requestLevel;
	private boolean allowCache;
	private String qq;

	private TencentLocationRequest() {
	}

	public static TencentLocationRequest create() {
		return new TencentLocationRequest();
	}

	public TencentLocationRequest setInterval(long interval) {
		this.interval = interval;
		return this;
	}

	public TencentLocationRequest setRequestLevel(int requestLevel) {
		this.requestLevel = requestLevel;
		return this;
	}

	public TencentLocationRequest setAllowCache(boolean allowCache) {
		this.allowCache = allowCache;
		return this;
	}

	public TencentLocationRequest setQQ(String qq) {
		this.qq = qq;
		return this;
	}
}
