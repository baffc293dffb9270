// Stand-in for the chart library (1.x API): how a chart's y labels look; nothing is drawn.
package com.github.mikephil.charting.utils;

public class YLabels {

	public enum YLabelPosition {
		LEFT
	}

	// appearance only
	public void setLabelCount(int count) {}
	public void setPosition(YLabelPosition pos) {}
	public void setTextColor(int color) {}
}
