// Stand-in for the chart library (1.x API): base of the chart views the app uses; it keeps the data it is given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public abstract class Chart<T extends ChartData<?>> extends View {

	private T mData;
	private Legend mLegend;
	private final XLabels mXLabels = new XLabels();
	private final YLabels mYLabels = new YLabels();

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(T data) {
		mData = data;
		// one legend colour per data set
		mLegend = new Legend(new int[data.getDataSetCount()]);
	}

	public T getData() {
		return mData;
	}

	public void clear() {
		mData = null;
		invalidate();
	}

	public Legend getLegend() {
		return mLegend;
	}

	public XLabels getXLabels() {
		return mXLabels;
	}

	public YLabels getYLabels() {
		return mYLabels;
	}

	// appearance only: nothing is drawn
	public void setDescription(String description) {}
	public void setDrawYValues(boolean enabled) {}
	public void setUnit(String unit) {}
	public void setDrawLegend(boolean enabled) {}
	public void setValueTextSize(float size) {}
}
