// Stand-in for the chart library (1.x API): the one slice set of a PieChart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {

	public PieData(ArrayList<String> xVals, PieDataSet dataSet) {
		super(xVals, new ArrayList<PieDataSet>(Collections.singletonList(dataSet)));
	}
}
