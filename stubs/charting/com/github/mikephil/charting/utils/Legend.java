// Stand-in for the chart library (1.x API): a chart's legend, one colour per data set.
package com.github.mikephil.charting.utils;

public class Legend {

	private final int[] mColors;

	public Legend(int[] colors) {
		mColors = colors;
	}

	public int[] getColors() {
		return mColors;
	}

	// appearance only
	public void setTextColor(int color) {}
}
