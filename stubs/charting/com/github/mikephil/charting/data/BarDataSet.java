// Stand-in for the chart library (1.x API): the entries of one series of bars.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarDataSet extends DataSet<BarEntry> {

	public BarDataSet(ArrayList<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	// appearance only
	public void setBarSpacePercent(float percent) {}
}
