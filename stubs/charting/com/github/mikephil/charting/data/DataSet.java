// Stand-in for the chart library (1.x API): base of the data sets, a labelled list of entries.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public abstract class DataSet<T extends Entry> {

	private final ArrayList<T> mYVals;
	private final String mLabel;

	public DataSet(ArrayList<T> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
	}

	public ArrayList<T> getYVals() {
		return mYVals;
	}

	public String getLabel() {
		return mLabel;
	}

	// appearance only
	public void setColor(int color) {}
}
