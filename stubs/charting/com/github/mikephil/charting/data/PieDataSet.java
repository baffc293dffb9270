// Stand-in for the chart library (1.x API): the entries of a pie's slices.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieDataSet extends DataSet<Entry> {

	public PieDataSet(ArrayList<Entry> yVals, String label) {
		super(yVals, label);
	}

	// appearance only
	public void setSliceSpace(float degrees) {}
	public void setColors(ArrayList<Integer> colors) {}
}
