/*
 * Checks the progress screen's day, week and month views against data the test puts either in the
 * local events cache (cache) or on the server as self-reports (send). screen() opens MainActivity
 * and clicks its Progress button, then builds ProgressActivity from the started intent, keeping
 * the home screen in main. Tests switch action bar tabs and idle the main looper so the new tab
 * renders before assertions. Week tests fling the bar chart with swipeRight to reach the previous
 * week, where days missing from the cache are fetched from the server. Two tests destroy the
 * screen mid-request to check that the fetched day is still stored and that the loading dialog
 * closes.
 */
package com.example.clientapp.progress;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.clientapp.MainActivity;
import com.example.clientapp.R;
import com.example.clientapp.TestUser;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.callbacks.AddEventsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;
import com.valtazo.devices.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The day, week and month views, opened from MainActivity's Progress button, with the user's own data. */
@RunWith(RobolectricTestRunner.class)
public class ProgressActivityTest {

	private Context ctx;
	/**
	 * The home screen from the last screen() call; null until a test opens the progress screen.
	 */
	private MainActivity main;

	@Before
	public void logIn() {
		ctx = RuntimeEnvironment.getApplication();
		TestUser.logIn(ctx);
		new Settings(ctx).newSetting("DATA_LABELING", "FALSE", "");
	}

	@Test
	public void dayShowsTodaysStepsAndDistanceInKmAndMiles() {
		cache(ctx, Utils.today(), "steps", "7500", "steps");
		cache(ctx, Utils.today(), "distance", "5000", "m");
		ProgressActivity progress = open();
		// Today's 7500 cached steps fill the home screen's steps bar to 7500.
		assertEquals(7500, ((ProgressBar) main.findViewById(R.id.pbTodaySteps)).getProgress()); // the home's steps bar
		progress.getActionBar().selectTab(progress.Tab2);
		shadowOf(progress.getMainLooper()).idle();
		// 7500 steps read as 75.0 percent, 7500 of 10000.
		assertEquals("7500 Steps \n75.0%", ((PieChart) progress.findViewById(R.id.today_pie_chart)).getCenterText());
		// Today's cached 5000 m show as 5.0 km.
		assertEquals("Distance: 5.0 km", text(progress, R.id.tvDistanceValue));

		new Settings(ctx).newSetting("DISTANCE_UOM", "mi", ""); // as the distance preference dialog saves it
		// Leaving the day tab and coming back makes it render again with the new unit.
		progress.getActionBar().selectTab(progress.Tab1);
		shadowOf(progress.getMainLooper()).idle();
		progress.getActionBar().selectTab(progress.Tab2);
		shadowOf(progress.getMainLooper()).idle();
		// 5.0 km is about 3.1 miles.
		assertEquals("Distance: 3.1 mi", text(progress, R.id.tvDistanceValue));
	}

	@Test
	public void lastWeekFetchesItsMissingDayForTotalAndAverage() {
		// monday is the current week's Monday; the loop counts back from it.
		long monday = Utils.getLastMonday(Utils.today() * 1000L) * 1000L;
		for (int day = 0; day < 7; day++) { // last week, Monday to Sunday: 1000 ... 7000 steps
			// Day 0 is seven days before this week's Monday, last Monday, and day 6 is one day
			// before it, last Sunday.
			long noon = Utils.nDaysBeforeDate(7 - day, monday);
			// Last Wednesday, day 2, is kept out of the cache so the week view has to fetch it.
			if (day == 2)
				send(ctx, "steps", "3000", "steps", noon); // only on the server
			else
				cache(ctx, noon, "steps", String.valueOf(1000 * (day + 1)), "steps");
		}
		ProgressActivity progress = open(); // the week tab is the first
		// The fling to the right moves the view to the previous week.
		swipeRight(progress.findViewById(R.id.last_week_bar_chart));
		assertEquals("Last Week", text(progress, R.id.tvTitle));
		// 1000 + 2000 + … + 7000 = 28000 only once Wednesday's 3000 arrives from the server; the
		// average is then 28000 / 7 = 4000.
		TestUser.await(() -> text(progress, R.id.tvWeekTotal).equals("Total: 28000.0"));
		assertEquals("Average: 4000.0", text(progress, R.id.tvAverage));
	}

	@Test
	public void weekSleepWithoutADeepSleepRecordIsTheLightSleep() {
		long monday = Utils.getLastMonday(Utils.today() * 1000L) * 1000L;
		// 18000 s of light sleep today is 5 h and 7200 s last Monday is 2 h; with no deep sleep
		// record each week's total is the light sleep alone.
		cache(ctx, Utils.today(), "lightsleepduration", "18000", "s");
		cache(ctx, Utils.nDaysBeforeDate(7, monday), "lightsleepduration", "7200", "s");
		ProgressActivity progress = open();
		((Spinner) progress.findViewById(R.id.activities_spinner)).setSelection(7); // sleep
		shadowOf(progress.getMainLooper()).idle();
		assertEquals("Total: 5.0  h", text(progress, R.id.tvWeekTotal));
		swipeRight(progress.findViewById(R.id.last_week_bar_chart));
		// The previous week holds only last Monday's 2 h.
		assertEquals("Total: 2.0  h", text(progress, R.id.tvWeekTotal));
	}

	@Test
	public void leavingTheWeekWhileItsMissingDayIsFetchedStillStoresIt() {
		// Last Wednesday, five days before this week's Monday, exists only on the server.
		long wednesday = Utils.nDaysBeforeDate(5, Utils.getLastMonday(Utils.today() * 1000L) * 1000L);
		send(ctx, "steps", "3000", "steps", wednesday);
		ActivityController<ProgressActivity> screen = screen();
		swipeRight(screen.get().findViewById(R.id.last_week_bar_chart));
		// The screen is torn down right after the swipe, while that day may still be on its way.
		screen.pause().stop().destroy();
		// The fetched day must reach the cache under the "day.label" key that cache() also builds.
		TestUser.await(() -> new EventsDB(ctx).getEventFromKey(wednesday + ".steps") != null);
	}

	@Test
	public void leavingTheMonthWhileItsChartIsFetchedClosesTheDialog() {
		// A pulse value on the server gives the month tab something to fetch, behind a loading
		// dialog.
		send(ctx, "Heart Pulse", "70", "bpm", Utils.nDaysAgo(5));
		ActivityController<ProgressActivity> screen = screen();
		screen.get().getActionBar().selectTab(screen.get().Tab3);
		shadowOf(screen.get().getMainLooper()).idle();
		// The latest dialog is taken as the month tab's loading dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		screen.pause().stop().destroy();
		// That dialog must close although its screen was destroyed.
		TestUser.await(() -> !loading.isShowing());
	}

	@Test
	public void monthChartHoldsTheMonthsPointsAndToday() {
		send(ctx, "steps", "2000", "steps", Utils.nDaysAgo(20));
		send(ctx, "steps", "4000", "steps", Utils.nDaysAgo(10));
		send(ctx, "steps", "6000", "steps", Utils.nDaysAgo(1));
		// Three server values plus today's cached value make the four points asserted below.
		cache(ctx, Utils.today(), "steps", "7500", "steps");
		ProgressActivity progress = open();
		progress.getActionBar().selectTab(progress.Tab3);
		MonthProgressFragment month = progress.monthFragmentTab;
		// the first measure, Heart Pulse, has nothing on the server: the chart is cleared
		TestUser.await(() -> month.mHPDataSet != null && month.mLineChart.getData() == null);
		// steps, selected once as on a device (Robolectric's spinner would also report it at once)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		((Spinner) progress.findViewById(R.id.measure_spinner)).setSelection(1);
		LineChart chart = month.mLineChart;
		try {
			TestUser.await(() -> chart.getData() != null && chart.getData().getDataSetByIndex(0).getYVals().size() > 0);
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		// The server's three points come in time order, followed by today's cached 7500.
		assertEquals("[2000.0, 4000.0, 6000.0, 7500.0]", values(chart.getData()));
		// The fourth point's label is today's date in day-month-year format.
		assertEquals(DateUtils.toFormat(new Date(), DateUtils.getDayMonthYearFormat()), chart.getData().getXVals().get(3));
		// The first limit line sits at 10000.
		assertEquals(10000f, chart.getData().getLimitLines().get(0).getLimit(), 0);
	}

	private ProgressActivity open() {
		return screen().get();
	}

	private ActivityController<ProgressActivity> screen() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btProgress).performClick();
		return Robolectric.buildActivity(ProgressActivity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	static String text(android.app.Activity a, int id) {
		// Surrounding whitespace is trimmed before comparison.
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	/**
	 * Y values of the first data set, in order, as a list string such as "[2000.0, 4000.0]".
	 */
	public static String values(LineData data) {
		List<Float> values = new ArrayList<>();
		for (Entry e : data.getDataSetByIndex(0).getYVals())
			values.add(e.getVal());
		return values.toString();
	}

	/** A fling from left to right, as a finger makes it. */
	static void swipeRight(View v) {
		// Down at x 10, move to 150, up at 300, all at y 50 within 40 ms and sharing one down
		// time, so the chart sees a rightward fling.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 50, 0));
	}

	/** A day's value stored in the events cache as DGHService stores it: key "day.label". */
	public static void cache(Context ctx, long day, String label, String value, String unit) {
		EventStruct es = new EventStruct();
		// The key format, day seconds then "." then label, is the one getEventFromKey looks up.
		es.key = day + "." + label;
		es.type = "WITHINGS.ACTIVITY";
		es.label = label;
		es.value = value;
		es.descriptor = unit;
		// day is in seconds, so it is scaled to milliseconds; start and end are the same instant.
		es.startDate = es.endDate = DateUtils.toISO8601(day * 1000L);
		new EventsDB(ctx).newEvent(es);
	}

	/** A self-report sent to the server as SelfReportingActivity sends it, at the given time (seconds). */
	public static void send(Context ctx, String label, String value, String unit, long time) {
		// One SELF_REPORT event whose single attribute is keyed by the label and holds the value
		// and unit.
		Event ev = new Event();
		ev.setType("SELF_REPORT");
		ev.setLabel(label);
		// time is in seconds and is scaled to milliseconds for the ISO 8601 string.
		ev.setStartTime(DateUtils.toISO8601(time * 1000L));
		ev.setEndTime(ev.getStartTime());
		EntryValue v = new EntryValue();
		v.setValue(value);
		v.setDescriptor(unit);
		AttributeMap.Entry e = new AttributeMap.Entry();
		e.setKey(label);
		e.setValue(v);
		ev.setAttributes(new AttributeMap());
		ev.getAttributes().getEntry().add(e);
		Events evs = new Events();
		evs.getEvents().add(ev);
		boolean[] done = new boolean[1];
		UserManager.getInstance_2().addEvents(ctx, evs, new AddEventsCallback() {
			public void onAddEventsSuccess() { done[0] = true; }
			public void onAddEventsError(Exception ex) { throw new AssertionError(ex); }
			public void onAddEventsHTTPError(HTTPException ex) { throw new AssertionError(ex.getErrorMessage()); }
		});
		// Returns only after the server accepted the event; either error callback fails the test.
		TestUser.await(() -> done[0]);
	}
}
