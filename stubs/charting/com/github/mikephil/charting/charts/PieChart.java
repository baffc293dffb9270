// Stand-in for the chart library (1.x API): a pie chart view that keeps its PieData and centre text and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends Chart<PieData> {

	private String mCenterText;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCenterText(String text) {
		mCenterText = text;
	}

	public String getCenterText() {
		return mCenterText;
	}

	// appearance and animation only
	public void setHoleColor(int color) {}
	public void setHoleRadius(float percent) {}
	public void setDrawXValues(boolean enabled) {}
	public void setDrawCenterText(boolean enabled) {}
	public void setDrawHoleEnabled(boolean enabled) {}
	public void setRotationAngle(float angle) {}
	public void setRotationEnabled(boolean enabled) {}
	public void setUsePercentValues(boolean enabled) {}
	public void setCenterTextSize(float size) {}
	public void animateXY(int durationX, int durationY) {}
	public void spin(int duration, float fromAngle, float toAngle) {}
	public void highlightValues(Entry[] highlighted) {}
}
