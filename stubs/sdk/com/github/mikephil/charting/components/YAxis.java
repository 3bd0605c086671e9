/*
 * A small stand-in for the MPAndroidChart 2.x library (com.github.mikephil.charting), written for
 * this project; it is not the library. It draws no chart: it keeps what the app sets.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.ValueFormatter;

/** One of the chart's two y axes: its range, label count and label formatter. */
public class YAxis {

	/** Which y axis a data set is measured against. */
	public enum AxisDependency {
		LEFT, RIGHT
	}

	private final AxisDependency side;
	private boolean drawGridLines = true;
	private int labelCount = 6;
	private boolean forceLabels;
	private Float axisMaxValue;
	private Float axisMinValue;
	private ValueFormatter valueFormatter;

	public YAxis(AxisDependency side) {
		this.side = side;
	}

	public void setDrawGridLines(boolean enabled) {
		drawGridLines = enabled;
	}

	public void setLabelCount(int count, boolean force) {
		labelCount = count;
		forceLabels = force;
	}

	public void setAxisMaxValue(float max) {
		axisMaxValue = max;
	}

	public void setAxisMinValue(float min) {
		axisMinValue = min;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}
}
