/*
 * A small stand-in for the Tencent location library (com.tencent.map.geolocation), written for
 * this project; it is not the library. There is no positioning here: a request reports one fixed
 * location, in the city 深圳市, or in the city named by the system property
 * aresbook.location.city when that is set.
 */
package com.tencent.map.geolocation;

/** A located position. */
public interface TencentLocation {

	/** The error code of a successful location. */
	int ERROR_OK = 0;

	String getCity();
}
