// Stand-in for the chart library (1.x API): a bar chart view that keeps its BarData and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;

public class BarChart extends Chart<BarData> {

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BarDataSet getDataSetByIndex(int index) {
		return getData().getDataSetByIndex(index);
	}

	// no values are drawn, so none can be selected
	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {}

	// appearance only
	public void setDrawValueAboveBar(boolean enabled) {}
	public void setMaxVisibleValueCount(int count) {}
	public void set3DEnabled(boolean enabled) {}
	public void setPinchZoom(boolean enabled) {}
	public void setDrawGridBackground(boolean enabled) {}
	public void setDrawHorizontalGrid(boolean enabled) {}
	public void setDrawVerticalGrid(boolean enabled) {}
	public void setDrawBorder(boolean enabled) {}
	public void setValueTextColor(int color) {}
	public void setDrawBarShadow(boolean enabled) {}
}
