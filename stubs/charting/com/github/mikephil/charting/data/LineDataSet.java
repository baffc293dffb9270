// Stand-in for the chart library (1.x API): the entries of one line.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class LineDataSet extends DataSet<Entry> {

	public LineDataSet(ArrayList<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void addEntry(Entry e) {
		getYVals().add(e);
	}

	// appearance only
	public void setLineWidth(float width) {}
	public void setCircleColor(int color) {}
}
