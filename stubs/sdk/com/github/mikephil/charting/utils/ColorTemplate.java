/*
 * A small stand-in for the MPAndroidChart 2.x library (com.github.mikephil.charting), written for
 * this project; it is not the library. It draws no chart: it keeps what the app sets.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Colours for charts. */
public class ColorTemplate {

	private ColorTemplate() {
	}

	/** The light holo blue, #33B5E5. */
	public static int getHoloBlue() {
		return Color.rgb(0x33, 0xB5, 0xE5);
	}
}
