/*
 * Shows one week of daily values for the metric picked in a spinner as a seven-bar chart, with the
 * week's total and average below it, reading each day from a local events database keyed by day
 * and metric name. nSelectedWeek picks the week: 0 is the current week and negative values go back
 * in time. Chart swipes, oneWeekBack and oneWeekForth change it, and onItemSelected sets mSelected
 * and mUnit; each then calls loadDataFromCache, which rebuilds the chart and labels. When a past
 * week lacks a non-sleep day, tryLoadDataFromAggregator requests that week from UserManager,
 * stores the result and redraws once more without fetching again.
 */
package com.example.clientapp.progress;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.clientapp.OnSwipeTouchListener;
import com.example.clientapp.R;
import com.example.clientapp.StyleUtils;
import com.example.clientapp.dgh.DGHConnectivityChangeListener;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.valtazo.RESTLayer.DateUtils;
import com.valtazo.RESTLayer.UserManager;
import com.valtazo.RESTLayer.cache.persistence.EventStruct;
import com.valtazo.RESTLayer.cache.persistence.EventsDB;
import com.valtazo.RESTLayer.cache.persistence.Settings;
import com.valtazo.RESTLayer.cache.persistence.SettingsDBEntry;
import com.valtazo.RESTLayer.callbacks.GetEventsCallback;
import com.valtazo.RESTLayer.exceptions.HTTPException;
import com.valtazo.RESTLayer.marshalling.model.AttributeMap;
import com.valtazo.RESTLayer.marshalling.model.EntryValue;
import com.valtazo.RESTLayer.marshalling.model.Event;
import com.valtazo.RESTLayer.marshalling.model.Events;
import com.valtazo.devices.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class WeekProgressFragment extends Fragment implements
		AdapterView.OnItemSelectedListener, OnChartValueSelectedListener {

	BarChart mBarChart;
	BarDataSet mDataSet;
	ArrayList<String> mxVals;
	Spinner mSelectedValue;
	TextView tvAverage, tvTotal, tvTitle;

	// 0 -6
	int nCurrentDay = 0;
	/**
	 * Metric name used as the key suffix in EventsDB lookups and as the data set label; "sleep" is
	 * a derived metric built from two stored keys.
	 */
	String mSelected = "steps";
	/**
	 * Appended to the total and average labels, and for distance also passed to Utils.convertValue
	 * as the target unit.
	 */
	String mUnit = "";
	boolean bLoading = true;

	// 0 current week -1 week before -2 two weeks before
	int nSelectedWeek = 0;


	/**
	 * Views must be looked up before the first loadDataFromCache call, because that method writes
	 * tvTitle, tvAverage and tvTotal.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.week_layout, container,
				false);
		mBarChart = (BarChart) rootView.findViewById(R.id.last_week_bar_chart);
		tvAverage = (TextView) rootView.findViewById(R.id.tvAverage);
		tvTotal = (TextView) rootView.findViewById(R.id.tvWeekTotal);
		tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);

		mBarChart.setOnChartValueSelectedListener(this);

		mBarChart.setDrawYValues(true);
		mBarChart.setDrawValueAboveBar(true);
		mBarChart.setDescription("");
		mBarChart.setMaxVisibleValueCount(60);
		mBarChart.set3DEnabled(false);
		mBarChart.setPinchZoom(false);
		mBarChart.setUnit(mUnit);
		mBarChart.setDrawGridBackground(false);
		mBarChart.setDrawHorizontalGrid(true);
		mBarChart.setDrawVerticalGrid(false);
		mBarChart.setValueTextSize(10);

		mBarChart.setDrawBorder(false);
		mBarChart.setBackgroundColor(Color.WHITE);
		XLabels xl = mBarChart.getXLabels();

		xl.setPosition(XLabels.XLabelPosition.BOTTOM);
		xl.setCenterXLabelText(true);
		xl.setTextColor(Color.BLACK);

		YLabels yl = mBarChart.getYLabels();
		yl.setLabelCount(5);
		yl.setPosition(YLabels.YLabelPosition.LEFT);
		yl.setTextColor(Color.BLACK);
		// Draws the default "steps" week before the spinner is wired; the call at the end of the
		// method redraws it after the spinner's adapter and listener are set.
		loadDataFromCache(true);

		mBarChart.setDrawLegend(false);

		nSelectedWeek = 0;

		// A left swipe moves one week toward the present and stops at 0. A right swipe steps back
		// with no lower limit, unlike oneWeekBack.
		mBarChart.setOnTouchListener(new OnSwipeTouchListener(getActivity().getBaseContext()) {

			@Override
			public void onSwipeLeft() {
				Log.d("SWIPE_TEST", "Left");
				if (nSelectedWeek < 0) {
					nSelectedWeek++;
					loadDataFromCache(true);
				}
				
			}

			@Override
			public void onSwipeRight() {
				Log.d("SWIPE_TEST", "Right");
				nSelectedWeek--;
				loadDataFromCache(true);
			}


		});

		mSelectedValue = (Spinner) rootView
				.findViewById(R.id.activities_spinner);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this.getActivity(), R.array.activities,
				R.layout.spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mSelectedValue.setAdapter(adapter);
		mSelectedValue.setOnItemSelectedListener(this);

		loadDataFromCache(true);
		return rootView;
	} // onCreateView()

	/**
	 * With bReloadMissingdata true, a past week with a missing day may start an aggregator fetch;
	 * the fetch callback passes false so a day that is still missing cannot start another fetch.
	 */
	private void loadDataFromCache(boolean bReloadMissingdata) {
		ArrayList<BarEntry> yVals = new ArrayList<BarEntry>();
		ArrayList<String> xVals = new ArrayList<String>();
		float fTotal = 0;
		float fAVG = 0;

		if (nSelectedWeek == 0) {

			tvTitle.setText(getResources().getString(R.string.this_week));
			// current week

			Calendar cal = new GregorianCalendar();
			// Utils.today() is scaled by 1000 here, so it is treated as seconds.
			cal.setTimeInMillis(Utils.today() * 1000L);
			int nDayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

			nDayOfWeek--; // 1 - 7 --> 0 - 6

			// shift so that Monday is 0 and Sunday is 6
			nDayOfWeek = (nDayOfWeek + 6) % 7;

			// Worked example: on a Wednesday DAY_OF_WEEK is 4, which becomes 3 and then (3+6)%7 =
			// 2, so Monday through Wednesday are drawn from data.
			nCurrentDay = nDayOfWeek;

			// set calendar to monday
			cal.add(Calendar.DAY_OF_MONTH, -nDayOfWeek);

			EventsDB evDB = new EventsDB(getActivity().getApplicationContext());

			// from today and decrease to monday -> monday has index 0
			for (int i = nDayOfWeek; i >= 0; i--) {
				// On that Wednesday i runs 2, 1, 0, giving bar x positions nDayOfWeek - i = 0, 1,
				// 2 and keys built from Utils.nDaysAgo(2), nDaysAgo(1) and nDaysAgo(0).
				xVals.add(cal.getDisplayName(Calendar.DAY_OF_WEEK,
						Calendar.SHORT, Locale.getDefault()));

				// sleep is the sum of light and deep sleep, shown in hours
				if (mSelected.equals("sleep")) {
					// Despite the name, this holds hours after the division: light 18000 s plus
					// deep 7200 s gives 25200 / 3600 = 7.0. A day with deep sleep but no light
					// sleep is drawn as 0.
					float totalsleep_in_sec = 0;
					EventStruct evLightSleep = evDB.getEventFromKey(String
							.valueOf(Utils.nDaysAgo(i)) + ".lightsleepduration");
					if (evLightSleep != null) {
						totalsleep_in_sec += Integer
								.parseInt(evLightSleep.value);
						EventStruct evDeepSleep = evDB
								.getEventFromKey(String.valueOf(Utils
										.nDaysAgo(i)) + ".deepsleepduration");
						totalsleep_in_sec = (totalsleep_in_sec + (evDeepSleep != null ? Integer
								.parseInt(evDeepSleep.value) : 0)) / 3600f;
						fTotal += totalsleep_in_sec;
						yVals.add(new BarEntry(totalsleep_in_sec, nDayOfWeek
								- i));
					} else {
						yVals.add(new BarEntry(0, nDayOfWeek - i));
					}

				} else {

					EventStruct evstruct = evDB.getEventFromKey(String
							.valueOf(Utils.nDaysAgo(i)) + "." + mSelected);
					if (evstruct != null) {
						float dCurrY = Float.parseFloat(evstruct.value);
						// Distance is stored with a descriptor; the value and descriptor are
						// wrapped in an EntryValue and converted into mUnit before plotting and
						// summing.
						if (mSelected.equals("distance")) {
							EntryValue ev = new EntryValue();
							ev.setValue(evstruct.value);
							ev.setDescriptor(evstruct.descriptor);
							EntryValue convertedValue = Utils.convertValue(ev,
									mUnit);
							dCurrY = Float.parseFloat(convertedValue.getValue());
						}
						fTotal += dCurrY;

						yVals.add(new BarEntry(dCurrY, nDayOfWeek - i));
					} else {
						yVals.add(new BarEntry(0, nDayOfWeek - i));
					}

				}

				cal.add(Calendar.DAY_OF_MONTH, +1);
			}

			// add rest of days with zero data
			// nDayOfWeek = 0 means no day completed yet

			for (int i = nDayOfWeek + 1; i <= 6; i++) {
				xVals.add(cal.getDisplayName(Calendar.DAY_OF_WEEK,
						Calendar.SHORT, Locale.getDefault()));
				// Future days still get a weekday label and a zero bar, so the chart always has
				// seven bars.
				yVals.add(new BarEntry(0, i));
				cal.add(Calendar.DAY_OF_MONTH, 1);

			}

			// Divides by the days elapsed including today, so future days don't lower the average;
			// e.g. 9000 steps by Wednesday gives 9000 / 3 = 3000. Elapsed days with no data still
			// count.
			fAVG = fTotal / (nCurrentDay + 1.0f);

		} else if (nSelectedWeek < 0) {

			if (nSelectedWeek == -1) {
				tvTitle.setText(getResources().getString(R.string.last_week));
			} else {
				tvTitle.setText(String.valueOf(-nSelectedWeek) + " "
						+ getResources().getString(R.string.weeks_ago));
			}

			EventsDB evDB = new EventsDB(getActivity().getApplicationContext());

			// getLastMonday is given milliseconds, and its result is multiplied by 1000 below, so
			// lastMonday is in seconds.
			long lastMonday = Utils.getLastMonday(Utils.today() * 1000L);

			boolean bMissingData = false;
			// This calendar only supplies weekday names, which repeat every seven days, so
			// starting it at lastMonday labels the bars Monday to Sunday for any past week.
			Calendar cl = new GregorianCalendar();
			cl.setTimeInMillis(lastMonday * 1000);

			// For nSelectedWeek = -1, i runs from -7 to -1, so nDaysBeforeDate(-i, ...) reads 7
			// down to 1 days before lastMonday; for -2 it reads 14 down to 8.
			int howManyDaysBackSelectedWeekStart = nSelectedWeek * 7;
			int howManyDaysBackSelectedWeekEnd = howManyDaysBackSelectedWeekStart + 7;

			int index = 0;
			for (int i = howManyDaysBackSelectedWeekStart; i < howManyDaysBackSelectedWeekEnd; i++) {
				xVals.add(cl.getDisplayName(Calendar.DAY_OF_WEEK,
						Calendar.SHORT, Locale.getDefault()));

				Log.d("TEST_WEEK", String.valueOf(i));

				if (mSelected.equals("sleep")) {
					float totalsleep_in_sec = 0;
					EventStruct evLightSleep = evDB
							.getEventFromKey(String.valueOf(Utils
									.nDaysBeforeDate(-i, lastMonday * 1000))
									+ ".lightsleepduration");
					if (evLightSleep != null) {
						totalsleep_in_sec += Integer
								.parseInt(evLightSleep.value);
						EventStruct evDeepSleep = evDB
								.getEventFromKey(String.valueOf(Utils
										.nDaysBeforeDate(-i, lastMonday * 1000))
										+ ".deepsleepduration");
						// Same light-plus-deep rule as the current week. Missing sleep days do not
						// set bMissingData, so they never start a fetch.
						totalsleep_in_sec = (float) ((totalsleep_in_sec + (evDeepSleep != null ? Integer
								.parseInt(evDeepSleep.value) : 0)) / 3600.0);
						fTotal += totalsleep_in_sec;
						yVals.add(new BarEntry(totalsleep_in_sec, index));
					} else {
						yVals.add(new BarEntry(0, index));
					}
				} else {
					EventStruct evstruct = evDB.getEventFromKey(String
							.valueOf(Utils.nDaysBeforeDate(-i, lastMonday * 1000))
							+ "." + mSelected);
					if (evstruct != null) {
						float dCurrY = Float.parseFloat(evstruct.value);
						if (mSelected.equals("distance")) {
							EntryValue ev = new EntryValue();
							ev.setValue(evstruct.value);
							ev.setDescriptor(evstruct.descriptor);
							EntryValue convertedValue = Utils.convertValue(ev,
									mUnit);
							dCurrY = Float.parseFloat(convertedValue.getValue());
						}
						fTotal += dCurrY;
						yVals.add(new BarEntry(dCurrY, index));
					} else {
						yVals.add(new BarEntry(0, index));
						bMissingData = true;
					}

				}

				index++;
				cl.add(Calendar.DAY_OF_MONTH, +1);
			}
			// A past week is complete, so the total is always divided by all seven days, including
			// days with no data.
			fAVG = fTotal / 7.0f;
			// The fetch needs both a missing day and permission from the caller, and it is skipped
			// when DGHConnectivityChangeListener reports no connection.
			if (bMissingData && bReloadMissingdata) {
				// try to update data from aggregator
				if (DGHConnectivityChangeListener
						.isOnline(getActivity())) {
					tryLoadDataFromAggregator();
				}

			}
		}

		// A new data set is built on every call, so nothing from the previously shown week or
		// metric carries over.
		BarDataSet set1 = new BarDataSet(yVals, mSelected);
		set1.setBarSpacePercent(35f);

		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(set1);

		BarData data = new BarData(xVals, dataSets);
		mBarChart.setData(data);

		// color
		mBarChart.getDataSetByIndex(0).setColor(Color.rgb(255, 153, 0));
		// The legend's color array is written in place to match the bar color, although the legend
		// is hidden in onCreateView.
		mBarChart.getLegend().getColors()[0] = Color.rgb(255, 153, 0);

		mBarChart.setValueTextColor(Color.BLACK);
		// dimm shadow
		mBarChart.setDrawBarShadow(false);

		mBarChart.setUnit(mUnit);
		mBarChart.invalidate();

		// String.format uses the default locale, so the decimal separator follows the device
		// settings.
		tvAverage.setText(getResources().getString(R.string.average) + ": "
				+ String.format("%.1f", fAVG) + " " + mUnit);

		tvTotal.setText(getResources().getString(R.string.total) + ": "
				+ String.format("%.1f", fTotal) + " " + mUnit);
	}

	/**
	 * Shows an indeterminate progress dialog and requests the selected week's events. The local
	 * callback dismisses the dialog on every outcome and, on success, stores the events and
	 * redraws.
	 */
	private void tryLoadDataFromAggregator() {

		final ProgressDialog progress = ProgressDialog.show(getActivity(),
				getResources().getString(R.string.loading),
				getResources().getString(R.string.please_wait), true);

		StyleUtils.progressDialogRestyling(getActivity()
				.getApplicationContext(), progress);
		// The callback may run after the user has left the screen, when getActivity() is null.
		final Context appContext = getActivity().getApplicationContext();

		// Keeps its own reference to the dialog so each callback can dismiss it without touching
		// the fragment.
		final class ActualGetEventsCallback extends GetEventsCallback {

			ProgressDialog progress;

			public ActualGetEventsCallback(ProgressDialog pd) {
				progress = pd;
			}

			@Override
			public void onGetEventsHTTPError(HTTPException HTTPExc) {
				progress.dismiss();
				Log.d("TEST", "onGetEventsHTTPError");
			}

			@Override
			public void onGetEventsError(Exception exc) {
				progress.dismiss();
				Toast.makeText(appContext,
						"An Error occured!", Toast.LENGTH_LONG).show();
				Log.d("TEST", "onGetEventsHTTPError");
				Log.d("TEST", "onGetEventsError");
			}

			@Override
			public void onGetEventsSuccess(Events events) {
				// A null or empty result stores nothing and skips the redraw, but the dialog is
				// still dismissed below.
				if (events != null && events.getEvents().size() > 0) {

					EventsDB evsDB = new EventsDB(appContext);
					List<EventStruct> evs = new ArrayList<EventStruct>();

					for (Event ev : events.getEvents()) {
						try {
							Float val = 0.f;
							// load the processed events --- are found in
							// events.getEvents()
							// we just need to store this data in the sqlite

							long ts = DateUtils.toMillis(ev.getStartTime());
							// The day offset from today is turned back into a key prefix via
							// Utils.nDaysAgo, so stored keys follow the same "day.metric" form
							// that loadDataFromCache reads.
							int nDays = Utils.daysDiffernceFromToday(ts);

							Iterator<AttributeMap.Entry> iter = ev.getAttributes()
									.getEntry().iterator();

							while (iter.hasNext()) {
								AttributeMap.Entry entry = iter.next();
								EventStruct es = new EventStruct();
								es.key = String.valueOf(Utils.nDaysAgo(-nDays))
										+ "." + ev.getLabel();
								// The value and the descriptor both come from the first attribute
								// entry of the event.
								es.value = ev.getAttributes().getEntry().get(0)
										.getValue().getValue();
								es.label = ev.getLabel();
								es.type = ev.getType();
								es.startDate = ev.getStartTime();
								es.endDate = ev.getEndTime();
								es.descriptor = ev.getAttributes().getEntry()
										.get(0).getValue().getDescriptor();

								evs.add(es);
							}

						} catch (Exception ex) {

						}
					}

					// Events that threw in the loop above are skipped, so one bad event does not
					// stop the others from being stored.
					evsDB.addEventList(evs);

					// The fragment may have been detached while the request ran; it redraws only
					// when still added, passing false so a still-missing day cannot start another
					// fetch.
					if (isAdded())
						loadDataFromCache(false);
				} // if

				progress.dismiss();
			} // onGetEventsSuccess
		} // ActualGetEventsCallback

		// determine start and end time
		long lastMonday = Utils.getLastMonday(Utils.today() * 1000L);

		Calendar cl = new GregorianCalendar();
		cl.setTimeInMillis(lastMonday * 1000);

		int nDiff = Utils.daysDiffernceFromToday(cl.getTimeInMillis());

		// The range is built from the week offset and nDiff, the day difference between today and
		// lastMonday. For nSelectedWeek = -1 it gives start = nDiff - 8 and end = nDiff - 1, which
		// are negated and passed to Utils.nDaysAgo.
		int howManyDaysBackSelectedWeekStart = (nSelectedWeek * 7) - 1 + nDiff;
		int howManyDaysBackSelectedWeekEnd = howManyDaysBackSelectedWeekStart + 7;

		// setup request

		Event example = new Event();
		example.setStartTime(DateUtils.toISO8601(Utils
				.nDaysAgo(-howManyDaysBackSelectedWeekStart) * 1000L));
		example.setEndTime(DateUtils.toISO8601(Utils
				.nDaysAgo(-howManyDaysBackSelectedWeekEnd) * 1000L));

		UserManager um = UserManager.getInstance_2();
		// The request result comes back only through ActualGetEventsCallback, which owns
		// dismissing the progress dialog.
		um.getEventsByExample(getActivity().getApplicationContext(), example,
				new ActualGetEventsCallback(progress));

	}

	/**
	 * The spinner's item text is used directly as the metric key, so the entries in
	 * R.array.activities must match the key suffixes stored in EventsDB.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		mSelected = (String) parent.getItemAtPosition(position);

		// An empty item leaves the previous metric's chart and unit on screen.
		if (mSelected.equals(""))
			return;

		// A metric matching none of these branches keeps the unit of the previously selected
		// metric.
		if (mSelected.equals("steps"))
			mUnit = " ";
		else if (mSelected.equals("elevation"))
			mUnit = " m";
		else if (mSelected.equals("calories"))
			mUnit = " kcal";
		
		else if (mSelected.equals("distance")) {
			// "km" is the distance default when no DISTANCE_UOM setting is stored.
			mUnit = "km";
			
			/*
			 * we need units according to preferences
			 */
			Settings settingsDB = new Settings(getActivity().getApplicationContext());
			SettingsDBEntry pref = settingsDB.getSettingFromKey("DISTANCE_UOM");
			
			if(pref != null) {
				// The stored preference replaces the "km" default and becomes the conversion
				// target for distance values.
				mUnit = pref.value1;
			}
		}

		else if (mSelected.equals("soft"))
			mUnit = " s";
		else if (mSelected.equals("moderate"))
			mUnit = " s";
		else if (mSelected.equals("intense"))
			mUnit = " s";

		else if (mSelected.equals("wakeupduration"))
			mUnit = " s";
		else if (mSelected.equals("lightsleepduration"))
			mUnit = " s";
		else if (mSelected.equals("deepsleepduration"))
			mUnit = " s";
		else if (mSelected.equals("durationtosleep"))
			mUnit = " s";

		else if (mSelected.equals("wakeupcount"))
			mUnit = " ";
		else if (mSelected.equals("sleep"))
			mUnit = " h";

		// A metric change always redraws with fetching allowed, so it may fetch missing days for a
		// past week.
		loadDataFromCache(true);

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Tapping a bar changes nothing.
	 */
	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {

	}

	@Override
	public void onNothingSelected() {

	}

	/**
	 * Goes back one week at a time, down to at most seven weeks before the current week.
	 */
	public void oneWeekBack(View view) {
		if (nSelectedWeek > -7) {
			nSelectedWeek--;
			loadDataFromCache(true);
		}
	}

	/**
	 * Moves forward one week and stops at the current week, matching the left-swipe limit.
	 */
	public void oneWeekForth(View view) {
		if (nSelectedWeek < 0) {
			nSelectedWeek++;
			loadDataFromCache(true);
		}

	}

}
