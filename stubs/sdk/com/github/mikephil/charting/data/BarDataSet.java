/*
 * A small stand-in for the MPAndroidChart 2.x library (com.github.mikephil.charting), written for
 * this project; it is not the library. It draws no chart: it keeps what the app sets.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** A series of bars. */
public class BarDataSet extends DataSet<BarEntry> {

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}
}
