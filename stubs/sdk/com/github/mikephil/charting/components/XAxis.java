/*
 * A small stand-in for the MPAndroidChart 2.x library (com.github.mikephil.charting), written for
 * this project; it is not the library. It draws no chart: it keeps what the app sets.
 */
package com.github.mikephil.charting.components;

/** The chart's x axis settings. */
public class XAxis {

	private boolean drawGridLines = true;

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}
}
