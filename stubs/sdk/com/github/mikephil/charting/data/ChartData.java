/*
 * A small stand-in for the MPAndroidChart 2.x library (com.github.mikephil.charting), written for
 * this project; it is not the library. It draws no chart: it keeps what the app sets.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** The x labels and the data sets plotted over them. */
public abstract class ChartData<T extends DataSet<? extends Entry>> {

	private final List<String> xVals;
	private final List<T> dataSets;
	private int valueTextColor;
	private float valueTextSize;

	public ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}
}
