// Stand-in for the chart library (1.x API): the lines of a LineChart and their limit lines.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

import com.github.mikephil.charting.utils.LimitLine;

public class LineData extends ChartData<LineDataSet> {

	private final ArrayList<LimitLine> mLimitLines = new ArrayList<LimitLine>();

	public LineData(ArrayList<String> xVals, ArrayList<LineDataSet> dataSets) {
		super(xVals, dataSets);
	}

	public void addLimitLine(LimitLine ll) {
		mLimitLines.add(ll);
	}

	public ArrayList<LimitLine> getLimitLines() {
		return mLimitLines;
	}
}
