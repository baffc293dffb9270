// Stand-in for the chart library (1.x API): a horizontal line at a limit value.
package com.github.mikephil.charting.utils;

public class LimitLine {

	private final float mLimit;

	public LimitLine(float limit) {
		mLimit = limit;
	}

	public float getLimit() {
		return mLimit;
	}

	// appearance only
	public void setLineColor(int color) {}
	public void setLineWidth(float width) {}
	public void enableDashedLine(float lineLength, float spaceLength, float phase) {}
}
