/*
 * A small stand-in for the MPAndroidChart 2.x library (com.github.mikephil.charting), written for
 * this project; it is not the library. It draws no chart: it keeps what the app sets.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

/** Bar and line data drawn together over one set of x labels. */
public class CombinedData {

	private final List<String> xVals;
	private BarData barData;
	private LineData lineData;

	public CombinedData(String[] xVals) {
		this.xVals = Arrays.asList(xVals);
	}

	public List<String> getXVals() {
		return xVals;
	}

	public void setData(BarData data) {
		barData = data;
	}

	public void setData(LineData data) {
		lineData = data;
	}

	public BarData getBarData() {
		return barData;
	}

	public LineData getLineData() {
		return lineData;
	}
}
