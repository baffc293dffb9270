/*
 * Checks that ChartActivity combines server history with the local cache for Heart Pulse. Two
 * earlier days are sent to the server, and today's value goes only into the cache. The test waits
 * for the chart data, then checks the dataset label, the values in date order and the limit lines.
 */
package com.example.clientapp;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.example.clientapp.progress.ProgressActivityTest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.utils.LimitLine;
import com.valtazo.devices.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ChartActivity, started by explicit intent, draws the Heart Pulse history with today's value and its limit lines. */
@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

	@Test
	public void heartPulseLine() {
		Context ctx = RuntimeEnvironment.getApplication();
		TestUser.logIn(ctx);
		ProgressActivityTest.send(ctx, "Heart Pulse", "70", "bpm", Utils.nDaysAgo(2));
		ProgressActivityTest.send(ctx, "Heart Pulse", "80", "bpm", Utils.nDaysAgo(1));
		ProgressActivityTest.cache(ctx, Utils.today(), "Heart Pulse", "90", "bpm");

		ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, new Intent(ctx, ChartActivity.class)).setup().get();
		LineChart line = chart.findViewById(R.id.chart);
		// The chart data is filled asynchronously after setup, so nothing can be read from it
		// before it exists.
		TestUser.await(() -> line.getData() != null);
		assertEquals("Heart Pulse", line.getData().getDataSetByIndex(0).getLabel());
		// The first two values, from two days and one day ago, come from the server; the last,
		// from today, comes from the cache.
		assertEquals("[70.0, 80.0, 90.0]", ProgressActivityTest.values(line.getData()));
		List<Float> limits = new ArrayList<>();
		for (LimitLine l : line.getData().getLimitLines())
			limits.add(l.getLimit());
		// Limit lines are compared in the order the chart data returns them.
		assertEquals("[50.0, 85.0, 95.0]", limits.toString());
	}
}
