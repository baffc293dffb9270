// Stand-in for the chart library (1.x API): the bar series of a BarChart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarData extends ChartData<BarDataSet> {

	public BarData(ArrayList<String> xVals, ArrayList<BarDataSet> dataSets) {
		super(xVals, dataSets);
	}
}
