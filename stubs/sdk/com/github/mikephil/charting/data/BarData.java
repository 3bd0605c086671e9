/*
 * A small stand-in for the MPAndroidChart 2.x library (com.github.mikephil.charting), written for
 * this project; it is not the library. It draws no chart: it keeps what the app sets.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** Bar series over x labels. */
public class BarData extends ChartData<BarDataSet> {

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
