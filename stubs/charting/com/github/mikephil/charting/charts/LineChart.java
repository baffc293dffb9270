// Stand-in for the chart library (1.x API): a line chart view that keeps its LineData and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;

public class LineChart extends Chart<LineData> {

	// one paint for every part, since nothing is drawn
	private final Paint mPaint = new Paint();

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Paint getPaint(int which) {
		return mPaint;
	}

	// appearance only
	public void setYRange(float minY, float maxY, boolean invalidate) {}
}
