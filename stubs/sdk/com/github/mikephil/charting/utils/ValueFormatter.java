/*
 * A small stand-in for the MPAndroidChart 2.x library (com.github.mikephil.charting), written for
 * this project; it is not the library. It draws no chart: it keeps what the app sets.
 */
package com.github.mikephil.charting.utils;

/** Turns an axis or data value into its label. */
public interface ValueFormatter {
	String getFormattedValue(float value);
}
