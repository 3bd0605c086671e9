/*
 * A small stand-in for the MPAndroidChart 2.x library (com.github.mikephil.charting), written for
 * this project; it is not the library. It draws no chart: it keeps what the app sets.
 */
package com.github.mikephil.charting.data;

import java.util.List;

/** A line through its entries, with its drawing settings. */
public class LineDataSet extends DataSet<Entry> {

	private float lineWidth = 1f;
	private boolean drawCircles = true;
	private boolean drawCircleHole = true;
	private int fillAlpha;
	private int fillColor;
	private int highLightColor;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public void setDrawCircles(boolean enabled) {
		drawCircles = enabled;
	}

	public void setDrawCircleHole(boolean enabled) {
		drawCircleHole = enabled;
	}

	public void setFillAlpha(int alpha) {
		fillAlpha = alpha;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}
}
