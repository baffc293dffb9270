/*
 * Plots about thirty days of one selected health measurement on a line chart, and swiping moves
 * the window back or forward a month at a time. Every redraw goes through drawChart. It first
 * rebuilds the chart from the local events cache and asks the server through
 * UserManager.getEventsByExample only when a day is missing from the cache and the device is
 * online. The spinner choice (mSelected), its unit label (mUnit) and the month offset
 * (nSelectedMonth) are shared fields read by every drawing path, so they are set before drawChart
 * runs. Sleep is plotted as light plus deep sleep in hours, fetched by two chained requests whose
 * callbacks finish the drawing later.
 */
package com.example.clientapp.progress;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.LimitLine;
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

public class MonthProgressFragment extends Fragment implements AdapterView.OnItemSelectedListener {

	/**
	 * List of measurement types; its selection callback sets mSelected and mUnit and then redraws.
	 */
	Spinner mSelectedValue;
	TextView tvTitle;
	LineChart mLineChart;
	/**
	 * The only data set ever plotted. Each drawing path replaces it with an empty set before
	 * filling it, and the server callbacks add to whichever set is current when they run.
	 */
	LineDataSet mHPDataSet;
	LineDataSet mWeightDataSet;
	/**
	 * Date labels for the x axis, rebuilt together with mHPDataSet and appended as values are
	 * read.
	 */
	ArrayList<String> mxVals;
	/**
	 * Unit label passed to setUnit. onItemSelected sets it per type, and the distance conversion
	 * overwrites it with the converted value's descriptor.
	 */
	String mUnit = "";
	/**
	 * Type name used both as the cache key suffix and as the server event label; the starting
	 * value selects the Heart Pulse reference lines.
	 */
	String mSelected = "Heart Pulse";
	/**
	 * Month offset: 0 is the current window, -1 the one before, and so on. The swipe handlers keep
	 * it at or below 0.
	 */
	int nSelectedMonth = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Nothing is drawn here; the first chart comes from the spinner's selection callback, and
		// later charts from swipes and onResume.
		View rootView = inflater.inflate(R.layout.line_chart, container, false);
		mLineChart = (LineChart) rootView.findViewById(R.id.chart);
		mSelectedValue = (Spinner) rootView.findViewById(R.id.measure_spinner);
		tvTitle = (TextView) rootView.findViewById(R.id.tvMonthTitle);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.measurement_type, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSelectedValue.setAdapter(adapter);
		mSelectedValue.setOnItemSelectedListener(this);
		
		mLineChart.setBackgroundColor(Color.BLACK);
		tvTitle.setText(getActivity().getResources().getString(R.string.current_month));
		mLineChart.setOnTouchListener(new OnSwipeTouchListener(getActivity().getApplicationContext()) {
		    @Override
		    public void onSwipeRight() {
		    	Log.d("SWIPE_TEST", "Right");		    	

		    	// Swiping right moves one window back with no lower bound; going from -2 to -3
		    	// sets the title to "3" followed by the months_ago string.
		    	nSelectedMonth--;
		    	if(nSelectedMonth == -1)
		    		tvTitle.setText(getActivity().getResources().getString(R.string.last_month));
		    	else
		    		tvTitle.setText(String.valueOf(-nSelectedMonth) + " " + getActivity().getResources().getString(R.string.months_ago));
		    	drawChart();
		    }
		    @Override
		    public void onSwipeLeft() {
		    	Log.d("SWIPE_TEST", "Left");
		    	// Swiping left moves forward only while in the past, so the current window (0) is
		    	// the latest one reachable.
		    	if (nSelectedMonth<0)
		    	{
		    		nSelectedMonth++;
		    		if (nSelectedMonth == 0)
		    			tvTitle.setText(getActivity().getResources().getString(R.string.current_month));
		    		else if (nSelectedMonth == -1)
		    			tvTitle.setText(getActivity().getResources().getString(R.string.last_month));
		    		else
			    		tvTitle.setText(String.valueOf(-nSelectedMonth) + " " + getActivity().getResources().getString(R.string.months_ago));

			    	drawChart();
		    	}		    	
		    }
		});

		mLineChart.getYLabels().setTextColor(Color.WHITE);
		mLineChart.setBackgroundColor(Color.TRANSPARENT);
		mLineChart.setDrawLegend(false);
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Returning to the screen resets a paged-back chart to the current window; at 0 the
		// existing chart is kept without reloading.
		if (nSelectedMonth != 0) {
			nSelectedMonth = 0;
			tvTitle.setText(getActivity().getResources().getString(R.string.current_month));
			drawChart();
		}
	}

	protected boolean connected() {
		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and that counts as offline.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	public void drawChart() {

		// The cache pass draws whatever it found, whatever it returns; the server is asked only
		// when some day was missing. Sleep has its own path because it combines two event types.
		if (!chartFromCache()) {
			if (connected()) {
				if( !mSelected.equals("sleep") ){
					chart();
				}
				else
				{
					chartSleep();
				}
									
			} else {
				// Offline with an incomplete cache: the partial chart from the cache stays on
				// screen, and this dialog only informs the user.
				AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
				builder1.setMessage("Internet Connection  Required");
				builder1.setCancelable(true);
				builder1.setTitle("Loading data from cache");
				
				builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				AlertDialog alert11 = builder1.create();
				alert11.show();
				StyleUtils.progressDialogRestyling(getActivity().getApplicationContext(), alert11);
			}
		}
	}
	
	/**
	 * Builds the chart from EventsDB with one lookup per day and returns true only if all 30
	 * lookups found an event. A day whose value fails to parse is dropped inside the catch without
	 * marking the cache incomplete.
	 */
	public boolean chartFromCache(){
		
		ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
		mHPDataSet = new LineDataSet(valsComp1, mSelected);
		mHPDataSet.setLineWidth(5f);
		mxVals = new ArrayList<String>();

		Calendar c = new GregorianCalendar();
		// Start of the window in days from today, equal to -30 + 30 * nSelectedMonth: 0 gives -30,
		// -1 gives -60 and -2 gives -90.
		int nDaysBack = -30 + (-nSelectedMonth * (-30));
		c.add(Calendar.DAY_OF_MONTH, nDaysBack);

		// Both bounds start at 0, so the y range always includes zero.
		Float maxY = 0f;
		Float minY = 0f;

		boolean bDataInCache = true;

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(mHPDataSet);
		EventsDB evDB = new EventsDB(getActivity());
		Settings st = new Settings(getActivity());

		// The day argument starts at -nDaysBack and drops by one each step: for the current month
		// it runs from 30 down to 1. Each value is joined with the type name into a key such as
		// "<day>.steps".
		for (int i = 0; i < 30; i++) {
			try {
				String key = String.valueOf(Utils.nDaysAgo(-nDaysBack - i)) + "." + mSelected;

				// Sleep has no cached value of its own. Light sleep is looked up here and deep
				// sleep is added further down.
				if (mSelected.equals("sleep")) {
					key = String.valueOf(Utils.nDaysAgo(-nDaysBack - i)) + "." + "lightsleepduration";
				}

				EventStruct es = evDB.getEventFromKey(key);

				if (es == null) {
					// One missing day makes the whole pass report a miss, but the loop goes on so
					// that the days it found still appear.
					bDataInCache = false;
					continue;
				}

				Float y = 0f;

				Date d = DateUtils.toDate(es.startDate);

				// The label is added before the value is parsed, so a parse failure leaves a label
				// with no point.
				mxVals.add(DateUtils.toFormat(d, DateUtils.getDayMonthYearFormat()));

				y = Float.parseFloat(es.value);

				if (mSelected.equals("distance")) {
					String distance_UoM = "km";
					

					// Distance is converted to the unit stored under DISTANCE_UOM, or to "km" when
					// that setting is absent. The descriptor returned by the conversion becomes
					// the axis unit.
					SettingsDBEntry pref = st.getSettingFromKey("DISTANCE_UOM");

					if (pref != null) {
						distance_UoM = pref.value1;
					}
					EntryValue ev = new EntryValue();
					ev.setValue(es.value);
					ev.setDescriptor(es.descriptor);

					Utils.convertValue(ev, distance_UoM);

					y = Float.parseFloat(ev.getValue());

					mUnit = ev.getDescriptor();

				}

				if (mSelected.equals("sleep")) {
					// value += deep sleep
					String key1 = String.valueOf(Utils.nDaysAgo(-nDaysBack - i)) + "." + "deepsleepduration";
					es = evDB.getEventFromKey(key1);
					if (es != null) {
						Float y2 = Float.parseFloat(es.value);
						y += y2;
					}
					// The sum of light and deep sleep is divided by 3600 to match the " h" unit:
					// 18000 plus 7200 gives 25200, plotted as 7.0. With no deep-sleep entry, only
					// the light value is divided.
					y /= 3600;
				}

				// x is the day index i, not a running count, so missing days leave gaps along the
				// x axis.
				Entry c1e1 = new Entry(y, i);
				if (y > maxY)
					maxY = y;
				if (y < minY)
					minY = y;

				mHPDataSet.addEntry(c1e1);

			} catch (Exception ex) {

			}
		}

		ArrayList<String> mxVals = (ArrayList<String>) this.mxVals;

		LineData data = new LineData(mxVals, dataSets);

		mLineChart.setData(data);

		// Dashed reference lines: 10000 for steps, and 50, 85 and 95 in green, yellow and red for
		// Heart Pulse. Other types get none.
		if (mSelected.equals("steps")) {
			LimitLine ll = new LimitLine(10000);
			ll.setLineColor(Color.GREEN);
			ll.setLineWidth(3f);
			ll.enableDashedLine(25f, 5f, 1f);

			data.addLimitLine(ll);

		} else if (mSelected.equals("Heart Pulse")) {
			LimitLine ll = new LimitLine(50);
			ll.setLineColor(Color.GREEN);
			ll.setLineWidth(3f);
			ll.enableDashedLine(25f, 5f, 1f);

			data.addLimitLine(ll);

			LimitLine ll2 = new LimitLine(85);
			ll2.setLineColor(Color.YELLOW);
			ll2.setLineWidth(3f);
			ll2.enableDashedLine(25f, 5f, 1f);

			data.addLimitLine(ll2);

			LimitLine ll3 = new LimitLine(95);
			ll3.setLineColor(Color.RED);
			ll3.setLineWidth(3f);
			ll3.enableDashedLine(25f, 5f, 1f);

			data.addLimitLine(ll3);
		}

		// Adds ten percent padding on each side. With values from 60 to 90 the bounds are 0 and
		// 90, so the axis runs from -9 to 99. With no points both bounds are 0 and the range
		// collapses.
		float range = (maxY - minY) * 0.1f;
		mLineChart.setYRange(minY - range, maxY + range, true);

		Legend leg = mLineChart.getLegend();
		

		mLineChart.setUnit(mUnit);

		mLineChart.getXLabels().setTextColor(Color.WHITE);
		

		// Index 0 is mHPDataSet, the only set added to dataSets.
		mLineChart.getData().getDataSetByIndex(0).setColor(getActivity().getResources().getColor(R.color.apptheme_color));
		mLineChart.getData().getDataSetByIndex(0).setCircleColor(getActivity().getResources().getColor(R.color.apptheme_color));
		
		mLineChart.getPaint(5).setColor(Color.WHITE);
		leg.setTextColor(Color.WHITE);


		mLineChart.invalidate();

		return bDataInCache;
	}

	/**
	 * Requests the selected type's events for the window from the server and draws them in the
	 * callback, replacing the partial chart from the cache. The progress dialog shown here is
	 * dismissed by each callback method.
	 */
	public void chart() {
		ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
		mHPDataSet = new LineDataSet(valsComp1, mSelected);
		mHPDataSet.setLineWidth(5f);
		mxVals = new ArrayList<String>();

		final ProgressDialog progress = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(getActivity().getApplicationContext(), progress);

		Event example = new Event();

		Calendar cStart = new GregorianCalendar();
		// The start matches chartFromCache, and the end is 31 days later. For the current month
		// the request therefore spans from 30 days ago to one day ahead, so it takes in today.
		int nDaysBack = -30 + (-nSelectedMonth * (-30));
		cStart.add(Calendar.DAY_OF_MONTH, nDaysBack);
		Calendar cEnd = new GregorianCalendar();
		cEnd.add(Calendar.DAY_OF_MONTH, nDaysBack + 31);

		example.setStartTime(DateUtils.toISO8601(cStart.getTimeInMillis()));
		example.setEndTime(DateUtils.toISO8601(cEnd.getTimeInMillis()));
		example.setLabel(mSelected);

		UserManager um = UserManager.getInstance_2();

		// Holds the dialog so that the success path and both error paths can close it once the
		// reply arrives.
		final class ActualGetEventsCallback extends GetEventsCallback {

			ProgressDialog progress;

			public ActualGetEventsCallback(ProgressDialog progress) {
				this.progress = progress;
			}

			/**
			 * Runs when the reply arrives, which may be after the fragment has left its activity.
			 */
			@Override
			public void onGetEventsSuccess(Events evts) {
				// The user may have left the screen while the request ran: nothing to draw.
				if (!isAdded()) {
					progress.dismiss();
					return;
				}

				// A null or empty result clears the chart instead of keeping the drawing from the
				// cache.
				if (evts != null && evts.getEvents().size() > 0) {
					int i = 0;
					Float maxY = 0f;
					Float minY = 0f;
					ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
					dataSets.add(mHPDataSet);

					Settings st = new Settings(getActivity());
					List<Event> evList = evts.getEvents();

					// Comparing seconds keeps the int cast of the difference in range for spans of
					// up to about 68 years. An unparsable start time compares as equal.
					Collections.sort(evList, new Comparator<Event>() {

						public int compare(Event lhs, Event rhs) {
							try {
								// ascending by start time, compared in seconds
								Long ls = DateUtils.toMillis(lhs.getStartTime()) / 1000;
								Long rs = DateUtils.toMillis(rhs.getStartTime()) / 1000;
								int dif = (int) (ls - rs);
								Log.d("GRAPH_DEBUG", "ls: " + ls + " rs: " + rs + " diff: " + String.valueOf(dif));
								return dif;
							} catch (ParseException e) {

								e.printStackTrace();
								Log.d("GRAPH_DEBUG", "AAAAAAAAAhhhhhhhhhhHI");
								return 0;
							}

						}
					});

					Iterator<Event> it = evList.iterator();

					// An event can hold several attributes. Only those keyed by the selected type
					// become points, numbered one after another by i in start-time order. An
					// exception skips the rest of that event's attributes.
					while (it.hasNext()) {
						Event ev = it.next();
						try {

							Float y = 0f;
							Iterator<AttributeMap.Entry> iter = ev.getAttributes().getEntry().iterator();
							while (iter.hasNext()) {
								AttributeMap.Entry item = iter.next();

								if (item.getKey().equals(mSelected)) {
									Date d = DateUtils.toDate(ev.getStartTime());
									mxVals.add(DateUtils.toFormat(d, DateUtils.getDayMonthYearFormat()));
									y = Float.parseFloat(item.getValue().getValue());

									if (mSelected.equals("distance")) {
										String distance_UoM = "km";

										SettingsDBEntry pref = st.getSettingFromKey("DISTANCE_UOM");

										if (pref != null) {
											distance_UoM = pref.value1;
										}
										EntryValue enva = new EntryValue();
										enva.setValue(item.getValue().getValue());
										enva.setDescriptor(item.getValue().getDescriptor());

										Utils.convertValue(enva, distance_UoM);

										y = Float.parseFloat(enva.getValue());

										mUnit = enva.getDescriptor();

									}

									Entry c1e1 = new Entry(y, i);
									if (y > maxY)
										maxY = y;
									if (y < minY)
										minY = y;

									mHPDataSet.addEntry(c1e1);
									Log.d("GRAPH_DEBUG", String.valueOf(DateUtils.toMillis(ev.getStartTime())) + "  " + String.valueOf(i) + " " + item.getValue().getValue());
									i++;

								}
							}
						} catch (Exception ex) {

						}
					}
					
					// Reads the local cache again, this time by today's key from Utils.today().
					EventsDB s = new EventsDB(getActivity().getApplicationContext());

					// Today's locally stored value is appended for the current month and every type
					// except sleep and wakeup ones, and only when the cache holds a value under today's key.
					if (nSelectedMonth == 0 && !mSelected.contains("sleep") && !mSelected.contains("wakeupduration") && !mSelected.contains("wakeupcount")) {
						
						EventStruct sr = s.getEventFromKey(Utils.today() + "." + mSelected);
						
						if(sr!=null){
							mxVals.add(DateUtils.toFormat(new Date(), DateUtils.getDayMonthYearFormat()));
							EntryValue enva = new EntryValue();
							enva.setValue(sr.value);
							enva.setDescriptor(sr.descriptor);
							// After the last fetched point, in the unit of the fetched points.
							float dCurrY = Float.parseFloat(Utils.convertValue(enva, mUnit).getValue());
							Entry curre1 = new Entry(dCurrY, i);
							if (dCurrY > maxY)
								maxY = dCurrY;
							if (dCurrY < minY)
								minY = dCurrY;
							mHPDataSet.addEntry(curre1);
							
							Log.d("GRAPH_DEBUG", "TODAY  " + String.valueOf(i) + " " + sr.value);
						}
						
					}

					LineData data = new LineData(mxVals, dataSets);

					mLineChart.setData(data);

					// Same reference lines and ten percent y padding as the pass over the cache.
					if (mSelected.equals("steps")) {
						LimitLine ll = new LimitLine(10000);
						ll.setLineColor(Color.GREEN);
						ll.setLineWidth(3f);
						ll.enableDashedLine(25f, 5f, 1f);

						data.addLimitLine(ll);

					} else if (mSelected.equals("Heart Pulse")) {
						LimitLine ll = new LimitLine(50);
						ll.setLineColor(Color.GREEN);
						ll.setLineWidth(3f);
						ll.enableDashedLine(25f, 5f, 1f);

						data.addLimitLine(ll);

						LimitLine ll2 = new LimitLine(85);
						ll2.setLineColor(Color.YELLOW);
						ll2.setLineWidth(3f);
						ll2.enableDashedLine(25f, 5f, 1f);

						data.addLimitLine(ll2);

						LimitLine ll3 = new LimitLine(95);
						ll3.setLineColor(Color.RED);
						ll3.setLineWidth(3f);
						ll3.enableDashedLine(25f, 5f, 1f);

						data.addLimitLine(ll3);
					}

					float range = (maxY - minY) * 0.1f;
					mLineChart.setYRange(minY - range, maxY + range, true);

					Legend leg = mLineChart.getLegend();
					
					mLineChart.getXLabels().setTextColor(Color.WHITE);
					mLineChart.setUnit(mUnit);
					
					mLineChart.getData().getDataSetByIndex(0).setColor(getActivity().getResources().getColor(R.color.apptheme_color));
					mLineChart.getData().getDataSetByIndex(0).setCircleColor(getActivity().getResources().getColor(R.color.apptheme_color));
					
					mLineChart.getPaint(5).setColor(Color.WHITE);
					leg.setTextColor(Color.WHITE);
					mLineChart.invalidate();
				} else {
					mLineChart.clear();
				}

				progress.dismiss();
			}

			@Override
			public void onGetEventsHTTPError(HTTPException exception) {
				progress.dismiss();
				Log.d("TEST", "onGetEventsHTTPError");
			}

			@Override
			public void onGetEventsError(Exception exception) {
				// Other errors close the dialog and show a toast; the chart is left as it was
				// drawn.
				progress.dismiss();
				Toast.makeText(progress.getContext().getApplicationContext(), "An Error occured!", Toast.LENGTH_LONG).show();
				Log.d("TEST", "onGetEventsHTTPError");
				Log.d("TEST", "onGetEventsError");
			}

		}

		um.getEventsByExample(getActivity().getApplicationContext(), example, new ActualGetEventsCallback(progress));

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The unit label is set before drawing. For distance, the stored DISTANCE_UOM value
		// replaces the "km" default.
		mSelected = (String) parent.getItemAtPosition(position);
		// Types not listed here, Heart Pulse among them, keep whatever unit was set before.
		if (mSelected.equals("steps"))
			mUnit = " ";
		else if (mSelected.equals("elevation"))
			mUnit = " m";
		else if (mSelected.equals("calories"))
			mUnit = " kcal";
		else if (mSelected.equals("distance")) {
			mUnit = "km";

			Settings st = new Settings(getActivity().getApplicationContext());
			SettingsDBEntry pref = st.getSettingFromKey("DISTANCE_UOM");

			if (pref != null) {
				mUnit = pref.value1;
			}
		} else if (mSelected.equals("soft"))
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
		
		// Every selection redraws at the current month offset; the offset is not reset.
		drawChart();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * First of two chained requests. It fetches light-sleep events for the window and passes them
	 * to getDeepSleepEvents, which keeps the same progress dialog open until the deep-sleep reply
	 * is drawn. If no light sleep comes back, the dialog closes and the chart keeps the drawing
	 * from the cache.
	 */
	private void chartSleep() {
		ArrayList<Entry> valsComp1 = new ArrayList<Entry>();
		mHPDataSet = new LineDataSet(valsComp1, mSelected);
		mHPDataSet.setLineWidth(5f);
		mxVals = new ArrayList<String>();

		final ProgressDialog progress = ProgressDialog.show(getActivity(), getResources().getString(R.string.loading), getResources().getString(R.string.please_wait), true);
		StyleUtils.progressDialogRestyling(getActivity().getApplicationContext(), progress);

		Event example = new Event();

		Calendar cStart = new GregorianCalendar();
		int nDaysBack = -30 + (-nSelectedMonth * (-30));
		cStart.add(Calendar.DAY_OF_MONTH, nDaysBack);
		Calendar cEnd = new GregorianCalendar();
		cEnd.add(Calendar.DAY_OF_MONTH, nDaysBack + 31);

		example.setStartTime(DateUtils.toISO8601(cStart.getTimeInMillis()));
		example.setEndTime(DateUtils.toISO8601(cEnd.getTimeInMillis()));
		example.setLabel("lightsleepduration");

		UserManager um = UserManager.getInstance_2();

		final class ActualGetLightSleepEventsCallback extends GetEventsCallback {

			ProgressDialog progress;

			public ActualGetLightSleepEventsCallback(ProgressDialog progress) {
				this.progress = progress;
			}

			@Override
			public void onGetEventsSuccess(Events evts) {
				// The user may have left the screen while the request ran: nothing to draw.
				if (!isAdded()) {
					progress.dismiss();
					return;
				}

				if (evts != null && evts.getEvents().size() > 0) {
					getDeepSleepEvents(progress, evts);
				} else {
					progress.dismiss();
				}
			}

			@Override
			public void onGetEventsHTTPError(HTTPException exception) {
				progress.dismiss();
				Log.d("TEST", "onGetEventsHTTPError");
			}

			@Override
			public void onGetEventsError(Exception exception) {
				progress.dismiss();
				Toast.makeText(progress.getContext().getApplicationContext(), "An Error occured!", Toast.LENGTH_LONG).show();
				Log.d("TEST", "onGetEventsHTTPError");
				Log.d("TEST", "onGetEventsError");
			}

		}

		um.getEventsByExample(getActivity().getApplicationContext(), example, new ActualGetLightSleepEventsCallback(progress));
	}

	/**
	 * Second request: fetches deep-sleep events for the same window, pairs them with the earlier
	 * light-sleep events and plots each pair's sum in hours.
	 */
	public void getDeepSleepEvents(final ProgressDialog pd, final Events evs) {

		Event example = new Event();

		Calendar cStart = new GregorianCalendar();
		int nDaysBack = -30 + (-nSelectedMonth * (-30));
		cStart.add(Calendar.DAY_OF_MONTH, nDaysBack);
		Calendar cEnd = new GregorianCalendar();
		cEnd.add(Calendar.DAY_OF_MONTH, nDaysBack + 31);

		example.setStartTime(DateUtils.toISO8601(cStart.getTimeInMillis()));
		example.setEndTime(DateUtils.toISO8601(cEnd.getTimeInMillis()));
		example.setLabel("deepsleepduration");

		UserManager um = UserManager.getInstance_2();

		// Carries the light-sleep events from the first reply so they can be combined with this
		// reply.
		final class ActualGetDeepSleepEventsCallback extends GetEventsCallback {

			ProgressDialog progress;
			Events _evs;

			public ActualGetDeepSleepEventsCallback(ProgressDialog pd, Events evs) {
				this.progress = pd;
				this._evs = evs;
			}

			@Override
			public void onGetEventsSuccess(Events evts) {
				// The user may have left the screen while the request ran: nothing to draw.
				if (!isAdded()) {
					progress.dismiss();
					return;
				}

				if (evts != null && evts.getEvents().size() > 0) {
					int i = 0;
					Float maxY = 0f;
					Float minY = 0f;
					ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
					dataSets.add(mHPDataSet);

					Settings st = new Settings(getActivity());
					List<Event> evList = evts.getEvents();

					Collections.sort(evList, new Comparator<Event>() {

						public int compare(Event lhs, Event rhs) {
							try {
								// ascending by start time, compared in seconds
								Long ls = DateUtils.toMillis(lhs.getStartTime()) / 1000;
								Long rs = DateUtils.toMillis(rhs.getStartTime()) / 1000;
								int dif = (int) (ls - rs);
								Log.d("GRAPH_DEBUG", "ls: " + ls + " rs: " + rs + " diff: " + String.valueOf(dif));
								return dif;
							} catch (ParseException e) {

								e.printStackTrace();
								Log.d("GRAPH_DEBUG", "AAAAAAAAAhhhhhhhhhhHI");
								return 0;
							}

						}
					});
					
					// Both lists are sorted by start time so that the nth deep-sleep event lines
					// up with the nth light-sleep event. Pairing goes by position, not by matching
					// dates.
					List<Event> evLightSleepList = _evs.getEvents();

					Collections.sort(evLightSleepList, new Comparator<Event>() {

						public int compare(Event lhs, Event rhs) {
							try {
								// ascending by start time, compared in seconds
								Long ls = DateUtils.toMillis(lhs.getStartTime()) / 1000;
								Long rs = DateUtils.toMillis(rhs.getStartTime()) / 1000;
								int dif = (int) (ls - rs);
								Log.d("GRAPH_DEBUG", "ls: " + ls + " rs: " + rs + " diff: " + String.valueOf(dif));
								return dif;
							} catch (ParseException e) {

								e.printStackTrace();
								Log.d("GRAPH_DEBUG", "AAAAAAAAAhhhhhhhhhhHI");
								return 0;
							}

						}
					});

					
					Iterator<Event> itLight = evLightSleepList.iterator();
					Iterator<Event> it = evList.iterator();

					while (it.hasNext()) {
						Event ev = it.next();
						try {
							// When the light-sleep list is shorter, next() throws, and the catch
							// skips this deep-sleep event and every later one.
							Event evLight = itLight.next();

							Float y = 0f;
							Iterator<AttributeMap.Entry> iterLight = evLight.getAttributes().getEntry().iterator();
							Iterator<AttributeMap.Entry> iter = ev.getAttributes().getEntry().iterator();
							// Attributes are paired by position as well; only pairs whose
							// deep-sleep key is deepsleepduration are plotted.
							while (iter.hasNext()) {
								AttributeMap.Entry itemLight = iterLight.next();
								AttributeMap.Entry item = iter.next();

								if (item.getKey().equals("deepsleepduration")) {
									Date d = DateUtils.toDate(ev.getStartTime());
									mxVals.add(DateUtils.toFormat(d, DateUtils.getDayMonthYearFormat()));
									y = Float.parseFloat(item.getValue().getValue());

									Float y2 = Float.parseFloat(itemLight.getValue().getValue());
									
										y += y2;
										// Same sum as in the pass over the cache: 7200 deep plus
										// 18000 light seconds become 7.0 hours.
										y /= 3600;
									
									Entry c1e1 = new Entry(y, i);
									if (y > maxY)
										maxY = y;
									if (y < minY)
										minY = y;

									mHPDataSet.addEntry(c1e1);
									Log.d("GRAPH_DEBUG", String.valueOf(DateUtils.toMillis(ev.getStartTime())) + "  " + String.valueOf(i) + " " + item.getValue().getValue());
									i++;

								}
							}
						} catch (Exception ex) {

						}
					}

					LineData data = new LineData(mxVals, dataSets);

					mLineChart.setData(data);

					// A dashed green reference line at 8 for sleep.
					if (mSelected.equals("sleep")) {
						LimitLine ll = new LimitLine(8);
						ll.setLineColor(Color.GREEN);
						ll.setLineWidth(3f);
						ll.enableDashedLine(25f, 5f, 1f);

						data.addLimitLine(ll);

					}

					float range = (maxY - minY) * 0.1f;
					mLineChart.setYRange(minY - range, maxY + range, true);

					Legend leg = mLineChart.getLegend();

					mLineChart.getXLabels().setTextColor(Color.WHITE);
					mLineChart.setUnit(mUnit);
					
					mLineChart.getData().getDataSetByIndex(0).setColor(getActivity().getResources().getColor(R.color.apptheme_color));
					mLineChart.getData().getDataSetByIndex(0).setCircleColor(getActivity().getResources().getColor(R.color.apptheme_color));
					
					mLineChart.getPaint(5).setColor(Color.WHITE);
					leg.setTextColor(Color.WHITE);
					mLineChart.invalidate();
				} else {
					// No deep-sleep events: the chart is cleared, and the light-sleep events are
					// not drawn alone.
					mLineChart.clear();
				}

				progress.dismiss();
			}

			@Override
			public void onGetEventsHTTPError(HTTPException exception) {
				progress.dismiss();
				Log.d("TEST", "onGetEventsHTTPError");
			}

			@Override
			public void onGetEventsError(Exception exception) {
				progress.dismiss();
				Toast.makeText(progress.getContext().getApplicationContext(), "An Error occured!", Toast.LENGTH_LONG).show();
				Log.d("TEST", "onGetEventsHTTPError");
				Log.d("TEST", "onGetEventsError");
			}

		}

		um.getEventsByExample(getActivity().getApplicationContext(), example, new ActualGetDeepSleepEventsCallback(pd, evs));

	}

}
