/*
 * A small stand-in for the Tencent location library (com.tencent.map.geolocation), written for
 * this project; it is not the library. There is no positioning here: a request reports one fixed
 * location, in the city 深圳市, or in the city named by the system property
 * aresbook.location.city when that is set.
 */
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports one location to each listener that asks, on the main thread, unless the listener is
 * removed first.
 */
public class TencentLocationManager {

	/** The city reported when aresbook.location.city is not set. */
	public static final String DEFAULT_CITY = "深圳市";

	private static TencentLocationManager instance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Set<TencentLocationListener> listeners = new HashSet<TencentLocationListener>();

	private TencentLocationManager() {
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		if (instance == null) {
			instance = new TencentLocationManager();
		}
		return instance;
	}

	/** Returns 0: the request is accepted. */
	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
		final String city = System.getProperty("aresbook.location.city", DEFAULT_CITY);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (listeners) {
					if (!listeners.contains(listener)) {
						return;
					}
				}
				listener.onLocationChanged(new TencentLocation() {
					@Override
					public String getCity() {
						return city;
					}
				}, TencentLocation.ERROR_OK, "OK");
			}
		});
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
}
