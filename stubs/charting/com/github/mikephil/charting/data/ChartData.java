// Stand-in for the chart library (1.x API): base of the chart data, the x labels and the data sets.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public abstract class ChartData<T extends DataSet<?>> {

	private final ArrayList<String> mXVals;
	private final ArrayList<T> mDataSets;

	public ChartData(ArrayList<String> xVals, ArrayList<T> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public ArrayList<String> getXVals() {
		return mXVals;
	}

	public int getDataSetCount() {
		return mDataSets.size();
	}

	public T getDataSetByIndex(int index) {
		return mDataSets.get(index);
	}
}
