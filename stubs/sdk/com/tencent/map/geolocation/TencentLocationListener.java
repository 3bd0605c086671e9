/*
 * A small stand-in for the Tencent location library (com.tencent.map.geolocation), written for
 * this project; it is not the library. There is no positioning here: a request reports one fixed
 * location, in the city 深圳市, or in the city named by the system property
 * aresbook.location.city when that is set.
 */
package com.tencent.map.geolocation;

/** Told of locations, on the main thread. */
public interface TencentLocationListener {

	void onLocationChanged(TencentLocation location, int error, String reason);

	void onStatusUpdate(String name, int status, String desc);
}
