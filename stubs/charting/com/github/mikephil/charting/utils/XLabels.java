// Stand-in for the chart library (1.x API): how a chart's x labels look; nothing is drawn.
package com.github.mikephil.charting.utils;

public class XLabels {

	public enum XLabelPosition {
		BOTTOM
	}

	// appearance only
	public void setPosition(XLabelPosition pos) {}
	public void setCenterXLabelText(boolean enabled) {}
	public void setTextColor(int color) {}
}
